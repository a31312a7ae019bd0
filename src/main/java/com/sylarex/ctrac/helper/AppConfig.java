/*
 * Holds app-wide constants and small static helpers. Code values are grouped as string or int
 * constants in nested interfaces, and date patterns fix how timestamps are written and parsed.
 * Most endpoint URLs start with the URL_DOMAIN placeholder, which getURL swaps for the session's
 * main URL at call time. getState maps a speed reading to one of the STATE_ strings, and the
 * remaining methods format the current time and numbers, building a new formatter on each call.
 */
package com.sylarex.ctrac.helper;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p/>
 * Description : This class is initial environment of application.
 * 
 */
public class AppConfig {

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;


    /**
     * Fields declared in an interface are implicitly public static final, so each of these groups
     * acts as a named set of constant codes.
     */
    public interface PAY_TYPE {
        String FREE = "FREE";
        String MMK = "MMK";
        String ITEM = "ITEM";
    }

    public interface INV_SOURCE {
        String NONE = "NONE";
        String OPENNING = "OPENNING";

        String RECEIVE = "RECEIVE";
        String RETURN = "RETURN";
        String LUCKYDRAW_FOC = "LUCKYDRAW.FOC";
        String FREEGIFT = "ORDER.FREEGIFT";
        String ORDER_FOC = "ORDER.FOC";
        String ORDER_ITEM = "ORDER.ITEM";
        String ADJUST = "ADJUST";
    }

    public interface INV_TRAN_STATUS {
        String COMPLETED = "C";
        String VOIDED = "V";
    }

    public interface EXCHANGE_ITEM_TYPE {
        String DAMAGE = "DMG";
        String EXPIRED = "EXP";
        String OTHER = "OTH";
    }


    public interface MERCHANDISE_BRANDING_TYPE {
        String SHOP_SIGN = "SS";
        String PAINTING_DECOR = "PD";
    }

    public interface DISCOUNT_TYPE {
        String DISCOUNT_SALES_PRICES = "DISCP";
        String DISCOUNT = "DISC";
        String FREEGIFT = "GIFT";
    }

    public interface LUCKY_DRAW_EXCHANGE_TO {
        String ITEM = "ITM";
        String MONEY = "MNY";
        String CHOOSE = "CHS";
    }

    public interface ORDER_ITEM_TYPE {
        String SELL = "SELL";
        String RETURN = "RETURN";
        String FREEGIFT = "FREEGIFT";
        String LUCKYDRAW = "LUCKYDRAW";
        String DISCOUNT = "DISCOUNT";
        String DISCOUNT_SALES_PRICES = "DISCP";
        String PAY_RENTAL_BY_ITEM = "RENTAL_ITEM";
        String PAY_RENTAL_BY_MMK = "RENTAL_MMK";
    }


    public interface SHIPPING_STATTUS {
        String SHIPPING = "SHIPPING";
        String SHIPPED = "SHIPPED";
    }

    public interface RENTAL_PAYMENT_STATUS {
        String NEW = "NEW";
        String COMPLETED = "COMPLETED";
        String VOIDED = "VOIDED";
    }

    public interface ORDER_STATUS {
        String NEW = "NEW";
        String COMPLETED = "COMPLETED";
        String VOIDED = "VOIDED";
    }

    public interface ORDER_TYPE {
        String SALE_ORDER = "SALE_ORDER";
        String INVOICE = "INVOICE";
    }

    public interface STORE_CHECKED_EVENT {
        int STARTWORK = -1;
        int FINISHWORK = -2;
        int LUNCH = -3;
        int REWORK = -4;
    }

    /**
     * Hour and minute pairs bounding the shift window, from 00:01 to 23:59.
     */
    public interface SHIFT {
        int BEGIN_HOUR = 0;
        int BEGIN_MIN = 1;
        int END_HOUR = 23;
        int END_MIN = 59;
    }

    public interface MobileActionState {
        String POWER_MODE = "PWF";
        String LOCATION_SETTING = "LCS";
        String DATE_CHANGED = "DCH";
        String TIME_CHANGED = "TCH";
    }

    public interface CHECK_IN_OUT_STATE {
        String IN = "IN";
        String OUT = "OUT";
    }
    
    /**
     * Movement states by speed
     */
    public static String STATE_STOP = "STOP";
    public static String STATE_WALKING = "WALKING";
    public static String STATE_RUNNING = "RUNNING";
    public static String STATE_SLOWER = "SLOWER";
    public static String STATE_SLOW = "SLOW";
    public static String STATE_MEDIUM = "MEDIUM";
    public static String STATE_FAST = "FAST";
    public static String STATE_FASTEST = "FASTEST";

    /**
     * Used both to write and to parse CREATED_AT in the outlet photo table, so changing it stops
     * rows already stored with the old pattern from parsing.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
    /**
     * Two-digit year, month and day with no separators, six characters in all.
     */
    public static final String DATE_AS_ID = "yyMMdd";

    public static final String DATETIME_DISPLAY = "d/M/yyyy HH:mm";
    public static final String DATE_ONLY_DISPLAY = "d/M/yyyy";
    public static final String TIME_HOUR_MINUTE = "HH:mm";

    public static final String UNIT_PRICE = "";


    // Placeholder replaced by the session's main URL in getURL
    public static String URL_DOMAIN = "__MAIN_URL__";

    /**
     * Contains no URL_DOMAIN placeholder, so getURL returns it unchanged; the same holds for
     * URL_GET_SALETOOLS.
     */
    public static String URL_LOGIN = "http://api.example/login.php";

    /**
     * Concatenated once when the class loads, so each endpoint keeps the placeholder text
     * URL_DOMAIN held at that moment. If URL_DOMAIN were reassigned later, getURL would no longer
     * find the prefix in these strings.
     */
    public static String URL_AVATAR_PROFILE = URL_DOMAIN + "avatar_profile.php";
    public static String URL_GET_AVATAR_PROFILE = URL_DOMAIN + "get_avatar_photo.php";

    public static String URL_STORE_LOC = URL_DOMAIN + "store_locations.php";
    public static String URL_STORE_MOBILE_ACTION = URL_DOMAIN + "store_mobile_action.php";

    public static String URL_GET_OUTLET = URL_DOMAIN + "get_outlet.php";
    public static String URL_GET_ORDER = URL_DOMAIN + "get_orders.php";

    public static String URL_GET_PRODUCT = URL_DOMAIN + "get_products.php";
    public static String URL_GET_PRODUCT_PHOTO = URL_DOMAIN + "get_product_photo.php";
    public static String URL_GET_INVENTORY = URL_DOMAIN + "get_inventory.php";

    public static String URL_GET_SALETOOLS = "https://www.google.com";

    public static String URL_GET_LUCKYDRAW = URL_DOMAIN + "get_lucky_draws.php";

    public static String URL_STORE_CHECKIN = URL_DOMAIN + "c_checkin.php";
    public static String URL_STORE_ORDER = URL_DOMAIN + "store_order.php";
    public static String URL_STORE_RENTAL_PAYMENT = URL_DOMAIN + "store_rental_payment.php";

    public static String URL_STORE_VNDRINV = URL_DOMAIN + "c_vendor_inv.php";
    public static String URL_STORE_VNDREVENT = URL_DOMAIN + "c_vendor_event.php";


    public static String URL_STORE_MERCHANDISE = URL_DOMAIN + "store_merchandise.php";

    public static String URL_GET_THUMB_OUTLET = URL_DOMAIN + "get_thumb_outlet.php";

    public static String URL_GET_PHOTO_OUTLET = URL_DOMAIN + "get_photo_outlet.php";

    public static String URL_STORE_CHECK_INS = URL_DOMAIN + "store_checkins.php";

    public static String URL_UPDATE_VENDOR_PHOTO = URL_DOMAIN + "update_vndr_photo.php";

    public static String URL_STORE_VENDOR = URL_DOMAIN + "store_vendor.php";

    public static String URL_STORE_LUCKYDRAW = URL_DOMAIN + "store_lucky_draw.php";

    public static String URL_STORE_REQINV = URL_DOMAIN + "store_req_inv.php";

    public static String URL_STORE_OUTLET_INV = URL_DOMAIN + "store_outlet_inv.php";

    public static String URL_GET_WORKS = URL_DOMAIN + "get_works.php";

    public static String URL_STORE_INETEREST_POINT = URL_DOMAIN + "store_interest_point.php";

    public static String URL_STORE_RETURN_ITEM = URL_DOMAIN + "store_return_item.php";

    public static String URL_STORE_INV_TRAN = URL_DOMAIN + "store_inv_tran.php";

    public static String URL_STORE_SURVEY_OUTLET = URL_DOMAIN + "store_survey_outlet.php";

    public static String URL_STORE_MERC_USING = URL_DOMAIN + "store_merc_using.php";

    public static String URL_STORE_STORE_OTHER_INFO = URL_DOMAIN + "store_vendor_other_info.php";




    /**
     * Replaces every occurrence of the placeholder with the session's main URL. For example,
     * URL_GET_OUTLET (placeholder plus get_outlet.php) becomes the main URL followed directly by
     * get_outlet.php, so the main URL must carry its own trailing separator. A new SessionManager
     * is built on each call.
     */
    public static String getURL(Context context, String URL) {

        SessionManager session = new SessionManager(context);

        String result;
        result = URL.replace(URL_DOMAIN, session.getMainURL());

        return result;
    }

    public static void updateURLFromServer(Context context) {

        SessionManager session = new SessionManager(context);
    }


    /**
     * Gives STOP unless speed, distance and bearing are all above zero, so a bearing of exactly 0
     * also gives STOP. Otherwise the bands have inclusive upper bounds: 10 gives RUNNING, 10.5
     * gives SLOWER, 125 gives FAST and anything above 125 gives FASTEST.
     */
    public static String getState(float mSpeed, double distance, float bearing) {

        String result;

        result = STATE_STOP;
        if (mSpeed > 0 && distance > 0 && bearing > 0) {

            // The float speed is widened to double for each comparison. 1.6f widens to slightly
            // more than 1.6, so a speed of 1.6f lands in RUNNING, while 10, 20, 40, 80 and 125 are
            // exact in both types.
            if (mSpeed > 0 && mSpeed <= 1.6) {
                result = STATE_WALKING;
            } else if (mSpeed > 1.6 && mSpeed <= 10) {
                result = STATE_RUNNING;
            } else if (mSpeed > 10 && mSpeed <= 20) {
                result = STATE_SLOWER;
            } else if (mSpeed > 20 && mSpeed <= 40) {
                result = STATE_SLOW;
            } else if (mSpeed > 40 && mSpeed <= 80) {
                result = STATE_MEDIUM;
            } else if (mSpeed > 80 && mSpeed <= 125) {
                result = STATE_FAST;
            } else if (mSpeed > 125) {
                result = STATE_FASTEST;
            }
        }

        return result;
    }

    /**
     * Single source of the current time for the formatting helpers below.
     */
    public static Date getCurrentDate() {


        return new Date();
    }

    public static String getCurrentDateTimeString() {


        // A new SimpleDateFormat per call means no formatter instance is shared between threads.
        // Output uses the default time zone and locale, with zero-padded fields.
        return new SimpleDateFormat(DATE_FORMAT).format(getCurrentDate());
    }

    public static String getDisplayCurrentDateTimeString() {


        // DATETIME_DISPLAY pads neither day nor month, so single-digit values print as one digit,
        // unlike DATE_FORMAT.
        return new SimpleDateFormat(DATETIME_DISPLAY).format(getCurrentDate());
    }

    public static String getCurrentDateString() {

        return new SimpleDateFormat(DATE_ONLY_FORMAT).format(getCurrentDate());
    }


    /**
     * Always two decimals with thousands grouping, e.g. 1234.5 becomes 1,234.50 under default
     * locale symbols. The boxed Double resolves to format(Object), which throws
     * IllegalArgumentException for null.
     */
    public static String currencyDisplay(Double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        return decimalFormat.format(value);
    }

    /**
     * Thousands grouping with no decimals, e.g. 1234567 becomes 1,234,567; negative values keep
     * their minus sign.
     */
    public static String intDisplay(int value) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
        return decimalFormat.format(value);
    }


}
