/*
 * Shows the stores the signed-in user is to visit, split into a current-route section and an
 * other-route section, with today's order totals above the list. The stores are either those tied
 * to an interest point passed in the intent or the current visit list. onCreate reads the session,
 * works out a default branch from the way name, opens the three datasets and calls loadStores.
 * loadStores runs again after a new outlet is saved, and after StoreListForFindingActivity or
 * StoreActivity returns RESULT_OK. The options menu drives a work-day state kept by checkinDataset
 * (start and finish work, rework, lunch), each step behind a confirmation dialog, and each success
 * calls invalidateOptionsMenu so the menu re-reads that state. New outlets take their id from a
 * JSON pool of ids kept in the session under "vendor.dummy".
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.StoresRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.BranchDistrictTownshipDataset;
import com.sylarex.ctrac.dataset.CheckInsDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * State is set up in onCreate and then shared by the menu handlers, the new-outlet dialog and
 * loadStores; the datasets must exist before the first loadStores call, which depends on them.
 */
public class StoresActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Set only when the launching intent carries "interest.point"; when non-null it filters the
     * list, replaces the toolbar subtitle and is stored on each new outlet.
     */
    private InterestPoint interestPoint;
    private TextView txtTotalPrice, txtLuckyDraw, txtNetCash;
    /**
     * After loadStores this holds the combined list shown on screen, section heads included, so
     * click positions from the adapter index straight into it.
     */
    private ArrayList<Stores> storesData = new ArrayList<>();
    private SessionManager sharedPref;
    private int _uid;
    /**
     * Stores whose route number equals this value go in the first section; all others go in the
     * second.
     */
    private int currentRouteNo;
    /**
     * Request codes told apart in onActivityResult; both lead to the same refresh.
     */
    private static int REQCODE_STORE_INFO = 1;
    private static int REQCODE_STORE_OUT_OF_ROUTE = 2;
    private OrderDataset dsOrder;
    private CheckInsDataset checkinDataset;
    private StoreDataset dsStore;
    /**
     * Branch name preselected in the new-outlet branch spinner; it stays null when the session has
     * no way name, and the spinner then keeps its first entry.
     */
    private String default_branch;
    /**
     * loadStores can run many times in one activity, and each run would otherwise add one more
     * divider decoration to the same RecyclerView.
     */
    private boolean dividerAdded;

    /**
     * Order matters: views and session values are read first, then default_branch and the datasets
     * are set up, and loadStores comes last because it writes to the total views and uses all
     * three datasets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("Stores");
        toolbar.setSubtitle("All stores in task");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle intentBundle = getIntent().getExtras();
        // The check is made on the intent while the value is read from its extras bundle; the
        // extra must hold an InterestPoint, or the cast throws.
        if(getIntent().hasExtra("interest.point")) {
            interestPoint = (InterestPoint)intentBundle.getSerializable("interest.point");
            toolbar.setSubtitle(interestPoint.getTitle());
        }

        txtTotalPrice = (TextView)findViewById(R.id.txtTotalPrice);
        txtLuckyDraw = (TextView)findViewById(R.id.txtTotalLuckyDraw);
        txtNetCash = (TextView) findViewById(R.id.txtNetCash);

        sharedPref = new SessionManager(this);
        _uid = sharedPref.getUID();
        // The stored route number must parse as an int; Integer.parseInt throws
        // NumberFormatException otherwise.
        currentRouteNo = Integer.parseInt(sharedPref.getRouteNo());

        LinearLayout layoutSummary = (LinearLayout)findViewById(R.id.layoutSummary);
        // Survey users get no totals panel; loadStores still computes the totals and writes them
        // to the hidden views.
        if(sharedPref.getValue("user_type", "").equals("SURVEY")) { layoutSummary.setVisibility(View.GONE); }

        String wayname = sharedPref.getWay();
        // With no way name the warning is shown but onCreate goes on, leaving default_branch null;
        // the new-outlet dialog still opens, only without a preselected branch.
        if(wayname == null) {
            CommonUtils.MessageDialog(StoresActivity.this, "Warning", "System not found your way name can't create new outlet.");
        } else {
            // the first two characters of the way name identify the branch
            String branchNo = wayname.substring(0, 2);
            // The way name needs at least two characters, or substring throws. Example: a way name
            // starting "03" gives TAUNGGYI; any prefix outside "01" to "08" falls back to YANGON,
            // the same as "01".
            switch (branchNo) {
                case "01":
                    default_branch = "YANGON";
                    break;
                case "02":
                    default_branch = "MANDALAY";
                    break;
                case "03":
                    default_branch = "TAUNGGYI";
                    break;
                case "04":
                    default_branch = "MAWLAMYINE";
                    break;
                case "05":
                    default_branch = "MYITKYINAR";
                    break;
                case "06":
                    default_branch = "MYEIK";
                    break;
                case "07":
                    default_branch = "TACHILEIK";
                    break;
                case "08":
                    default_branch = "MUSE";
                    break;
                default:
                    default_branch = "YANGON";
                    break;
            }
        }

        // These must exist before loadStores, which reads the totals and the store list, and
        // before onCreateOptionsMenu, which reads work state from checkinDataset.
        dsStore = new StoreDataset(StoresActivity.this);
        dsOrder = new OrderDataset(StoresActivity.this);
        checkinDataset = new CheckInsDataset(StoresActivity.this);
        loadStores();
    }

    /**
     * Each item's visibility comes from one checkinDataset query, so the menu mirrors the work-day
     * state; after a state change the call* methods invalidate the menu and this runs again. The
     * transport item shares the canLunch condition with start lunch, so the two show and hide
     * together.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stores_menu, menu);

        menu.findItem(R.id.action_notification);

        MenuItem startWorkItem = menu.findItem(R.id.action_start_work);
        MenuItem finishWorkItem = menu.findItem(R.id.action_finish_work);
        MenuItem ReWorkItem = menu.findItem(R.id.action_re_work);
        MenuItem startLunchItem = menu.findItem(R.id.action_start_lunch);
        MenuItem finishLunchItem = menu.findItem(R.id.action_finish_lunch);
        MenuItem waitingTransport = menu.findItem(R.id.action_wait_for_transport);

        startWorkItem.setVisible(checkinDataset.canStartWork());
        finishWorkItem.setVisible(checkinDataset.canStoreCheckingIn());
        ReWorkItem.setVisible(checkinDataset.isEndedWork());
        startLunchItem.setVisible(checkinDataset.canLunch());
        finishLunchItem.setVisible(checkinDataset.inLunch());
        waitingTransport.setVisible(checkinDataset.canLunch());

        return true;
    }

    /**
     * Every handled branch still falls through to super.onOptionsItemSelected, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item not handled below (e.g. the Home/Up button) closes the activity.
        switch (item.getItemId()) {
            case R.id.action_find_store:
                Intent intent = new Intent(this, StoreListForFindingActivity.class);
                // The result comes back in onActivityResult under REQCODE_STORE_OUT_OF_ROUTE and
                // reloads the list on RESULT_OK.
                startActivityForResult(intent, REQCODE_STORE_OUT_OF_ROUTE);
                break;
            case R.id.action_new_store:
                createNewStore();
                break;
            // Listed here so this item does not reach the default branch and close the activity.
            case R.id.action_notification:
                break;
            case R.id.action_wait_for_transport:

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

                alertDialogBuilder.setTitle("Confirmation")
                        .setMessage("Do you really want to waiting for transportation ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                               // Confirming only shows an information message; no dataset is
                               // called for this item.
                               MessageDialog("Information", "Waiting for transportation complete.");
                            }
                        })
                        .setNegativeButton("No",null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case R.id.action_start_work:
                callStartWork();
                break;
            case R.id.action_finish_work:
                callFinishWork();
                break;
            case R.id.action_re_work:
                callReWork();
                break;
            case R.id.action_start_lunch:
                callStartLunch();
                break;
            case R.id.action_finish_lunch:
                callFinishLunch();
                break;
            default:
               finish();
               break;
        }

       return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog from the find_store layout; Save has an empty handler, so pressing it only
     * closes the dialog, and Cancel cancels it. The views of the inflated layout are not read.
     */
    private void findStore() {
        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.find_store, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder
            .setCancelable(false)
            .setTitle("Find Store")
            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {

                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Opens the new-outlet form after two checks, each of which stops with a warning: the session
     * must hold a non-empty id pool, and branch data must exist. The spinners feed each other:
     * branch picks the townships, township fills the region fields, and channel picks the outlet
     * types. Save validates the form, takes an id from the pool, builds a Stores with status "N",
     * hands it to dsStore.newOutlet and reloads the list on success.
     */
    private void createNewStore() {
        // Only checks that an id exists; the id itself is taken later, on Save, by
        // getNewVendorDummy.
        if(!hasVendorDummy()) {
            CommonUtils.MessageDialog(StoresActivity.this, "Warning", "You don't have outlet dummy. Can't create new outlet.");
            return;
        }

        final BranchDistrictTownshipDataset dsBDT = new BranchDistrictTownshipDataset(this);
        ArrayList<String> branchList = dsBDT.getAllBranch();
        // Without branches the spinner would be empty, and getSelectedItem below would return
        // null.
        if(branchList.size() == 0) {
            CommonUtils.MessageDialog(StoresActivity.this, "Warning", "System not found branch data. Can't create new outlet.");
            return;
        }

        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.new_store, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        // set new_store.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // Final so the Save handler and the township listener can read them; each form field maps
        // to one Stores setter in the Save handler.
        final EditText
            edtName                 = (EditText)promptsView.findViewById(R.id.edtName),
            edtNameMM               = (EditText)promptsView.findViewById(R.id.edtNameMM),
            edtContactName          = (EditText)promptsView.findViewById(R.id.edtContactName),
            edtRegion               = (EditText)promptsView.findViewById(R.id.edtRegion),
            edtArea                 = (EditText)promptsView.findViewById(R.id.edtArea),
            edtSubArea              = (EditText)promptsView.findViewById(R.id.edtSubArea),
            edtHouseNo              = (EditText)promptsView.findViewById(R.id.edtHouseNo),
            edtBuilding             = (EditText)promptsView.findViewById(R.id.edtBuilding),
            edtTown                 = (EditText)promptsView.findViewById(R.id.edtTown),
            edtStreet               = (EditText)promptsView.findViewById(R.id.edtStreet),
            edtQuarter              = (EditText)promptsView.findViewById(R.id.edtQuarter),
            edtDistrict             = (EditText)promptsView.findViewById(R.id.edtDistrict),
            edtWayName              = (EditText)promptsView.findViewById(R.id.edtWayName),
            edtRouteNo              = (EditText)promptsView.findViewById(R.id.edtRouteNo),
            edtSalesType            = (EditText)promptsView.findViewById(R.id.edtSalesType),
            edtState                = (EditText)promptsView.findViewById(R.id.edtState),
            edtTel1                 = (EditText)promptsView.findViewById(R.id.edtTel1),
            edtTel2                 = (EditText)promptsView.findViewById(R.id.edtTel2),
            edtTel3                 = (EditText)promptsView.findViewById(R.id.edtTel3),
            edtTel4                 = (EditText)promptsView.findViewById(R.id.edtTel4),
            edtTel5                 = (EditText)promptsView.findViewById(R.id.edtTel5);

        final Spinner spnBranch     = (Spinner)promptsView.findViewById(R.id.spnBranch);
        final Spinner spnTownship   = (Spinner)promptsView.findViewById(R.id.spnTownship);
        final Spinner spnChannel    = (Spinner)promptsView.findViewById(R.id.spnChannel);
        final Spinner spnOutletType = (Spinner)promptsView.findViewById(R.id.spnOutletType);

        // Way name and route number start from the session values but stay editable; Save parses
        // whatever the route field holds at that moment.
        edtWayName.setText(sharedPref.getWay());
        edtRouteNo.setText(sharedPref.getRouteNo());

        ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, branchList);

        spnBranch.setAdapter(branchAdapter);
        // getPosition returns -1 when default_branch is null or not among the loaded branches, so
        // the spinner keeps its first item.
        int branchPosition = branchAdapter.getPosition(default_branch);
        if(branchPosition >= 0) {
            spnBranch.setSelection(branchPosition);
        }
        // Each branch selection rebuilds the township adapter from the chosen branch name,
        // replacing the previous township list.
        spnBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter<String> townshipAdapter = new ArrayAdapter<String>(StoresActivity.this, android.R.layout.simple_spinner_dropdown_item, dsBDT.getTownshipOfBranch(spnBranch.getSelectedItem().toString()));
                spnTownship.setAdapter(townshipAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Filled directly here so the township spinner has entries for the preselected branch as
        // soon as the dialog opens, not only after a selection callback.
        ArrayAdapter<String> townshipAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, dsBDT.getTownshipOfBranch(spnBranch.getSelectedItem().toString()));
        spnTownship.setAdapter(townshipAdapter);
        // Region, area, subarea, state and district are copied from the detail row of the selected
        // branch and township, so text typed into those fields is replaced whenever a township is
        // selected.
        AdapterView.OnItemSelectedListener townshipSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String branch = spnBranch.getSelectedItem().toString();
                String township = spnTownship.getSelectedItem().toString();
                HashMap<String,String> list = dsBDT.getDetail(branch, township);

                edtState.setText(list.get("STATE"));
                edtDistrict.setText(list.get("DISTRICT"));

                edtRegion.setText(list.get("REGION"));
                edtArea.setText(list.get("AREA"));
                edtSubArea.setText(list.get("SUBAREA"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        spnTownship.setOnItemSelectedListener(townshipSelectedListener);

        ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getChannels());

        spnChannel.setAdapter(channelAdapter);
        // The channel spinner position doubles as the index into the "outlet.channel" JSON array
        // in getOutletTypes; this holds because getChannels builds the list from the same array in
        // the same order.
        spnChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter<String> outletTypeAdapter = new ArrayAdapter<String>(StoresActivity.this, android.R.layout.simple_spinner_dropdown_item, getOutletTypes(position));
                spnOutletType.setAdapter(outletTypeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With no channels, getSelectedItemPosition gives -1, getOutletTypes falls into its catch,
        // and the outlet type list starts empty.
        ArrayAdapter<String> outletTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getOutletTypes(spnChannel.getSelectedItemPosition()));
        spnOutletType.setAdapter(outletTypeAdapter);

        alertDialogBuilder
            .setCancelable(false)
            .setTitle("New Store")
            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
            // The id is taken from "vendor.dummy" only once the name and route number checks below
            // pass. A route number that is not an integer, including an empty field, shows an
            // error.
            public void onClick(DialogInterface dialog,int id) {
                // Only empty text is rejected, not blank text: a name made of spaces passes.
                if(edtName.getText().toString().isEmpty()) {
                    CommonUtils.MessageDialog(StoresActivity.this, "Error", "Please enter name.");
                    return;
                }

                if(edtNameMM.getText().toString().isEmpty()) {
                    CommonUtils.MessageDialog(StoresActivity.this, "Error", "Please enter name in myanmar.");
                    return;
                }

                // The route comes from the form, not the session, so the user can change it for
                // the new outlet; "12" saves 12, while "12a" stops with a message.
                int nRouteNo;
                try {
                    nRouteNo = Integer.parseInt(edtRouteNo.getText().toString());
                } catch (NumberFormatException e) {
                    CommonUtils.MessageDialog(StoresActivity.this, "Error", "Please enter route number.");
                    return;
                }

                // Removes the first id from the pool and writes the rest back before newOutlet
                // runs, so the id is not returned to the pool if the save returns false.
                int nVendorId = getNewVendorDummy();
                if(nVendorId < 0) {
                    CommonUtils.MessageDialog(StoresActivity.this, "Error", "Not found new vendor dummy.");
                    return;
                }

                Stores newStore = new Stores();
                newStore.setId(nVendorId);
                newStore.setStoreName(edtName.getText().toString());
                newStore.setStoreNameMM(edtNameMM.getText().toString());
                newStore.setContactName(edtContactName.getText().toString());
                newStore.setBranch(spnBranch.getSelectedItem().toString());
                newStore.setRegion(edtRegion.getText().toString());
                newStore.setArea(edtArea.getText().toString());
                newStore.setSubarea(edtSubArea.getText().toString());
                newStore.setTownship(spnTownship.getSelectedItem().toString());
                newStore.setHouseNo(edtHouseNo.getText().toString());
                newStore.setTown(edtTown.getText().toString());
                newStore.setBuilding(edtBuilding.getText().toString());
                newStore.setStreet(edtStreet.getText().toString());
                newStore.setQuarter(edtQuarter.getText().toString());
                newStore.setState(edtState.getText().toString());
                newStore.setDistrict(edtDistrict.getText().toString());
                newStore.setSalesType(edtSalesType.getText().toString());
                newStore.setChannel(spnChannel.getSelectedItem().toString());
                newStore.setOutletType(spnOutletType.getSelectedItem().toString());
                newStore.setWayName(edtWayName.getText().toString());
                newStore.setRouteNo(nRouteNo);
                newStore.setTel1(edtTel1.getText().toString());
                newStore.setTel2(edtTel2.getText().toString());
                newStore.setTel3(edtTel3.getText().toString());
                newStore.setTel4(edtTel4.getText().toString());
                newStore.setTel5(edtTel5.getText().toString());
                // New outlets are saved with status "N"; an interest point id is set only when the
                // list was opened for one.
                newStore.setStatus("N");
                if (interestPoint != null)
                    newStore.setInterestId(interestPoint.getId());
                newStore.setSync();

                // On success the totals and list reload through loadStores; on failure an error
                // dialog is shown. dismiss below runs in both cases.
                if(dsStore.newOutlet(newStore)) {
                    loadStores();
                } else {
                    CommonUtils.MessageDialog(StoresActivity.this, "Error", "Create new outlet has error.");
                }

                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * True only when "vendor.dummy" holds a JSON array with at least one element; a missing value,
     * "[]" or text that does not parse as a JSON array gives false.
     */
    private Boolean hasVendorDummy() {
        String strVendorDummy = sharedPref.getValue("vendor.dummy", "");
        if(!strVendorDummy.equals("")){
            try {
                JSONArray jsonVendorDummy = new JSONArray(strVendorDummy);
                return jsonVendorDummy.length() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Pops the first id from the "vendor.dummy" array and saves the shortened array back. Example:
     * "[501,502]" returns 501 and stores "[502]"; the next call returns 502 and stores "[]", after
     * which hasVendorDummy is false. An empty pool, an unparsable value or a first element that is
     * not an int returns -1, which the Save handler treats as no id.
     */
    private int getNewVendorDummy() {
        String strVendorDummy = sharedPref.getValue("vendor.dummy", "");
        if(!strVendorDummy.equals("")){
            try {
                JSONArray jsonVendorDummy = new JSONArray(strVendorDummy);
                int result = jsonVendorDummy.getInt(0);
                jsonVendorDummy.remove(0);
                sharedPref.setValue("vendor.dummy", jsonVendorDummy.toString());
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Reads "outlet.branch" as a JSON array of strings, in array order. A missing value returns an
     * empty list; a parse error shows its message in a toast and also returns an empty list.
     */
    private ArrayList<String> getBranchs() {
        ArrayList<String> result = new ArrayList<String>();
        String strBranch = sharedPref.getValue("outlet.branch", "");
        if(!strBranch.equals("")) {
            try {
                JSONArray jsonBranchs = new JSONArray(strBranch);
                for(int index=0; index < jsonBranchs.length(); index++){
                    result.add(jsonBranchs.getString(index));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(StoresActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                return new ArrayList<String>();
            }
        } else {
            return result;
        }
    }

    /**
     * Reads "outlet.state" as an array of objects and takes each one's "name" in array order, so
     * list positions match array indexes; errors behave as in getBranchs.
     */
    private ArrayList<String> getStates() {
        ArrayList<String> result = new ArrayList<String>();
        String strState = sharedPref.getValue("outlet.state", "");
        if(!strState.equals("")) {
            try {
                JSONArray jsonStates = new JSONArray(strState);
                for(int index=0; index < jsonStates.length(); index++){
                    result.add(jsonStates.getJSONObject(index).getString("name"));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(StoresActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                return new ArrayList<String>();
            }
        } else {
            return result;
        }
    }

    /**
     * selectedIndex indexes the "outlet.state" array, matching positions from getStates, and that
     * object's "townships" string array becomes the list. An index outside the array or a missing
     * key falls into the catch and yields an empty list after a toast.
     */
    private ArrayList<String> getTownships(int selectedIndex) {
        ArrayList<String> result = new ArrayList<String>();
        String strState = sharedPref.getValue("outlet.state", "");
        if(!strState.equals("")) {
            try {
                JSONArray jsonStates = new JSONArray(strState),
                jsonTownships = jsonStates.getJSONObject(selectedIndex).getJSONArray("townships");
                for(int index=0; index < jsonTownships.length(); index++){
                    result.add(jsonTownships.getString(index));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(StoresActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                return new ArrayList<String>();
            }
        } else {
            return result;
        }
    }

    /**
     * Same shape as getStates but over "outlet.channel": the "name" of each object, in array
     * order.
     */
    private ArrayList<String> getChannels() {
        ArrayList<String> result = new ArrayList<String>();
        String strChannel = sharedPref.getValue("outlet.channel", "");
        if(!strChannel.equals("")) {
            try {
                JSONArray jsonChannels = new JSONArray(strChannel);
                for(int index=0; index < jsonChannels.length(); index++){
                    result.add(jsonChannels.getJSONObject(index).getString("name"));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(StoresActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                return new ArrayList<String>();
            }
        } else {
            return result;
        }
    }

    /**
     * Returns the "outlet_types" strings of the channel at selectedIndex in "outlet.channel"; any
     * error, including an index of -1, gives an empty list after a toast.
     */
    private ArrayList<String> getOutletTypes(int selectedIndex) {
        ArrayList<String> result = new ArrayList<String>();
        String strChannel = sharedPref.getValue("outlet.channel", "");
        if(!strChannel.equals("")) {
            try {
                JSONArray jsonChannels = new JSONArray(strChannel),
                jsonOutletTypes = jsonChannels.getJSONObject(selectedIndex).getJSONArray("outlet_types");
                for(int index=0; index < jsonOutletTypes.length(); index++){
                    result.add(jsonOutletTypes.getString(index));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(StoresActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                return new ArrayList<String>();
            }
        } else {
            return result;
        }
    }

    /**
     * Reads the location kept in the session; callStartWork treats null as the location service
     * not having started yet.
     */
    public Location getCurrentLocation() { return sharedPref.getCurrentLocation(); }

    /**
     * Only starting work needs a location, and the null check runs before the dialog, so nothing
     * is asked while no location is known. Confirming calls checkinDataset.startingWork and treats
     * a result above zero as success.
     */
    private void callStartWork() {
        Location cLocation = getCurrentLocation();
        if(cLocation == null) {
            MessageDialog("Warning", "Wait a moment, location service has not started.");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setTitle("Confirmation")
            .setMessage("Do you really want to start work ?")
            .setCancelable(false)
            .setIcon(R.drawable.ic_question_dialog)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (checkinDataset.startingWork() > 0) {
                            // Rebuilding the menu makes onCreateOptionsMenu run again, so item
                            // visibility follows the new state; the error path leaves the menu as
                            // it was.
                            invalidateOptionsMenu();
                            MessageDialog("Information", "Started Work.");
                        } else {
                            MessageDialog("Error", "Start work error.");
                        }
                    }
                })
                .setNegativeButton("No",null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same flow as callStartWork without the location check: confirm, call endingWork, treat a
     * result above zero as success and rebuild the menu.
     */
    private void callFinishWork() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setTitle("Confirmation")
                .setMessage("Do you really want to finish work ?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_question_dialog)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (checkinDataset.endingWork() > 0) {
                            invalidateOptionsMenu();
                            MessageDialog("Information", "Finished Work.");
                        } else {
                            MessageDialog("Error", "Finish work error.");
                        }
                    }
                })
                .setNegativeButton("No",null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same confirm-call-refresh flow, using reWorking; a result above zero counts as success.
     */
    private void callReWork() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setTitle("Confirmation")
                .setMessage("Do you really want to rework ?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_question_dialog)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (checkinDataset.reWorking() > 0) {
                            invalidateOptionsMenu();
                            MessageDialog("Information", "Reworking begin.");
                        } else {
                            MessageDialog("Error", "Rework error.");
                        }
                    }
                })
                .setNegativeButton("No",null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same confirm-call-refresh flow, using startingLunch; a result above zero counts as success.
     */
    private void callStartLunch() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setTitle("Confirmation")
                .setMessage("Do you really want to start lunch ?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_question_dialog)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                       if (checkinDataset.startingLunch() > 0) {
                           invalidateOptionsMenu();
                           MessageDialog("Information", "Lunch begin.");
                       } else {
                           MessageDialog("Error", "Start lunch error.");
                       }
                    }
                })
                .setNegativeButton("No",null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same confirm-call-refresh flow, using endingLunch; a result above zero counts as success.
     */
    private void callFinishLunch() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setTitle("Confirmation")
                .setMessage("Do you really want to finish lunch ?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_question_dialog)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (checkinDataset.endingLunch() > 0) {
                            invalidateOptionsMenu();
                            MessageDialog("Information", "Lunch ended.");
                        } else {
                            MessageDialog("Error", "Finish lunch error.");
                        }
                    }
                })
                .setNegativeButton("No",null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Refreshes the totals panel and rebuilds the store list. Each of the three order queries gets
     * a new Date for the current moment, and all three values are formatted with the same pattern.
     */
    private void loadStores() {
        Double totalPrice = dsOrder.getAllTotalPrice(new Date()),
                luckyDraw = dsOrder.getAllLuckyDraw(new Date()),
                netCash = dsOrder.getAllNetCash(new Date());

        txtTotalPrice.setText(new DecimalFormat("#,###,##0.00").format(totalPrice));
        // Lucky draw shows its absolute value, so -1500 and 1500 both print "1,500.00". The
        // pattern gives two decimals and groups of three: 1234567.5 prints "1,234,567.50" and 0
        // prints "0.00".
        txtLuckyDraw.setText(new DecimalFormat("#,###,##0.00").format(Math.abs(luckyDraw)));
        txtNetCash.setText(new DecimalFormat("#,###,##0.00").format(netCash));

        // get all stores
        if(interestPoint != null) {
            // An interest point limits the list to its outlets; without one, the current visit
            // list is loaded.
            storesData = dsStore.getOutletByInterestPoint(interestPoint.getId());
        }
        else
            storesData  = dsStore.getCurrentVisitOutlet();

        // With no stores nothing below runs, so the RecyclerView, its adapter and the toolbar
        // title keep whatever an earlier call set.
        if (storesData.size() > 0) {

            ArrayList<Stores> cRouteStores = new ArrayList<>(), nRouteStores = new ArrayList<>();
            // Rows with ids -1 and -2 are placed at the start of each section as section heads;
            // only the second is flagged as not on the current route.
            Stores cSectionStore = new Stores(); cSectionStore.setId(-1); // current route section
            Stores nSectionStore = new Stores(); nSectionStore.setId(-2); nSectionStore.setNotCurrentRoute(); // different route section
            cRouteStores.add(cSectionStore);
            nRouteStores.add(nSectionStore);
            int totalStore = 0;
            // Example: with currentRouteNo 5 and stores on routes 5, 7, 5, the result is [head -1,
            // first, third, head -2, second] and totalStore is 3. If every store is on route 5,
            // the list is head -1 followed by the stores, with no second head.
            for(Stores aStore : storesData) {
                if(aStore.getRouteNo() == currentRouteNo) {
                    cRouteStores.add(aStore);
                } else {
                    nRouteStores.add(aStore);
                }
                // Counts only real stores, so the title number leaves out the section heads.
                totalStore++;
            }
            // A size of one means only the head was added, so an empty other-route section is
            // dropped.
            if(nRouteStores.size() > 1) { // more than the section header, add to store list
                cRouteStores.addAll(nRouteStores);
            }
            // The field now holds the combined list the adapter shows, which the click listener
            // reads by position.
            storesData = cRouteStores;

            RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
            mRecyclerView.setHasFixedSize(true);

            if(!dividerAdded) {
                mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
                dividerAdded = true;
            }
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // A new layout manager and adapter are created on every call, replacing the ones set
            // by an earlier call.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            StoresRecyclerViewAdapter mAdapter = new StoresRecyclerViewAdapter(this, storesData);

            // set the adapter
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.setClickListener(new StoresRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // A store opens only when work has started and has not ended; the checks run
                    // on each click, so a state change from the menu takes effect without
                    // reloading the list.
                    if (!checkinDataset.isStartedWork()) {
                        MessageDialog("Warning", "Please, Start work before do anything.");
                    }
                    else if (checkinDataset.isEndedWork()) {
                        MessageDialog("Warning", "Now ends work.\n To start the work again.\n Please make a rework.");
                    } else {
                        // storesData is read when the click happens, so the position must refer to
                        // the list built by the latest loadStores, which is also the list the
                        // current adapter holds.
                        Stores store = storesData.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("store.data", store);
                        Intent intent = new Intent(StoresActivity.this, StoreActivity.class);
                        intent.putExtras(bundle);
                        // StoreActivity returning RESULT_OK triggers a reload in onActivityResult.
                        startActivityForResult(intent, REQCODE_STORE_INFO);
                    }
                }
            });

            // The count covers stores from both sections.
            toolbar.setTitle("Stores (" + String.valueOf(totalStore) + ")");
        }
    }

    /**
     * Modal dialog with a single Ok button. The information icon is used only for a title of
     * exactly "Information"; every other title, including "Error", gets the warning icon.
     */
    private void MessageDialog(String titleDialog,String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

        alertDialogBuilder.setTitle(titleDialog)
                .setMessage(message)
                .setCancelable(false)
                .setIcon(titleDialog.equals("Information") ? R.drawable.ic_information_dialog : R.drawable.ic_warning_dialog)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only the two request codes above, with RESULT_OK, cause a refresh; both the menu and the
     * list are rebuilt from the datasets. Any other result, such as RESULT_CANCELED from a back
     * press, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if((requestCode == REQCODE_STORE_INFO || requestCode == REQCODE_STORE_OUT_OF_ROUTE) && resultCode == RESULT_OK)
        {
            invalidateOptionsMenu();
            loadStores();
        }
    }
}
