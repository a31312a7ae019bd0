/*
 * Fills a form with one store's details, taken from a serialized Stores object passed under the
 * "store.data" extra, and adds buttons for the store's photos, a map pin and driving directions.
 * The Stores object sits in a field that every handler shares. The photo screen is started for a
 * result and may hand back a replacement object. Whichever object is current is returned to the
 * caller when the toolbar up arrow is pressed. The map and navigation buttons build Google Maps
 * URLs, or show an alert dialog instead when coordinates are missing.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Stores;

import java.text.DecimalFormat;

public class StoreInfoActivity extends AppCompatActivity {

    private SessionManager sharedPref;
    /**
     * Request code passed to startActivityForResult for the photo screen and matched again in
     * onActivityResult; it only needs to differ from other request codes this activity uses.
     */
    private static final int RESCODE_STORE_PHOTO = 1144;

    private SQLiteHandler sqlDatset;
    /**
     * Set from the launching intent in onCreate, replaced when the photo screen returns RESULT_OK,
     * and sent back to the caller from onOptionsItemSelected.
     */
    private Stores storeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);

        // Get Store Data Object
        storeData = (Stores) this.getIntent().getExtras().getSerializable("store.data");

        // Set Shared Preferences
        this.sharedPref = new SessionManager(this);

        // Get Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // storeData is dereferenced here, so the launching intent must carry extras with a Stores
        // object under "store.data", or onCreate throws before the layout is filled.
        toolbar.setTitle(storeData.getStoreNameMM());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Casting Value to Layout UI element
        EditText edtName = (EditText) findViewById(R.id.edtName);
        EditText edtNameMM = (EditText) findViewById(R.id.edtNameMM);
        EditText edtContactName = (EditText) findViewById(R.id.edtContactName);
        EditText edtRegion = (EditText) findViewById(R.id.edtRegion);
        EditText edtArea = (EditText) findViewById(R.id.edtArea);
        EditText edtSubArea = (EditText) findViewById(R.id.edtSubArea);
        EditText edtHouseNo = (EditText) findViewById(R.id.edtHouseNo);
        EditText edtBuilding = (EditText) findViewById(R.id.edtBuilding);
        EditText edtTown = (EditText) findViewById(R.id.edtTown);
        EditText edtStreet = (EditText) findViewById(R.id.edtStreet);
        EditText edtQuarter = (EditText) findViewById(R.id.edtQuarter);
        EditText edtDistrict = (EditText) findViewById(R.id.edtDistrict);
        EditText edtWayName = (EditText) findViewById(R.id.edtWayName);
        EditText edtRouteNo = (EditText) findViewById(R.id.edtRouteNo);
        EditText edtSalesType = (EditText) findViewById(R.id.edtSalesType);
        EditText edtCreditAmount = (EditText) findViewById(R.id.edtCreditAmount);
        EditText edtCreditDay = (EditText) findViewById(R.id.edtCreditDay);
        // Despite the prefix, these views are cast to EditText, so the layout must declare them as
        // EditText or a subclass, or the cast throws ClassCastException.
        EditText spnBranch = (EditText) findViewById(R.id.spnBranch);
        EditText spnState = (EditText) findViewById(R.id.spnState);
        EditText spnTownship = (EditText) findViewById(R.id.spnTownship);
        EditText spnChannel = (EditText) findViewById(R.id.spnChannel);
        EditText spnOutletType = (EditText) findViewById(R.id.spnOutletType);
        EditText edtTel1 = (EditText) findViewById(R.id.edtTel1);
        EditText edtTel2 = (EditText) findViewById(R.id.edtTel2);
        EditText edtTel3 = (EditText) findViewById(R.id.edtTel3);
        EditText edtTel4 = (EditText) findViewById(R.id.edtTel4);
        EditText edtTel5 = (EditText) findViewById(R.id.edtTel5);

        edtName.setText(storeData.getStoreName());
        edtNameMM.setText(storeData.getStoreNameMM());
        edtContactName.setText(storeData.getContactName());
        edtRegion.setText(storeData.getRegion());
        edtArea.setText(storeData.getArea());
        edtSubArea.setText(storeData.getSubarea());
        edtHouseNo.setText(storeData.getHouseNo());
        edtBuilding.setText(storeData.getBuilding());
        edtTown.setText(storeData.getTown());
        edtStreet.setText(storeData.getStreet());
        edtQuarter.setText(storeData.getQuarter());
        edtDistrict.setText(storeData.getDistrict());
        edtWayName.setText(storeData.getWayName());
        // String.valueOf turns the route number into text; a bare int given to setText would be
        // taken as a string resource id instead.
        edtRouteNo.setText(String.valueOf(storeData.getRouteNo()));

        String salesType =  storeData.getSalesType();
        edtSalesType.setText(salesType);

        // The pattern groups thousands and always shows two decimals: 1234567.5 becomes
        // "1,234,567.50" and 0 becomes "0.00".
        edtCreditAmount.setText(new DecimalFormat("#,##0.00").format(storeData.getCreditAmount()));
        // No decimals are shown, so 1500 becomes "1,500" and a fractional value is rounded by
        // DecimalFormat's default half-even mode.
        edtCreditDay.setText(new DecimalFormat("#,##0").format(storeData.getCreditDay()));
        spnBranch.setText(storeData.getBranch());

        String state =  storeData.getState();
        spnState.setText(state);

        String township =  storeData.getTownship();
        spnTownship.setText(township);

        String channel =  storeData.getChannel();
        spnChannel.setText(channel);

        String outletType =  storeData.getOutletType();
        spnOutletType.setText(outletType);

        String tel1 =  storeData.getTel1();
        edtTel1.setText(tel1);

        String tel2 =  storeData.getTel2();
        edtTel2.setText(tel2);

        String tel3 =  storeData.getTel3();
        edtTel3.setText(tel3);

        String tel4 =  storeData.getTel4();
        edtTel4.setText(tel4);

        String tel5 =  storeData.getTel5();
        edtTel5.setText(tel5);

        Button btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);

                Intent intentStoreInventory = new Intent(StoreInfoActivity.this, StorePhotosActivity.class);
                intentStoreInventory.putExtras(bundle);
                // Started for a result so the photo screen can return an updated Stores object,
                // which onActivityResult picks up under RESCODE_STORE_PHOTO.
                startActivityForResult(intentStoreInventory, RESCODE_STORE_PHOTO);
            }
        });
        Button btnMap = (Button) findViewById(R.id.btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A latitude of exactly 0.0 is taken to mean the store has no location; the
                // longitude is not checked.
                if(storeData.getLatitude() == 0.0){
                    MessageDialog("Warning", "This store is not have location.");
                }
                else {
                    // ACTION_VIEW on a web URL lets the system choose a map app or browser; for
                    // latitude 16.8 and longitude 96.15 the URL ends in "q=loc:16.8,96.15".
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?q=loc:" + storeData.getLatitude() + "," + storeData.getLongitude() + ""));
                    startActivity(intent);
                }
            }
        });
        Button btnNavigation = (Button) findViewById(R.id.btnNavigation);
        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same missing-location test as the map button, checked before the current
                // location so the store's own gap is reported first.
                if(storeData.getLatitude() == 0.0){
                    MessageDialog("Warning", "This store is not have location.");
                }
                else {
                    // The device position comes from the SessionManager, not from a live location
                    // request; a null result means none has been stored.
                    Location currentLocation = sharedPref.getCurrentLocation();

                    if(currentLocation == null){
                        MessageDialog("Warning", "C-TRAC not found current location.");
                    }
                    else {
                        // saddr is the start point (current location) and daddr the destination
                        // (the store), so the maps app can plan a route between them.
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="
                                        + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr="
                                        + storeData.getLatitude() + "," + storeData.getLongitude() + ""));
                        startActivity(intent);
                    }
                }
            }
        });

        // Hide Keyboard
        hideSoftKeyboard();
    }

    /**
     * Does nothing when no view has focus, because hideSoftInputFromWindow needs the window token
     * of the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so only its Ok button closes it.
     */
    private void MessageDialog(String titleDialog, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
        alertDialogBuilder.setTitle(titleDialog)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still lets the options menu be shown, so the
        // toolbar holds only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow does not simply navigate back: it returns the current storeData with
        // RESULT_OK so the caller receives any object the photo screen replaced.
        if(id == android.R.id.home){
            // Send Result to Activity
            Bundle bundle = new Bundle();
            bundle.putSerializable("store.data", storeData);

            Intent data = new Intent();
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        }

        // Reached for every item, including home after finish(), so the superclass still gets to
        // handle the selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case RESCODE_STORE_PHOTO:
                // Only a RESULT_OK reply replaces storeData; a cancelled or failed photo screen
                // leaves the previous object in place.
                if(resultCode == RESULT_OK){

                    // Get Store Object
                    storeData = (Stores) data.getSerializableExtra("store.data");
                }
                break;
        }
    }
}
