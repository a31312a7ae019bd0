// Plain stand-in for the Zebra printer SDK, which is not served here (the printer is a device).
// Written from its caller, utilities/PrinterConnect.java.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
