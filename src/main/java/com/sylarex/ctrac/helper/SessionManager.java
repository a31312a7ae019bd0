/*
 * Keeps the app's session state in one private SharedPreferences file: login state, user details,
 * server and route settings, a store date, the last coordinates, the current check-in/out as Gson
 * JSON, and per-store service flags. The constructor opens the file and keeps a single editor.
 * Every setter fills that editor and then commits, so its values are written before it returns.
 * Getters read straight from the preferences with fixed fallbacks, and setValue/getValue let
 * callers use any public key constant as a plain string. getUID relies on setLogin and setUser
 * having run first.
 */
package com.sylarex.ctrac.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.sylarex.ctrac.model.CheckInOut;
import com.sylarex.ctrac.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;
    /**
     * Created once in the constructor and shared by every setter. Each setter calls commit(),
     * which writes synchronously on the calling thread, so nothing is left pending between calls.
     */
    SharedPreferences.Editor editor;
    Context _context;

    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "AndroidSSMLogin";

    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private static final String KEY_MAIN_URL = "mainURL";

    public static final String KEY_CAN_REQ_ITEM_WHS = "can_req_item_whs";

    private static final String KEY_WAY = "way";

    private static final String KEY_ROUTE_NO = "route_no";

    // User entity
    private static final String KEY_USER_ID = "id";
    private static final String KEY_USER_NAME = "name";
    private static final String KEY_USER_EMAIL = "email";

    /**
     * Holds the yyyy-MM-dd string written by setStoreDate, or the empty string after
     * clearStoreDate; getStoreDate turns the empty string into null.
     */
    public static final String KEY_STORE_DATE = "store_date";

    public static final String KEY_STORES_DATA = "stores_data";

    public static final String KEY_CURRENT_LOCATION ="current_location";

    /**
     * Coordinates are stored as the text of Double.toString, not as float preferences, and
     * getCurrentLocation parses them back with Double.parseDouble.
     */
    public static final String KEY_CURRENT_LOC_LATITUDE = "current_latitude";
    public static final String KEY_CURRENT_LOC_LONGITUDE = "current_longitude";

    /**
     * Holds the Gson JSON of the current CheckInOut, or the empty string once clearCheckInOut
     * runs; getCurrentCheckInOut maps the empty string to null.
     */
    private static final String KEY_CURRENT_CHECK_IN_OUT = "current_check_in_out";

    /**
     * Public keys like this one are for callers of setValue and getValue, which store and return
     * plain strings under the key given.
     */
    public static final String KEY_BLUETOOH_SELECTED = "KEY.BLUETOOTH.SELECTED";

    public static final String KEY_BLUETOOH_NAME_SELECTED = "KEY.BLUETOOTH.NAME.SELECTED";

    public static final String KEY_BLUETOOH_MESSAGE = "KEY.BLUETOOTH.MESSAGE";

    public static final String KEY_PRODUCTS = "products";

    public static final String KEY_MAINMENU = "main_menus";

    public static final String KEY_DISCOUNTS = "discounts";

    public static final String KEY_LUCKYDRAW = "luckydraw";

    public static final String KEY_MERCHANDISE_PHOTOS = "merchandise_phots";

    public static final String KEY_PROFILE_AVATAR = "profile_avatar";

    public static final String KEY_INVENTORY = "inventory";

    public static final String KEY_ORDERS = "orders";

    public static final String KEY_STORE_MENU = "store.menus";

    public static final String KEY_STORE_EVENTS = "store_events";

    public static final String KEY_STORE_INVENTORY = "store_inventory";

    public static final String KEY_STORE_LUCKYDRAW = "store_luckydraw";

    public static final String KEY_USER_LOGIN = "login.username";

    public static final String KEY_CURRENT_APP_VERSION = "current_app_version";

    public final static String KEY_VENDOR_DUMMY = "vendor.dummy";

    public final static String KEY_WORKTIME = "worktime";

    public final static String KEY_USERTYPE = "user_type";

    public final static String KEY_OUTLET_BRANCH = "outlet.branch";

    public final static String KEY_OUTLET_CHANNEL = "outlet.channel";

    public final static String KEY_OUTLET_STATE = "outlet.state";

    public final static String KEY_ORDER_TYPE = "order.type";

    public final static String KEY_PRV_ORDERID = "KEY.PRV.ORDERID";
    public final static String KEY_ORDER_ID = "order_id";

    public final static String KEY_FIX_ORDER_MISSING_20190213 = "FIX20190213_ORDER_ITEM_MISSING";

    // Store service flags
    public final static String KEY_SLS_LOCATION = "KEY.SLS.LOCATION";
    /**
     * Together with KEY_SLS_LOCATION above, the KEY_SLS_* keys are string flags that
     * clearStoreServiceFlag resets to "N" in one commit. A key added here must also be added there
     * if it is to be reset.
     */
    public final static String KEY_SLS_CHECKIN = "KEY.SLS.CHECKIN";
    public final static String KEY_SLS_ACTION_LOG = "KEY.SLS.ACTION_LOG";
    public final static String KEY_SLS_OUTLET = "KEY.SLS.OUTLET";
    public final static String KEY_SLS_OUTLET_PHOTO = "KEY.SLS.ORDER_PHOTO";
    public final static String KEY_SLS_OUTLET_INVENTORY = "KEY.SLS.OUTLET_INVENTORY";
    public final static String KEY_SLS_LUCKY_DRAW = "KEY.SLS.LUCKY_DRAW";
    public final static String KEY_SLS_ORDER = "KEY.SLS.ORDER";
    public final static String KEY_SLS_RENTAL_PAYMENT = "KEY.SLS.RENTAL_PAYMENT";
    public final static String KEY_SLS_MERCHANDISE = "KEY.SLS.MERCHANDISE";
    public final static String KEY_SLS_REQINV = "KEY.SLS.REQINV";
    public final static String KEY_SLS_INTEREST_POINT = "KEY.SLS.INTEREST_POINT";
    public final static String KEY_SLS_RETURN_ITEM = "KEY.SLS.RETURN_ITEM";
    public final static String KEY_SLS_INV_TRAN = "KEY.SLS.INV_TRAN";
    public final static String KEY_SLS_SURVEY_OUTLET = "KEY.SLS.SURVEY_OUTLET";
    public final static String KEY_SLS_MERC_USING = "KEY.SLS.MERC_USING";
    public final static String KEY_SLS_STORE_OTHER_INFO = "KEY.SLS.STORE_OTHER_INFO";

    /**
     * Opens the preference file and creates the shared editor. The Context must be non-null, since
     * getSharedPreferences is called on it at once.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Set User Login State
     * @param isLoggedIn
     */
    public void setLogin(boolean isLoggedIn) {
        // isLoggedIn reads this flag, and getUID returns -1 whenever it is false, whatever user id
        // is stored.
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.commit();

        // LogCat
        Log.d(TAG, "User login session modified!");
    }

    public void setMainURL(String mainURL) {
        editor.putString(KEY_MAIN_URL, mainURL);
        editor.commit();

        Log.d(TAG, "Main URL : " + getMainURL());
    }

    public void setWay(String way) {
        editor.putString(KEY_WAY, way);
        editor.commit();

        Log.d(TAG, "Main URL : " + getWay());
    }

    public void setCanRequestItemFromWholesales(String can_req_item_whs) {
        editor.putString(KEY_CAN_REQ_ITEM_WHS, can_req_item_whs);
        editor.commit();

        Log.d(TAG, "Can Request Item From Wholesales : " + canRequestItemFronWholesales());
    }

    public void setRouteNo(String route_no) {
        editor.putString(KEY_ROUTE_NO, route_no);
        editor.commit();

        Log.d(TAG, "Main URL : " + getRouteNo());
    }

    /**
     * Set User Infomation to shared preference
     * @param user
     */
    public void setUser(User user) {
        // The id is kept as a string. getUID later runs Integer.parseInt on it, so it must hold a
        // decimal integer such as "42".
        editor.putString(KEY_USER_ID, user.getId());
        editor.putString(KEY_USER_NAME, user.getName());
        editor.putString(KEY_USER_EMAIL, user.getEmail());
        editor.commit();

        Log.e(TAG, "User is stored in shared preferences. " + user.getName()
                + ", " + user.getEmail());
    }

    public void setCurrentCheckInOut(CheckInOut checkInOut) {
        Gson gson = new Gson();
        // Gson serializes the private fields, including state and the check-in/out dates and
        // coordinates; getCurrentCheckInOut reverses this with the same class.
        String jsonCheckInOut = gson.toJson(checkInOut);

        editor.putString(KEY_CURRENT_CHECK_IN_OUT, jsonCheckInOut);
        editor.commit();

        Log.e(TAG, "Store current check in/out : " + jsonCheckInOut);
    }

    public void setStoreDate(Date storeDate) {
        // Formats the date with the device default locale as a yyyy-MM-dd string, dropping the
        // time of day; getStoreDate parses the same pattern back.
        String storeDateString     = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(storeDate);

        editor.putString(KEY_STORE_DATE, storeDateString);
        editor.commit();

        Log.e(TAG, "Store Date : " + storeDateString);
    }

    public void clearStoreDate() {
        editor.putString(KEY_STORE_DATE, "");
        editor.commit();
    }

    /**
     * Kept as an opaque string with no parsing here; getStoresData returns the empty string if
     * nothing was saved.
     */
    public void setStoresData(String storesDataString) {
        editor.putString(KEY_STORES_DATA, storesDataString);
        editor.commit();
    }

    public String getStoresData() {
        String storesDataString = pref.getString(KEY_STORES_DATA,"");

        return storesDataString;
    }


    /**
     * Double.toString unboxes both arguments, so neither may be null.
     */
    public void setCurrentLocation(Double latitude, Double longitude) {
        editor.putString(KEY_CURRENT_LOC_LATITUDE, Double.toString(latitude));
        editor.putString(KEY_CURRENT_LOC_LONGITUDE, Double.toString(longitude));
        Log.d(TAG, "Lat: " + Double.toString(latitude) + " Lng: " + Double.toString(longitude));
        editor.commit();
    }

    public Location getCurrentLocation() {
        // Because of the "0" fallbacks, a location that was never saved comes back as latitude 0
        // and longitude 0, not null. Null is returned only when both keys were stored as empty
        // strings.
        String lat_string = pref.getString(KEY_CURRENT_LOC_LATITUDE, "0");
        String lng_string = pref.getString(KEY_CURRENT_LOC_LONGITUDE, "0");

        if (lat_string.equals("") && lng_string.equals("")) {
            return null;
        } else {
            Location loc = new Location("");
            loc.setLatitude(Double.parseDouble(lat_string));
            loc.setLongitude(Double.parseDouble(lng_string));

            return loc;
        }
    }

    /**
     * Generic string setter for any key, including the public KEY_ constants. It commits at once,
     * like the dedicated setters.
     */
    public void setValue(String keyname, String valueString) {
        editor.putString(keyname, valueString);
        editor.commit();
    }

    /**
     * Returns the given default only when the key is absent; a key stored as the empty string
     * returns the empty string.
     */
    public String getValue(String keyname, String defaultValueString) {
        return pref.getString(keyname, defaultValueString);
    }

    public Date getStoreDate() {
        String storeDateString = pref.getString(KEY_STORE_DATE, "");

        try {
            // A missing or empty value yields null without parsing. A string that does not match
            // yyyy-MM-dd falls into the catch and also yields null, so callers see null in both
            // cases.
            if (storeDateString.equals(""))
                return null;
            else
                return new SimpleDateFormat("yyyy-MM-dd").parse(storeDateString);
        }
        catch (ParseException ex) {
            return null;
        }
    }

    public void clearCheckInOut() {
        editor.putString(KEY_CURRENT_CHECK_IN_OUT, "");
        editor.commit();
    }

    /**
     * Writes "N" to all seventeen KEY_SLS_* keys in one commit, so the flags are reset together.
     */
    public void clearStoreServiceFlag() {
        editor.putString(KEY_SLS_LOCATION, "N");
        editor.putString(KEY_SLS_CHECKIN, "N");
        editor.putString(KEY_SLS_ACTION_LOG, "N");
        editor.putString(KEY_SLS_OUTLET, "N");
        editor.putString(KEY_SLS_OUTLET_PHOTO, "N");
        editor.putString(KEY_SLS_OUTLET_INVENTORY, "N");
        editor.putString(KEY_SLS_LUCKY_DRAW, "N");
        editor.putString(KEY_SLS_ORDER, "N");
        editor.putString(KEY_SLS_RENTAL_PAYMENT, "N");
        editor.putString(KEY_SLS_MERCHANDISE, "N");
        editor.putString(KEY_SLS_REQINV, "N");
        editor.putString(KEY_SLS_INTEREST_POINT, "N");
        editor.putString(KEY_SLS_RETURN_ITEM, "N");
        editor.putString(KEY_SLS_INV_TRAN, "N");
        editor.putString(KEY_SLS_SURVEY_OUTLET, "N");
        editor.putString(KEY_SLS_MERC_USING, "N");
        editor.putString(KEY_SLS_STORE_OTHER_INFO, "N");
        editor.commit();
    }

    public CheckInOut getCurrentCheckInOut() {
        // An empty string, whether from clearCheckInOut or never set, skips Gson and returns null.
        // Otherwise Gson rebuilds the object from the JSON written by setCurrentCheckInOut.
        String checkInOutJsonString = pref.getString(KEY_CURRENT_CHECK_IN_OUT, "");

        CheckInOut checkInOut = null;
        if (!checkInOutJsonString.equals("")) {
            Gson gson = new Gson();
            checkInOut = gson.fromJson(checkInOutJsonString, CheckInOut.class);
        }

        return checkInOut;
    }

    public String getUserName(){
        return pref.getString(KEY_USER_NAME, "-");
    }

    public String getMainURL() {
        return pref.getString(KEY_MAIN_URL, "http://www.main-server.example/");
    }

    public String getWay() {
        return pref.getString(KEY_WAY, "-");
    }

    public boolean canRequestItemFronWholesales() {
        // Only the exact string "Y" counts as true; "N" (the default), lowercase "y" or any other
        // text gives false.
        return pref.getString(KEY_CAN_REQ_ITEM_WHS, "N").equals("Y");
    }

    public String getRouteNo() {
        return pref.getString(KEY_ROUTE_NO, "-");
    }

    public int getUID(){
        // Example: logged in with id "42" stored gives 42. Logged out gives -1 without reading the
        // id. Logged in with no id stored parses the "-1" fallback and also gives -1.
        if(this.isLoggedIn()){
            return Integer.parseInt(pref.getString(KEY_USER_ID, "-1"));
        } else {
            return -1;
        }
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
