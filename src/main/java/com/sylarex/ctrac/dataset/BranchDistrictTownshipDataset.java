/*
 * Keeps a local SQLite copy of branch, state, district, township, region, area and subarea rows
 * and answers lookups on it. Construction reads the logged-in user's uid through SQLiteHandler,
 * then opens the database and runs onCreate so the table exists. storeDataFromServer replaces the
 * table's contents from a JSON array in one transaction; getAllBranch, getTownshipOfBranch and
 * getDetail then read branch names, the townships of a branch and the full row for a branch and
 * township pair. The query and write methods each open a database handle and close it before
 * returning.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchDistrictTownshipDataset extends SQLiteOpenHelper {

    private static final String TAG = BranchDistrictTownshipDataset.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 13;

    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";

    // Table Name
    private static final String TABLE_NAME = "branch_district_township";

    // SQLite Handler
    private SQLiteHandler userDatset;
    private SessionManager sharedPref;
    private int uid;

    public BranchDistrictTownshipDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Shared Preference Session Manager
        sharedPref = new SessionManager(context);
        // SQLite Handler for store user login information to database
        userDatset = new SQLiteHandler(context);
        // Check User Information Stored
        HashMap<String, String> userDetail = userDatset.getUserDetails();
        if (userDetail.size() > 0) {
            // uid stays 0 when no user details are stored; a stored value that is not numeric
            // makes parseInt throw here.
            uid = Integer.parseInt(userDetail.get("uid"));
        }

        // Called from the constructor because the helper runs onCreate only when the database file
        // is new, so an existing file at this version would otherwise never get this table.
        createBranchDistrictTownshipDataset();
    }

    public void createBranchDistrictTownshipDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Calling onCreate directly runs it outside any transaction, so onCreate closes the
        // database on this path.
        this.onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
                "(BRANCH VARCHAR(20), STATE VARCHAR(20), DISTRICT VARCHAR(20), TOWNSHIP VARCHAR(50), " +
                "REGION VARCHAR(10), AREA VARCHAR(10), SUBAREA VARCHAR(10)) ";
        db.execSQL(CREATE_MESSAGE_TABLE);
        // When the helper itself calls onCreate while opening a new database, it is inside the
        // helper's transaction and the database must stay open; only the direct call from
        // createBranchDistrictTownshipDataset closes it.
        if (!db.inTransaction()) db.close();
        Log.d(TAG, "Database BranchDistrictTownship tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean storeDataFromServer(JSONArray jArray) {
        int affect = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // The delete and all inserts share one transaction, so the old rows are either fully
        // replaced or left as they were.
        db.beginTransaction();
        try {
            affect = db.delete(TABLE_NAME, "", null);
            Log.d(TAG, "Delete BranchDistrictTownship Affect : " + String.valueOf(affect));

            for (int i = 0; i < jArray.length(); i++) {
                try {
                    // Get an ith object in current JSONArray
                    JSONObject jObj = jArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("BRANCH", jObj.getString("branch"));
                    values.put("STATE", jObj.getString("state"));
                    values.put("DISTRICT", jObj.getString("district"));
                    values.put("TOWNSHIP", jObj.getString("township"));
                    values.put("REGION", jObj.getString("region"));
                    values.put("AREA", jObj.getString("area"));
                    values.put("SUBAREA", jObj.getString("subarea"));

                    db.insert(TABLE_NAME, null, values);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "Insert BranchDistrictTownship Error : not find json object.");
                    // Returning before setTransactionSuccessful makes endTransaction roll back, so
                    // the delete is undone too. Example: with three objects where the second lacks
                    // "subarea", the first insert and the delete are discarded, the old rows
                    // remain and false is returned.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public boolean deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        int affect = db.delete(TABLE_NAME, "", null);
        db.close();
        Log.d(TAG, "Delete BranchDistrictTownship Affect : " + String.valueOf(affect));
        // True only if at least one row was removed, so an already empty table gives false.
        return affect > 0;
    }

    public void getAll() {
        // Only logs the township column of each row, sorted by branch, state, district and
        // township; nothing is returned.
        String sqlText = "SELECT  * FROM "+ TABLE_NAME + " ORDER BY BRANCH, STATE, DISTRICT, TOWNSHIP";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlText, null);
        try {
            while (cursor.moveToNext()) {
                Log.d(TAG, "Township : " + cursor.getString(3));
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    public ArrayList<String> getAllBranch() {
        ArrayList<String> result = new ArrayList<String>();
        // DISTINCT gives each branch once, in sorted order.
        String sqlText = "SELECT DISTINCT BRANCH FROM "+ TABLE_NAME + " ORDER BY BRANCH";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlText, null);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
                Log.d(TAG, "Branch : " + cursor.getString(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    public ArrayList<String> getTownshipOfBranch(String branch) {
        ArrayList<String> result = new ArrayList<String>();
        String sqlText = "SELECT TOWNSHIP FROM " + TABLE_NAME + " WHERE BRANCH = ? ORDER BY TOWNSHIP";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null branch into the text "null", so a null argument matches only
        // rows whose branch is that text. Townships are not made distinct, so a township stored
        // twice for one branch appears twice.
        Cursor cursor = db.rawQuery(sqlText, new String[]{String.valueOf(branch)});
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> user = new HashMap<String, String>();
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    public HashMap<String, String> getDetail(String branch, String township) {
        HashMap<String, String> result = new HashMap<String, String>();
        String sqlText = "SELECT  * FROM " + TABLE_NAME + " WHERE BRANCH = ? AND TOWNSHIP = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlText, new String[]{String.valueOf(branch), String.valueOf(township)});
        try {
            // Only the first matching row is read. The returned map is keyed by the upper-case
            // column names and filled by column index in table order.
            cursor.moveToNext();
            result.put("BRANCH", cursor.getString(0));
            result.put("STATE", cursor.getString(1));
            result.put("DISTRICT", cursor.getString(2));
            result.put("TOWNSHIP", cursor.getString(3));
            result.put("REGION", cursor.getString(4));
            result.put("AREA", cursor.getString(5));
            result.put("SUBAREA", cursor.getString(6));
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

}
