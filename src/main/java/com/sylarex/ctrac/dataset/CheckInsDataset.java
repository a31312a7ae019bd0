/*
 * Keeps a local SQLite log of a field user's day in one table, keyed by the logged-in user's uid:
 * work start and end, lunch breaks, resumed work and store visits. State checks such as
 * canStartWork, canStoreCheckingIn and canLunch count today's rows through getCount. Writer
 * methods either insert a row or close an open one by filling OUT_LAT, OUT_LNG and OUT_DT.
 * Negative VENDOR_ID values tag day events (-1 start, -2 end, -3 lunch, -4 resumed work), and any
 * other value is a store id. FLAG goes from 'N' (open) to 'O' (closed, awaiting sync), then to 'Y'
 * through getStoreCheckForSync and updateCheckInFlag, after which deleteOldCheckIns can remove
 * rows from earlier days.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.sylarex.ctrac.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CheckInsDataset extends SQLiteOpenHelper {
    private static final String TAG = CheckInsDataset.class.getSimpleName();
    /**
     * onUpgrade has an empty body, so raising this number does not change the table; the schema
     * only comes from onCreate's CREATE TABLE IF NOT EXISTS.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "store_checkin";
    private SessionManager sharedPref;
    private SQLiteHandler userDatset;
    /**
     * Read once in the constructor and left at 0 when the user store returns no details. Every
     * query filters on this value and every insert writes it.
     */
    private int uid;

    public CheckInsDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        sharedPref = new SessionManager(context);
        userDatset = new SQLiteHandler(context);

        HashMap<String, String> user = userDatset.getUserDetails();
        if (user.size() > 0)
            uid = Integer.parseInt(user.get("uid"));

        // Opens the writable database and then runs onCreate directly, so the table exists even if
        // the database file was made earlier without it.
        createCheckInsDataset();
    }

    public void createCheckInsDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        // This direct call runs outside the helper's open transaction, so the finally block in
        // onCreate closes this database.
        onCreate(db);
    }

    /**
     * IF NOT EXISTS makes the statement safe to run both from the helper and from
     * createCheckInsDataset. An OUT_DT of '' marks a row as still open, and REF_ID defaults to -1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    + ", USER_ID INTEGER"
                    + ", VENDOR_ID INTEGER"
                    + ", IN_LAT DOUBLE"
                    + ", IN_LNG DOUBLE"
                    + ", IN_DT DATETIME"
                    + ", OUT_LAT DOUBLE"
                    + ", OUT_LNG DOUBLE"
                    + ", OUT_DT DATETIME NULL"
                    + ", REF_ID INTEGER DEFAULT -1"
                    + ",FLAG VARCHAR(1) DEFAULT 'N'" +
                    ") ";
            db.execSQL(CREATE_MESSAGE_TABLE);

            Log.d(TAG, "Database checkin tables created");
        } finally {
            // When SQLiteOpenHelper calls onCreate while opening, it does so inside its own
            // transaction, so the database has to stay open. Only the direct call from
            // createCheckInsDataset reaches close.
            if (!db.inTransaction()) db.close();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs any SELECT built by the caller and returns its row count. Most state checks below are
     * just this call plus a WHERE clause.
     */
    public int getCount(String execute) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(execute, null);

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is. The pattern "yyyy-MM-dd"
     * matches what SQLite's DATE(IN_DT) returns, because IN_DT is stored as "yyyy-MM-dd HH:mm:ss".
     */
    public String getCurrentDateString(String DateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat, Locale.US);

        return simpleDateFormat.format(new Date());
    }

    public Location getCurrentLocation() {
        return sharedPref.getCurrentLocation();
    }

    /**
     * True when this store has a visit dated today whose OUT_DT is still '', meaning checked in
     * but not yet out. storeCheckIn and storeCheckOut use it as their guard.
     */
    public boolean hasStoreChecked(int store_id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(store_id) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' "
                + "AND OUT_DT = '' ";

        return getCount(sql) > 0;
    }

    /**
     * True when any row for the store has a non-empty OUT_DT. IN_DT is only required to be
     * non-empty, not to be today, so a visit completed on an earlier day also counts.
     */
    public boolean storeCheckCompleted(int store_id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(store_id) + " "
                + "AND DATE(IN_DT) <> '' "
                + "AND OUT_DT <> '' ";

        return getCount(sql) > 0;
    }

    public boolean isStartedWork() {
        // VENDOR_ID -1 marks the start of the work day
        String sql = "SELECT * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(-1) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' ";

        // Only the -1 row is tested, so this stays true after work is ended the same day.
        return getCount(sql) > 0;
    }

    /**
     * Only today's newest row by ID is read, and column 2 is VENDOR_ID in table order. Example:
     * start (-1), end (-2), then reWorking (-4) leaves -4 as the newest row, so this returns false
     * again.
     */
    public boolean isEndedWork() {
        String sql = "SELECT * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' "
                + "ORDER BY ID DESC LIMIT 1";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // VENDOR_ID -2 marks the end of the work day
                if (cursor.getInt(2) == -2) {
                    return true;
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return false;
    }

    /**
     * True only when the user has no row of any kind dated today, so work can be started once per
     * day.
     */
    public boolean canStartWork() {
        String sql = "SELECT * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' ";

        return getCount(sql) < 1;
    }

    /**
     * True while today's lunch row is still open, between startingLunch and endingLunch.
     */
    public boolean inLunch() {
        // VENDOR_ID -3 marks a lunch break
        String sql = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(-3) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' "
                + "AND OUT_DT = ''";

        return getCount(sql) > 0;
    }

    /**
     * Returns true when no completed visit (OUT_DT not '') exists today for this vendor, and false
     * once one does.
     */
    public boolean hasCheckedIn(int vendor_id) {
        String sql = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(vendor_id) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' "
                + "AND OUT_DT <> ''";

        return getCount(sql) < 1;
    }

    /**
     * True once any row dated today exists for this vendor, whether it is open or closed.
     */
    public boolean hasOnceCheckedIn(int vendor_id) {
        String sql = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(vendor_id) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "'";

        return getCount(sql) > 0;
    }

    public boolean canLunch() {
        String sql = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(-3) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "'";

        // Besides canStoreCheckingIn, it requires that no -3 row exists today at all, so a
        // finished lunch also blocks a second one.
        return canStoreCheckingIn() && getCount(sql) < 1;
    }

    /**
     * Example: after startingWork, the -1 row already has OUT_DT set and so is not counted as
     * open. After storeCheckIn for store 12, that row's OUT_DT of '' makes the count 1, and this
     * returns false until storeCheckOut.
     */
    public boolean canStoreCheckingIn() {
        String sql = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' "
                + "AND OUT_DT = ''";

        // The && chain stops at the first false check, so the later queries are skipped.
        return isStartedWork() && !inLunch() && !isEndedWork() && getCount(sql) < 1;
    }

    /**
     * Day events are written already closed: the OUT_* columns repeat the IN_* values and OUT_DT
     * equals IN_DT. FLAG is 'O' so the row is ready to sync at once. Returns the new row id, or -1
     * from insert on failure.
     */
    public long startingWork() {
        Location cLocation = getCurrentLocation();
        String in_dt = getCurrentDateString("yyyy-MM-dd HH:mm:ss");

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", uid);
            values.put("VENDOR_ID", -1);
            values.put("IN_LAT", cLocation.getLatitude());
            values.put("IN_LNG", cLocation.getLongitude());
            values.put("IN_DT", in_dt);
            values.put("OUT_LAT", cLocation.getLatitude());
            values.put("OUT_LNG", cLocation.getLongitude());
            values.put("OUT_DT", in_dt);
            values.put("REF_ID", -1);
            values.put("FLAG", "O");

            long id = db.insert(TABLE_NAME, null, values);
            Log.d(TAG, "Insert Check-in SQLite : " + id);
            return id;
        } finally {
            db.close();
        }
    }

    /**
     * Same shape as startingWork but with VENDOR_ID -2, which isEndedWork looks for in today's
     * newest row.
     */
    public long endingWork() {
        Location cLocation = getCurrentLocation();
        String in_dt = getCurrentDateString("yyyy-MM-dd HH:mm:ss");

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", uid);
            values.put("VENDOR_ID", -2);
            values.put("IN_LAT", cLocation.getLatitude());
            values.put("IN_LNG", cLocation.getLongitude());
            values.put("IN_DT", in_dt);
            values.put("OUT_LAT", cLocation.getLatitude());
            values.put("OUT_LNG", cLocation.getLongitude());
            values.put("OUT_DT", in_dt);
            values.put("REF_ID", -1);
            values.put("FLAG", "O");

            long id = db.insert(TABLE_NAME, null, values);
            Log.d(TAG, "Insert Check-in SQLite : " + id);
            return id;
        } finally {
            db.close();
        }
    }

    /**
     * Writes a closed -4 row. Because it is newer than the -2 row, isEndedWork turns false and
     * canStoreCheckingIn can pass again.
     */
    public long reWorking() {
        Location cLocation = getCurrentLocation();
        String in_dt = getCurrentDateString("yyyy-MM-dd HH:mm:ss");

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", uid);
            values.put("VENDOR_ID", -4);
            values.put("IN_LAT", cLocation.getLatitude());
            values.put("IN_LNG", cLocation.getLongitude());
            values.put("IN_DT", in_dt);
            values.put("OUT_LAT", cLocation.getLatitude());
            values.put("OUT_LNG", cLocation.getLongitude());
            values.put("OUT_DT", in_dt);
            values.put("REF_ID", -1);
            values.put("FLAG", "O");

            long id = db.insert(TABLE_NAME, null, values);
            Log.d(TAG, "Insert Check-in SQLite : " + id);
            return id;
        } finally {
            db.close();
        }
    }

    /**
     * Lunch is left open, with OUT_DT '' and FLAG 'N'. inLunch therefore sees it, and
     * canStoreCheckingIn returns false until endingLunch.
     */
    public long startingLunch() {

        Location cLocation = getCurrentLocation();
        String in_dt = getCurrentDateString("yyyy-MM-dd HH:mm:ss");

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("USER_ID", uid);
            values.put("VENDOR_ID", -3);
            values.put("IN_LAT", cLocation.getLatitude());
            values.put("IN_LNG", cLocation.getLongitude());
            values.put("IN_DT", in_dt);
            values.put("OUT_LAT", 0);
            values.put("OUT_LNG", 0);
            values.put("OUT_DT", "");
            values.put("REF_ID", -1);
            values.put("FLAG", "N");

            long id = db.insert(TABLE_NAME, null, values);
            Log.d(TAG, "Insert Check-in SQLite : " + id);
            return id;
        } finally {
            db.close();
        }
    }

    /**
     * Closes every open lunch row dated today and sets them to 'O'. Returns the number of updated
     * rows (0 if none), not a row id.
     */
    public long endingLunch() {
        Location cLocation = getCurrentLocation();
        String in_dt = getCurrentDateString("yyyy-MM-dd HH:mm:ss");

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("OUT_LAT", cLocation.getLatitude());
            values.put("OUT_LNG", cLocation.getLongitude());
            values.put("OUT_DT", in_dt);
            values.put("FLAG", "O");

            // IFNULL makes a NULL OUT_DT count as open, the same as ''.
            long id = db.update(TABLE_NAME, values, "USER_ID = " + uid + " " +
                    "AND VENDOR_ID = -3 " +
                    "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' " +
                    "AND IFNULL(OUT_DT,'') = ''", null);
            Log.d(TAG, "Insert Check-in SQLite : " + id);
            return id;
        } finally {
            db.close();
        }
    }

    /**
     * Inserts an open visit only when hasStoreChecked finds none open for this store today.
     * Otherwise it returns -1, the same value insert returns on failure.
     */
    public long storeCheckIn(int store_id, Location cLocation) {

        if (!hasStoreChecked(store_id)) {

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                ContentValues values = new ContentValues();
                values.put("USER_ID", uid);
                values.put("VENDOR_ID", store_id);
                values.put("IN_LAT", cLocation.getLatitude());
                values.put("IN_LNG", cLocation.getLongitude());
                values.put("IN_DT", getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                values.put("OUT_LAT", 0);
                values.put("OUT_LNG", 0);
                values.put("OUT_DT", "");
                values.put("REF_ID", -1);
                values.put("FLAG", "N");

                long id = db.insert(TABLE_NAME, null, values);
                Log.d(TAG, "Insert Check-in SQLite : " + id);

                return id;
            } finally {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Closes today's open visit for the store and returns the updated row count. Returns -1 when
     * hasStoreChecked finds no open visit.
     */
    public long storeCheckOut(int store_id, Location cLocation) {
        if (hasStoreChecked(store_id)) {
            SQLiteDatabase db = this.getWritableDatabase();

            try {

                ContentValues values = new ContentValues();
                values.put("OUT_LAT", cLocation.getLatitude());
                values.put("OUT_LNG", cLocation.getLongitude());
                values.put("OUT_DT", getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
                values.put("FLAG", "O");

                long id = db.update(TABLE_NAME, values, "USER_ID = " + uid + " " +
                        "AND VENDOR_ID = " + String.valueOf(store_id) + " " +
                        "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' " +
                        "AND IFNULL(OUT_DT,'') = ''", null);
                Log.d(TAG, "Update Check-in SQLite : " + id);

                return id;

            } finally {
                db.close();
            }

        }
        return -1;
    }

    /**
     * Counts closed rows not yet synced ('O') from any date. 'N' rows and 'Y' rows are excluded.
     */
    public boolean hasStoreCheckForSync() {
        String sql = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND FLAG IN ('O')";

        return getCount(sql) > 0;
    }

    /**
     * Keys are lowercase. Column positions 0–10 follow the CREATE TABLE order, so any change to
     * the schema must keep these indexes aligned.
     */
    public ArrayList<HashMap<String, String>> getStoreCheckForSync() {
        ArrayList<HashMap<String, String>> checkIns = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND FLAG IN ('O')";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> checkinDetails = new HashMap<>();
                checkinDetails.put("id", cursor.getString(0));
                checkinDetails.put("user_id", cursor.getString(1));
                checkinDetails.put("vendor_id", cursor.getString(2));
                checkinDetails.put("in_lat", cursor.getString(3));
                checkinDetails.put("in_lng", cursor.getString(4));
                checkinDetails.put("in_dt", cursor.getString(5));
                checkinDetails.put("out_lat", cursor.getString(6));
                checkinDetails.put("out_lng", cursor.getString(7));
                checkinDetails.put("out_dt", cursor.getString(8));
                checkinDetails.put("ref_id", cursor.getString(9));
                checkinDetails.put("flag", cursor.getString(10));
                checkIns.add(checkinDetails);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return checkIns;
    }

    /**
     * Returns today's newest row for the store (ID DESC), keyed by uppercase column names, or an
     * empty map when there is none.
     */
    public HashMap<String, String> getStoreChecked(int store_id) {
        HashMap<String, String> checkins = new HashMap<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " "
                + "WHERE USER_ID = " + String.valueOf(uid) + " "
                + "AND VENDOR_ID = " + String.valueOf(store_id) + " "
                + "AND DATE(IN_DT) = '" + getCurrentDateString("yyyy-MM-dd") + "' ORDER BY ID DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() > 0) {

                // From the before-first position, one moveToNext lands on the newest row.
                cursor.moveToNext();
                checkins.put("ID", cursor.getString(0));
                checkins.put("USER_ID", cursor.getString(1));
                checkins.put("VENDOR_ID", cursor.getString(2));
                checkins.put("IN_LAT", cursor.getString(3));
                checkins.put("IN_LNG", cursor.getString(4));
                checkins.put("IN_DT", cursor.getString(5));
                checkins.put("OUT_LAT", cursor.getString(6));
                checkins.put("OUT_LNG", cursor.getString(7));
                checkins.put("OUT_DT", cursor.getString(8));
                checkins.put("REF_ID", cursor.getString(9));
                checkins.put("FLAG", cursor.getString(10));

            }
        } finally {
            cursor.close();
            db.close();
        }
        return checkins;
    }

    /**
     * Filters on the user_id argument, not on the uid field. It deletes only synced 'Y' rows dated
     * before today, so today's rows stay for the state checks. Returns true when at least one row
     * was deleted.
     */
    public boolean deleteOldCheckIns(int user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String in_dt_str = sdf.format(new Date());
            Boolean result = db.delete(TABLE_NAME, "USER_ID = " + String.valueOf(user_id) + " "
                    + "AND DATE(IN_DT) < '" + in_dt_str + "' "
                    + "AND FLAG = 'Y'", null) > 0;

            return result;
        } finally {
            db.close();
        }
    }

    /**
     * The delete has no condition on USER_ID, so it is not limited to the current uid. Returns
     * true when any row was deleted.
     */
    public boolean clearAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            int result = db.delete(TABLE_NAME, "", null);

            return result > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Sets FLAG to 'Y' for each listed ID inside one transaction, so the batch commits together.
     * An ID with no matching row updates nothing. Returns true in every case, including an empty
     * list.
     */
    public boolean updateCheckInFlag(ArrayList<Integer> checkInIds) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {

            ContentValues cv;

            for (Integer id : checkInIds) {
                cv = new ContentValues();
                cv.put("FLAG", "Y");
                db.update(TABLE_NAME, cv, "ID = " + String.valueOf(id), null);
            }

            // Marking the transaction successful before endTransaction is what makes the updates
            // commit instead of rolling back.
            db.setTransactionSuccessful();
            db.endTransaction();

        } finally {
            db.close();
        }


        return true;
    }
}
