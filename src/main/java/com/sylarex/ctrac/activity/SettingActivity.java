/*
 * Lets the user pick one paired Bluetooth printer, remember its name and address through
 * SessionManager, clear it again, and print a test label on it. The stored address is the state
 * the screen turns on. validateScreen rereads both keys into the fields and labels, and enables
 * Add only while the address is empty, and Remove and Test only while it is set. Add goes through
 * callDialogChooseBLuetoothPrinter, whose callback saves the chosen device and then calls
 * validateScreen. Test builds a ZPL label from the app version, the user name and the stored
 * printer, and prints it on a worker thread.
 */
package com.sylarex.ctrac.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.utilities.PrinterConnect;
import com.sylarex.ctrac.utilities.ZPLDocument;

import java.util.ArrayList;
import java.util.Set;

public class SettingActivity extends AppCompatActivity {

    private final static String TAG = SettingActivity.class.getSimpleName();

    private Button btnAddPrinter;
    private Button btnRemovePrinter;
    private Button btnTestPrinter;
    private TextView txtPrinterName;
    private TextView txtPrinterAddress;

    private SQLiteHandler dsUser;
    /**
     * Kept in a field so that the dialog's click handler walks the same set object that produced
     * the list of names, and so maps the tapped row back to the right device.
     */
    private Set<BluetoothDevice> pairedDevices;
    /**
     * The next two fields are copies of the stored address and name, refreshed only by
     * validateScreen. The test print reads these copies, not the preferences.
     */
    private String printerAddress;
    private String printerName;
    private SessionManager sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        sharedPref = new SessionManager(this);
        dsUser = new SQLiteHandler(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Setting");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPrinterName = (TextView)findViewById(R.id.txtPrinterName);
        txtPrinterAddress = (TextView) findViewById(R.id.txtPrinterAddress);

        btnAddPrinter = (Button) findViewById(R.id.btnAddPrinter);
        btnRemovePrinter = (Button) findViewById(R.id.btnRemovePrinter);
        btnTestPrinter = (Button) findViewById(R.id.btnTestPrinter);


        btnAddPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialogChooseBLuetoothPrinter( new callbackChooseBluetoothPrinter() {
                    @Override
                    public void afterChoose(BluetoothDevice bt) {
                        // Both keys are written before validateScreen runs, so it reads the new
                        // address and switches Add off and Remove and Test on.
                        sharedPref.setValue("KEY.BLUETOOTH.NAME.SELECTED",bt.getName());
                        sharedPref.setValue("KEY.BLUETOOTH.SELECTED",bt.getAddress());
                        SettingActivity.this.validateScreen();
                    }
                });
            }

        });

        btnRemovePrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings mean that no printer is chosen. validateScreen compares the
                // address with "" to enable Add again.
                sharedPref.setValue("KEY.BLUETOOTH.NAME.SELECTED","");
                sharedPref.setValue("KEY.BLUETOOTH.SELECTED","");
                SettingActivity.this.validateScreen();
            }

        });

        btnTestPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the package lookup fails, the label keeps an empty version and code 0 and
                // still prints.
                String version = "";
                int versionCode = 0;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


                ZPLDocument zplDocument = new ZPLDocument(SettingActivity.this, 500, 150);
                zplDocument.addHeader1Line(50,sharedPref.getValue("KEY.BLUETOOTH.MESSAGE", "-- Hello --"));
                zplDocument.addHeader2Line(40, "C-TRAC SaleApp "+ version + " ("+ String.valueOf(versionCode) + ")");
                // Each caption line is followed by a right-hand line with its value. The printer
                // values are the fields set by the last validateScreen, which enables Test only
                // when the address is not empty.
                zplDocument.addNormalLine(0, "Name: "); zplDocument.addNormalRightLine(35, dsUser.getName());
                zplDocument.addNormalLine(0, "Printer Name: "); zplDocument.addNormalRightLine(35, printerName);
                zplDocument.addNormalLine(0, "Address: "); zplDocument.addNormalRightLine(50, printerAddress);

                String ZPLText = zplDocument.getZPLString();

                // Connect, print and disconnect run one after another on a thread of their own, as
                // they block until the printer answers. Their results are only written to the log.
                final PrinterConnect btPrinter = new PrinterConnect(SettingActivity.this, printerAddress);
                new Thread(new Runnable() {
                    public void run() {
                        Boolean printerConnected = btPrinter.Connect();
                        Log.d(TAG, "Printer Conected : " + printerConnected);
                        Boolean printingResult = btPrinter.printZPLText(ZPLText);
                        Log.d(TAG, "Printing Status : " + printingResult);
                        // Disconnect runs whether or not Connect or the print returned true, since
                        // nothing in this block branches on them.
                        btPrinter.Disconnect();
                    }
                }).start();

            }

        });

        // GET APP VERSION
        String version = "-";
        // Unlike the test label, the screen shows "-" and 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        TextView txtVersionCode = (TextView) findViewById(R.id.txtVersionCode);
        txtVersion.setText(version); txtVersionCode.setText(String.valueOf(versionCode));

        // Runs last because it needs the labels and buttons bound above; it sets their starting
        // state from the stored printer.
        validateScreen();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Any menu item, including the up arrow, ends the screen with RESULT_OK.
        setResult(RESULT_OK);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the stored printer into the fields and labels, then sets the buttons from the address
     * alone.
     */
    public void validateScreen() {
        printerName = sharedPref.getValue("KEY.BLUETOOTH.NAME.SELECTED","");
        printerAddress = sharedPref.getValue("KEY.BLUETOOTH.SELECTED","");

        txtPrinterName.setText(printerName);
        txtPrinterAddress.setText(printerAddress);

        // For example, an empty address enables only Add, while any non-empty address enables only
        // Remove and Test, so exactly one of the two groups is active.
        btnAddPrinter.setEnabled(printerAddress.equals(""));
        btnRemovePrinter.setEnabled(!printerAddress.equals(""));
        btnTestPrinter.setEnabled(!printerAddress.equals(""));
    }

    /**
     * Lets the dialog hand back the whole BluetoothDevice rather than only the name shown in the
     * list.
     */
    private interface callbackChooseBluetoothPrinter {
        void afterChoose(BluetoothDevice bt);
    }

    /**
     * Lists the names of the bonded devices in a dialog and passes the tapped device to the
     * callback.
     */
    public void callDialogChooseBLuetoothPrinter(final callbackChooseBluetoothPrinter callback) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevices = mBluetoothAdapter.getBondedDevices();

        ArrayList<String> bluetoothDevices = new ArrayList<>();
        for(BluetoothDevice bt : pairedDevices) {
            bluetoothDevices.add(bt.getName());
        }
        // Dialog rows follow the set's iteration order, so row index which matches the position of
        // that device in the set.
        final CharSequence[] bt = bluetoothDevices.toArray(new CharSequence[bluetoothDevices.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Printer");
        builder.setItems(bt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new ArrayList<BluetoothDevice>();
                int index = 0;
                // The set is walked again, counting up to which. For example, with three paired
                // devices and which = 1, only the second device visited is passed to afterChoose,
                // exactly once.
                for(BluetoothDevice bt : pairedDevices) {
                    if (index==which)
                        callback.afterChoose(bt);
                    index++;
                }
            }
        });
        builder.show();
    }
}
