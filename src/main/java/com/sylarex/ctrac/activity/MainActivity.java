/*
 * Home screen that, on launch, checks the installed version and login state, requests runtime
 * permissions, and then either pulls the day's reference data from the server or shows the cached
 * route and menu. The server sync fans out into HTTP callbacks for outlets, for products, and for
 * lucky draws; each successful lucky-draw callback chains into a work fetch that saves the menu
 * JSON and rebuilds the list. Most state lives in SessionManager preferences and the dataset
 * classes, so the menu, the route labels and the last sync date persist across launches, and
 * deservingSyncData compares that date with today to decide whether to sync. Location tracking is
 * scheduled as start and end alarms once every requested permission is granted, and an avatar
 * picker can launch the camera or the gallery.
 */
package com.sylarex.ctrac.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.MainMenuRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.BranchDistrictTownshipDataset;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.ShipOrderDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.CheckInOut;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.LuckyDraw;
import com.sylarex.ctrac.model.MainMenu;
import com.sylarex.ctrac.model.MerchandiseBranding;
import com.sylarex.ctrac.model.ProductAndLuckyDraw;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.ProductPriceChannel;
import com.sylarex.ctrac.model.ProductPriceList;
import com.sylarex.ctrac.model.ProductPriceTownship;
import com.sylarex.ctrac.model.ProductUnitPrice;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.service.AlarmReceiver;
import com.sylarex.ctrac.service.NewLocationService;
import com.sylarex.ctrac.service.StoreData2ServerService;
import com.sylarex.ctrac.utilities.CommonUtils;
import com.sylarex.ctrac.utilities.NetworkUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dataset and preference helpers are created once in onCreate and shared by the network
 * callbacks and click listeners below.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes tell results apart in onActivityResult. They must stay distinct from each
     * other.
     */
    private static final int REQCODE_CAMERA = 24;
    private static final int REQCODE_PHOTOS = 27;

    /**
     * Log tag; only the product request's error path writes to it.
     */
    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Used only by logoutUser, which deletes the stored users through it.
     */
    private SQLiteHandler sqlHandler;
    /**
     * Preference store behind most state here: app version, login flag, user id, way and route
     * number, menu JSON, work time, sync date and raw JSON text from the sync responses.
     */
    private SessionManager sharedPref;
    /**
     * The outlet callback fills or empties this dataset and sets its current visit outlet, and the
     * product callback stores vendor selling prices into it.
     */
    private StoreDataset dsStore;
    /**
     * Read by the CONSUMER menu entry to check for a consumer price list; most of the product
     * callback writes through its own local instance.
     */
    private ProductDataset dsProduct;
    /**
     * Receives the lucky-draw list in syncLuckyDraw.
     */
    private StoreLuckyDrawDataset dsStoreLuckyDraw;

    private TextView txtMenuStores;
    private ImageButton btnStores, btnStock, btnSaleTools, btnSetting;
    private ImageButton imgAvatar;

    /**
     * The list last parsed by loadMainMenu; the click listener indexes it by the clicked position,
     * so it must be the same list that was given to the current adapter.
     */
    private ArrayList<MainMenu> mainMenus;
    /**
     * Kept so the divider is added only on the first menu build; addItemDecoration stacks one more
     * decoration on every call, and loadMainMenu runs again after each work sync.
     */
    private RecyclerView.ItemDecoration menuDivider;
    /**
     * Content Uri of the file the camera writes into, set by takePhoto. It is static, so it
     * outlives this instance, unlike photoImageFile.
     */
    private static Uri fileUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved by onSaveInstanceState, so a capture result that
        // arrives after the activity was recreated still finds photoImageFile set.
        if (savedInstanceState != null && savedInstanceState.getString("photo_image_file") != null)
            photoImageFile = new File(savedInstanceState.getString("photo_image_file"));
        setContentView(R.layout.activity_main2);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("C-TRAC Sale App");
        setSupportActionBar(toolbar);

        sqlHandler = new SQLiteHandler(getApplicationContext());
        sharedPref = new SessionManager(getApplicationContext());
        dsStore = new StoreDataset(this);
        dsProduct = new ProductDataset(this);
        dsStoreLuckyDraw = new StoreLuckyDrawDataset(this);

        String version = "-";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            int verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A change of versionName, including the first launch when nothing is stored, records the
        // new name and forces a fresh login. If the package lookup fails, the version is taken as
        // "-". LoginActivity is then started once and nothing below runs.
        String currentVersion = sharedPref.getValue("current_app_version", "");
        if (currentVersion == null || !currentVersion.equals(version)) {
            sharedPref.setValue("current_app_version", version);
            logoutUser();
            return;
        }

        //clear check-in/out data
        CheckInOut currentCheckInOut = sharedPref.getCurrentCheckInOut();
        // A saved check-in/out belonging to another user id is dropped, so a new login does not
        // inherit the previous user's open visit; one for the same user is kept.
        if (currentCheckInOut != null) {
            if (currentCheckInOut.getUserId() != sharedPref.getUID()) sharedPref.clearCheckInOut();
        }

        // logoutUser starts LoginActivity and finishes this activity, so the rest of the setup is
        // skipped for a logged-out user.
        if (!sharedPref.isLoggedIn()) {
            logoutUser();
        } else {

            // The permission request does not block: the sync or the cached route display below
            // starts at once, and the location alarms start later from onRequestPermissionsResult
            // if anything was missing.
            checkAllPermissions();

            // When a sync is due, loadMainMenu shows the cached menu at once and the header labels
            // are filled later by updateWayRoute from the outlet callback. Otherwise the cached
            // way, route and menu are shown directly without any network request.
            if (deservingSyncData()) {
                syncDataFromServer();
                loadMainMenu();
            } else {
                updateWayRoute();
            }
        }

        // A one-time order repair tracked by a preferences flag. While the flag is empty,
        // OrderDataset is asked to run it, and only a true result stores the flag and shows the
        // message, so a false result retries on every launch. This block runs after the login
        // branch, including when logoutUser was called there, because only the version branch
        // returns early.
        String is20190213Fixed = sharedPref.getValue("FIX20190213_ORDER_ITEM_MISSING", "");

        if (is20190213Fixed.equals("")) {
            OrderDataset dsOrder = new OrderDataset(this);
            if (dsOrder.flagOrder20190213()) {
                sharedPref.setValue("FIX20190213_ORDER_ITEM_MISSING", "Y");
                CommonUtils.MessageDialog(MainActivity.this, "Information", "Fix Data is Successfully.");
            }
        }
    }

    /**
     * Fills the header labels from preferences, showing the way followed by the route number in
     * brackets, for example way A with route 3 gives A(3), then rebuilds the menu.
     */
    private void updateWayRoute() {
        TextView txtUsername = (TextView) findViewById(R.id.txtUsername);
        TextView txtUserType = (TextView) findViewById(R.id.txtUserType);
        TextView txtWayName = (TextView) findViewById(R.id.txtWayName);

        txtUsername.setText(sharedPref.getUserName());
        txtUserType.setText(sharedPref.getValue("user_type", ""));
        txtWayName.setText(sharedPref.getWay() + "(" + sharedPref.getRouteNo() + ")");

        loadMainMenu();
    }

    /**
     * Rebuilds the menu list from the JSON array that syncWork stores under main_menus. Nothing
     * changes when the stored value is empty or parses to an empty list, so a first launch shows
     * no menu until the work sync finishes. Each call creates a new adapter and click listener for
     * the same RecyclerView.
     */
    private void loadMainMenu() {

        String mainmenuJsonDataString = this.sharedPref.getValue("main_menus", "");

        if (!mainmenuJsonDataString.equals("")) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic list type, which a plain class
            // literal would lose to erasure, so Gson maps each array element onto MainMenu.
            mainMenus = gson.fromJson(mainmenuJsonDataString, new TypeToken<ArrayList<MainMenu>>() {
            }.getType());

            if (mainMenus.size() > 0) {
                //recyclerview
                RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                // Tells the RecyclerView that adapter content changes do not alter its own size,
                // so it can skip a full relayout.
                mRecyclerView.setHasFixedSize(true);
                if (menuDivider == null) {
                    menuDivider = new SimpleDividerItemDecoration(this);
                    mRecyclerView.addItemDecoration(menuDivider);
                }
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);

                MainMenuRecyclerViewAdapter mAdapter = new MainMenuRecyclerViewAdapter(this, mainMenus);
                mRecyclerView.setAdapter(mAdapter);

                mAdapter.setClickListener(new MainMenuRecyclerViewAdapter.ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        MainMenu selectMenu = mainMenus.get(position);

                        // Each menu code opens one activity; a code not listed here does nothing
                        // on click. The CONSUMER entry opens only when the product dataset reports
                        // a consumer price, and shows a warning otherwise.
                        switch (selectMenu.getCode()) {
                            case "STORE":
                                Intent storesIntent = new Intent(MainActivity.this, StoresActivity.class);
                                startActivity(storesIntent);
                                break;
                            case "CONSUMER":
                                //check if isn't price list
                                if (!dsProduct.hasConsumerPrice()) {
                                    CommonUtils.MessageDialog(MainActivity.this, "Warning", "System not found price list for consumer.");
                                } else {
                                    Intent consumerIntent = new Intent(MainActivity.this, ConsumerActivity.class);
                                    startActivity(consumerIntent);
                                }
                                break;
                            case "EXPENSE":
                                Intent expensesIntent = new Intent(MainActivity.this, ExpensesActivity.class);
                                startActivity(expensesIntent);
                                break;
                            case "PURCHASING-ITEM":
                                Intent purchasingItemsIntent = new Intent(MainActivity.this, PurchaseOrderActivity.class);
                                startActivity(purchasingItemsIntent);
                                break;
                            case "INVENTORY":
                                Intent stockIntent = new Intent(MainActivity.this, InventoryActivity.class);
                                startActivity(stockIntent);
                                break;
                            case "SALETOOLS":
                                Intent saleToolsIntent = new Intent(MainActivity.this, SaleToolsActivity.class);
                                startActivity(saleToolsIntent);
                                break;
                            case "SETTING":
                                Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(settingIntent);
                                break;
                            case "SHIPPING":
                                Intent shippingIntent = new Intent(MainActivity.this, ShipOrderActivity.class);
                                startActivity(shippingIntent);
                                break;
                            case "INTEREST-POINT":
                                Intent interestIntent = new Intent(MainActivity.this, InterestPointActivity.class);
                                startActivity(interestIntent);
                                break;
                            case "WORK-AT_POINTS":
                                Intent workAtPointIntent = new Intent(MainActivity.this, WorkAtPointsActivity.class);
                                startActivity(workAtPointIntent);
                                break;
                            case "SALE-MERCHANDISING":
                                Intent intentSaleAndMerchandising = new Intent(MainActivity.this, SaleAndMerchandisingActivity.class);
                                startActivity(intentSaleAndMerchandising);
                                break;
                        }
                    }
                });
            }
        }

    }

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Collects the permissions not yet granted and asks for them. addPermission returns false for
     * a missing permission whose rationale should not be shown, and only those get a readable name
     * in permissionsNeeded. If any named ones exist, a dialog lists them and OK sends the request;
     * otherwise the request goes out directly. When nothing is missing, which is always so below
     * API 23, the location alarms start at once.
     */
    private void checkAllPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Location Service");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) permissionsNeeded.add("Camera");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External");
        if (!addPermission(permissionsList, Manifest.permission.INTERNET))
            permissionsNeeded.add("Internet");
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE))
            permissionsNeeded.add("Network State");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // requestPermissions exists on Activity only from API 23, hence
                                // the guard; below that the list is empty and this branch is not
                                // reached.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            }
                        });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            }
        } else {
            startLocationService(MainActivity.this);
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog; nothing is requested and the alarms
     * are not started.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setIcon(R.drawable.ic_question_dialog)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Adds the permission to the list when it is not granted on API 23 or later. Returns true when
     * it is granted, when the platform is older, or when a rationale should be shown; it returns
     * false only for a missing permission with no rationale to show.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission)) return false;
            }
        return true;
    }

    /**
     * Method that creates menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Process the event when any item contained in the menu is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both items confirm first, and only Yes runs logoutUser or a full syncDataFromServer. The
        // superclass result is returned for every item, these two included.
        if (item.getItemId() == R.id.miLogout) {
            new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog)
                    .setTitle("Logout ?")
                    .setMessage("Do you really want to logout?")
                    .setIcon(R.drawable.ic_question_dialog)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            logoutUser();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else if (item.getItemId() == R.id.miReload) {
            new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog)
                    .setTitle("Sync to Server")
                    .setMessage("Do you really want to reload datas ?")
                    .setIcon(R.drawable.ic_question_dialog)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            syncDataFromServer();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Schedules the daily start and end alarms from the worktime JSON in preferences, with
     * defaults of 0:01 and 23:59. The fields are read in order, so a missing key stops the reading
     * there: a stored object holding only start_hour 7 and start_min 30 gives a 7:30 start and
     * keeps the 23:59 end. Text that is not valid JSON keeps all four defaults.
     */
    public void startLocationService(Context context) {
        int startHour = 0, startMin = 1, endHour = 23, endMin = 59;

        //get the work time
        String workTimeString = sharedPref.getValue("worktime", "");
        if (!workTimeString.isEmpty()) {
            JSONObject workTimeObj = null;
            try {
                workTimeObj = new JSONObject(workTimeString);

                try {
                    startHour = workTimeObj.getInt("start_hour");
                    startMin = workTimeObj.getInt("start_min");
                    endHour = workTimeObj.getInt("end_hour");
                    endMin = workTimeObj.getInt("end_min");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AlarmReceiver alarm = new AlarmReceiver();
        // Existing alarms are cancelled before the new pair is set, so this can run from the
        // permission check and again from the permission result.
        alarm.cancelAllAlarm(context);
        alarm.setAlarmStart(context, startHour, startMin);
        alarm.setAlarmEnd(context, endHour, endMin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled camera capture or gallery pick does
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQCODE_CAMERA:
                    if (!photoImageFile.getPath().equals(""))
                        ;

                    break;
                case REQCODE_PHOTOS:
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String photoFilePath = cursor.getString(columnIndex);
                    if (photoFilePath == null) photoFilePath = "";
                    cursor.close();

                    photoFilePath = photoFilePath.replace("file://", "");

                    if (!photoFilePath.equals(""))
                        ;
                    break;
            }
        }
    }

    /**
     * The answer to requestPermissions. The location alarms start only when every requested
     * permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Returns on the first denied entry, so a single refusal leaves the location alarms
        // unscheduled until the next onCreate asks again.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            for (int grantResult : grantResults)
                if (grantResult != PackageManager.PERMISSION_GRANTED) return;
            startLocationService(MainActivity.this);
        }
    }


    /**
     * Stops both background services before clearing the login flag and the stored users, then
     * opens LoginActivity. finish removes this activity from the back stack, so Back on the login
     * screen does not return here.
     */
    private void logoutUser() {
        final Intent intentServiceLocation = new Intent(getApplicationContext(), NewLocationService.class);
        final Intent intentStoreData2Server = new Intent(getApplicationContext(), StoreData2ServerService.class);
        stopService(intentStoreData2Server);
        stopService(intentServiceLocation);

        sharedPref.setLogin(false);

        sqlHandler.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts three HTTP requests, each with its own progress dialog: lucky draw, outlets and
     * products. The product callback calls syncLuckyDraw again, and each successful lucky-draw
     * callback chains into syncWork, so a full sync fetches lucky draws and work data twice. The
     * responses may arrive in any order.
     */
    public void syncDataFromServer() {
        final int userId = sharedPref.getUID();
        // Date Reload Data, saved once both the outlet and product responses are handled
        final int[] syncedParts = {0};

        //==============BEGIN EVENT==============
        this.syncLuckyDraw(userId);
        //==============END EVENT==============

        /*==========OUTLET===========*/
        String reqStoresDataUrl = AppConfig.getURL(MainActivity.this, AppConfig.URL_GET_OUTLET + "?uid=" + String.valueOf(userId));
        final ProgressDialog storeProcessDlg = new ProgressDialog(MainActivity.this);
        storeProcessDlg.setMessage("Stores loading...");
        storeProcessDlg.show();
        // Each optional key of the outlet response is handled on its own, and a missing key leaves
        // that stored data as it was.
        NetworkUtils.httpRequest(reqStoresDataUrl, 1, new NetworkUtils.callBackHttpRequest() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {

                    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                    BranchDistrictTownshipDataset dsBDT = new BranchDistrictTownshipDataset(MainActivity.this);
                    if (jsonResult.has("branch_district_township")) {
                        String BDTJsonString = jsonResult.getString("branch_district_township");
                        JSONArray jArray = new JSONArray(BDTJsonString);
                        // An empty township array is not stored, so the previous rows stay.
                        if (jArray.length() > 0) {
                            dsBDT.storeDataFromServer(jArray);
                        }
                    }

                    InterestPointDataset dsInterest = new InterestPointDataset(MainActivity.this);
                    if (jsonResult.has("interest_points")) {
                        String interestPointsJsonString = jsonResult.getString("interest_points");
                        ArrayList<InterestPoint> interestPoints = gson.fromJson(interestPointsJsonString, new TypeToken<ArrayList<InterestPoint>>() {
                        }.getType());
                        if (interestPoints.size() > 0) {
                            dsInterest.storeDataFromServer(interestPoints);
                        }
                    }

                    if (jsonResult.has("outlets")) {
                        String outletsJsonString = jsonResult.getString("outlets");
                        JSONArray outletJsonArray = new JSONArray(outletsJsonString);
                        // Unlike the other lists, an empty outlets array deletes every stored
                        // store, while a missing key keeps them.
                        if (outletJsonArray.length() > 0) {
                            dsStore.storeDataFromServer(outletJsonArray);
                        } else {
                            dsStore.deleteAllStores();
                        }
                    }

                    if (jsonResult.has("way")) {
                        sharedPref.setWay(jsonResult.getString("way"));
                    }

                    if (jsonResult.has("can_req_item_whs")) {
                        sharedPref.setCanRequestItemFromWholesales(jsonResult.getString("can_req_item_whs"));
                    }

                    if (jsonResult.has("route_no")) {
                        String routeNoStr = jsonResult.getString("route_no");
                        sharedPref.setRouteNo(routeNoStr);

                        // Negative route numbers mark a day without visits, and each clears the
                        // current visit outlet before showing its message. Any other value must
                        // parse as an integer and selects the current visit outlet for the way and
                        // route; for example, route_no 5 passes the response's way and 5.
                        // Non-numeric text shows the parse error instead.
                        switch (routeNoStr) {
                            case "-1":
                                dsStore.clearCurrentVisitOutlet();
                                CommonUtils.MessageDialog(MainActivity.this, "Error", "You haven't routing for today.\nPlease, contact administrator.");
                                break;
                            case "-2":
                                dsStore.clearCurrentVisitOutlet();
                                CommonUtils.MessageDialog(MainActivity.this, "Info", "Today is holiday.");
                                break;
                            case "-3":
                                dsStore.clearCurrentVisitOutlet();
                                CommonUtils.MessageDialog(MainActivity.this, "Info", "Today is meeting time.");
                                break;
                            case "-4":
                                dsStore.clearCurrentVisitOutlet();
                                CommonUtils.MessageDialog(MainActivity.this, "Info", "Today is travel time.");
                                break;
                            default:
                                try {
                                    int cRouteNo = Integer.parseInt(routeNoStr);
                                    dsStore.getCurrentVisitOutletByRouteNo(jsonResult.getString("way"), cRouteNo);
                                } catch (NumberFormatException ex) {
                                    CommonUtils.MessageDialog(MainActivity.this, "Error", "Error:" + ex.getMessage().toString());
                                }
                                break;
                        }

                        //update label way
                        updateWayRoute();
                    }

                    if (jsonResult.has("ship_orders"))
                        new ShipOrderDataset(MainActivity.this).loadShipOrders(jsonResult.getJSONArray("ship_orders"));

                    // Only whichever of the outlet and product callbacks finishes second brings
                    // the counter to 2.
                    if (++syncedParts[0] == 2) sharedPref.setStoreDate(new Date());

                } catch (JSONException e) {
                    e.printStackTrace();

                    /* display a toast notification */
                    Toast.makeText(MainActivity.this, "Outlet : " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                } finally {
                    // The dialog is dismissed in finally, so it closes whether parsing succeeded
                    // or threw.
                    storeProcessDlg.dismiss();
                }
            }

            @Override
            public void onError(String messageError) {
                storeProcessDlg.dismiss();
            }
        });
        /*==========END STORES===========*/

        /*==========PRODUCT===========*/
        String reqProductsDataUrl = AppConfig.getURL(MainActivity.this, AppConfig.URL_GET_PRODUCT + "?uid=" + String.valueOf(userId));
        final ProgressDialog productProcessDlg = new ProgressDialog(MainActivity.this);
        productProcessDlg.setMessage("Products loading...");
        productProcessDlg.show();
        NetworkUtils.httpRequest(reqProductsDataUrl, 0, new NetworkUtils.callBackHttpRequest() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                    if (jsonResult.has("result")) {
                        JSONObject jObj = jsonResult.getJSONObject("result");

                        // This local instance shadows the dsProduct field for the rest of the
                        // result block.
                        ProductDataset dsProduct = new ProductDataset(MainActivity.this);
                        String productsDataJsonString = jObj.getString("products");
                        // The product array is also kept as raw JSON text in preferences under
                        // products.
                        sharedPref.setValue("products", productsDataJsonString);

                        if (jObj.has("products")) {
                            String productsJsonString = jObj.getString("products");
                            JSONArray productsJsonArray = new JSONArray(productsJsonString);
                            if (productsJsonArray.length() > 0) {
                                dsProduct.storeDataFromServer(productsJsonArray);
                            }
                        }

                        if (jObj.has("group_survey")) {
                            String groupSurveyJsonString = jObj.getString("group_survey");
                            JSONArray groupSurveysJsonArray = new JSONArray(groupSurveyJsonString);
                            if (groupSurveysJsonArray.length() > 0) {
                                dsProduct.storeDataProductGroupFromServer(groupSurveysJsonArray);
                            }
                        }

                        if (jObj.has("group_survey_products")) {
                            String productGroupsJsonString = jObj.getString("group_survey_products");
                            JSONArray productGroupsJsonArray = new JSONArray(productGroupsJsonString);
                            if (productGroupsJsonArray.length() > 0) {
                                dsProduct.storeDataProductGroupListFromServer(productGroupsJsonArray);
                            }
                        }

                        // Each price table is parsed with the date-formatted Gson into its model
                        // list and passed to the dataset together with its own key name.
                        if (jObj.has("prices")) {
                            JSONObject jPrice = jObj.getJSONObject("prices");
                            if (jPrice.has("product_prices")) {
                                ArrayList<ProductPrice> productPrices = gson.fromJson(jPrice.getString("product_prices"), new TypeToken<ArrayList<ProductPrice>>() {
                                }.getType());
                                dsProduct.storeProductPriceFromServer("product_prices", productPrices);
                            }
                            if (jPrice.has("product_price_lists")) {
                                ArrayList<ProductPriceList> productPriceLists = gson.fromJson(jPrice.getString("product_price_lists"), new TypeToken<ArrayList<ProductPriceList>>() {
                                }.getType());
                                dsProduct.storeProductPriceListFromServer("product_price_lists", productPriceLists);
                            }
                            if (jPrice.has("product_channels")) {
                                ArrayList<ProductPriceChannel> productPriceChannels = gson.fromJson(jPrice.getString("product_channels"), new TypeToken<ArrayList<ProductPriceChannel>>() {
                                }.getType());
                                dsProduct.storeProductChannelFromServer("product_channels", productPriceChannels);
                            }
                            if (jPrice.has("product_townships")) {
                                ArrayList<ProductPriceTownship> productPriceTownships = gson.fromJson(jPrice.getString("product_townships"), new TypeToken<ArrayList<ProductPriceTownship>>() {
                                }.getType());
                                dsProduct.storeProductTownshipFromServer("product_townships", productPriceTownships);
                            }
                            if (jPrice.has("product_unit_prices")) {
                                ArrayList<ProductUnitPrice> productUnitPrices = gson.fromJson(jPrice.getString("product_unit_prices"), new TypeToken<ArrayList<ProductUnitPrice>>() {
                                }.getType());
                                dsProduct.storeProductUnitPriceFromServer("product_unit_prices", productUnitPrices);
                            }
                        }

                        // Units and discounts are passed on as raw JSON text for the dataset to
                        // parse.
                        if (jObj.has("units")) {
                            String unitsJsonString = jObj.getString("units");
                            dsProduct.storeProductUnitFromServer(unitsJsonString);
                        }

                        if (jObj.has("discounts")) {
                            String discountsDataJsonString = jObj.getString("discounts");
                            dsProduct.storeProductDiscountFromServer(discountsDataJsonString);
                        }

                        if (jObj.has("merchandising")) {
                            JSONObject jMerchandising = jObj.getJSONObject("merchandising");
                            if (jMerchandising.has("branding")) {
                                ArrayList<MerchandiseBranding> merchandiseBrandings = gson.fromJson(jMerchandising.getString("branding"), new TypeToken<ArrayList<MerchandiseBranding>>() {
                                }.getType());
                                dsProduct.storeMerchandiseBrandingFromServer(merchandiseBrandings);
                            }
                        }

                        if (jObj.has("consumer_product_and_luckydraw")) {
                            ArrayList<ProductAndLuckyDraw> productAndLuckyDraws = gson.fromJson(jObj.getString("consumer_product_and_luckydraw"), new TypeToken<ArrayList<ProductAndLuckyDraw>>() {
                            }.getType());
                            dsProduct.storeProductAndLuckyDrawFromServer(productAndLuckyDraws);
                        }
                    }

                    // vendor_dummies, order_type and channels are kept as raw strings in
                    // preferences under the keys vendor.dummy, order.type and outlet.channel.
                    if (jsonResult.has("vendor_dummies")) {
                        String vndrDummyDataJsonString = jsonResult.getString("vendor_dummies");
                        sharedPref.setValue("vendor.dummy", vndrDummyDataJsonString);
                    }

                    if (jsonResult.has("vendor_selling_prices")) {
                        String vendorSellingPricesDataJsonString = jsonResult.getString("vendor_selling_prices");
                        JSONArray vendorSellingPricesJsonArray = new JSONArray(vendorSellingPricesDataJsonString);
                        if (vendorSellingPricesJsonArray.length() > 0) {
                            dsStore.storeVendorSellingPricesFromServer(vendorSellingPricesJsonArray);
                        }
                    }

                    if (jsonResult.has("request_stock")) {
                        String requestStockJsonString = jsonResult.getString("request_stock");
                        // request_stock is a single object, not a list, so it maps to one
                        // VanInventory.
                        VanInventory vanInventories = gson.fromJson(requestStockJsonString, new TypeToken<VanInventory>() {
                        }.getType());
                        InventoryDataset dsInventory = new InventoryDataset(MainActivity.this);
                        dsInventory.storeInventoryFromServer(vanInventories);
                    }

                    if (jsonResult.has("samplings")) {
                        String samplingsJsonString = jsonResult.getString("samplings");
                        ArrayList<Integer> samplingProductIds = gson.fromJson(samplingsJsonString, new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                        // The local dataset from the result block is out of scope here, so this
                        // call goes through the dsProduct field.
                        dsProduct.storeProductSamplingFromServer(samplingProductIds);
                    }

                    if (jsonResult.has("order_type")) {
                        String orderType = jsonResult.getString("order_type");
                        sharedPref.setValue("order.type", orderType);
                    }

                    if (jsonResult.has("channels")) {
                        String channelDataJsonString = jsonResult.getString("channels");
                        sharedPref.setValue("outlet.channel", channelDataJsonString);
                    }

                    // Fetches lucky draws again after the products are stored; its success also
                    // runs syncWork again.
                    syncLuckyDraw(userId);

                    if (++syncedParts[0] == 2) sharedPref.setStoreDate(new Date());

                } catch (JSONException e) {
                    e.printStackTrace();

                    /* display a toast notification */
                    Toast.makeText(MainActivity.this, "Products : " + e.getMessage().toString(), Toast.LENGTH_LONG).show();

                } finally {
                    productProcessDlg.dismiss();
                }
            }

            @Override
            public void onError(String messageError) {
                Log.d(TAG, messageError);
                productProcessDlg.dismiss();
            }
        });
        /*==========PRODUCT===========*/

    }

    /**
     * Fetches the lucky-draw list, stores it when it is non-empty, then calls syncWork. syncWork
     * runs on success even when the result key is absent, but not when parsing throws or the
     * request fails.
     */
    public void syncLuckyDraw(final int userId) {
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        /*============Lucky Draw==================*/
        String reqEventsDataUrl = AppConfig.getURL(MainActivity.this, AppConfig.URL_GET_LUCKYDRAW);
        final ProgressDialog eventProcessDlg = new ProgressDialog(MainActivity.this);
        eventProcessDlg.setMessage("Lucky Draw loading...");
        eventProcessDlg.show();
        NetworkUtils.httpRequest(reqEventsDataUrl, 0, new NetworkUtils.callBackHttpRequest() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {

                    if (jsonResult.has("result")) {
                        String ordersDataJsonString = jsonResult.getString("result");

                        // The shared Gson reads date fields in the yyyy-MM-dd HH:mm:ss form.
                        ArrayList<LuckyDraw> luckyDraws = gson.fromJson(ordersDataJsonString, new TypeToken<ArrayList<LuckyDraw>>() {
                        }.getType());
                        if (luckyDraws.size() > 0) {
                            dsStoreLuckyDraw.storeLuckyDraws(luckyDraws);
                        }
                    }

                    syncWork(userId);

                } catch (JSONException e) {
                    e.printStackTrace();

                    /* display a toast notification */
                    Toast.makeText(MainActivity.this, "Lucky Draw : " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                } finally {
                    eventProcessDlg.dismiss();
                }
            }

            @Override
            public void onError(String messageError) {
                eventProcessDlg.dismiss();
            }
        });
        /*============End Lucky Draw==================*/
    }

    /**
     * Fetches the user's work configuration: the menus array is saved under main_menus and the
     * list is rebuilt at once, and store-menus is saved as raw text.
     */
    public void syncWork(int userId) {
        /*============ MENU ==================*/
        String reqWorkURL = AppConfig.getURL(MainActivity.this, AppConfig.URL_GET_WORKS + "?uid=" + String.valueOf(userId));
        final ProgressDialog workProcessDlg = new ProgressDialog(MainActivity.this);
        workProcessDlg.setMessage("Work Datas loading...");
        workProcessDlg.show();
        NetworkUtils.httpRequest(reqWorkURL, 0, new NetworkUtils.callBackHttpRequest() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {

                    if (jsonResult.has("result")) {

                        JSONObject jObjResult = jsonResult.getJSONObject("result");

                        if (jObjResult.has("menus")) {
                            String menusDataJsonString = jObjResult.getString("menus");
                            sharedPref.setValue("main_menus", menusDataJsonString);

                            //for refresh menu
                            loadMainMenu();
                        }

                        if (jObjResult.has("store-menus")) {
                            String storeMenusDataJsonString = jObjResult.getString("store-menus");
                            sharedPref.setValue("store.menus", storeMenusDataJsonString);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    /* display a toast notification */
                    Toast.makeText(MainActivity.this, "Daily Work : " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                }

                // Dismissal comes after the catch, so it follows both a parsed response and a
                // JSONException.
                workProcessDlg.dismiss();
            }

            @Override
            public void onError(String messageError) {
                workProcessDlg.dismiss();
            }
        });
    /*============ MENU ==================*/
    }

    /**
     * Today is formatted as yyyy-MM-dd and parsed back, which yields local midnight: at 14:30 the
     * compared value is 00:00 of the same day. A sync is due when no date is stored or the stored
     * date is not exactly equal to that midnight value.
     */
    public boolean deservingSyncData() {
        Date storeDate = sharedPref.getStoreDate();
        Date currentDate = null;
        try {
            //Today's date without the time part.
            currentDate = new SimpleDateFormat("yyyy-MM-dd").parse((new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (storeDate == null || !currentDate.equals(storeDate)) {
            return true;
        }
        return false;
    }

    /**
     * Loads the avatar from the server by file name, crops it to fill the button, and draws it as
     * a circle through a rounded bitmap drawable instead of the plain bitmap.
     */
    public void loadAvatarPhoto(String filename) {
        String avatar_url = AppConfig.getURL(MainActivity.this, AppConfig.URL_GET_AVATAR_PROFILE) + "?id=" + filename;
        Glide.with(this)
                .load(avatar_url)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(imgAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imgAvatar.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * The option indexes are fixed: 0 opens the camera, 1 the gallery and 2 closes the dialog.
     */
    public void callAvatarPhoto() {
        final String[] option = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Avatar Photo")
                .setItems(option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                photoFromGallery();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Target file of the camera capture; it is kept across activity recreation by
     * onSaveInstanceState and onCreate.
     */
    private File photoImageFile;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoImageFile != null) outState.putString("photo_image_file", photoImageFile.getPath());
    }

    /**
     * Creates the photo folder under external storage, picks a random file name and hands the
     * camera a FileProvider content Uri for it. The authority string must match a provider
     * declared in the manifest, or getUriForFile throws. The result comes back to onActivityResult
     * under REQCODE_CAMERA.
     */
    public void takePhoto() {
        String root = Environment.getExternalStorageDirectory().toString() + "/C-TRAC";
        String imageFolderPath = root + "/Photos";
        File imagesFolder = new File(imageFolderPath);
        imagesFolder.mkdirs();

        String imageName = generateFilename() + ".jpg";
        photoImageFile = new File(imageFolderPath, imageName);

        fileUri = FileProvider.getUriForFile(this, "com.sylarex.ctrac.provider", photoImageFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image into that file instead of
        // returning a thumbnail in the result Intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(takePictureIntent, REQCODE_CAMERA);
    }

    /**
     * Builds 14 random lowercase letters. The range is 122 - 97 + 1 = 26; nextFloat is below 1, so
     * the product lies from 0 to just under 26 and truncates to 0 to 25, giving codes 97 to 122, a
     * to z. For example, 0.5 gives 13 and code 110, which is n.
     */
    public String generateFilename() {
        // Random String make by 14 characters
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 14;
        Random random = new Random();
        StringBuilder buffer = new StringBuilder(targetStringLength);
        for (int i = 0; i < targetStringLength; i++) {
            int randomLimitedInt = leftLimit + (int) (random.nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }

        return buffer.toString();
    }

    /**
     * The picked image comes back to onActivityResult under REQCODE_PHOTOS.
     */
    private void photoFromGallery() {
        Intent photoFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(photoFromGalleryIntent, REQCODE_PHOTOS);
    }

    /**
     * Returns a fixed literal; nothing is read from the device.
     */
    public String getMacAddressFieldText() {
        return "AC:3F:A4:5B:89:67";

    }
}
