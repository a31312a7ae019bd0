/*
 * Stores tracked location points in the "locations" table of the shared "ctrac_15" database and
 * hands them back in batches. Points go in through newLocation. lockLocation marks all of a user's
 * rows with selected = 'X'. getLockedLocation reads that user's rows, oldest id first, up to a
 * size limit. deleteLockedLocation then removes the given ids, but only while they are still
 * marked. Each public method that opens a connection closes it before returning, so no database
 * stays open between calls.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.sylarex.ctrac.model.LocationPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocationDataset extends SQLiteOpenHelper {
    private static final String DATABASE_NAME	    = "ctrac_15";
    private static final String TAG				    = LocationDataset.class.getSimpleName();

    private static final String TABLE_NAME 			= "locations";
    private static final String KEY_ID 				= "id";
    private static final String KEY_USER_ID         = "user_id";
    private static final String KEY_LATITUDE 		= "latitude";
    private static final String KEY_LONGITUDE 		= "longitude";
    private static final String KEY_ACCURACY 		= "accuracy";
    private static final String KEY_SPEED           = "speed";
    private static final String KEY_BEARING 		= "bearing";
    private static final String KEY_STATE 		    = "state";
    private static final String KEY_CREATED_AT	    = "created_at";
    private static final String KEY_DISTANCE        = "distance";
    private static final String KEY_SELECTED        = "selected";

    private static final int DATABASE_VERSION 		= 13;

    private Context cContext;

    /**
     * Unlike the other helpers on this database, this constructor does not create its table.
     * Callers use createLocationDataset unless the database file is brand new.
     */
    public LocationDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        cContext = context;
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        // getLockedLocation reads this table by column index 0 to 10, so the order of columns here
        // must stay as it is.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                KEY_USER_ID + " INTEGER, " +
                KEY_LATITUDE + " DOUBLE, " +
                KEY_LONGITUDE + " DOUBLE, " +
                KEY_ACCURACY + " FLOAT, " +
                KEY_SPEED + " FLOAT, " +
                KEY_DISTANCE + " FLOAT, " +
                KEY_BEARING + " FLOAT, " +
                KEY_STATE + " VARCHAR(15), " +
                KEY_CREATED_AT + " DATETIME, " +
                KEY_SELECTED + " VARCHAR(1)) ";

        db.execSQL(CREATE_MESSAGE_TABLE);
        Log.d(TAG, "Database location tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs the IF NOT EXISTS create on a database file that may already exist, since
     * SQLiteOpenHelper calls onCreate on its own only for a new file.
     */
    public void createLocationDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
        db.close();
    }

    /**
     * Drops the table with every stored point and builds an empty one in its place.
     */
    public void reCreate() {
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_MESSAGE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(CREATE_MESSAGE_TABLE);
        onCreate(db);
        db.close();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long newLocation(LocationPoint locationPoint) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, locationPoint.getUserId());
        values.put(KEY_LATITUDE, locationPoint.getLatitude());
        values.put(KEY_LONGITUDE, locationPoint.getLongitude());
        values.put(KEY_ACCURACY, locationPoint.getAccuracy());
        values.put(KEY_SPEED, locationPoint.getSpeed());
        values.put(KEY_DISTANCE, locationPoint.getDistance());
        values.put(KEY_BEARING, locationPoint.getBearing());
        values.put(KEY_STATE, locationPoint.getState());
        // getLockedLocation parses this text with "yyyy-MM-dd HH:mm:ss", so a point stored in any
        // other format is skipped on read.
        values.put(KEY_CREATED_AT, locationPoint.getCreatedatString());
        values.put(KEY_SELECTED, locationPoint.getSelected());

        long insert = db.insert(TABLE_NAME, null, values);
        db.close();
        Log.d(TAG, "New LocationDataset : " + locationPoint.toString());
        Log.d(TAG, "Insert LocationDataset SQLite : " + insert);
        return insert;
    }

    /**
     * Marks every row of the user, however many there are, and returns true when at least one row
     * changed.
     */
    public boolean lockLocation(int user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_SELECTED, "X");

        int update = db.update(TABLE_NAME, values, KEY_USER_ID + " = " + user_id, null);
        db.close();
        Log.d(TAG, "LocationDataset updated into sqlite: " + update);
        return (update > 0);
    }

    public ArrayList<LocationPoint> getLockedLocation(int user_id) {
        String selectQuery;
        Cursor cursor;
        int limitTake = 500;

        // countLocation opens and closes its own connection first. It counts the rows of all
        // users, not just this one. For example, 12000 rows in the table give a limit of 1000,
        // while 8000 rows keep it at 500.
        if (countLocation() > 10000) {
            limitTake = 1000;
        }

        ArrayList<LocationPoint> locationPoints = new ArrayList<LocationPoint>();

        // Select all columns of the user's locations
        selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_USER_ID + " = " + user_id +
                " ORDER BY " + KEY_ID + " ASC LIMIT " + limitTake;

        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.rawQuery(selectQuery, null);

        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        try {
            while (!cursor.isAfterLast()) {
                long id = cursor.getInt(0);
                int user_ids = cursor.getInt(1);
                double latitude = cursor.getDouble(2);
                double longitude = cursor.getDouble(3);
                float accuracy = cursor.getFloat(4);
                float speed = cursor.getFloat(5);
                float distance = cursor.getFloat(6);
                float bearing = cursor.getFloat(7);
                String state = cursor.getString(8);
                String createdAt = cursor.getString(9);

                // Rows whose date cannot be parsed are skipped
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((createdAt));

                    // The selected column is read only after the date parses, so a skipped row
                    // never builds a point.
                    String selected = cursor.getString(10);

                    LocationPoint locationPoint = new LocationPoint(id, user_ids, latitude, longitude,
                            accuracy, speed, distance, bearing, state, date, selected);
                    locationPoints.add(locationPoint);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The cursor advances outside the inner try, so a row with a bad date is still
                // stepped past and the loop cannot spin on it.
                cursor.moveToNext();
            }

            Log.d(TAG, "Fetching location from Sqlite: " + locationPoints.toString());
        } finally {
            cursor.close();
            db.close();
        }

        return locationPoints;
    }

    /**
     * Each id is deleted only while its row still has selected = 'X'. All the deletes run in one
     * transaction, so they commit together.
     */
    public void deleteLockedLocation(ArrayList<Integer> locationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < locationId.size(); i++) {
                db.delete(TABLE_NAME, KEY_ID + " = " + locationId.get(i).toString() + " and " +
                    KEY_SELECTED + " = 'X'", null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (IllegalStateException e) {
            // Shows the failure as a long toast through the context given to the constructor.
            Toast.makeText(cContext, "Clear locked location : " + e.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
        } finally {
            db.close();
        }
    }

    /**
     * Counts every row in the table, whatever its user.
     */
    public long countLocation(){
        long countDb;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            countDb = DatabaseUtils.queryNumEntries(db, TABLE_NAME );
        } finally {
            db.close();
        }
        return countDb;
    }
}
