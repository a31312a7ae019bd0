/*
 * Keeps a per-user log of mobile actions in the mobile_action table of the SQLite file ctrac_15.
 * Each entry is stamped with the local time when it is written. Later, all of a user's rows are
 * flagged with selected = 'X', and the flagged rows are read back in batches of at most 100. The
 * rows whose ids are passed back are then deleted. Each public method opens its own database
 * handle and closes it before returning, so calls never share an open connection.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.model.MobileAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MobileActionDataset extends SQLiteOpenHelper {

    /**
     * Name and version are the same in the other dataset helpers, so they all open one file, and
     * the framework runs onCreate only for whichever helper first creates it.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TAG = MobileActionDataset.class.getSimpleName() ;

    private static final String TABLE_NAME = "mobile_action" ;

    public MobileActionDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

         // The same table setup is also reachable through createMobileActionDataset, so the table
         // can be built even when another helper created the file first.
         createMobileActionTable(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads only the column layout of the table. A missing table makes rawQuery throw, which is
     * logged and reported as false, the same answer as a missing column.
     */
    private boolean existsColumnInTable(SQLiteDatabase checkDB, String tableName, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = checkDB.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }

    public void createMobileActionDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        createMobileActionTable(db);
        db.close();
        Log.d(TAG, "Database Mobile Action Tables Created.");
    }

    private void createMobileActionTable(SQLiteDatabase db) {
        // A table without the version column is dropped with all its rows and rebuilt. If the
        // table does not exist, the drop does nothing and the CREATE below builds it. A table that
        // already has the column is left untouched by both statements.
        if (!existsColumnInTable(db, TABLE_NAME, "version")){
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                                                                " user_id INTEGER, " +
                                                                                " action_at DATETIME, " +
                                                                                " state VARCHAR(10), " +
                                                                                " value VARCHAR(250), " +
                                                                                " version VARCHAR(10) DEFAULT '', " +
                                                                                " selected VARCHAR(1))";
        db.execSQL(CREATE_MESSAGE_TABLE);
    }

    public long newMobileAction(int uid, String state, String stateValue, String appVersion) {

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_id", uid);

        // Zero-padded year-month-day-hour-minute-second text sorts in time order, which the ORDER
        // BY action_at queries rely on. It uses the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = df.format(Calendar.getInstance().getTime());
        values.put("action_at", currentDateandTime);

        values.put("state", state);
        values.put("value", stateValue);
        values.put("version", appVersion);

        // Insert the new row, returning the primary key value of the new row
        long id = db.insert(TABLE_NAME, null, values);

        Log.d(TAG, "Insert Mobile Action Log SQLite : " + id);

        db.close();

        return id;
    }

    public boolean setMobileActionSelected(int user_id){
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("selected", "X");

        // Flags every row of the user, not only new ones. Returns true when at least one row
        // changed and false for a user with no rows.
        int result = db.update(TABLE_NAME, values, "user_id = " + user_id , null);

        db.close();
        return (result > 0);
    }

    public String getLastRecordValue(int user_id){
        String stateValue = "";
        // Picks the latest row by action_at text. stateValue stays empty when the user has no
        // rows.
        String selectQuery = "SELECT * from " + TABLE_NAME  + " WHERE user_id = " + user_id + " ORDER BY action_at DESC LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            stateValue = cursor.getString(cursor.getColumnIndex("value"));
        }
        cursor.close();
        db.close();

        return stateValue;
    }

    public ArrayList<MobileAction> getSelectedMobileAction(int user_id) {

        ArrayList<MobileAction> MobileActions = new ArrayList<MobileAction>();

        // Oldest flagged rows come first, capped at 100 per call, so repeated read-and-delete
        // rounds work through a larger backlog.
        String selectQuery = "SELECT * from " + TABLE_NAME  + " WHERE user_id = " + user_id + " AND selected = 'X' ORDER BY action_at ASC LIMIT 100";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            try {
                // Positions 0 to 4 follow the CREATE column order: id, user_id, action_at, state,
                // value. A row whose action_at fails to parse is skipped and the loop moves on.
                MobileAction mobileAction = new MobileAction(cursor.getInt(0), cursor.getInt(1), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cursor.getString(2)), cursor.getString(3), cursor.getString(4) );
                MobileActions.add(mobileAction);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return MobileActions;
    }

    public void deleteMobileActionLog(ArrayList<Integer> ids){

        // countMobileActionLog opens and closes its own handle, so it is called before this
        // method's handle is opened and after it is closed.
        Log.d(TAG, "Before Delete Count : " + countMobileActionLog() );
        SQLiteDatabase db = this.getWritableDatabase();

        // All deletes share one transaction and are committed together at endTransaction.
        db.beginTransaction();
        for(int index = 0; index < ids.size(); index++){
            // Only rows still flagged 'X' are removed, so an id whose row was never flagged
            // survives. An empty list commits an empty transaction.
            db.delete(TABLE_NAME, "id = " + ids.get(index).toString() + " and selected = 'X'", null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();

        Log.d(TAG, "After Deleted Count : " + countMobileActionLog());
    }

    public long countMobileActionLog() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Counts every row in the table, across all users.
        long cnt  = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        db.close();

        return cnt;
    }

}
