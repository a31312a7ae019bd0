/*
 * Keeps the app's local SQLite record of per-product store inventory counts and of exchange items,
 * each row tagged with a SYNCED flag of 'N' or 'Y'. The constructor opens the database and runs
 * onCreate itself, so both tables exist even when the file was first created by another helper
 * that shares the same database name and version. Writes reset SYNCED to 'N' and the getNeedSync
 * methods read those rows back. The setSynced and flagSynced methods then mark the sent ids 'Y'.
 * Every public method except getCount and flagAllSync closes the connection before returning, so
 * each call opens its own.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.model.ExchangeItem;
import com.sylarex.ctrac.model.Inventory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One instance manages two tables, store_inventory and exchange_item, in the same database file;
 * getStoreInventory also reads the products table.
 */
public class StoreInventoryDataset extends SQLiteOpenHelper{
    private static final String TAG = StoreInventoryDataset.class.getSimpleName();
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "store_inventory";
    private static final String TABLE_PRODUCT_NAME = "products";
    private static final String TABLE_EXCHANGE_NAME = "exchange_item";
    private Context mContext;

    /**
     * getWritableDatabase makes the framework call onCreate only when the file is new; the
     * explicit onCreate from createOutletDataset covers a file that already exists but lacks these
     * tables.
     */
    public StoreInventoryDataset(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        createOutletDataset();
    }

    /**
     * Runs both from the framework, inside its open transaction, and from createOutletDataset;
     * only in the second case is the connection closed at the end.
     */
    public void onCreate(SQLiteDatabase db){
        try {
            // recreate the table if it lacks the USER_ID column
            if (!existsColumnInTable(db, TABLE_NAME, "USER_ID"))
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            String CREATE_OUTLET_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "USER_ID INTEGER, "
                    + "VENDOR_ID INTEGER, "
                    + "PRODUCT_ID INTEGER, "
                    + "INV_DATE DATETIME, "
                    + "UNIT VARCHAR(50), "
                    + "QUANTITY INTEGER, "
                    + "SYNCED VARCHAR(1) DEFAULT 'N'); ";

            db.execSQL(CREATE_OUTLET_TABLE);
            Log.d(TAG, "Database Store Inventory Tables Created");

            String CREATE_EXCHANGE_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXCHANGE_NAME + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "USER_ID INTEGER, "
                    + "VENDOR_ID INTEGER, "
                    + "CREATED_DATE DATE, "
                    + "TYPE VARCHAR(5) DEFAULT '', "
                    + "FROM_PRODUCT_ID INTEGER, "
                    + "FROM_QTY INTEGER, "
                    + "FROM_UNIT VARCHAR(20) DEFAULT '', "
                    + "TO_PRODUCT_ID INTEGER, "
                    + "TO_QTY INTEGER, "
                    + "TO_UNIT VARCHAR(20) DEFAULT '', "
                    + "SYNCED VARCHAR(1) DEFAULT 'N', "
                    + "CREATED_AT DATETIME, "
                    + "UPDATED_AT DATETIME); ";

            db.execSQL(CREATE_EXCHANGE_ITEM_TABLE);
            Log.d(TAG, "Database Exchange Item Tables Created");
        }
        finally {
            // Closing while the framework's creation transaction is open would break that
            // transaction, so the connection is closed only after an explicit call.
            if (!db.inTransaction()) db.close();
        }

    }

    public void createOutletDataset(){
        SQLiteDatabase db=getWritableDatabase();
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }

    /**
     * Reads only the column names of the table, so no rows are loaded; any exception, such as a
     * missing table, is logged and reported as false.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            int columnIndex = mCursor.getColumnIndex(columnToCheck);
            // If index is -1 then the column does not exist in database
            if(columnIndex != -1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception exp) {
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + exp.getMessage());
            return false;
        } finally {

            if(mCursor != null) mCursor.close();
        }
    }

    /**
     * Runs the caller's full query and counts its rows; unlike the list readers, the connection
     * stays open afterwards.
     */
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

    /**
     * Shared row reader for getStoreInventory and getNeedSync; each row is turned into an
     * Inventory by Inventory.loadDataFromCursor, and an empty result gives an empty list.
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

    public ArrayList<Inventory> getStoreInventory(int vendor_id, Date date){
        // DATE(A.INV_DATE) drops any time part, so a stored value such as "yyyy-MM-dd 14:30:00"
        // matches this day string; both must use the yyyy-MM-dd layout.
        String date_str = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // The inner join leaves out any inventory row whose PRODUCT_ID has no match in products,
        // and it adds that product's CODE and NAME to each row.
        String sql = "SELECT A.*, B.CODE, B.NAME " +
                " FROM store_inventory A" +
                " INNER JOIN "+TABLE_PRODUCT_NAME+" B ON (A.PRODUCT_ID = B.PRODUCT_ID) " +
                " WHERE A.VENDOR_ID = "+String.valueOf(vendor_id)+" AND DATE(A.INV_DATE) = '"+date_str+"' " +
                " ORDER BY A.ID";
        return getLists(sql);
    }

    public ArrayList<Inventory> getNeedSync(){
        String sql = "SELECT * FROM store_inventory WHERE SYNCED = 'N' ORDER BY ID";
        return getLists(sql);
    }

    /**
     * All updates run in one transaction, so either every listed id is marked 'Y' or none is; an
     * empty list changes nothing and still returns true.
     */
    public boolean setSynced(ArrayList<Integer> invIds){
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("SYNCED", "Y");

            for(Integer id : invIds){
                db.update(TABLE_NAME, values, "ID = "+id, null);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        finally {
            db.close();
        }

        return true;
    }

    /**
     * SYNCED is copied from the Inventory, not forced to 'N'; insert returns -1 on failure, so
     * only a positive row id counts as success.
     */
    public boolean newStoreInventory(Inventory inv){
        SQLiteDatabase db=getWritableDatabase();

        try{
            Long result;
            ContentValues values=new ContentValues();

            values.put("USER_ID", inv.getUserId());
            values.put("VENDOR_ID", inv.getStoreId());
            values.put("PRODUCT_ID", inv.getProductId());
            values.put("INV_DATE", inv.getInvDateString());
            values.put("UNIT", inv.getUnit());
            values.put("QUANTITY", inv.getQty());
            values.put("SYNCED", inv.getSynced());

            result = db.insert(TABLE_NAME, null, values);
            return result > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Edits every column by ID and sets SYNCED back to 'N' so that getNeedSync returns the changed
     * row again.
     */
    public boolean updateStoreInventory(Inventory inv){
        SQLiteDatabase db = getWritableDatabase();

        try{
            int result;
            ContentValues values = new ContentValues();

            values.put("USER_ID", inv.getUserId());
            values.put("VENDOR_ID", inv.getStoreId());
            values.put("PRODUCT_ID", inv.getProductId());
            values.put("INV_DATE", inv.getInvDateString());
            values.put("UNIT", inv.getUnit());
            values.put("QUANTITY", inv.getQty());
            values.put("SYNCED", "N");

            result = db.update(TABLE_NAME, values, "ID = "+String.valueOf(inv.getId()), null);

            return result > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Marks as unsynced every row of this user and vendor whose INV_DATE falls on the device's
     * current day; true means at least one row changed.
     */
    public boolean forceSyncAll(int user_id, int vendor_id){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            int result;
            String inv_date_str = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            ContentValues values = new ContentValues();
            values.put("SYNCED","N");

            result = db.update(TABLE_NAME, values, "USER_ID = "+String.valueOf(user_id)+" AND VENDOR_ID = "+String.valueOf(vendor_id)+" AND DATE(INV_DATE) = '"+inv_date_str+"'", null);

            db.setTransactionSuccessful();
            db.endTransaction();
            return result > 0;
        }
        finally {
            db.close();
        }
    }

    public boolean deleteStoreInventory(Inventory inv){
        SQLiteDatabase db = getWritableDatabase();

        try{
            int result = db.delete(TABLE_NAME, "ID = "+String.valueOf(inv.getId()), null);
            return result > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Returns the new row id, or a value of zero or less if no row was added; insertOrThrow raises
     * SQLException rather than returning -1.
     */
    public int newExchangeItem(ExchangeItem exchangeItem){
        // insert exchange item into database
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            int result;

            ContentValues value = exchangeItem.toContentValues();
            value.put("CREATED_AT", AppConfig.getCurrentDateTimeString());
            value.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());
            // Removing ID lets AUTOINCREMENT assign the key instead of using the id held by the
            // object.
            value.remove("ID");

            result = (int) db.insertOrThrow(TABLE_EXCHANGE_NAME, "", value);

            // After a successful insert the whole day's set for this store and user, including the
            // new row, is flagged 'N' on the still-open connection before it is closed.
            if (result > 0)
                flagAllSync(db, exchangeItem.getStoreId(), exchangeItem.getUserId(), exchangeItem.getCreatedDate());

            return result;
        }
        finally {
            // close access to connection
            db.close();
        }
    }

    public boolean updateExchangeItem(ExchangeItem exchangeItem){
        // update exchange item info in database
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            int result;
            String whereClause = "ID = ?";
            String[] params = { String.valueOf(exchangeItem.getId()) };
            ContentValues value = exchangeItem.toContentValues();
            value.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());
            // Removing ID leaves the primary key unchanged, since the row is found through the
            // whereClause.
            value.remove("ID");

            result = db.update(TABLE_EXCHANGE_NAME, value, whereClause, params);

            // An edit marks every exchange item of that store, user and day as unsynced, not only
            // the edited one.
            if (result > 0)
                flagAllSync(db, exchangeItem.getStoreId(), exchangeItem.getUserId(), exchangeItem.getCreatedDate());

            return result > 0;
        }
        finally {
            // close access to connection
            db.close();
        }
    }

    public boolean deleteExchangeItem(ExchangeItem exchangeItem){
        // delete exchange item from database
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            int result;
            String whereClause = "ID = ?";
            String[] params = { String.valueOf(exchangeItem.getId()) };
            result = db.delete(TABLE_EXCHANGE_NAME, whereClause, params);

            // After a delete the remaining items of that day are flagged 'N', so
            // getExchangeItemNeedSync returns the day's remaining set.
            if (result > 0)
                flagAllSync(db, exchangeItem.getStoreId(), exchangeItem.getUserId(), exchangeItem.getCreatedDate());

            return result > 0;
        }
        finally {
            // close access to connection
            db.close();
        }
    }

    /**
     * Returns an empty list when nothing matches and null on SQLException, so callers must handle
     * both.
     */
    public ArrayList<ExchangeItem> getExchangeItems(int user_id, int vendor_id, Date created_date){
        // getting exchange items from database
        SQLiteDatabase db = this.getWritableDatabase();

        try{
            String[] params = {
                    String.valueOf(user_id),
                    String.valueOf(vendor_id),
                    new SimpleDateFormat("yyyy-MM-dd").format(created_date),
            };

            ArrayList<ExchangeItem> exchangeItems = new ArrayList<ExchangeItem>();
            String sqlSelect = "SELECT * FROM " + TABLE_EXCHANGE_NAME + " WHERE USER_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_DATE) = ? ORDER BY ID";

            Cursor cursor = db.rawQuery(sqlSelect, params);
            while(cursor.moveToNext()){
                ExchangeItem exchangeItem = new ExchangeItem();
                exchangeItem.fromCursor(cursor);

                exchangeItems.add(exchangeItem);
            }
            cursor.close();

            return exchangeItems;
        }
        catch (SQLException e){
            Log.d(TAG, "Exchange Item Get Need Synced Error : " + e.getMessage().toString());
            return null;
        }
        finally {
            // close access to database
            db.close();
        }
    }

    /**
     * Takes a connection the caller already holds and does not close it; the caller keeps
     * ownership. Parameter order is vendor before user, unlike getExchangeItems.
     */
    public boolean flagAllSync(SQLiteDatabase db, int vendor_id, int user_id, Date created_date){
        // flag all exchange items of that day as needing sync
        String[] params = {
                String.valueOf(vendor_id),
                String.valueOf(user_id),
                new SimpleDateFormat("yyyy-MM-dd").format(created_date),
        };
        String whereClause = "VENDOR_ID = ? AND USER_ID = ? AND DATE(CREATED_DATE) = ?";
        ContentValues values = new ContentValues();
        values.put("SYNCED", "N");
        values.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());

        int result = db.update(TABLE_EXCHANGE_NAME, values, whereClause, params);
        return result > 0;
    }

    /**
     * Returns unsynced exchange items in ID order, or null if the query raises SQLException.
     */
    public ArrayList<ExchangeItem> getExchangeItemNeedSync(){
        // getting exchange items from database
        SQLiteDatabase db = this.getWritableDatabase();

        try{
            ArrayList<ExchangeItem> exchangeItems = new ArrayList<ExchangeItem>();
            Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_EXCHANGE_NAME+" WHERE SYNCED = 'N' ORDER BY ID", null);
            while(cursor.moveToNext()){
                ExchangeItem exchangeItem = new ExchangeItem();
                exchangeItem.fromCursor(cursor);

                exchangeItems.add(exchangeItem);
            }
            cursor.close();

            return exchangeItems;
        }
        catch (SQLException e){
            Log.d(TAG, "Exchange Item Get Need Synced Error : " + e.getMessage().toString());
            return null;
        }
        finally {
            // close access to database
            db.close();
        }
    }

    /**
     * Besides setting SYNCED to 'Y', each listed row's CREATED_AT is overwritten with the current
     * time.
     */
    public boolean flagSynced(ArrayList<Integer> ids){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("SYNCED", "Y");
        value.put("CREATED_AT", AppConfig.getCurrentDateTimeString());

        db.beginTransaction();
        try{
            String whereClause = "ID = ?";
            for (Integer id : ids){
                db.update(TABLE_EXCHANGE_NAME, value, whereClause, new String[] { String.valueOf(id) });
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
        catch (SQLException e){
            // Ending without setTransactionSuccessful rolls back every update made in this loop,
            // so no id is left half-marked.
            db.endTransaction();
            Log.d(TAG, "Exchange Item Get Need Synced Error : " + e.getMessage().toString());
            return false;
        }
        finally {
            // close access to database
            db.close();
        }
    }
}
