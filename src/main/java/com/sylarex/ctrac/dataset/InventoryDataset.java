/*
 * Stores van inventory requests and their item lines in a local SQLite database whose file name
 * and version are also used by the transaction helper. The constructor reads the current user id
 * and then runs onCreate on every construction, so the table creation and column checks must stay
 * repeatable. Requests are either created locally through newRequestVanInventory and the item
 * insert, update and delete methods, or replaced whole from server data by
 * storeInventoryFromServer. Changing a status clears SYNCED, so getNeedSyncList returns that
 * request with its items, and updateSynced later marks it sent. Each query and update method opens
 * its own connection and closes it before returning.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.model.VanInventoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InventoryDataset extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 13;
    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "van_inventory";
    private static final String TABLE_ITEM_NAME = "van_inv_items";
    private static final String TABLE_PRD_NAME = "products";

    private SQLiteHandler userDatset;
    private SessionManager sharedPref;

    private static final String TAG = InventoryDataset.class.getSimpleName();

    /**
     * Taken from the stored user details under the key "uid" and left at 0 when no details exist;
     * the query methods take their own uid argument instead.
     */
    private int uid;

    /**
     * Builds the helper on the shared database file, loads the user id and then creates any
     * missing tables, so a new instance is ready for queries at once.
     */
    public InventoryDataset(Context pContext) {
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
        sharedPref = new SessionManager(pContext);
        userDatset = new SQLiteHandler(pContext);
        HashMap<String,String> userDetail = userDatset.getUserDetails();
        if (userDetail.size() > 0){
            uid = Integer.parseInt(userDetail.get("uid"));
        }
        createInventoryDataset();
    }

    /**
     * Opens the database for writing and reruns onCreate against it; because the statements use IF
     * NOT EXISTS and column checks, running it on an existing database only adds what is missing.
     */
    public void createInventoryDataset(){
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
        db.close();
    }

    /**
     * Leaves the database it was given open; createInventoryDataset closes it afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Request header table: one row per van inventory request for a user, date and source;
        // SOURCE_ID defaults to -1, and new rows start with STATUS NEW and SYNCED N.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "USER_ID INT, " +
                "REQUEST_DT DATETIME , " +
                "SOURCE_ID INTEGER DEFAULT -1, " +
                "STATUS VARCHAR(10) DEFAULT 'NEW' , " +
                "SYNCED VARCHAR(1) DEFAULT 'N'" +
                "); " +
                "CREATE INDEX " + TABLE_NAME + "_index ON " + TABLE_NAME + " (USER_ID, REQUEST_DT);";
        db.execSQL(CREATE_TABLE);
        Log.d(TAG, "Database Van Inventory Tables Created.");
        //---------- update add new column --------------
        if (!existsColumnInTable(db, TABLE_NAME, "SOURCE_ID")){
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD SOURCE_ID INTEGER DEFAULT -1;");
        }
        //----------------------------------------------------
        String CREATE_REQUEST_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_NAME + " (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "REQUEST_ID INT, " +
                "PRODUCT_ID INT, " +
                "REQUEST_QTY INTEGER DEFAULT 0, " +
                "ACCEPTED_DT DATETIME , " +
                "ACCEPTED_QTY INTEGER DEFAULT 0, " +
                "PRICE DOUBLE DEFAULT 0.0, " +
                "TOTAL_PRICE DOUBLE DEFAULT 0.0, " +
                "UNIT VARCHAR(50)" +
                "); " +
                "CREATE INDEX " + TABLE_ITEM_NAME + "_index ON " + TABLE_ITEM_NAME + " (REQUEST_ID, USER_ID, PRODUCT_ID, REQUEST_DT);";
        db.execSQL(CREATE_REQUEST_ITEM_TABLE);
        Log.d(TAG, "Database Van Inventory Item Tables Created.");
        //---------- update add new column --------------
        if (!existsColumnInTable(db, TABLE_ITEM_NAME, "PRICE")){
            db.execSQL("ALTER TABLE " + TABLE_ITEM_NAME + " ADD PRICE DOUBLE DEFAULT 0.0;");
            db.execSQL("ALTER TABLE " + TABLE_ITEM_NAME + " ADD TOTAL_PRICE DOUBLE DEFAULT 0.0;");
        }
        //-----------------------------------------------------
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs any SELECT and returns how many rows it yields; the finally block closes the cursor and
     * connection even though the count is returned from inside try.
     */
    public int getCount(String sqlText) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlText, null);
        try {
            return cursor.getCount();
        }
        finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Compares only the calendar day of REQUEST_DT, so a request stored at 14:30 matches a reqDt
     * at any time on that day; the user, day and source together identify one request.
     */
    public boolean requestVanInventoryExists(int uid, Date reqDt, int source_id){
        String reqDtStr = new SimpleDateFormat("yyyy-MM-dd").format(reqDt);
        String sql = "SELECT * FROM "+ TABLE_NAME + " A " +
            " WHERE A.USER_ID = "+ String.valueOf(uid) + " AND DATE(A.REQUEST_DT) = '" + reqDtStr  + "' " +
            " AND SOURCE_ID = " + String.valueOf(source_id);
        return  getCount(sql) > 0;
    }

    /**
     * Replaces a request and all its items with the server copy in one transaction, deleting the
     * existing item and header rows that carry the server ID first. Returns true only when the
     * header and every item insert. With no items, or an item insert below 1, the transaction ends
     * without being marked successful, so everything is rolled back, including the deletes.
     */
    public boolean storeInventoryFromServer(VanInventory vanInventory){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            db.execSQL("DELETE FROM "+ TABLE_ITEM_NAME + " WHERE REQUEST_ID = " + String.valueOf(vanInventory.getId()));
            db.execSQL("DELETE FROM "+ TABLE_NAME + " WHERE ID = " + String.valueOf(vanInventory.getId()));
            int request_id = (int)db.insertOrThrow(TABLE_NAME, "", vanInventory.toContentValues());
            if (request_id > 0 && vanInventory.getVanInventoryItems().size() > 0){
                for (VanInventoryItem vanInventoryItem : vanInventory.getVanInventoryItems()){
                    int request_item_id = (int)db.insertOrThrow(TABLE_ITEM_NAME, "", vanInventoryItem.toContentValues());
                    if (request_item_id < 1){
                        db.endTransaction();
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Dumps both tables to the debug log after the commit.
                listAll();
                return true;
            }
            db.endTransaction();
        }finally {
            db.close();
        }
        return false;
    }

    /**
     * Debug helper that logs every row of the request table and the item table, one line per row
     * as column:value pairs.
     */
    public void listAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        String result = "";
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        while (cursor.moveToNext()){
            result = "";
            for(int index = 0; index < cursor.getColumnCount(); index++){
                result += cursor.getColumnName(index) + ":" + cursor.getString(index) + " ";
            }
            Log.d(TAG, TABLE_NAME + " : " + result);
        }
        cursor.close();
        cursor = db.rawQuery("SELECT * FROM " + TABLE_ITEM_NAME, null);
        while (cursor.moveToNext()){
            result = "";
            for(int index = 0; index < cursor.getColumnCount(); index++){
                result += cursor.getColumnName(index) + ":" + cursor.getString(index) + " ";
            }
            Log.d(TAG, TABLE_ITEM_NAME + " : " + result);
        }
        cursor.close();
        db.close();
    }

    /**
     * REQUEST_DT is stored with seconds, while the lookups compare only its DATE() part. Returns
     * true when SQLite gives a positive row id, because insert returns -1 on failure.
     */
    public boolean newRequestVanInventory(int uid, Date reqDt, int source_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String reqDtStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(reqDt);
            ContentValues values = new ContentValues();
            values.put("USER_ID", String.valueOf(uid));
            values.put("REQUEST_DT", reqDtStr);
            values.put("SOURCE_ID", String.valueOf(source_id));
            values.put("SYNCED", "N");
            values.put("STATUS", "NEW");
            Long affect = db.insert(TABLE_NAME, null, values);
            Log.d(TAG, "Insert Request Van : " + affect);
            return affect > 0;
        }finally {
            db.close();
        }
    }

    /**
     * Only STATUS is taken from vInv; SYNCED is reset to N so that, once STATUS is no longer NEW,
     * the request appears again in getNeedSyncList. Returns false when no row has vInv's ID.
     */
    public  boolean changeStatusRequestVanInventory(VanInventory vInv){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("SYNCED", "N");
            values.put("STATUS", vInv.getStatus());
            int affect = db.update(TABLE_NAME, values, "ID = " + String.valueOf(vInv.getId()), null);
            Log.d(TAG, "Update Request Van : " + String.valueOf(affect));
            return affect > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Requests still in NEW are held back until their status changes. Each returned request, in ID
     * order, is filled with its items, which costs one extra query and connection per request.
     */
    public ArrayList<VanInventory> getNeedSyncList(){
        ArrayList<VanInventory> vInvs = loadVanInventoryBySQL("SELECT * FROM " + TABLE_NAME + " WHERE SYNCED = 'N' AND STATUS <> 'NEW' ORDER BY ID");
        for(int index = 0; index < vInvs.size(); index++){
            vInvs.get(index).setVanInvItems(getRequestInvItems(vInvs.get(index).getId()));
        }
        return vInvs;
    }

    /**
     * Marks each listed ID as sent in one transaction; an ID with no row adds 0 to the logged
     * count. Returns true whenever no exception escapes, whatever the count.
     */
    public boolean updateSynced(ArrayList<Integer> vInvIds){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("SYNCED", "Y");
            int affect = 0;
            for(int index = 0; index < vInvIds.size(); index++){
                affect += db.update(TABLE_NAME, values, "ID = " + String.valueOf(vInvIds.get(index)), null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Update Synced Count : " + affect);
        }
        finally {
            db.close();
        }
        return true;
    }

    public boolean newRequestInvItem(VanInventoryItem vInvItem){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = vInvItem.toContentValues();
            // ID is removed so that SQLite assigns a new AUTOINCREMENT key.
            values.remove("ID");
            Long affect = db.insert(TABLE_ITEM_NAME, null, values);
            Log.d(TAG, "Insert Request Van Inv Item : " + affect);
            return affect > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Writes the item's content values to the row with its ID; returns false when no row has that
     * ID.
     */
    public boolean updateRequestInvItem(VanInventoryItem vInvItem){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = vInvItem.toContentValues();
            int affect = db.update(TABLE_ITEM_NAME, values, "ID = " + String.valueOf(vInvItem.getId()), null);
            Log.d(TAG, "Update Request Van Inv Item : " + String.valueOf(affect));
            return affect > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Removes one item line by ID and leaves the parent request row as it is.
     */
    public boolean deleteRequestInvItem(VanInventoryItem vInvItem){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int affect = db.delete(TABLE_ITEM_NAME, "ID = " + String.valueOf(vInvItem.getId()), null);
            Log.d(TAG, "Delete Request Van Inv Item : " + String.valueOf(affect));
            return affect > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Returns the user's requests dated on or after reqDt's day; yyyy-MM-dd strings sort in date
     * order, so the >= comparison works on text. Items are not loaded.
     */
    public ArrayList<VanInventory> getRequestLatest(int uid, Date reqDt){
        String reqDtStr = new SimpleDateFormat("yyyy-MM-dd").format(reqDt);
        String sql = "SELECT * FROM "+ TABLE_NAME + " A " +
                " WHERE A.USER_ID = "+ String.valueOf(uid) + " AND DATE(A.REQUEST_DT) >= '" + reqDtStr  + "' " ;
        return loadVanInventoryBySQL(sql);
    }

    /**
     * The INNER JOIN drops any item whose PRODUCT_ID has no row in products; CODE, NAME and
     * IMAGE_URL from the product come back with the item columns.
     */
    public ArrayList<VanInventoryItem> getRequestInvItems(int request_id){
        String sql = "SELECT A.*, B.CODE, B.NAME, B.IMAGE_URL FROM "+ TABLE_ITEM_NAME + " A " +
                " INNER JOIN " + TABLE_PRD_NAME + " B ON (A.PRODUCT_ID = B.PRODUCT_ID) " +
                " WHERE A.REQUEST_ID = " + String.valueOf(request_id) +
                " ORDER BY A.PRODUCT_ID";
        return loadInvItemFromSQL(sql);
    }

    /**
     * Finds the items of the request for this user, day and source through a scalar subquery. If
     * several requests match, SQLite uses only the first row of the subquery; if none matches, the
     * comparison is with NULL and the list is empty.
     */
    public ArrayList<VanInventoryItem> getRequestInv(int uid, Date reqDt, int source_id){
        String reqDtStr = new SimpleDateFormat("yyyy-MM-dd").format(reqDt);
        String sql = "SELECT A.*, B.NAME, B.CODE, B.IMAGE_URL FROM " + TABLE_ITEM_NAME + " A " +
            " INNER JOIN " + TABLE_PRD_NAME + " B ON (A.PRODUCT_ID = B.PRODUCT_ID) " +
            " WHERE A.REQUEST_ID = (SELECT ID FROM " + TABLE_NAME +
            " WHERE USER_ID = "+ String.valueOf(uid) + " AND DATE(REQUEST_DT) = '" + reqDtStr + "'" +
            " AND SOURCE_ID = " + String.valueOf(source_id) + ") " +
            " ORDER BY A.PRODUCT_ID ASC";
        return loadInvItemFromSQL(sql);
    }

    /**
     * Maps each cursor row through VanInventory.fromCursor; the cursor and connection are closed
     * in finally, even if mapping throws.
     */
    private ArrayList<VanInventory> loadVanInventoryBySQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<VanInventory> result = new ArrayList<VanInventory>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                VanInventory vanInv = new VanInventory();
                vanInv.fromCursor(cursor);
                result.add(vanInv);
            }
        }
        finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Uses the caller's open connection because loadInvItemFromSQL still has its cursor open on
     * it. When no product matches, an empty Products is returned rather than null.
     */
    private Products getProduct(SQLiteDatabase db, int product_id){
        Products result = new Products();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PRD_NAME + " WHERE PRODUCT_ID = " + String.valueOf(product_id), null);
        if (cursor.getCount() > 0 ) {
            cursor.moveToNext();
            result.fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Each row triggers a getProduct lookup on the same connection, so n items cost n+1 queries,
     * and all of them must finish before the finally block closes db.
     */
    private ArrayList<VanInventoryItem> loadInvItemFromSQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<VanInventoryItem> result = new ArrayList<VanInventoryItem>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                VanInventoryItem vanInv = new VanInventoryItem();
                vanInv.fromCursor(cursor);
                vanInv.setProduct(getProduct(db, vanInv.getProductId()));
                result.add(vanInv);
            }
        }
        finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * LIMIT 0 returns no rows but still reports the column names, so getColumnIndex shows whether
     * the column exists. Any error, such as a missing table, is logged and counted as absent.
     */
    private boolean existsColumnInTable(SQLiteDatabase pDB, String tableName, String columnToCheck) {
        Cursor mCursor = null;
        try {
            mCursor = pDB.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);
            int nCol = mCursor.getColumnIndex( columnToCheck );
            if(nCol != -1) {
                return true;
            }else{
                return false;
            }
        } catch (Exception Exp) {
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
        } finally {
            if (mCursor != null)  mCursor.close();
        }
        return false;
    }

}
