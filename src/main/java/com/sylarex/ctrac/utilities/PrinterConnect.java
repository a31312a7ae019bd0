/*
 * Wraps a Bluetooth link to a Zebra printer for sending raw ZPL. A caller builds it with a device
 * address, calls Connect to open the link and confirm the printer's command language, then sends
 * label text with printZPLText and finally calls Disconnect. The stored Connection is the shared
 * state: printZPLText and Disconnect act on whatever Connect last put there.
 */
package com.sylarex.ctrac.utilities;

import android.content.Context;
import android.util.Log;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

public class PrinterConnect {

    private static String TAG = PrinterConnect.class.getSimpleName();

    private String printerAddress;

    private Connection printerConnection;

    private ZebraPrinter printer;

    private Context pContext;

    public PrinterConnect(Context context, String printerAddress) {
        pContext = context;
        this.printerAddress = printerAddress;
    }

    public Boolean Connect() {
        printerConnection = null;
        // Each call builds a new connection object and replaces the one held in the field.
        printerConnection = new BluetoothConnection(printerAddress);

        // The address is saved before the open attempt, so it is stored even when connecting
        // fails.
        SettingsHelper.saveBluetoothAddress(pContext, printerAddress);

        try {
            printerConnection.open();
            Log.i(TAG, "Connected");

        } catch (ConnectionException e) {
            // On an open failure it calls DemoSleeper.sleep(1000) and Disconnect, then reports
            // false.
            Log.e(TAG, "Comm Error! Disconnecting");
            DemoSleeper.sleep(1000);
            Disconnect();

            return false;
        }

        printer = null;

        // The printer lookup runs only when the link reports connected; if it does not, the block
        // is skipped and true is still returned.
        if (printerConnection.isConnected()) {
            try {

                // Either exception from identifying the printer clears printer, pauses,
                // disconnects and returns false.
                printer = ZebraPrinterFactory.getInstance(printerConnection);
                Log.i(TAG, "Determining Printer Language");
                PrinterLanguage pl = printer.getPrinterControlLanguage();
                Log.i(TAG, "Printer Language " + pl);

            } catch (ConnectionException e) {
                Log.e(TAG,"Unknown Printer Language");
                printer = null;
                DemoSleeper.sleep(1000);
                Disconnect();

                return false;
            } catch (ZebraPrinterLanguageUnknownException e) {
                Log.e(TAG,"Unknown Printer Language");
                printer = null;
                DemoSleeper.sleep(1000);
                Disconnect();

                return false;
            }
        }

        return true;
    }

    public Boolean printZPLText(String zplText)
    {
        try {

            // Returns false when Connect has never been called.
            if (printerConnection == null) {
                return false;
            }
            // getBytes uses the platform default charset; a write error comes back as false rather
            // than an exception.
            byte[] configLabel = zplText.getBytes();
            printerConnection.write(configLabel);
            if (printerConnection instanceof BluetoothConnection) {
            }

        } catch (ConnectionException e) {
            return false;
        }

        return true;
    }


    /**
     * Does nothing to the link when Connect has never run; close errors are only logged, and the
     * field keeps its object, so a later Connect creates a fresh connection.
     */
    public void Disconnect() {
        try {
            Log.i(TAG, "Disconnecting");
            if (printerConnection != null) {
                printerConnection.close();
            }
            Log.i(TAG, "Not Connected");

        } catch (ConnectionException e) {
            Log.e(TAG, "COMM Error! Disconnected");
        }
    }
}
