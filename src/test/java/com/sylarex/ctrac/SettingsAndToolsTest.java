package com.sylarex.ctrac;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.sylarex.ctrac.activity.CustomerSigningActivity;
import com.sylarex.ctrac.activity.SaleToolsActivity;
import com.sylarex.ctrac.activity.SettingActivity;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.model.Order;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sale tools, printer setup and test print, customer signature. */
public class SettingsAndToolsTest extends AppFixture {

    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @After
    public void defaultPrinterDir() {
        System.clearProperty("ctrac.printer.dir");
    }

    @Test
    public void saleToolsLoadsItsPageAndReloadsIt() {
        SaleToolsActivity tools = openTile(loginAndDownload(), "Sale Tools", SaleToolsActivity.class);
        WebView page = tools.findViewById(R.id.wvSaletools);
        assertEquals(AppConfig.URL_GET_SALETOOLS, shadowOf(page).getLastLoadedUrl());

        page.loadUrl("https://www.example.com/other");
        shadowOf(tools).clickMenuItem(R.id.miRelaod);
        assertEquals(AppConfig.URL_GET_SALETOOLS, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void printerIsChosenTestPrintedAndRemoved() throws IOException {
        System.setProperty("ctrac.printer.dir", printerDir.getRoot().getPath());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice zebra = adapter.getRemoteDevice("AC:3F:A4:5B:89:67");
        shadowOf(zebra).setName("ZQ520 Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(zebra));

        SettingActivity setting = openTile(loginAndDownload(), "Settings", SettingActivity.class);
        setting.findViewById(R.id.btnAddPrinter).performClick();
        chooseListItem(0);
        assertEquals("AC:3F:A4:5B:89:67", session.getValue("KEY.BLUETOOTH.SELECTED", ""));
        assertEquals("ZQ520 Printer", session.getValue("KEY.BLUETOOTH.NAME.SELECTED", ""));
        assertEquals("ZQ520 Printer", ((TextView) setting.findViewById(R.id.txtPrinterName)).getText().toString());
        assertFalse(setting.findViewById(R.id.btnAddPrinter).isEnabled());

        setting.findViewById(R.id.btnTestPrinter).performClick();
        File printed = new File(printerDir.getRoot(), "AC-3F-A4-5B-89-67.zpl");
        waitFor(() -> label(printed).endsWith("^XZ\n")); // printed off the main thread
        String label = label(printed);
        assertTrue(label, label.startsWith("^XA") && label.endsWith("^XZ\n"));
        assertTrue(label, label.contains("^FDAung Aung^FS"));
        assertTrue(label, label.contains("^FDZQ520 Printer^FS"));
        assertTrue(label, label.contains("^FDAC:3F:A4:5B:89:67^FS"));

        setting.findViewById(R.id.btnRemovePrinter).performClick();
        assertEquals("", session.getValue("KEY.BLUETOOTH.SELECTED", "-"));
        assertEquals("", session.getValue("KEY.BLUETOOTH.NAME.SELECTED", "-"));
        assertTrue(setting.findViewById(R.id.btnAddPrinter).isEnabled());
        assertFalse(setting.findViewById(R.id.btnTestPrinter).isEnabled());
    }

    private static String label(File printed) {
        try {
            return printed.exists() ? new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void signatureIsReturnedOnlyFromASignedPad() {
        // as OrderActivity's btnFinish starts it (request 77)
        Intent intent = new Intent(app, CustomerSigningActivity.class).putExtra("order.data", new Order());
        CustomerSigningActivity signing = Robolectric.buildActivity(CustomerSigningActivity.class, intent).setup().get();
        SignaturePad pad = signing.findViewById(R.id.customerSignature);
        View complete = signing.findViewById(R.id.btnCompleteSigning);

        complete.performClick();
        assertEquals("Please signing before finis.", dialogMessage());
        assertFalse(signing.isFinishing());

        sign(pad);
        assertFalse(pad.isEmpty());
        signing.findViewById(R.id.btnClear).performClick();
        assertTrue(pad.isEmpty());

        sign(pad);
        complete.performClick();
        assertTrue(signing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
        String svg = shadowOf(signing).getResultIntent().getStringExtra("customer.signature");
        assertTrue(svg, svg.contains("<svg") && svg.contains("<path"));
    }

    /** Draws a stroke across the pad with touch events. */
    private static void sign(SignaturePad pad) {
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 300);
        long start = SystemClock.uptimeMillis();
        int[][] points = {{50, 50}, {150, 120}, {250, 80}, {350, 200}, {450, 150}, {550, 250}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, action, points[i][0], points[i][1], 0));
        }
    }
}
