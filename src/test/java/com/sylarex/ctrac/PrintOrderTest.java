package com.sylarex.ctrac;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.sylarex.ctrac.activity.OrderActivity;
import com.sylarex.ctrac.helper.SessionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static com.sylarex.ctrac.OrderTest.GOLDEN_STAR;
import static com.sylarex.ctrac.OrderTest.choose;
import static com.sylarex.ctrac.OrderTest.newOrder;
import static com.sylarex.ctrac.OrderTest.openOrders;
import static com.sylarex.ctrac.OrderTest.pick;
import static com.sylarex.ctrac.OrderTest.query;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order slip goes as ZPL to the chosen Bluetooth printer (the Zebra stand-in writes it to a file). */
public class PrintOrderTest extends AppFixture {
    private static final String PRINTER = "00:22:58:3C:91:0A";

    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @Test
    public void slipOfSeveralLinesIsPrintedOnThePrinterChosenFirstThenRemembered() throws Exception {
        System.setProperty("ctrac.printer.dir", printerDir.getRoot().getPath());
        BluetoothDevice zebra = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(zebra).setName("Zebra QLn220");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(zebra));

        OrderActivity order = newOrder(openOrders(this, GOLDEN_STAR));
        pick(order, true, "Golden Lager 640ml", "Case", 5);
        pick(order, false, "Golden Lager Can 330ml", "Case", 1);
        shadowOf(order).clickMenuItem(R.id.miPrintOrder);
        choose("Zebra QLn220");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(PRINTER, session.getValue(SessionManager.KEY_BLUETOOH_SELECTED, ""));
        assertEquals("Zebra QLn220", session.getValue(SessionManager.KEY_BLUETOOH_NAME_SELECTED, ""));
        String zpl = slip();
        for (String field : asList("*** Invoice ***", "#" + text(order, R.id.txtPoNo), "Cust: Golden Star Grocery",
                "Golden Lager 640ml", "90,000", "Golden Lager Can 330ml", "24,000",
                "* Discount Golden Lager Case Discount", "-1,000", "* Discount Can Promotion (2.0%)", "-480",
                "* Golden Lager 640ml", "Free  2 Bottle", "114,000.00", "-1,480.00", "112,520.00", "Thank You.")) {
            assertTrue(field + " not printed", zpl.contains("^FD" + field + "^FS"));
        }
        assertTrue(zpl.startsWith("^XA\n") && zpl.endsWith("^XZ\n"));

        assertEquals(asList("1"), query("SELECT PRINT_COUNT FROM orders"));
        shadowOf(order).clickMenuItem(R.id.miPrintOrder);
        assertEquals(asList("2"), query("SELECT PRINT_COUNT FROM orders"));
        // the slip prints off the main thread, under its dialog
        ProgressDialog printing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(printing.isShowing());
        waitFor(() -> !printing.isShowing());
        assertTrue("second slip not printed", slip().lastIndexOf("^XA") > 0);
    }

    private String slip() throws IOException {
        return new String(Files.readAllBytes(new File(printerDir.getRoot(), "00-22-58-3C-91-0A.zpl").toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void forgetPrinterDir() {
        System.clearProperty("ctrac.printer.dir");
    }
}
