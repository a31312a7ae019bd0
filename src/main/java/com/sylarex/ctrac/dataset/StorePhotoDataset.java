/*
 * Keeps outlet photo records (user, vendor, coordinates, photo file path, flag, creation time) in
 * a local SQLite table so they survive offline use until synced. The constructor creates the table
 * straight away, and new rows get flag 'N'. hasOutletPhoto and getOutletPhotoSingle look only at
 * 'N' rows, while getOutletPhotos returns all of a user's rows. cleanPhotoNotFound drops rows
 * whose file is gone by calling deleteOutletPhotos for each such ID. Reads map cursor columns by
 * position, so they depend on the column order declared in onCreate.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.model.OutletPhotoModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p/>
 * Description local data in Android App.
 * This class is store data for stay online and sync after online.
 * 
 */
public class StorePhotoDataset extends SQLiteOpenHelper {

    private static final String TAG = StorePhotoDataset.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 13;

    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";

    // Outlet photo table name
    private static final String TABLE_NAME = "outlet_photos";

    private Context mContext;

    /**
     * Opening the helper and creating the table happen together, so every method below can assume
     * the outlet_photos table exists.
     */
    public StorePhotoDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.createOutletPhotoDataset();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes used when reading: 0 ID, 1 USER_ID, 2
        // VENDOR_ID, 3 LAT, 4 LNG, 5 PHOTO_FILENAME, 6 FLAG, 7 CREATED_AT. IF NOT EXISTS lets this
        // run again on an existing database without error.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +

                "USER_ID INTEGER, " +
                "VENDOR_ID INTEGER, " +

                "LAT DOUBLE, " +
                "LNG DOUBLE, " +
                "PHOTO_FILENAME VARCHAR(250), " +

                "FLAG VARCHAR(1) DEFAULT 'N', " +

                "CREATED_AT DATETIME DEFAULT CURRENT_TIMESTAMP" +
                "); ";

        db.execSQL(CREATE_MESSAGE_TABLE);

        Log.d(TAG, "Database outlet photo tables created");
    }


    /**
     * getWritableDatabase calls onCreate only when the database file is new. Calling onCreate
     * again here also adds the table to an existing database file that lacks it, and IF NOT EXISTS
     * makes the repeat harmless.
     */
    public void createOutletPhotoDataset() {
        SQLiteDatabase db = getWritableDatabase();
        this.onCreate(db);
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row ID, or -1 when SQLite rejects the insert. CREATED_AT is written in local
     * time with DATE_FORMAT, the same pattern getOutletPhotos parses, instead of the column
     * default.
     */
    public long newOutletPhoto(int user_id, int vndr_id, double lat, double lng, String photo_filename) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("USER_ID", user_id);
        values.put("VENDOR_ID", vndr_id);
        values.put("LAT", lat);
        values.put("LNG", lng);
        values.put("PHOTO_FILENAME", photo_filename);
        values.put("FLAG", "N");
        values.put("CREATED_AT", AppConfig.getCurrentDateTimeString());

        long id = db.insert(TABLE_NAME, null, values);

        Log.d(TAG, "Insert Outlet Photo SQLite : " + id);


        db.close();
        return id;
    }


    public boolean hasOutletPhoto(int user_id) {

        // user_id is an int, so concatenation can only add digits to the SQL. The rows are fetched
        // only to be counted.
        String countQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE USER_ID = " + user_id + " AND FLAG = 'N' ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();

        cursor.close();
        db.close();

        return cnt > 0;

    }

    /**
     * @param id outlet photo ID
     * @return true if a row was deleted
     */
    public boolean deleteOutletPhotos(int id) {
        boolean result = false;

        String[] paramCiteria = {String.valueOf(id)};

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the primary key with a bound argument, so at most one row is removed. An
        // unknown ID gives effect 0 and a false result.
        int effect = db.delete(TABLE_NAME, "ID = ?", paramCiteria);

        Log.d(TAG, "Delete Outlet Photo : effect " + String.valueOf(effect));

        db.close();
        result = (effect > 0);
        return result;
    }

    /**
     * Returns every row for the user whatever its flag, in whatever order SQLite yields, since
     * there is no ORDER BY.
     */
    public ArrayList<OutletPhotoModel> getOutletPhotos(int user_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<OutletPhotoModel> result = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE USER_ID = " + user_id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            // id, vendor id, flag
            Log.d(TAG, "Dump Data : " + cursor.getString(0) + " -> " + cursor.getString(2) + " -> " + cursor.getString(6));

            // Starts as the read time, so a CREATED_AT that does not match DATE_FORMAT leaves the
            // model with that time instead of failing the whole read.
            Date createdAt = new Date();
            try {
                createdAt = new SimpleDateFormat(AppConfig.DATE_FORMAT).parse(cursor.getString(7));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            OutletPhotoModel outletPhotoModel = new OutletPhotoModel();
            outletPhotoModel.setId(cursor.getInt(0));
            outletPhotoModel.setUserId(cursor.getInt(1));
            outletPhotoModel.setVendorId(cursor.getInt(2));
            outletPhotoModel.setLatLng(cursor.getDouble(3), cursor.getDouble(4));
            outletPhotoModel.setPhotoFilename(cursor.getString(5));
            outletPhotoModel.setFlag(cursor.getString(6));
            outletPhotoModel.setCreatedAt(createdAt);

            result.add(outletPhotoModel);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return result;

    }

    // Removes rows whose photo file no longer exists on disk
    public void cleanPhotoNotFound(int user_id) {
        // IDs are gathered first and deleted only after the cursor is closed, so no row is removed
        // while the cursor is still walking the result.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Integer> missingIds = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE USER_ID = " + user_id;

        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            File pFile = new File(cursor.getString(5));
            if (!pFile.exists()) {
                missingIds.add(cursor.getInt(0));
                Log.d(TAG, "Delete Outlet Photo File not found : " + cursor.getString(0));
            }

            cursor.moveToNext();
        }
        cursor.close();
        for (int missingId : missingIds) {
            deleteOutletPhotos(missingId);
        }
    }


    /**
     * Returns the oldest pending row, the lowest ID with flag 'N'. It expects at least one such
     * row for the user, as hasOutletPhoto reports. CREATED_AT is not copied, so createdAt keeps
     * the model's own default.
     */
    public OutletPhotoModel getOutletPhotoSingle(int user_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE USER_ID = " + user_id + " AND FLAG = 'N' ORDER BY ID ASC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        OutletPhotoModel outletPhotoModel = new OutletPhotoModel();
        outletPhotoModel.setId(cursor.getInt(0));
        outletPhotoModel.setUserId(cursor.getInt(1));
        outletPhotoModel.setVendorId(cursor.getInt(2));
        outletPhotoModel.setLatLng(cursor.getDouble(3), cursor.getDouble(4));
        outletPhotoModel.setPhotoFilename(cursor.getString(5));
        outletPhotoModel.setFlag(cursor.getString(6));

        cursor.close();
        db.close();

        return outletPhotoModel;

    }

}
