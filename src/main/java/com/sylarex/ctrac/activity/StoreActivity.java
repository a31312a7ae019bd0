/*
 * Shows one store's action menu and sends each tapped entry to a check-in, check-out or recheck-in
 * flow, or to a feature screen. The store arrives as a serialized "store.data" extra, gets its
 * ship-tos and other info from the local store dataset, and is passed on with isCurrentCheckIn to
 * each screen it opens. loadStoreMenu parses the full menu list from session preferences and hands
 * it to filterMenus, which re-queries the check-in tables, refreshes isCurrentCheckIn and keeps
 * only the entries allowed in that state. After a successful check-in or check-out, the menu is
 * reloaded and the options menu is invalidated so both follow the new state. The current store
 * object goes back to the caller on Up, and is replaced when the store information screen returns
 * OK.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.StoreMenuRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.CheckInsDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.MainMenu;
import com.sylarex.ctrac.model.StoreOtherInfo;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the store as a mutable field: the other-info dialog and the store information result both
 * replace parts of it, and every later launch or Up result carries the latest copy.
 */
public class StoreActivity extends AppCompatActivity {

    /**
     * The chained constants give CHECK_IN 0, CHECK_OUT 1, COMPLETED 2, DISABLED 3 and RECHECK_IN
     * 4. The check-in and check-out handlers pass them to changeStateCheckInOutButton after a
     * write succeeds.
     */
    private static final int CHECKED_STATE_CHECK_IN = 0;
    private static final int CHECKED_STATE_CHECK_OUT = CHECKED_STATE_CHECK_IN + 1;
    private static final int CHECKED_STATE_CHECK_COMPLETED = CHECKED_STATE_CHECK_OUT + 1;
    private static final int CHECKED_STATE_CHECK_DISABLED = CHECKED_STATE_CHECK_COMPLETED + 1;
    private static final int CHECKED_STATE_CHECK_RECHECK_IN = CHECKED_STATE_CHECK_DISABLED + 1;

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on RESCODE_STORE_PHOTO,
     * so a result from the outlet asset screen is received but changes nothing here.
     */
    private static final int RESCODE_STORE_PHOTO = 1144;
    private static final int RESCODE_OUTLET_ASSET = 4447;

    private ImageButton btnCheckInOut;
    private TextView txtCheckInOut;

    private ImageButton btnInventory;
    private TextView txtInventory;

    private ImageButton btnInvoiceOrder;
    private TextView txtInvoice;

    private ImageButton btnEvent;
    private TextView txtEvent;

    private ImageButton btnMerchandise;
    private TextView txtMerchandise;

    private ImageButton btnStoreInformation;

    private SQLiteHandler sqlDatset;
    private OrderDataset dsOrder;

    /**
     * The store being shown. It is read from the launching intent in onCreate and then extended
     * with local ship-to and other-info data. It is replaced wholesale when the store information
     * screen returns RESULT_OK.
     */
    private Stores storeData;
    private StoreDataset dsStore;

    /**
     * The last location delivered by the one-fix listener in any of the three map dialogs. It is
     * null until a fix arrives. Because the field is shared, a later dialog starts with the value
     * an earlier dialog stored.
     */
    private Location _location;

    private SessionManager sharedPref;
    private CheckInsDataset checkinDataset;
    private String checkString;
    /**
     * Boxed flag that says whether this store has an open check-in. onCreate sets it, and every
     * filterMenus call sets it again. It controls whether the other-info menu item is visible and
     * is sent as "store.isCurrentCheckIn" to the feature screens.
     */
    private Boolean isCurrentCheckIn;

    /**
     * The unfiltered menu list parsed from the "store.menus" preference. It stays null when that
     * preference is empty, and filterMenus is then never called.
     */
    private ArrayList<MainMenu> mainMenus;

    /**
     * loadStoreMenu runs again on the same RecyclerView after every check-in and check-out.
     * Without this flag, each reload would add one more divider decoration, and the dividers would
     * be drawn stacked.
     */
    private boolean menuDividerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // getExtras() returns null when the activity is started without extras, so this line
        // throws unless the caller always supplies a "store.data" Serializable.
        storeData = (Stores) getIntent().getExtras().getSerializable("store.data");

        dsStore = new StoreDataset(this);
        // Both lookups use the store id, so the object forwarded to other screens includes
        // ship-tos and other info. callStoreOtherInfo later reads getStoreOtherInfo() without a
        // null check.
        storeData.setShipTos(dsStore.getStoreShipTos(storeData.getStoreId()));
        storeData.setStoreOtherInfo(dsStore.getStoreOtherInfo(storeData.getStoreId()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPref = new SessionManager(this);
        sqlDatset = new SQLiteHandler(this);

        checkinDataset = new CheckInsDataset(this);
        dsOrder = new OrderDataset(this);

        // This assignment is the only one when the "store.menus" preference is empty, because
        // loadStoreMenu then skips filterMenus. onCreateOptionsMenu depends on it being set before
        // the options menu is built.
        boolean storeHasStillCheckIn = checkinDataset.hasStoreChecked(storeData.getStoreId());
        isCurrentCheckIn = storeHasStillCheckIn;
        loadStoreMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The other-info item is visible only while the store has an open check-in. Each
        // invalidateOptionsMenu after a check-in or check-out re-runs this method with the
        // refreshed flag.
        getMenuInflater().inflate(R.menu.store_menu, menu);
        MenuItem miStoreOtherInfo = menu.findItem(R.id.miStoreOtherInfo);
        miStoreOtherInfo.setVisible(isCurrentCheckIn);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Up returns RESULT_OK with the current storeData, so any edits from the other-info dialog
        // or the store information screen reach the caller. After finish() the switch still falls
        // through to super.
        switch (id) {
            case android.R.id.home:
                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);
                Intent data = new Intent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.miStoreOtherInfo:
                callStoreOtherInfo();
                break;
        }

        // Both handled and unhandled items end here, so the value returned is whatever the
        // superclass reports, even for Up and the other-info item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back returns RESULT_OK as Up does, so the stores list refreshes its check-in times.
     */
    @Override
    public void onBackPressed() {
        // The RESULT_OK set here carries no Intent, so the caller's onActivityResult gets null
        // data on Back. The Up path instead returns "store.data".
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Opens a non-cancelable form prefilled from storeData.getStoreOtherInfo(). OK builds a fresh
     * StoreOtherInfo from every field, puts it in storeData and saves it through dsStore. Cancel
     * closes the form and keeps the previous values in memory and in storage.
     */
    public void callStoreOtherInfo() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.store_other_info, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText edtAlSOP1 = (EditText) promptsView.findViewById(R.id.edtAlSOP1);
        final EditText edtAlSOP2 = (EditText) promptsView.findViewById(R.id.edtAlSOP2);
        final EditText edtAlSOP3 = (EditText) promptsView.findViewById(R.id.edtAlSOP3);

        final EditText edtNonAlSOP1 = (EditText) promptsView.findViewById(R.id.edtNonAlSOP1);
        final EditText edtNonAlSOP2 = (EditText) promptsView.findViewById(R.id.edtNonAlSOP2);
        final EditText edtNonAlSOP3 = (EditText) promptsView.findViewById(R.id.edtNonAlSOP3);

        final EditText edtTableCount = (EditText) promptsView.findViewById(R.id.edtTableCount);
        final EditText edtPrimeTime = (EditText) promptsView.findViewById(R.id.edtPrimeTime);
        final EditText edtNote = (EditText) promptsView.findViewById(R.id.edtNote);

        // If the dataset returned null for this store's other info in onCreate, each of these
        // getter calls throws NullPointerException.
        edtAlSOP1.setText(storeData.getStoreOtherInfo().getSOPAlcohol1());
        edtAlSOP2.setText(storeData.getStoreOtherInfo().getSOPAlcohol2());
        edtAlSOP3.setText(storeData.getStoreOtherInfo().getSOPAlcohol3());

        edtNonAlSOP1.setText(storeData.getStoreOtherInfo().getSOPNonAlcohol1());
        edtNonAlSOP2.setText(storeData.getStoreOtherInfo().getSOPNonAlcohol2());
        edtNonAlSOP3.setText(storeData.getStoreOtherInfo().getSOPNonAlcohol3());

        // The int count is turned into text first because EditText.setText(int) would treat the
        // number as a string resource id. For example, 12 is shown as "12".
        edtTableCount.setText(String.valueOf(storeData.getStoreOtherInfo().getTableCount()));
        edtPrimeTime.setText(storeData.getStoreOtherInfo().getPrimeTime());
        edtNote.setText(storeData.getStoreOtherInfo().getNote());

        alertDialogBuilder.setTitle("Store Other Info.")
                .setIcon(R.drawable.ic_information_dialog)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The record is keyed by the store id as vendor id. The table count text
                        // is parsed with Integer.parseInt, so "12" becomes 12, while text that is
                        // not an integer, such as "1.5", throws NumberFormatException inside this
                        // click handler.
                        StoreOtherInfo storeOtherInfo = new StoreOtherInfo();
                        storeOtherInfo.setVendorId(storeData.getStoreId());
                        storeOtherInfo.setSOPAlcohol1(edtAlSOP1.getText().toString());
                        storeOtherInfo.setSOPAlcohol2(edtAlSOP2.getText().toString());
                        storeOtherInfo.setSOPAlcohol3(edtAlSOP3.getText().toString());
                        storeOtherInfo.setSOPNonAlcohol1(edtNonAlSOP1.getText().toString());
                        storeOtherInfo.setSOPNonAlcohol2(edtNonAlSOP2.getText().toString());
                        storeOtherInfo.setSOPNonAlcohol3(edtNonAlSOP3.getText().toString());
                        // an empty table count is stored as 0
                        storeOtherInfo.setTableCount(edtTableCount.getText().toString().length() > 0 ? Integer.parseInt(edtTableCount.getText().toString()) : 0);
                        storeOtherInfo.setPrimeTime(edtPrimeTime.getText().toString());
                        storeOtherInfo.setNote(edtNote.getText().toString());
                        // Each save sets the sync flag to "N", whatever flag the previously stored
                        // record held.
                        storeOtherInfo.setSynced("N");

                        // Replacing the in-memory copy before saving means the next opening of the
                        // form, and the Up result, show the edited values without a new dataset
                        // read.
                        storeData.setStoreOtherInfo(storeOtherInfo);

                        dsStore.storeOtherInfo(storeOtherInfo);
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The buttons are styled in an OnShowListener because AlertDialog.getButton returns null
        // until the dialog has been created. Styling them earlier would fail.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#3399ff"));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            }
        });
        alertDialog.show();
    }

    /**
     * Reads three flags from CheckInsDataset: an open check-in, a completed check-in/out for this
     * store, and whether checking in is allowed at all. It refreshes isCurrentCheckIn, then keeps
     * menu entries by code. Codes that no case lists are dropped. For example, a store never
     * visited with check-in allowed gives CHECK-IN and STORE-INFORMATION. A checked-in store gives
     * CHECK-OUT plus the feature entries. A checked-out store with check-in allowed gives
     * RECHECK-IN plus the feature entries.
     */
    private ArrayList<MainMenu> filterMenus() {
        int store_id = storeData.getStoreId();
        boolean storeHasStillCheckIn = checkinDataset.hasStoreChecked(store_id);
        boolean storeHasCompletedCheckInOut = checkinDataset.storeCheckCompleted(store_id);
        // canStoreCheckingIn takes no store id, so this permission is the same for every store.
        // Only the other two flags depend on store_id.
        boolean storeCanCheckIn = checkinDataset.canStoreCheckingIn();
        isCurrentCheckIn = storeHasStillCheckIn;

        ArrayList<MainMenu> storeManus = new ArrayList<>();
        for (MainMenu storeMenu : mainMenus) {
            // The channel and user-type test gives the same answer for every entry. POP-Outdoor
            // stores seen by MARKETING users get only the check-in entries, MERCHANDISE and
            // STORE-INFORMATION. A null channel would throw here.
            if (storeData.getChannel().equals("POP-Outdoor") && sharedPref.getValue("user_type", "").equals("MARKETING")) {
                switch (storeMenu.getCode()) {
                    case "CHECK-IN":
                        // CHECK-IN is offered only when there is no open check-in and no completed
                        // visit, and check-in is allowed. After one check-out, the store moves to
                        // RECHECK-IN instead.
                        if (!storeHasStillCheckIn && !storeHasCompletedCheckInOut && storeCanCheckIn) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "CHECK-OUT":
                        if (storeHasStillCheckIn) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "RECHECK-IN":
                        // only show to store that user recently checked out
                        if (storeCanCheckIn && storeHasCompletedCheckInOut) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "MERCHANDISE":
                        // Merchandise stays available after check-out as well as during a visit.
                        // The screen learns which case applies from the isCurrentCheckIn extra.
                        if (storeHasStillCheckIn || storeHasCompletedCheckInOut) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "STORE-INFORMATION":
                        storeManus.add(storeMenu);
                        break;
                }
            } else {
                switch (storeMenu.getCode()) {
                    case "CHECK-IN":
                        if (!storeHasStillCheckIn && !storeHasCompletedCheckInOut && storeCanCheckIn) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "CHECK-OUT":
                        if (storeHasStillCheckIn) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "RECHECK-IN":
                        // only show to store that user recently checked out
                        if (storeCanCheckIn && storeHasCompletedCheckInOut) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    case "STORE-INVENTORY":
                    case "RETURN-ITEM":
                    case "LUCKY-DRAW":
                    case "SALE-ORDER":
                    case "SAMPLING":
                    case "MERCHANDISE":
                    case "SALE-MERCHANDISING":
                    case "ACTIVATION-NIGHT-SAMPLING":
                    case "SURVEY-OUTLET":
                    case "ASSET":
                        // Feature screens are listed while the store is checked in or after it has
                        // been checked out, and hidden before a first check-in. In the checked-out
                        // case, each screen receives isCurrentCheckIn as false.
                        if (storeHasStillCheckIn || storeHasCompletedCheckInOut) {
                            storeManus.add(storeMenu);
                        }
                        break;

                    // Store information is the only entry listed in every state, including before
                    // any check-in.
                    case "STORE-INFORMATION":
                        storeManus.add(storeMenu);
                        break;
                }
            }
        }

        return storeManus;
    }

    private void loadStoreMenu() {
        // An empty preference leaves the RecyclerView untouched and mainMenus null, so no menu is
        // shown and the check-in flag keeps its onCreate value.
        String mainmenuJsonDataString = sharedPref.getValue("store.menus", "");
        if (!mainmenuJsonDataString.equals("")) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<MainMenu> for
            // Gson. A plain ArrayList.class would lose the element type.
            mainMenus = new Gson().fromJson(mainmenuJsonDataString, new TypeToken<ArrayList<MainMenu>>() {
            }.getType());
            // An empty parsed list sets no adapter, which leaves any list from an earlier load on
            // screen.
            if (mainMenus.size() > 0) {
                // The click listener captures this filtered list, so adapter positions index
                // storeMenu, not mainMenus.
                final ArrayList<MainMenu> storeMenu = filterMenus();

                RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                mRecyclerView.setHasFixedSize(true);

                // The same RecyclerView is reused on every reload, so only the first call may add
                // a decoration.
                if (!menuDividerAdded) {
                    mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
                    menuDividerAdded = true;
                }

                // use a linear layout manager
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // Each reload installs a new layout manager and a new adapter. The whole list is
                // rebound from the freshly filtered entries, not updated in place.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);

                // specify an adapter
                StoreMenuRecyclerViewAdapter mAdapter = new StoreMenuRecyclerViewAdapter(this, storeMenu);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setClickListener(new StoreMenuRecyclerViewAdapter.ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The entry's code, not its position, picks the action, so the order of
                        // entries in the preference JSON does not matter here.
                        switch (storeMenu.get(position).getCode()) {

                            case "CHECK-IN":
                                new AlertDialog.Builder(StoreActivity.this, R.style.Ctrac_AlertDialog)
                                        .setMessage("Do you really want to check in ?")
                                        .setTitle("Confirmation")
                                        .setIcon(R.drawable.ic_question_dialog)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // This path checks in with the location kept in the
                                                // session manager, not with a map fix. Until that
                                                // location exists, it shows an error and writes
                                                // nothing.
                                                if (sharedPref.getCurrentLocation() == null) {
                                                    MessageDialog("Error", "Can't check in/out.\nPlease waiting for C-TRAC Sale App start location service.");
                                                } else {
                                                    // Only a positive return from storeCheckIn counts as
                                                    // success. Zero or a negative value shows the error
                                                    // and leaves the menu as it was.
                                                    if (checkinDataset.storeCheckIn(storeData.getStoreId(), sharedPref.getCurrentLocation()) > 0) {
                                                        changeStateCheckInOutButton(CHECKED_STATE_CHECK_OUT);
                                                        // invalidateOptionsMenu only schedules the rebuild,
                                                        // and loadStoreMenu below refreshes
                                                        // isCurrentCheckIn. The other-info item therefore
                                                        // appears once the rebuild runs.
                                                        invalidateOptionsMenu();
                                                        MessageDialog("Information","Check-in successful.");
                                                        // Reloading re-runs filterMenus, so CHECK-IN
                                                        // disappears and CHECK-OUT and the feature entries
                                                        // appear.
                                                        loadStoreMenu();
                                                    } else {
                                                        MessageDialog("Error", "Check-in error.");
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null).show();
                                break;

                            case "CHECK-OUT":
                                // Check-out is refused while an order for this store dated today
                                // is still new. The user sees only a warning, and no confirmation
                                // dialog opens.
                                if (dsOrder.hasNewOrder(storeData.getStoreId(), new Date())) {
                                    CommonUtils.MessageDialog(StoreActivity.this, "Warning", "Some order is not complete.");
                                } else {
                                    new AlertDialog.Builder(StoreActivity.this, R.style.Ctrac_AlertDialog)
                                            .setMessage("Do you really want to check out ?")
                                            .setTitle("Confirmation")
                                            .setIcon(R.drawable.ic_question_dialog)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    if (sharedPref.getCurrentLocation() == null) {
                                                        MessageDialog("Error", "Can't check in/out.\nPlease waiting for C-TRAC Sale App start location service.");
                                                    } else {
                                                        // Uses the same session location rule as check-in.
                                                        // On success, the reload swaps CHECK-OUT for
                                                        // RECHECK-IN when check-in is still allowed.
                                                        if (checkinDataset.storeCheckOut(storeData.getStoreId(), sharedPref.getCurrentLocation()) > 0) {
                                                            changeStateCheckInOutButton(CHECKED_STATE_CHECK_COMPLETED);
                                                            invalidateOptionsMenu();
                                                            MessageDialog("Information", "Check-out successful.");
                                                            loadStoreMenu();
                                                        } else {
                                                            MessageDialog("Error", "Check-out error.");
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                }
                                break;

                            case "RECHECK-IN":
                                new AlertDialog.Builder(StoreActivity.this, R.style.Ctrac_AlertDialog)
                                        .setMessage("Do you really want to recheck in ?")
                                        .setTitle("Confirmation")
                                        .setIcon(R.drawable.ic_question_dialog)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                if (sharedPref.getCurrentLocation() == null) {
                                                    MessageDialog("Error", "Can't check in/out.\nPlease waiting for C-TRAC Sale App start location service.");
                                                } else {
                                                    // Recheck-in writes through the same storeCheckIn
                                                    // call as the first check-in. Only the filter rule
                                                    // that shows this entry differs.
                                                    if (checkinDataset.storeCheckIn(storeData.getStoreId(), sharedPref.getCurrentLocation()) > 0) {
                                                        changeStateCheckInOutButton(CHECKED_STATE_CHECK_OUT);
                                                        invalidateOptionsMenu();
                                                        MessageDialog("Information", "Check-in successful.");
                                                        loadStoreMenu();
                                                    } else {
                                                        MessageDialog("Error", "Check-in error.");
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null).show();
                                break;

                            case "STORE-INVENTORY":
                                // do call store inventory activity
                                Bundle bundle_si = new Bundle();
                                bundle_si.putSerializable("store.data", storeData);
                                bundle_si.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentStoreInventory = new Intent(StoreActivity.this, StoreInventoryActivity.class);
                                intentStoreInventory.putExtras(bundle_si);
                                startActivity(intentStoreInventory);
                                break;

                            case "RETURN-ITEM":
                                // do call return item activity
                                Bundle bundle_ri = new Bundle();
                                bundle_ri.putSerializable("store.data", storeData);
                                bundle_ri.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentReturnItem = new Intent(StoreActivity.this, ReturnItemActivity.class);
                                intentReturnItem.putExtras(bundle_ri);
                                startActivity(intentReturnItem);
                                break;

                            case "LUCKY-DRAW":
                                Bundle bundle_ld = new Bundle();
                                // For lucky draw, the check-in flag passed on is narrowed. When
                                // checked in, it is true only if the store has no new or completed
                                // order. For example, checked in with today's order already placed
                                // gives false. Not checked in always gives false.
                                bundle_ld.putSerializable("consumer", false);
                                bundle_ld.putSerializable("store.data", storeData);
                                if (isCurrentCheckIn) {
                                    bundle_ld.putSerializable("store.isCurrentCheckIn", !dsOrder.hasNewOrCompletedOrder(storeData.getStoreId()));
                                } else {
                                    bundle_ld.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                }

                                Intent intentLuckyDraw = new Intent(StoreActivity.this, LuckyDrawActivity.class);
                                intentLuckyDraw.putExtras(bundle_ld);
                                startActivity(intentLuckyDraw);
                                break;

                            case "SALE-ORDER":
                                // do call order activity
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("store.data", storeData);
                                bundle.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);

                                Intent intentInvoiceOrder = new Intent(StoreActivity.this, OrdersActivity.class);
                                intentInvoiceOrder.putExtras(bundle);
                                startActivity(intentInvoiceOrder);
                                break;

                            case "SURVEY-OUTLET":
                                // do call group survey activity
                                Bundle bundle_gs = new Bundle();
                                bundle_gs.putSerializable("store.data", storeData);
                                bundle_gs.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentGroupSurvey = new Intent(StoreActivity.this, SurveyGroupActivity.class);
                                intentGroupSurvey.putExtras(bundle_gs);
                                startActivity(intentGroupSurvey);
                                break;

                            case "SAMPLING":
                                // do call sampling activity
                                Bundle bundle_sp = new Bundle();
                                bundle_sp.putSerializable("store.data", storeData);
                                bundle_sp.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentSampling = new Intent(StoreActivity.this, SamplingActivity.class);
                                intentSampling.putExtras(bundle_sp);
                                startActivity(intentSampling);
                                break;

                            case "MERCHANDISE":
                                // do call merchandise activity
                                Bundle bundle_md = new Bundle();
                                bundle_md.putSerializable("store.data", storeData);
                                bundle_md.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentMerchandise = new Intent(StoreActivity.this, MerchandiseActivity.class);
                                intentMerchandise.putExtras(bundle_md);
                                startActivity(intentMerchandise);
                                break;

                            case "SALE-MERCHANDISING":
                                // do call sale and merchandising activity
                                Bundle bundle_sm = new Bundle();
                                bundle_sm.putSerializable("store.data", storeData);
                                bundle_sm.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentSaleAndMerchandising = new Intent(StoreActivity.this, SaleAndMerchandisingActivity.class);
                                intentSaleAndMerchandising.putExtras(bundle_sm);
                                startActivity(intentSaleAndMerchandising);
                                break;

                            case "ACTIVATION-NIGHT-SAMPLING":
                                // do call activation and night sampling activity
                                Bundle bundle_ans = new Bundle();
                                bundle_ans.putSerializable("store.data", storeData);
                                bundle_ans.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentActivationAndNightSampling = new Intent(StoreActivity.this, ActivationAndNightSamplingActivity.class);
                                intentActivationAndNightSampling.putExtras(bundle_ans);
                                startActivity(intentActivationAndNightSampling);
                                break;

                            case "STORE-INFORMATION":
                                // do call store information activity
                                Bundle bundle_st = new Bundle();
                                bundle_st.putSerializable("store.data", storeData);
                                Intent intentStoreInformation = new Intent(StoreActivity.this, StoreInfoActivity.class);
                                intentStoreInformation.putExtras(bundle_st);
                                // This is the one screen whose result replaces storeData. See
                                // onActivityResult.
                                startActivityForResult(intentStoreInformation, RESCODE_STORE_PHOTO);
                                break;

                            case "REQUEST-ACTIVATION":
                                // The two request dialogs are reached only if their codes pass
                                // filterMenus, whose switches list neither code.
                                callRequestActivation();
                                break;

                            case "REQUEST-DISPLAY-UNIT":
                                callRequestDisplayUnit();
                                break;

                            case "ASSET":
                                Bundle bundle_asset = new Bundle();
                                bundle_asset.putSerializable("store.data", storeData);
                                bundle_asset.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                                Intent intentOutletAsset = new Intent(StoreActivity.this, OutletAssetActivity.class);
                                intentOutletAsset.putExtras(bundle_asset);
                                // The asset screen is started for a result, but its result is not
                                // acted on here.
                                startActivityForResult(intentOutletAsset, RESCODE_OUTLET_ASSET);
                                break;
                        }
                    }
                });

            }
        }
    }

    /**
     * Map-based check-in dialog. It places a marker at the store's stored coordinates, takes a
     * single location fix, marks and zooms to it, and stores it in _location. Pressing Check In
     * writes with whatever _location holds at that moment, which is null if no fix has arrived yet
     * in this or any earlier map dialog.
     */
    public void callCheckIn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_map, null);
        builder.setView(dialogView);

        builder.setTitle("Your Current Location")
                .setCancelable(false)
                .setPositiveButton("Check In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkinDataset.storeCheckIn(storeData.getStoreId(), _location) > 0) {
                            changeStateCheckInOutButton(CHECKED_STATE_CHECK_OUT);
                            invalidateOptionsMenu();
                            MessageDialog("Information","Check-in successful.");
                            loadStoreMenu();
                        } else {
                            MessageDialog("Error", "Check-in error.");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();

        alert.findViewById(R.id.mapView);
        // Initialising Maps before getMapAsync makes BitmapDescriptorFactory usable inside the
        // ready callback.
        MapsInitializer.initialize(this);

        // The map view is looked up on the dialog after show(), once the dialog's layout is in
        // place.
        MapView mMapView = (MapView) alert.findViewById(R.id.mapView);
        // A MapView inside a dialog does not follow the activity lifecycle on its own. Here it
        // receives only onCreate and onResume, once each.
        mMapView.onCreate(alert.onSaveInstanceState());
        mMapView.onResume();
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // The store marker uses the coordinates saved with the store, not a live fix, so
                // the user can compare the two positions.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.store);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(storeData.getLatitude(), storeData.getLongitude()))
                        .title(storeData.getStoreNameMM())
                        .snippet("Current Store...")
                        .icon(icon);
                googleMap.addMarker(markerOptions);

                // BEST_EFFORT with oneFix asks for a single update and then stops, so this
                // listener normally adds only one "Your Location" marker.
                SmartLocation.with(StoreActivity.this).location()
                        .config(LocationParams.BEST_EFFORT)
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                // The fix is stored in the shared field before the marker is
                                // drawn, so the dialog's positive button can use it even if
                                // drawing fails.
                                _location = location;
                                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                                MarkerOptions clientMarkerOption = new MarkerOptions()
                                        .position(currentLatLng)
                                        .title("Your Location");

                                Marker clientMarker = googleMap.addMarker(clientMarkerOption);

                                googleMap.getUiSettings().setZoomControlsEnabled(true);
                                // The camera centres on the user's marker at zoom level 15, a
                                // street-level view, rather than on the store.
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(clientMarker.getPosition())
                                        .zoom(15)
                                        .build();

                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        });
            }
        });
    }

    /**
     * Same map dialog as callCheckIn. Its positive button writes a check-out for this store with
     * the last fix in _location, then refreshes the options menu and the store menu.
     */
    public void callCheckOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_map, null);
        builder.setView(dialogView);

        builder.setTitle("Your Current Location")
                .setCancelable(false)
                .setPositiveButton("Check Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only a positive return from storeCheckOut counts as success. The menu
                        // reload then applies the completed-visit rules in filterMenus.
                        if (checkinDataset.storeCheckOut(storeData.getStoreId(), _location) > 0) {
                            changeStateCheckInOutButton(CHECKED_STATE_CHECK_OUT);
                            invalidateOptionsMenu();
                            MessageDialog("Information","Check-Out successful.");
                            loadStoreMenu();
                        } else {
                            MessageDialog("Error", "Check-in error.");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The dialog is shown before the map view is looked up so that the inflated layout is
        // attached.
        AlertDialog alert = builder.create();
        alert.show();

        alert.findViewById(R.id.mapView);
        MapsInitializer.initialize(this);

        MapView mMapView = (MapView) alert.findViewById(R.id.mapView);
        mMapView.onCreate(alert.onSaveInstanceState());
        mMapView.onResume();
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.store);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(storeData.getLatitude(), storeData.getLongitude()))
                        .title(storeData.getStoreNameMM())
                        .snippet("Current Store...")
                        .icon(icon);
                googleMap.addMarker(markerOptions);

                // Requests a single fix. The shared _location field is overwritten for all three
                // map dialogs.
                SmartLocation.with(StoreActivity.this).location()
                        .config(LocationParams.BEST_EFFORT)
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                _location = location;
                                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                                MarkerOptions clientMarkerOption = new MarkerOptions()
                                        .position(currentLatLng)
                                        .title("Your Location");

                                Marker clientMarker = googleMap.addMarker(clientMarkerOption);

                                googleMap.getUiSettings().setZoomControlsEnabled(true);
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(clientMarker.getPosition())
                                        .zoom(15)
                                        .build();

                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        });
            }
        });
    }

    /**
     * Same map dialog as callCheckIn, labelled for recheck-in. It writes a new check-in for the
     * store with the last fix in _location.
     */
    public void callReCheckIn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_map, null);
        builder.setView(dialogView);

        builder.setTitle("Your Current Location")
                .setCancelable(false)
                .setPositiveButton("Recheck In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A repeat check-in goes through storeCheckIn, the same call as a first
                        // check-in.
                        if (checkinDataset.storeCheckIn(storeData.getStoreId(), _location) > 0) {
                            changeStateCheckInOutButton(CHECKED_STATE_CHECK_OUT);
                            invalidateOptionsMenu();
                            MessageDialog("Information","Recheck-In successful.");
                            loadStoreMenu();
                        } else {
                            MessageDialog("Error", "Recheck-in error.");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        alert.findViewById(R.id.mapView);
        MapsInitializer.initialize(this);

        MapView mMapView = (MapView) alert.findViewById(R.id.mapView);
        // The map view again receives only onCreate and onResume, with state taken from the
        // dialog.
        mMapView.onCreate(alert.onSaveInstanceState());
        mMapView.onResume();
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.store);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(storeData.getLatitude(), storeData.getLongitude()))
                        .title(storeData.getStoreNameMM())
                        .snippet("Current Store...")
                        .icon(icon);
                googleMap.addMarker(markerOptions);

                // One best-effort fix, stored in _location and marked on the map before the camera
                // zooms to it.
                SmartLocation.with(StoreActivity.this).location()
                        .config(LocationParams.BEST_EFFORT)
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                _location = location;
                                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                                MarkerOptions clientMarkerOption = new MarkerOptions()
                                        .position(currentLatLng)
                                        .title("Your Location");

                                Marker clientMarker = googleMap.addMarker(clientMarkerOption);

                                googleMap.getUiSettings().setZoomControlsEnabled(true);
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(clientMarker.getPosition())
                                        .zoom(15)
                                        .build();

                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        });
            }
        });
    }

    /**
     * Shows the display-unit request layout in a non-cancelable dialog. Both buttons only close
     * it. Cancel also fires a cancel event, but no cancel listener is set.
     */
    public void callRequestDisplayUnit() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.request_display_unit_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder
                .setCancelable(false)
                .setTitle("Request Display Unit")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the activation request layout the same way. Save and Cancel both only close the
     * dialog.
     */
    public void callRequestActivation() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.request_activation, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder
                .setCancelable(false)
                .setTitle("Request Activation")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void changeStateCheckInOutButton(int checkedState) {
    }

    /**
     * Only RESULT_OK from the store information screen replaces storeData. Later launches and the
     * Up result then carry the returned store. An OK result with null data would throw on
     * getSerializableExtra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == RESCODE_STORE_PHOTO) {
                storeData = (Stores) data.getSerializableExtra("store.data");
            }
        }
    }

    /**
     * Shows a one-button, non-cancelable notice with the given title and message. After a
     * successful check-in or check-out, the list reloads underneath while this notice is still
     * open.
     */
    private void MessageDialog(String titleDialog, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
        alertDialogBuilder.setTitle(titleDialog).setIcon(R.drawable.ic_information_dialog)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only calls super. The menu is not rebuilt here, so it reflects the state from the last
     * loadStoreMenu call.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only calls super. Returning from a feature screen does not re-run filterMenus, so check-in
     * changes made elsewhere appear only after the next reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
