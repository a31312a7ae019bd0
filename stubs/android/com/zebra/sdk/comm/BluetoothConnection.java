// Plain stand-in for the Zebra printer SDK, which is not served here (the printer is a device).
// Written from its caller, utilities/PrinterConnect.java.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opening always succeeds. The bytes written are appended to a file for the printer's address,
 * so a test or a person can read what was printed: the folder is the system property
 * "ctrac.printer.dir" (default: java.io.tmpdir + "/ctrac-printer"), the file name the MAC address
 * with ':' replaced by '-' plus ".zpl".
 */
public class BluetoothConnection implements Connection {

    private final String macAddress;
    private boolean connected = false;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!connected) {
            throw new ConnectionException("Connection is not open");
        }

        File folder = new File(System.getProperty("ctrac.printer.dir",
                System.getProperty("java.io.tmpdir") + "/ctrac-printer"));
        folder.mkdirs();
        File file = new File(folder, macAddress.replace(':', '-') + ".zpl");

        try {
            FileOutputStream out = new FileOutputStream(file, true);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        connected = false;
    }
}
