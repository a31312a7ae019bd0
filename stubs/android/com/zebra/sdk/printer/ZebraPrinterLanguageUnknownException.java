// Plain stand-in for the Zebra printer SDK, which is not served here (the printer is a device).
// Written from its caller, utilities/PrinterConnect.java.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
