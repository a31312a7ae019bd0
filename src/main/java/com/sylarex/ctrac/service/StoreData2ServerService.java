/*
 * Runs a background loop that uploads locally stored field data to the server in batches:
 * locations, action logs, check-ins, outlets, photos, orders, inventory and related records.
 * onStartCommand opens the datasets and schedules one pass every LOOP_RUN_INTERVAL seconds on a
 * single scheduler thread. Each pass calls one send method per data kind whose SharedPreferences
 * flag reads "N". A send method sets its flag to "Y", reads the rows needing sync and posts them
 * through a Volley request helper; on reply it marks or deletes the rows the server names by id.
 * Every handled outcome sets the flag back to "N", including no data, an error reply and
 * unparsable JSON, so a kind is never queued twice while its request is in flight.
 */
package com.sylarex.ctrac.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.dataset.CheckInsDataset;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.LocationDataset;
import com.sylarex.ctrac.dataset.MerchandiseDataset;
import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StoreInventoryDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.dataset.StorePhotoDataset;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.AppController;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.LocationPoint;
import com.sylarex.ctrac.model.MercUsing;
import com.sylarex.ctrac.model.Merchandise;
import com.sylarex.ctrac.model.MobileAction;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OutletPhotoModel;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.model.StoreOtherInfo;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.SurveyOutlet;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreData2ServerService extends Service {

    private static String TAG = StoreData2ServerService.class.getSimpleName();
    /**
     * Locations are uploaded only once at least this many rows are cached. With 4 cached rows a
     * pass skips the location task and leaves its flag untouched; with 5 or more it sends every
     * row it can lock.
     */
    private static int MAX_LOCATION_CACHE_ROWS = 5;
    private static int MAX_IN_PROCESSING = 20;

    private Timer mTimer = null;
    /**
     * Handle of the scheduled loop. Null or done means no loop is active, and onStartCommand tests
     * exactly that both before clearing the flags and before scheduling. onDestroy cancels the
     * loop through this handle.
     */
    private ScheduledFuture<?> periodicFuture;
    /**
     * Created with one thread, so passes never overlap: scheduleAtFixedRate delays the next pass
     * instead of starting a second one when a pass overruns its period.
     */
    private ScheduledThreadPoolExecutor scheduler;

    /**
     * Seconds between the starts of two passes. A Volley request here can outlast one interval: a
     * 20000 ms attempt plus one 40000 ms retry takes up to about 60 s. During that time the kind's
     * flag stays "Y", so the two or three passes that start meanwhile skip that kind.
     */
    public static final long LOOP_RUN_INTERVAL = 20;

    /**
     * Each dataset reads and updates the local tables of one data kind. All of them are rebuilt on
     * every start command, and the pass reads these fields each time it runs, so it always uses
     * the latest instances.
     */
    private LocationDataset locDataset;
    private ProductDataset dsProduct;
    private MobileActionDataset dsMobileAction;
    private InventoryDataset dsInv;
    private CheckInsDataset dsCheckIn;
    /**
     * dsStore, dsOrder and dsMerchandise read pending rows for some kinds and also mark rows
     * synced inside the reply callbacks. Other kinds read through the Pass instances declared
     * below.
     */
    private StoreDataset dsStore;
    private StorePhotoDataset dsOutletPhoto;
    private StoreLuckyDrawDataset dsLuckyDraw;
    private OrderDataset dsOrder;
    private StoreInventoryDataset dsStoreInv;
    private MerchandiseDataset dsMerchandise;
    private InterestPointDataset dsInterestPoint;
    private InventoryTransactionDataset dsInvTransaction;
    /**
     * Read by the pass's thread only. The answers to earlier kinds, on the main thread, close
     * dsStore's, dsOrder's and dsMerchandise's database at any moment, so the later kinds of a
     * pass read those tables through instances of their own.
     */
    private StoreDataset dsStorePass;
    private OrderDataset dsOrderPass;
    private MerchandiseDataset dsMerchandisePass;
    /**
     * Source of the logged-in user: getUserDetails fills currentUser once per start command, while
     * every pass calls getUserId again, so a pass sees a removed user at once.
     */
    private SQLiteHandler db;
    /**
     * Snapshot taken in onStartCommand. Only storeVendorPhoto reads it, for its uid entry, so a
     * user change is seen there only after the next start command.
     */
    private HashMap<String, String> currentUser;
    /**
     * Holds one Y/N busy flag per data kind under the KEY.SLS.* keys read in the pass. It also
     * supplies the uid that syncMerchandiseToServer posts.
     */
    private SessionManager sharedPref;

    private boolean isThreadRunning = false;
    private int countInProcessing = 0;


    public StoreData2ServerService() {
    }

    /**
     * Returning null refuses binding, so the service runs only through start commands and the loop
     * they schedule.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on every start request. It rebuilds the datasets and the user snapshot each time, but
     * schedules the loop only when none is active, so repeated starts refresh state without
     * stacking loops. The anonymous pass reads the fields through the service instance when it
     * runs, so instances swapped in by a later start command are used from the next pass on.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        db = new SQLiteHandler(getApplicationContext());
        currentUser = db.getUserDetails();
        locDataset = new LocationDataset(getApplicationContext());
        dsMobileAction = new MobileActionDataset(getApplicationContext());
        dsCheckIn = new CheckInsDataset(getApplicationContext());
        dsStore = new StoreDataset(getApplicationContext());
        // dsStorePass, dsOrderPass and dsMerchandisePass are separate instances over the same
        // tables as dsStore, dsOrder and dsMerchandise, each created the same way from the
        // application context.
        dsStorePass = new StoreDataset(getApplicationContext());
        dsOutletPhoto = new StorePhotoDataset(getApplicationContext());
        dsLuckyDraw = new StoreLuckyDrawDataset(getApplicationContext());
        dsOrder = new OrderDataset(getApplicationContext());
        dsOrderPass = new OrderDataset(getApplicationContext());
        dsInv = new InventoryDataset(getApplicationContext());
        dsStoreInv = new StoreInventoryDataset(getApplicationContext());
        dsMerchandise = new MerchandiseDataset(getApplicationContext());
        dsMerchandisePass = new MerchandiseDataset(getApplicationContext());
        dsInterestPoint = new InterestPointDataset(getApplicationContext());
        dsInvTransaction = new InventoryTransactionDataset(getApplicationContext());
        dsProduct = new ProductDataset(getApplicationContext());
        sharedPref = new SessionManager(getApplicationContext());
        // Resets every task flag to its idle state when no loop is running. Without this, a flag
        // left at "Y" by a process that died mid-request would block that task permanently. It must
        // run before the first pass is scheduled, because that pass starts with no delay.
        if (periodicFuture == null || periodicFuture.isDone())
            sharedPref.clearStoreServiceFlag();

        // Every LOOP_RUN_INTERVAL seconds, start each sync task whose flag is not already set
        if (scheduler == null)
            scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        // One pass: check the user, keep the location service alive, then test and start each data
        // kind in a fixed order. A send method returns once its request is queued, so a pass does
        // not wait for replies; they arrive later through the listener callbacks, which release
        // the flags. An uncaught exception here ends the periodic task for good, because a
        // scheduled executor suppresses all later runs after one throws. periodicFuture then
        // reports done, so the next start command clears the flags and schedules a fresh loop.
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // -1 means no user is stored. stopSelf only requests the stop, so this pass
                // returns at once. Later passes end when onDestroy cancels the future.
                int user_id = db.getUserId();
                if (user_id == -1) {
                    stopSelf();
                    return;
                }

                // Restarts NewLocationService whenever it is missing from the running list, so a
                // stopped location collector comes back within one interval. The toast is posted
                // to the main looper because this code runs on the scheduler thread, which has no
                // Looper for Toast to use.
                if (!isServiceRunning(NewLocationService.class)) {
                    Intent intentServiceLocation = new Intent(getApplicationContext(), NewLocationService.class);
                    getApplicationContext().startService(intentServiceLocation);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "C-TRAC Location Service is Started.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

                // The cache count decides whether the location kind is even considered. At the
                // limit of 5, four cached rows mean no request this pass; five rows lock and send
                // the whole batch.
                long currentLocCacheRows = locDataset.countLocation();
                Log.e(TAG, "Cache : " + currentLocCacheRows + " Max : " + MAX_LOCATION_CACHE_ROWS);
                if (currentLocCacheRows >= MAX_LOCATION_CACHE_ROWS) {
                    // A missing key reads as "N", so a kind never run before counts as idle. The
                    // same test guards every kind below.
                    Boolean canProcessLocation = sharedPref.getValue("KEY.SLS.LOCATION", "N")
                            .equals("N");
                    if (canProcessLocation) sendLocation2Server(user_id, "KEY.SLS.LOCATION");
                }

                // Each later kind depends only on its own flag, so one busy kind does not hold
                // back the rest of the pass.
                Boolean canProcessMobileActionLog = sharedPref.getValue("KEY.SLS.ACTION_LOG", "N")
                        .equals("N");
                if (canProcessMobileActionLog) sendMobileActionLog2Server(user_id, "KEY.SLS.ACTION_LOG");

                Boolean canProcessReqInv = sharedPref.getValue("KEY.SLS.REQINV", "N").equals("N");
                if (canProcessReqInv) sendReqInv2Server(user_id, "KEY.SLS.REQINV");

                Boolean canProcessCheckIn = sharedPref.getValue("KEY.SLS.CHECKIN", "N").equals("N");
                if (canProcessCheckIn) sendCheckIn2Server(user_id, "KEY.SLS.CHECKIN");

                Boolean canProcessOutlet = sharedPref.getValue("KEY.SLS.OUTLET", "N").equals("N");
                if (canProcessOutlet) sendOutlet2Server(user_id, "KEY.SLS.OUTLET");

                Boolean canProcessOutletPhoto = sharedPref
                        .getValue("KEY.SLS.ORDER_PHOTO", "N")
                        .equals("N");
                if (canProcessOutletPhoto) sendOutletPhoto2Server(user_id, "KEY.SLS.ORDER_PHOTO");

                Boolean canProcessOutletInventory = sharedPref
                        .getValue("KEY.SLS.OUTLET_INVENTORY", "N")
                        .equals("N");
                if (canProcessOutletInventory)
                    sendOutletInventory2Server(user_id, "KEY.SLS.OUTLET_INVENTORY");

                Boolean canProcessOutletLuckyDraw = sharedPref
                        .getValue("KEY.SLS.LUCKY_DRAW", "N")
                        .equals("N");
                if (canProcessOutletLuckyDraw) sendOutletLuckyDraw2Server(user_id, "KEY.SLS.LUCKY_DRAW");

                Boolean canProcessOrder = sharedPref
                        .getValue("KEY.SLS.ORDER", "N")
                        .equals("N");
                // Orders are read through dsOrder here, while return items later in the same pass
                // are read through dsOrderPass.
                if (canProcessOrder) sendOutletOrder2Server(user_id, "KEY.SLS.ORDER");

                Boolean canProcessRentalPayment = sharedPref
                        .getValue("KEY.SLS.RENTAL_PAYMENT", "N")
                        .equals("N");
                // Rental payments are read through dsStorePass, the same instance that store other
                // information uses at the end of the pass.
                if (canProcessRentalPayment) sendOutletRentalPayment2Server(user_id, "KEY.SLS.RENTAL_PAYMENT");

                Boolean canProcessMerchandise = sharedPref
                        .getValue("KEY.SLS.MERCHANDISE", "N")
                        .equals("N");
                if (canProcessMerchandise) sendOutletMerchandise2Server(user_id, "KEY.SLS.MERCHANDISE");

                Boolean canProcessInterestPoint = sharedPref
                        .getValue("KEY.SLS.INTEREST_POINT", "N")
                        .equals("N");
                if (canProcessInterestPoint) sendInterestPoint2Server(user_id, "KEY.SLS.INTEREST_POINT");

                Boolean canProcessReturnItem = sharedPref
                        .getValue("KEY.SLS.RETURN_ITEM", "N")
                        .equals("N");
                if (canProcessReturnItem) sendReturnItem2Server(user_id, "KEY.SLS.RETURN_ITEM");

                Boolean canProcessInvTran = sharedPref
                        .getValue("KEY.SLS.INV_TRAN", "N")
                        .equals("N");
                if (canProcessInvTran) sendInvTran2Server(user_id, "KEY.SLS.INV_TRAN");

                Boolean canProcessSurveyOutlet = sharedPref
                        .getValue("KEY.SLS.SURVEY_OUTLET", "N")
                        .equals("N");
                if (canProcessSurveyOutlet) sendSurveyOutletServer(user_id, "KEY.SLS.SURVEY_OUTLET");

                Boolean canProcessMercUsing = sharedPref
                        .getValue("KEY.SLS.MERC_USING", "N")
                        .equals("N");
                if (canProcessMercUsing) sendMercUsingServer(user_id, "KEY.SLS.MERC_USING");

                Boolean canProcessStoreOtherInfo = sharedPref
                        .getValue("KEY.SLS.STORE_OTHER_INFO", "N")
                        .equals("N");
                if (canProcessStoreOtherInfo) sendStoreOtherInfoServer(user_id, "KEY.SLS.STORE_OTHER_INFO");

            }
        };
        // The delay is 0 and the period is LOOP_RUN_INTERVAL seconds, measured from the start of
        // each pass. A start command while the loop runs (the start alarm again) adds no second
        // loop, which onDestroy could not cancel.
        if (periodicFuture == null || periodicFuture.isDone())
            periodicFuture = scheduler.scheduleAtFixedRate(runnableCode, 0, LOOP_RUN_INTERVAL, TimeUnit.SECONDS);
        // START_STICKY asks the system to recreate the service after killing it and to call
        // onStartCommand again, possibly with a null intent. That does no harm here because the
        // intent is never read, and that call clears the flags and starts a new loop.
        return Service.START_STICKY;
    }

    /**
     * Uploads the cached locations as one batch. lockLocation marks the user's pending rows so
     * that getLockedLocation returns that batch; a false result means nothing was locked, and the
     * flag is released at once. Only the ids the server returns are deleted, so rows it did not
     * acknowledge stay cached.
     */
    private void sendLocation2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.e(TAG, "Start Send Location.");

        if (locDataset.lockLocation(user_id)) {
            ArrayList<LocationPoint> locPoints = locDataset.getLockedLocation(user_id);
            storeLocationToServer(locPoints, new storeLocationToServerCallBack() {
                @Override
                public void onSuccess(ArrayList<Integer> locId) {
                    // Deletes exactly the ids echoed in location_ids. For example, a reply listing
                    // [12, 13] removes those two rows even if the batch held five.
                    locDataset.deleteLockedLocation(locId);
                    sharedPref.setValue(sharedPrefKey, "N");
                    Log.e(TAG, "Send Location Success. Count : " + locDataset.countLocation());
                }

                @Override
                public void onError() {
                    // On failure nothing is deleted; the rows remain in the cache for a later pass
                    // to try again.
                    sharedPref.setValue(sharedPrefKey, "N");
                    Log.e(TAG, "Send Location Error.");
                }
            });
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.e(TAG, "Haven't Location.");
        }

    }

    /**
     * Uploads the pending mobile action log. The count test skips the select step and the request
     * when the log is empty. setMobileActionSelected marks the user's rows, and
     * getSelectedMobileAction reads back that marked set for sending.
     */
    private void sendMobileActionLog2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Mobile Action Log.");

        if (dsMobileAction.countMobileActionLog() > 0) {
            if (dsMobileAction.setMobileActionSelected(user_id)) {
                ArrayList<MobileAction> mobileActions = dsMobileAction.getSelectedMobileAction(user_id);
                storeMobileActionToServer(mobileActions, new storeMobileActionToServerCallBack() {
                    @Override
                    public void onSuccess(ArrayList<Integer> locId) {
                        // Deletes only the ids the server listed in action_ids; any other selected
                        // rows stay in the log.
                        dsMobileAction.deleteMobileActionLog(locId);
                        sharedPref.setValue(sharedPrefKey, "N");
                        Log.d(TAG, "Send Mobile Action Log Success");

                    }

                    @Override
                    public void onError() {
                        sharedPref.setValue(sharedPrefKey, "N");
                        Log.e(TAG, "Send Mobile Action Log Error.");

                    }
                });
            } else {
                // Selection failed, so nothing is sent and the flag is released for the next pass.
                sharedPref.setValue(sharedPrefKey, "N");
            }
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Mobile Action Log.");
        }

    }

    /**
     * Posts the van inventory rows from getNeedSyncList as a single JSON array of type reqinv.
     * Dates are written as yyyy-MM-dd HH:mm:ss, so the server always receives one fixed text
     * format. The reply must carry an error key: error false with an ids array marks those rows
     * synced. Error true, a missing key or unparsable text leave every row pending.
     */
    private void sendReqInv2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Request Inventory.");

        ArrayList<VanInventory> vInv = dsInv.getNeedSyncList();
        if (vInv.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String reqInvJsonString = gson.toJson(vInv, new TypeToken<ArrayList<VanInventory>>() {}.getType());
            syncDataToServer(
                    user_id,
                    "reqinv",
                    reqInvJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_REQINV),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);

                                // Here a reply without the error key counts as a format error. The
                                // return item and inventory transaction handlers instead go on to
                                // look for ids.
                                if (responseObj.has("error")) {

                                    if (responseObj.getBoolean("error")) {
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Request Inventory Error.");
                                    } else {
                                        // getString returns the array's JSON text, which Gson
                                        // turns back into integers. For example,
                                        // {"error":false,"ids":[4,9]} yields [4, 9], and
                                        // updateSynced marks rows 4 and 9.
                                        String idsJsonString = responseObj.getString("ids");
                                        Gson gson = new Gson();
                                        ArrayList<Integer> ids = gson.fromJson(
                                                idsJsonString,
                                                new TypeToken<ArrayList<Integer>>() {}.getType()
                                        );
                                        dsInv.updateSynced(ids);
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Request Inventory Complete.");
                                    }
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Request Inventory Json Format Error.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Request Inventory Json Response Error.");
                            }
                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Request Inventory Error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Request Inventory.");
        }
    }

    /**
     * Sends the pending check-ins, each a column-to-value map, through storeCheckInsToServer. An
     * acknowledged batch has its flag updated and then old check-ins of the user pruned. An empty
     * id list skips both steps, so a reply with ids [] changes no rows.
     */
    private void sendCheckIn2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Check In.");

        if (dsCheckIn.hasStoreCheckForSync()) {
            final ArrayList<HashMap<String, String>> checkIns = dsCheckIn.getStoreCheckForSync();

            storeCheckInsToServer(checkIns, new storeCheckInsToServerCallBack() {
                @Override
                public void onSuccess(ArrayList<Integer> checkInIds) {
                    if (checkInIds.size() > 0) {
                        dsCheckIn.updateCheckInFlag(checkInIds);
                        dsCheckIn.deleteOldCheckIns(user_id);
                    }
                    sharedPref.setValue(sharedPrefKey, "N");
                    Log.d(TAG, "Send Check In Success.");
                }

                @Override
                public void onError() {
                    sharedPref.setValue(sharedPrefKey, "N");
                    Log.e(TAG, "Send Check In Error.");
                }
            });

        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Check In.");
        }
    }

    /**
     * Posts pending return items as type return.item. They are read through dsOrderPass on the
     * pass thread and marked through dsOrder in the reply. A reply is judged first by a true error
     * value and then by the presence of ids; a missing error key is not a failure.
     */
    private void sendReturnItem2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Return Item.");

        ArrayList<ReturnItem> returnItems = dsOrderPass.getNeedSyncReturnItems();
        if (returnItems.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String returnItemJsonString = gson.toJson(returnItems, new TypeToken<ArrayList<ReturnItem>>() {}.getType());
            syncDataToServer(
                    user_id,
                    "return.item",
                    returnItemJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_RETURN_ITEM),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Worked cases: {"error":true} fails; {"ids":["7","8"]} and
                                // {"error":false,"ids":["7","8"]} both mark 7 and 8;
                                // {"error":false} with no ids marks nothing. The ids are read as
                                // strings, not integers.
                                if (jObj.has("error") && jObj.getBoolean("error")) {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Return item response error.");
                                } else if (jObj.has("ids")) {
                                    String idsJsonString = jObj.getString("ids");
                                    ArrayList<String> ids = new Gson().fromJson(
                                            idsJsonString, new TypeToken<ArrayList<String>>() {}.getType()
                                    );
                                    dsOrder.setReturnItemSynced(ids);
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Return item synced complete.");
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Return item not found response ids.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Return item can't parse json response.");
                            }

                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Return item http Response error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Return Item.");
        }

    }

    /**
     * Same flow and reply rules as the return items, for rows from dsInvTransaction sent as type
     * inventory.transaction. The ids come back as strings and are handed to setSynced.
     */
    private void sendInvTran2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Inventory Transaction.");

        ArrayList<InventoryTransaction> inventoryTransactions = dsInvTransaction.getNeedSync();
        if (inventoryTransactions.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String invTransactionJsonString = gson.toJson(
                    inventoryTransactions,
                    new TypeToken<ArrayList<InventoryTransaction>>() {}.getType()
            );
            syncDataToServer(
                    user_id,
                    "inventory.transaction",
                    invTransactionJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_INV_TRAN),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.has("error") && jObj.getBoolean("error")) {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Inventory Transaction response error.");
                                } else if (jObj.has("ids")) {
                                    String idsJsonString = jObj.getString("ids");
                                    ArrayList<String> ids = new Gson().fromJson(
                                            idsJsonString, new TypeToken<ArrayList<String>>() {}.getType()
                                    );
                                    dsInvTransaction.setSynced(ids);
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Inventory Transaction synced complete.");
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Inventory Transaction not found response ids.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Inventory Transaction can't parse json response.");
                            }

                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Inventory Transaction http Response error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Inventory Transaction.");
        }

    }

    /**
     * Posts the survey rows from dsProduct as type inventory.survey. The reply lists the synced
     * rows as full objects under survey_outlets, not as bare ids, and those objects are passed to
     * surveyOutletSynced.
     */
    private void sendSurveyOutletServer(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Survet Outlet Transaction.");

        final ArrayList<SurveyOutlet> surveyOutlets = dsProduct.getSurveyOutletNeedSynced();
        if (surveyOutlets.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String surveyOutletJsonString = gson.toJson(
                    surveyOutlets,
                    new TypeToken<ArrayList<StoreOtherInfo>>() {}.getType()
            );
            syncDataToServer(
                    user_id,
                    "inventory.survey",
                    surveyOutletJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_SURVEY_OUTLET),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Log.d(TAG, response);
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.has("error") && jObj.getBoolean("error")) {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Survey Outlet response error.");
                                } else if (jObj.has("survey_outlets")) {
                                    String idsJsonString = jObj.getString("survey_outlets");
                                    // Reuses the gson built above with the same date pattern, so
                                    // dates inside the returned objects are parsed in the format
                                    // they were written in.
                                    ArrayList<SurveyOutlet> surveyOutlets = gson.fromJson(
                                            idsJsonString, new TypeToken<ArrayList<SurveyOutlet>>() {}.getType()
                                    );
                                    dsProduct.surveyOutletSynced(surveyOutlets);
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Survey Outlet synced complete.");
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Survey Outlet not found response ids.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Survey Outlet can't parse json response.");
                            }

                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Survey Outlet http Response error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Inventory Transaction.");
        }

    }

    /**
     * Posts merchandise-usage rows read through dsMerchandisePass as type merchandise.merc_using.
     * The reply returns the synced rows as objects under merc_usings, parsed with the same date
     * pattern, and dsMerchandise marks them.
     */
    private void sendMercUsingServer(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Merchandise Using Transaction.");

        final ArrayList<MercUsing> mercUsings = dsMerchandisePass.getMercUsingNeedSynced();
        if (mercUsings.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String mercUsingJsonString = gson.toJson(
                    mercUsings,
                    new TypeToken<ArrayList<MercUsing>>() {}.getType()
            );
            syncDataToServer(
                    user_id,
                    "merchandise.merc_using",
                    mercUsingJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_MERC_USING),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.has("error") && jObj.getBoolean("error")) {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Merchandise Using response error.");
                                } else if (jObj.has("merc_usings")) {
                                    String idsJsonString = jObj.getString("merc_usings");
                                    ArrayList<MercUsing> mercUsings = gson.fromJson(
                                            idsJsonString, new TypeToken<ArrayList<MercUsing>>() {}.getType()
                                    );
                                    dsMerchandise.mercUsingSynced(mercUsings);
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Merchandise Using synced complete.");
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Merchandise Using not found response ids.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Merchandise Using can't parse json response.");
                            }

                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Merchandise Using http Response error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Inventory Transaction.");
        }

    }

    /**
     * Posts store other-information rows read through dsStorePass as type vendor.other_info. The
     * reply is read under the merc_usings key, parsed as StoreOtherInfo objects with the same date
     * pattern, and passed to dsStore.storeOtherInfoSynced.
     */
    private void sendStoreOtherInfoServer(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Store Other Information Transaction.");

        final ArrayList<StoreOtherInfo> storeOtherInfos = dsStorePass.getStoreOtherInfoNeedSynced();
        if (storeOtherInfos.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String otherInfoJsonString = gson.toJson(
                    storeOtherInfos,
                    new TypeToken<ArrayList<StoreOtherInfo>>() {}.getType()
            );
            syncDataToServer(
                    user_id,
                    "vendor.other_info",
                    otherInfoJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_STORE_OTHER_INFO),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                if (jObj.has("error") && jObj.getBoolean("error")) {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Store Other Information response error.");
                                } else if (jObj.has("merc_usings")) {
                                    String idsJsonString = jObj.getString("merc_usings");
                                    ArrayList<StoreOtherInfo> storeOtherInfos = gson.fromJson(
                                            idsJsonString, new TypeToken<ArrayList<StoreOtherInfo>>() {}.getType()
                                    );
                                    dsStore.storeOtherInfoSynced(storeOtherInfos);
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Store Other Information synced complete.");
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Store Other Information not found response ids.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Store Other Information can't parse json response.");
                            }

                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Store Other Information http Response error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Inventory Transaction.");
        }

    }

    /**
     * Uploads at most one outlet photo per pass. cleanPhotoNotFound runs before hasOutletPhoto, so
     * the test counts only the rows left after that clean-up. With ten photos queued, ten
     * successful passes are needed, roughly 200 s at a 20 s interval.
     */
    private void sendOutletPhoto2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Outlet Photo.");

        dsOutletPhoto.cleanPhotoNotFound(user_id);
        boolean hasOutletPhoto = dsOutletPhoto.hasOutletPhoto(user_id);
        // The photo is read from its file and turned into a string by CommonUtils before the
        // request is built, so the whole image is in memory while the request waits.
        if (hasOutletPhoto) {
            // GET 1 Task
            final OutletPhotoModel outletPhoto = dsOutletPhoto.getOutletPhotoSingle(user_id);

            // SEND To Server
            storeVendorPhoto(
                    outletPhoto.getId(),
                    outletPhoto.getVendorId(),
                    CommonUtils.getStringImageByFileName(outletPhoto.getPhotoFilename()),
                    outletPhoto.getLatitude(),
                    outletPhoto.getLongitude(),
                    new storeVendorPhotoCallBack() {
                        // The id here comes from the server's reply, and it selects the local
                        // photo row to delete. The flag is cleared whether or not the delete
                        // works, so a row that stays may be picked again on a later pass.
                        @Override
                        public void onSuccess(int id) {
                            // DELETE SENT OUTLET PHOTO
                            if (dsOutletPhoto.deleteOutletPhotos(id)) {
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Outlet Photo Success.");
                            } else {
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Outlet Photo Can't Delete Task.");
                            }
                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.e(TAG, "Send Outlet Photo Error.");
                        }
                    });


        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Outlet Photo.");
        }

    }

    /**
     * Posts newly created stores from getNewStore as type store. A reply with error false must
     * carry vendor_ids, for example [21, 22], and setSynced marks those stores. Error true and a
     * reply with no error key both leave the stores unsynced.
     */
    private void sendOutlet2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Send New Outlet.");

        final ArrayList<Stores> newStores = dsStore.getNewStore();
        if (newStores.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String newStoreJsonString = gson.toJson(newStores, new TypeToken<ArrayList<Stores>>() {}.getType());
            syncDataToServer(
                    user_id,
                    "store",
                    newStoreJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_VENDOR),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);

                                if (responseObj.has("error")) {

                                    if (responseObj.getBoolean("error")) {
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send New Outlet Json Format Error.");
                                    } else {
                                        String vendorIdsJsonString = responseObj.getString("vendor_ids");
                                        Gson gson = new Gson();
                                        ArrayList<Integer> vendorIds = gson.fromJson(
                                                vendorIdsJsonString,
                                                new TypeToken<ArrayList<Integer>>() {}.getType()
                                        );
                                        dsStore.setSynced(vendorIds);
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send New Outlet Complete.");
                                    }
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send New Outlet Json Format Error.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send New Outlet Json Response Error.");
                            }
                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Send New Outlet Error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't New Outlet.");
        }
    }

    /**
     * Builds the payload by calling toJson on each Inventory instead of using Gson, so the field
     * names sent are whatever toJson writes. The reply's inv_ids are marked synced; every other
     * outcome only releases the flag.
     */
    private void sendOutletInventory2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Send Outlet Inventory.");

        final ArrayList<Inventory> invs = dsStoreInv.getNeedSync();
        if (invs.size() > 0) {
            JSONArray jarr = new JSONArray();
            for (Inventory inv : invs) {
                JSONObject jobj = inv.toJson();
                jarr.put(jobj);
            }
            String inventoryJsonString = jarr.toString();

            syncDataToServer(
                    user_id,
                    "inventory",
                    inventoryJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_OUTLET_INV),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);

                                if (responseObj.has("error")) {

                                    if (responseObj.getBoolean("error")) {
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send Outlet Inventory Response Error.");
                                    } else {
                                        String invIdsJsonString = responseObj.getString("inv_ids");
                                        Gson gson = new Gson();
                                        ArrayList<Integer> invIds = gson.fromJson(
                                                invIdsJsonString,
                                                new TypeToken<ArrayList<Integer>>() {}.getType()
                                        );
                                        dsStoreInv.setSynced(invIds);
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send Outlet Inventory Complete.");
                                    }
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send Outlet Inventory Json Format Error.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Outlet Inventory Error in Response Convertor.");
                            }
                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Send Outlet Inventory Error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Outlet Inventory.");
        }

    }

    /**
     * Posts lucky-draw rows from getStoreLuckyDrawHasSync as type store.luckydraw. Each returned
     * id is marked with its own call, so ids [3, 5] make two setStoreLuckyDrawSynced calls.
     */
    private void sendOutletLuckyDraw2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Send Lucky Draw.");

        final ArrayList<StoreLuckyDraw> luckyDraws = dsLuckyDraw.getStoreLuckyDrawHasSync();
        if (luckyDraws.size() > 0) {
            Gson gSon = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String luckyDrawJsonString = gSon.toJson(luckyDraws, new TypeToken<ArrayList<StoreLuckyDraw>>() {}.getType());

            syncDataToServer(
                    user_id,
                    "store.luckydraw",
                    luckyDrawJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_LUCKYDRAW),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);
                                if (responseObj.has("error")) {

                                    if (responseObj.getBoolean("error")) {
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send Lucky Draw Response Error.");
                                    } else {
                                        String orderIdsJsonString = responseObj.getString("ids");
                                        Gson gson = new Gson();
                                        ArrayList<Integer> ids = gson.fromJson(
                                                orderIdsJsonString,
                                                new TypeToken<ArrayList<Integer>>() {}.getType()
                                        );
                                        for (Integer id : ids) {
                                            dsLuckyDraw.setStoreLuckyDrawSynced(id);
                                        }

                                    }
                                }
                                // Reached after both error branches and when the reply has no
                                // error key at all, so every reply that parses as JSON releases
                                // the flag here.
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Lucky Draw Success.");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Lucky Draw Can't Convert JSON.");
                            }
                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Send Lucky Draw Error.");
                        }
                    }
            );
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Lucky Draw.");
        }
    }

    /**
     * Handles only the first pending merchandise row per pass. That one object is sent as JSON
     * together with its image as a string from CommonUtils, so three pending rows need three
     * passes.
     */
    private void sendOutletMerchandise2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Send Merchandise.");

        final ArrayList<Merchandise> merchandises = dsMerchandise.getNeedMerchandiseSync();
        if (merchandises.size() > 0) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String merchandiseJsonString = gson.toJson(merchandises.get(0));

            // Checks the stored path before any encoding or request is made.
            File imgFile = new File(merchandises.get(0).getFilename());
            if (!imgFile.exists()) {
                // Image is gone: mark as synced so it is not retried
                dsMerchandise.setSynced(merchandises.get(0).getId());
                sharedPref.setValue(sharedPrefKey, "N");
            } else {
                syncMerchandiseToServer(
                        merchandiseJsonString,
                        CommonUtils.getStringImageByFileName(merchandises.get(0).getFilename()),
                        new syncMerchandiseToServerCallBack() {
                            @Override
                            public void onSuccess(int id) {
                                // The row marked synced is the one named by the server's returned
                                // id, not necessarily the first row of the local list.
                                dsMerchandise.setSynced(id);
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Merchadise Success.");
                            }

                            @Override
                            public void onError() {
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Merchadise Error.");
                            }
                        }
                );
            }


        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Merchandise.");
        }
    }

    /**
     * Posts every pending interest point with its photos as type interest_point. Before
     * serialising, each photo whose file exists gets its encoded image set as content; a photo
     * whose file is missing is sent without content. The reply marks points from ids and photos
     * from photo_ids, both read as strings.
     */
    private void sendInterestPoint2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Send Interest Point.");

        ArrayList<InterestPoint> interestPoints = dsInterestPoint.getNeedSyncInterestPoints();
        if (interestPoints.size() > 0) {

            // Attach the encoded image of each existing photo file
            for (int index = 0; index < interestPoints.size(); index++) {
                for (int idx = 0; idx < interestPoints.get(index).getInterestPointPhotos().size(); idx++) {
                    String filename = interestPoints.get(index).getInterestPointPhotos().get(idx).getFilename();
                    File imgFile = new File(filename);
                    if (imgFile.exists()) {
                        // The size is logged in whole kilobytes, rounded down: a 1535-byte file
                        // logs 1, and a file under 1024 bytes logs 0.
                        long fileSizeInKB = imgFile.length() / 1024;
                        Log.d(TAG, "Interest File Size: " + String.valueOf(fileSizeInKB));
                        String imageContent = CommonUtils.getStringImageByFileName(filename);
                        interestPoints.get(index).getInterestPointPhotos().get(idx).setImageContent(imageContent);
                    }
                }
            }

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            final String interestPointsJsonString = gson.toJson(
                    interestPoints,
                    new TypeToken<ArrayList<InterestPoint>>() {}.getType()
            );

            syncDataToServer(
                    user_id,
                    "interest_point",
                    interestPointsJsonString,
                    AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_INETEREST_POINT),
                    new syncDataToServerCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);
                                if (responseObj.has("error")) {

                                    if (responseObj.getBoolean("error")) {
                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send Interest Point Response Error.");
                                    } else {
                                        String orderIdsJsonString = responseObj.getString("ids");
                                        Gson gson = new Gson();
                                        ArrayList<String> ids = gson.fromJson(
                                                orderIdsJsonString,
                                                new TypeToken<ArrayList<String>>() {}.getType()
                                        );
                                        dsInterestPoint.setInterestPointSynced(ids);

                                        // photo_ids is read only after the points are already
                                        // marked. A reply without photo_ids therefore still leaves
                                        // the points synced: getString throws, the catch releases
                                        // the flag, and the photos stay pending.
                                        String orderPhotoIdsJsonString = responseObj.getString("photo_ids");
                                        ArrayList<String> photo_ids = gson.fromJson(
                                                orderPhotoIdsJsonString,
                                                new TypeToken<ArrayList<String>>() {}.getType()
                                        );

                                        dsInterestPoint.setInterestPointPhotoSynced(photo_ids);

                                        sharedPref.setValue(sharedPrefKey, "N");
                                        Log.d(TAG, "Send Interest Point Success.");
                                    }
                                } else {
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send Interest Point Response not found error tag.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Interest Point Can't Convert JSON.");
                            }
                        }

                        @Override
                        public void onError() {
                            sharedPref.setValue(sharedPrefKey, "N");
                            Log.d(TAG, "Send Interest Point Error.");
                        }
                    }
            );

        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Interest Point.");
        }
    }

    /**
     * Posts all orders returned by getInvNeedSync as type order. Each id in order_ids is marked
     * with its own syncedOrder call.
     */
    private void sendOutletOrder2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Send Order.");

        final ArrayList<Order> orderNeedSync = dsOrder.getInvNeedSync();
        if (orderNeedSync.size() > 0) {
            Gson gSon = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String orderJsonString = gSon.toJson(orderNeedSync, new TypeToken<ArrayList<Order>>() {}.getType());
            if (orderJsonString.equals("")) {
                sharedPref.setValue(sharedPrefKey, "N");
                Log.d(TAG, "Send Order Object to String Error.");
            } else {
                syncDataToServer(
                        user_id,
                        "order",
                        orderJsonString,
                        AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_ORDER),
                        new syncDataToServerCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    if (responseObj.has("error")) {

                                        if (responseObj.getBoolean("error")) {
                                            sharedPref.setValue(sharedPrefKey, "N");
                                            Log.d(TAG, "Send Order Response Error.");
                                        } else {
                                            String orderIdsJsonString = responseObj.getString("order_ids");
                                            Gson gson = new Gson();
                                            ArrayList<Integer> orderIds = gson.fromJson(
                                                    orderIdsJsonString,
                                                    new TypeToken<ArrayList<Integer>>() {}.getType()
                                            );
                                            for (Integer order_id : orderIds) {
                                                dsOrder.syncedOrder(order_id);
                                            }
                                        }
                                    }
                                    // Runs for every reply that parses as JSON, including error
                                    // true and a reply without an error key, so the order flag is
                                    // always released at this point.
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send Order Success.");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send Order Can't Convert JSON.");
                                }
                            }

                            @Override
                            public void onError() {
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Order Error.");
                            }
                        }
                );
            }
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Order.");
        }
    }

    /**
     * Posts rental payments read through dsStorePass with type "rental_paymnent". The string ids
     * under rental_payment_ids are marked through dsStore. Both results of rentalPaymentSetSynced
     * release the flag, and the reset after the if statement runs for every reply that parses.
     */
    private void sendOutletRentalPayment2Server(int user_id, final String sharedPrefKey) {
        sharedPref.setValue(sharedPrefKey, "Y");
        Log.d(TAG, "Start Rental Payment.");

        final ArrayList<Stores.PermanentPayment> rentalPaymentNeedSync = dsStorePass.getRentalPaymentsNeedSync();
        if (rentalPaymentNeedSync.size() > 0) {
            Gson gSon = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String rentalPaymentJsonString = gSon.toJson(
                    rentalPaymentNeedSync,
                    new TypeToken<ArrayList<Stores.PermanentPayment>>() {}.getType()
            );
            if (rentalPaymentJsonString.equals("")) {
                sharedPref.setValue(sharedPrefKey, "N");
                Log.d(TAG, "Send Rental Payment Object to String Error.");
            } else {
                syncDataToServer(
                        user_id,
                        "rental_paymnent",
                        rentalPaymentJsonString,
                        AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_RENTAL_PAYMENT),
                        new syncDataToServerCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    if (responseObj.has("error")) {

                                        if (responseObj.getBoolean("error")) {
                                            sharedPref.setValue(sharedPrefKey, "N");
                                            Log.d(TAG, "Send Rental Payment Response Error.");
                                        } else {
                                            String rentalPaymentIdsJsonString = responseObj.getString("rental_payment_ids");
                                            Gson gson = new Gson();
                                            ArrayList<String> rentalPaymentIds = gson.fromJson(
                                                    rentalPaymentIdsJsonString,
                                                    new TypeToken<ArrayList<String>>() {}.getType()
                                            );
                                            if (dsStore.rentalPaymentSetSynced(rentalPaymentIds)) {

                                                sharedPref.setValue(sharedPrefKey, "N");
                                                Log.d(TAG, "Send Rental Payment Success.");

                                            } else {
                                                sharedPref.setValue(sharedPrefKey, "N");
                                                Log.d(TAG, "Send Rental Payment Set Sync Error.");
                                            }

                                        }

                                    }
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send Rental Payment Success.");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sharedPref.setValue(sharedPrefKey, "N");
                                    Log.d(TAG, "Send Rental Payment Can't Convert JSON.");
                                }
                            }

                            @Override
                            public void onError() {
                                sharedPref.setValue(sharedPrefKey, "N");
                                Log.d(TAG, "Send Rental Payment Error.");
                            }
                        });
            }
        } else {
            sharedPref.setValue(sharedPrefKey, "N");
            Log.d(TAG, "Haven't Rental Payment.");
        }
    }

    /**
     * Scans the running services reported by ActivityManager, with the MAX_VALUE limit asking for
     * all of them. It matches on the fully qualified class name, so only a service of exactly this
     * class counts.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * cancel(true) interrupts a pass that is running, and shutdownNow stops the scheduler thread,
     * so no new pass starts after destruction. Requests already queued are not withdrawn, and
     * their callbacks may still run and reset flags. Both fields must have been set by
     * onStartCommand before this runs.
     */
    @Override
    public void onDestroy() {
        periodicFuture.cancel(true);
        scheduler.shutdownNow();
        super.onDestroy();
    }


    /*****************************
     * Store Call Back and Method
     *******************************/

    private interface storeLocationToServerCallBack {
        /**
         * Carries the location ids the server acknowledged, or a failure with no detail.
         */
        void onSuccess(ArrayList<Integer> locIds);

        void onError();
    }

    /**
     * Posts the batch as the form field locations. Its value is the list's toString: each
     * LocationPoint's toString joined with commas inside brackets, so the wire format depends on
     * that method. The reply must hold a boolean error; a missing key throws JSONException and is
     * reported as onError.
     */
    private void storeLocationToServer(final ArrayList<LocationPoint> locPoints, final storeLocationToServerCallBack callBack) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_LOC), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (error) {
                        String errorMsg = jObj.getString("error_msg");
                        callBack.onError();
                    } else {
                        // location_ids is read as an array of ints. A non-integer element throws
                        // and turns the whole reply into an error, so nothing from the batch is
                        // deleted.
                        JSONArray idObj = jObj.getJSONArray("location_ids");
                        Toast.makeText(getApplicationContext(),
                                idObj.toString(), Toast.LENGTH_LONG);
                        ArrayList<Integer> locIds = new ArrayList<Integer>();
                        for (int index = 0; index < idObj.length(); index++) {
                            locIds.add(idObj.getInt(index));
                        }
                        callBack.onSuccess(locIds);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    callBack.onError();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onError();
                Log.e(TAG, "Save Location Error: " + error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("locations", locPoints.toString());
                return params;
            }

        };

        // Each attempt times out after 20000 ms. With Volley's default single retry and backoff
        // multiplier of 1, the retry gets 40000 ms, so a silent server holds the location flag for
        // about 60 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private interface storeMobileActionToServerCallBack {
        void onSuccess(ArrayList<Integer> locIds);

        void onError();
    }

    /**
     * Same request shape as the location upload, with the form field actions and ids read from
     * action_ids. Here each attempt times out after 10000 ms, so with one retry a stalled request
     * settles after about 30 s.
     */
    private void storeMobileActionToServer(final ArrayList<MobileAction> mobileActions,
                                           final storeMobileActionToServerCallBack callBack) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_MOBILE_ACTION), new Response
                .Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (error) {
                        String errorMsg = jObj.getString("error_msg");
                        callBack.onError();
                    } else {
                        JSONArray idObj = jObj.getJSONArray("action_ids");
                        Toast.makeText(getApplicationContext(),
                                idObj.toString(), Toast.LENGTH_LONG);
                        ArrayList<Integer> locIds = new ArrayList<Integer>();
                        for (int index = 0; index < idObj.length(); index++) {
                            locIds.add(idObj.getInt(index));
                        }
                        callBack.onSuccess(locIds);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    callBack.onError();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Save Mobile Action Error: " + error.getMessage());
                callBack.onError();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("actions", mobileActions.toString());
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Gets the raw reply text so each caller can apply its own rules to the error and id keys.
     * onError covers only failures that Volley reports, such as timeouts and error status codes.
     */
    private interface syncDataToServerCallBack {
        void onSuccess(String response);

        void onError();
    }

    /**
     * Shared POST for the kinds that send a serialised JSON payload: the form fields uid, type and
     * data carry the user id, the kind's type label and the rows. The reply is passed on unparsed.
     * The parameters go in a Hashtable, which rejects null values, so type and data must be
     * non-null.
     */
    public void syncDataToServer(
            final int user_id,
            final String type,
            final String data,
            String url,
            final syncDataToServerCallBack callback
    ) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams is called when Volley builds the request body, so the captured data
                // string is read at send time, not at this call.
                Map<String, String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("uid", String.valueOf(user_id));
                params.put("type", type);
                params.put("data", data);
                //returning parameters
                return params;
            }
        };

        // Same 20000 ms attempt timeout and default retry as the location upload, giving up to
        // about 60 s before a callback fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding the string request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    private interface syncMerchandiseToServerCallBack {
        void onSuccess(int id);

        void onError();
    }

    /**
     * Sends one merchandise row and its image to the merchandise url. The user id comes from
     * sharedPref.getUID(), not from a parameter. A reply with error false and an int id reaches
     * onSuccess; any other reply becomes onError. No retry policy is set here, so the request
     * keeps Volley's default of 2500 ms with one retry.
     */
    public void syncMerchandiseToServer(
            final String data,
            final String imgString,
            final syncMerchandiseToServerCallBack callback
    ) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_MERCHANDISE),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resObj = new JSONObject(response);
                            Boolean error = resObj.getBoolean("error");
                            if (!error) {
                                int id = resObj.getInt("id");
                                callback.onSuccess(id);
                            } else {
                                callback.onError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The Hashtable rejects null values, so imgString must be non-null or building the
                // parameters throws NullPointerException.
                Map<String, String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("uid", String.valueOf(sharedPref.getUID()));
                params.put("type", "merchandise");
                params.put("data", data);
                params.put("image", imgString);
                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    private interface storeCheckInsToServerCallBack {
        void onSuccess(ArrayList<Integer> checkInIds);

        void onError();
    }

    /**
     * Turns each check-in map into a JSONObject and posts the array as the form field checkins.
     * The reply's ids array reaches the caller as ints. The body is built in getParams, which
     * Volley calls at send time, so the maps are read then and not when this method returns.
     */
    private void storeCheckInsToServer(final ArrayList<HashMap<String, String>> checkinsDataset,
                                       final storeCheckInsToServerCallBack callBack) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.getURL(getApplicationContext(), AppConfig.URL_STORE_CHECK_INS), new Response
                .Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d("SSM", response);
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a boolean error throws here and is reported as onError,
                    // leaving every check-in unsynced.
                    boolean error = jObj.getBoolean("error");

                    if (error) {
                        String errorMsg = jObj.getString("error_msg");
                        callBack.onError();
                    } else {
                        JSONArray idObj = jObj.getJSONArray("ids");
                        ArrayList<Integer> checkInIds = new ArrayList<Integer>();
                        for (int index = 0; index < idObj.length(); index++) {
                            checkInIds.add(idObj.getInt(index));
                        }
                        callBack.onSuccess(checkInIds);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    callBack.onError();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onError();
                Log.e(TAG, "Save CheckIns Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                JSONArray array = new JSONArray();
                for (int index = 0; index < checkinsDataset.size(); index++) {
                    JSONObject jObj = new JSONObject(checkinsDataset.get(index));
                    array.put(jObj);
                }
                params.put("checkins", array.toString());
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private interface storeVendorPhotoCallBack {
        void onSuccess(int id);

        void onError();
    }

    /**
     * Posts one outlet photo with its local row id, vendor id, user id, image string and
     * coordinates. A reply with error true shows its error_msg as a toast before reporting
     * failure; otherwise the reply's id is passed on, and sendOutletPhoto2Server deletes the row
     * with that id.
     */
    private void storeVendorPhoto(
            final int id,
            final int vendor_id,
            final String vendor_photo,
            final double lat,
            final double lng,
            final storeVendorPhotoCallBack callBack
    ) {
        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                AppConfig.getURL(getApplicationContext(), AppConfig.URL_UPDATE_VENDOR_PHOTO),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (error) {
                                String errorMsg = jObj.getString("error_msg");
                                // error_msg must be present whenever error is true; without it
                                // getString throws and the catch reports the failure without a
                                // toast.
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                callBack.onError();
                            } else {
                                int vendor_photo_id = jObj.getInt("id");
                                callBack.onSuccess(vendor_photo_id);
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            callBack.onError();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onError();
                Log.e(TAG, "Update vendor photo http Error: " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to store url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(id));
                params.put("vendor_id", String.valueOf(vendor_id));
                // Reads the uid from the snapshot made in onStartCommand. If that map has no uid
                // entry, String.valueOf turns the null into the text "null" and posts it.
                params.put("user_id", String.valueOf(currentUser.get("uid")));
                params.put("vendor_photo", vendor_photo);
                // Coordinates are written with Double's toString: 3.1390 is sent as 3.139, and 0
                // is sent as 0.0.
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
                return params;
            }

        };
        // Each attempt times out after 10000 ms; with the default single retry a stalled upload
        // settles after about 30 s, during which the photo flag stays "Y".
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

}
