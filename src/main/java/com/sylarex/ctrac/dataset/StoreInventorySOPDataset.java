/*
 * Stores one SOP record per store and inventory date, holding ALCOHOL and NONE_ALCOHOL text with a
 * SYNCED flag, in the same SQLite file and version as StoreInventoryDataset. The constructor runs
 * onCreate itself, so the table is added even when the other helper created the file. Records are
 * written once with SYNCED 'N' and removed by store and day. They are read back singly, counted
 * with hasSOP, or listed for syncing. Most methods close the connection before returning; getCount
 * and hasSOP leave it open.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.StoreInventorySOP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StoreInventorySOPDataset extends SQLiteOpenHelper {
    /**
     * The tag is taken from StoreInventoryDataset, so log lines from this class appear under that
     * name.
     */
    private static final String TAG = StoreInventoryDataset.class.getSimpleName();
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "store_inventory_sop";
    private Context mContext;

    public StoreInventorySOPDataset(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        createStoreInventorySOPDataset();
    }

    public void onCreate(SQLiteDatabase db){
        try{
            String CREATE_OUTLET_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "VENDOR_ID INTEGER, "
                    + "INV_DATE DATETIME, "
                    + "ALCOHOL VARCHAR(250), "
                    + "NONE_ALCOHOL VARCHAR(250), "
                    + "SYNCED VARCHAR(1) DEFAULT 'N'); ";

            db.execSQL(CREATE_OUTLET_TABLE);
            Log.d(TAG, "Database Store Inventory SOP Tables Created");
        }
        finally {
            // The connection is closed only on the explicit call from
            // createStoreInventorySOPDataset, not inside the framework's creation transaction.
            if (!db.inTransaction()) db.close();
        }

    }

    public void createStoreInventorySOPDataset(){
        SQLiteDatabase db=getWritableDatabase();
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }

    /**
     * SOP rows are mapped through Inventory.loadDataFromCursor, not through StoreInventorySOP; an
     * empty result gives an empty list.
     */
    public ArrayList<Inventory> getLists(String sqlTxt){
        ArrayList<Inventory> inves=new ArrayList<Inventory>();
        SQLiteDatabase db=getReadableDatabase();

        Cursor cursor=db.rawQuery(sqlTxt, null);
        try{
            while(cursor.moveToNext()){
                // new object
                Inventory inventory=new Inventory();
                inventory.loadDataFromCursor(cursor);

                // add inventory entry to array
                inves.add(inventory);
            }
        }
        finally {
            cursor.close();
            db.close();
        }

        return inves;
    }

    public ArrayList<Inventory> getNeedSync(){
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE SYNCED = 'N' ORDER BY ID";
        return getLists(sql);
    }

    public boolean newStoreInventorySOP(StoreInventorySOP inv)
    {
        SQLiteDatabase db=getWritableDatabase();

        try{
            Long result;
            ContentValues values=new ContentValues();

            values.put("VENDOR_ID", inv.getStoreId());
            values.put("INV_DATE", inv.getInvDateString());
            values.put("ALCOHOL", inv.getAlcohol());
            values.put("NONE_ALCOHOL", inv.getNoneAlcohol());
            // A new record is always unsynced, whatever state the passed object holds.
            values.put("SYNCED", "N");

            result = db.insert(TABLE_NAME, null, values);
            return result > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * inv_date_str must be in yyyy-MM-dd form to equal DATE(INV_DATE); every row for that store
     * and day is removed.
     */
    public boolean deleteStoreInventorySOP(int vendor_id, String inv_date_str)
    {
        SQLiteDatabase db=getWritableDatabase();

        try{
            int result = db.delete(TABLE_NAME,
                    "VENDOR_ID = ? AND DATE(INV_DATE) = ?",
                    new String[] { String.valueOf(vendor_id), inv_date_str }
            );

            return result > 0;
        }
        finally {
            db.close();
        }
    }
    public StoreInventorySOP getStoreInventorySOP(int vendor_id, Date inv_date)
    {
        // Locale.US keeps the digits in the yyyy-MM-dd string ASCII, so it compares equal to what
        // SQLite's DATE() returns.
        String inv_date_str = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inv_date);
        StoreInventorySOP inv = new StoreInventorySOP();
        SQLiteDatabase db=getReadableDatabase();

        Cursor cursor=db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE VENDOR_ID = "+String.valueOf(vendor_id)+" AND DATE(INV_DATE) = '"+inv_date_str+"'", null);
        try{
            // Only the first matching row is read, so if a store has several records for one day
            // the rest are ignored.
            cursor.moveToNext();
            inv.loadDataFromCursor(cursor);
        }
        finally {
            cursor.close();
            db.close();
        }

        return inv;
    }

    public boolean hasSOP(int vendor_id, Date inv_date)
    {
        String inv_date_str = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inv_date);
        // Counts every matching row; any count above zero means that store already has a record
        // for the day.
        return getCount("SELECT * FROM "+TABLE_NAME+" WHERE VENDOR_ID = "+String.valueOf(vendor_id)+" AND DATE(INV_DATE) = '"+inv_date_str+"'") > 0;
    }

    public int getCount(String sqlText){
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.rawQuery(sqlText, null);
        try {
            return cursor.getCount();
        }
        finally {
            cursor.close();
        }
    }
}
