// Plain stand-in for the Zebra printer SDK, which is not served here (the printer is a device).
// Written from its caller, utilities/PrinterConnect.java.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    /**
     * The stand-in printer always speaks ZPL, the language ZPLDocument writes.
     */
    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        return new ZebraPrinter() {
            @Override
            public PrinterLanguage getPrinterControlLanguage() {
                return PrinterLanguage.ZPL;
            }
        };
    }
}
