/*
 * Stores purchase orders and their line items in two tables of the shared ctrac_15 SQLite file.
 * The constructor creates both tables if they are absent. Inserts go through each model's
 * toContentValues, and reads turn a SQL string into model objects through each model's fromCursor.
 * Items link to their order only through the UUID text column, with no foreign key, so nothing in
 * the schema keeps the two tables in step. SQLite errors are logged and turned into empty or
 * partial lists or false results rather than thrown.
 */
package com.sylarex.ctrac.dataset;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.model.PurchaseOrder;
import com.sylarex.ctrac.model.PurchaseOrderItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseOrderDataset extends SQLiteOpenHelper {

    private static final String TAG = PurchaseOrderDataset.class.getSimpleName() ;
    private static final String TABLE_NAME = "purchase_order" ;
    private static final String TABLE_ITEM_NAME = "purchase_order_item" ;
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";
    private Context ctx;

    public PurchaseOrderDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The file is shared by several helpers, and the framework calls onCreate only when the
        // file is first created. The tables are therefore created on every construction, and IF
        // NOT EXISTS makes repeats harmless.
        createPurchaseOrderData();
    }

    public void createPurchaseOrderData(){
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UUID is a text primary key, so a second order with the same UUID is rejected by
        // insertOrThrow.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        "UUID VARCHAR(100) PRIMARY KEY, " +
                        "USER_ID INTEGER, " +
                        "VENDOR_ID INTEGER, " +
                        "PO_DT DATE, " +
                        "PO_NO VARHCAR(20), " +
                        "TOTAL_PRICE DOUBLE DEFAULT 0.0, " +
                        "STATUS VARCHAR(10) DEFAULT 'NEW', " +
                        "CREATED_AT DATETIME, " +
                        "SYNCED VARCHAR(1)" +
                "); ";

        db.execSQL(CREATE_MESSAGE_TABLE);
        Log.d(TAG, "Database Purchase Order tables created");

        // ID auto-increments per item. UUID holds the owning order's UUID, and REF_ID defaults to
        // empty text.
        String CREATE_MESSAGE_TABLE_ITEM = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_NAME + " (" +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "UUID VARHCAR(100), " +
                        "PRODUCT_ID INTEGER, " +
                        "ITEM_LABEL VARCHAR(100), " +
                        "QUANTITY INTEGER, " +
                        "PRICE DOUBLE DEFAULT 0.0, " +
                        "TOTAL_PRICE DOUBLE DEFAULT 0.0, " +
                        "REF_ID VARCHAR(20) DEFAULT \'\'" +
                "); ";
        db.execSQL(CREATE_MESSAGE_TABLE_ITEM);
        Log.d(TAG, "Database Purchase Order Item tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A missing table makes rawQuery throw; that is logged and returned as false, the same answer
     * as a missing column.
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

    /**
     * Runs any query and returns how many rows it yields. It closes the cursor but leaves the
     * readable database open.
     */
    public int getCount(String sqlText){
        Cursor cursor = this.getReadableDatabase().rawQuery(sqlText, null);
        try{
            return cursor.getCount();
        }finally{
            cursor.close();
        }
    }

    /**
     * Builds one log text with a "table :: " prefix, then "column:value " pairs and a newline per
     * row. For example, a row with ID 3 and UUID a gives "ID:3 UUID:a ". The caller's database
     * stays open.
     */
    public void listAll(SQLiteDatabase db, String tableName){

        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        String result = tableName + " :: ";
        while (cursor.moveToNext()) {
            for(int index = 0; index < cursor.getColumnCount(); index ++){
                result = result + cursor.getColumnName(index) + ":" + cursor.getString(index) + " ";
            }
            result = result + "\n";
        }
        Log.d(TAG, result);
        cursor.close();
    }


    public ArrayList<PurchaseOrder> getPurchasesOrderBySQL(String sql) {

        Log.d(TAG, "Get PO by SQL : " + sql);
        ArrayList<PurchaseOrder> result = new ArrayList<PurchaseOrder>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        try {
            // An empty result returns at once; the finally block still closes the cursor and the
            // database.
            if (cursor.getCount() == 0) return result;
            while (cursor.moveToNext()) {
                PurchaseOrder purchaseOrder = new PurchaseOrder();
                purchaseOrder.fromCursor(cursor);
                result.add(purchaseOrder);
            }
        }catch (SQLiteException e){
            Log.d(TAG, "Load Purchase Order by sql error : " + e.getMessage().toUpperCase());
        }finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    public ArrayList<PurchaseOrderItem> getPurchaseOrderItemsBySQL(String sql) {

        Log.d(TAG, "Get POs Items by SQL : " + sql);
        ArrayList<PurchaseOrderItem> result = new ArrayList<PurchaseOrderItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() == 0) return result;
            while (cursor.moveToNext()) {
                PurchaseOrderItem purchaseOrderItem = new PurchaseOrderItem();
                purchaseOrderItem.fromCursor(cursor);
                result.add(purchaseOrderItem);
            }
        }catch (SQLiteException e){
            Log.d(TAG, "Load Purchase Order Items by sql error : " + e.getMessage().toUpperCase());
        }finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    public ArrayList<PurchaseOrder> getPurchaseOfDay(Date currentDate, int user_id){

        String currentDateString = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);

        // String.valueOf wraps the whole rest of the concatenation, so the text equals plain
        // concatenation. For user 7 the query ends "WHERE USER_ID = 7 AND DATE(PO_DT) =
        // '<yyyy-MM-dd>'  ORDER BY CREATED_AT". DATE() only matches when PO_DT is stored in a form
        // SQLite can read as a date.
        String sqlText = "SELECT * FROM " + TABLE_NAME +
                " WHERE USER_ID = " + String.valueOf( user_id +
                " AND DATE(PO_DT) = '" + currentDateString + "' " +
                " ORDER BY CREATED_AT");

        return getPurchasesOrderBySQL(sqlText);
    }

    public ArrayList<PurchaseOrderItem> getPurchaseOrderItems(String uuid){
        // Quotes inside the value are doubled so it stays a single SQL literal
        String sqlText = "SELECT * FROM " + TABLE_ITEM_NAME + " WHERE UUID = '" + String.valueOf(uuid).replace("'", "''") + "'";
        return getPurchaseOrderItemsBySQL(sqlText);
    }

    public Boolean newPurchaseOrder(PurchaseOrder purchaseOrder){

        SQLiteDatabase db = this.getReadableDatabase();
        int result = 0;
        try{
            // insertOrThrow throws on a failed insert such as a duplicate UUID, so the false
            // result comes through the catch. The row id is cast to int before the non-zero check.
            result = (int)db.insertOrThrow(TABLE_NAME,"",purchaseOrder.toContentValues());
            return (result != 0);
        }catch (SQLiteException e){
            Log.d(TAG, "Insert Purchase Order Error : " + e.getMessage());
        }finally {
            db.close();
        }
        return false;
    }

    public Boolean newPurchaseOrderItem(PurchaseOrderItem purchaseOrderItem){

        SQLiteDatabase db = this.getReadableDatabase();
        int result = 0;
        try{
            // Item rows get a fresh auto-increment ID. Any SQLite error during the insert is
            // logged and reported as false.
            result = (int) db.insertOrThrow(TABLE_ITEM_NAME,"",purchaseOrderItem.toContentValues());
            return (result != 0);
        }catch (SQLiteException e){
            Log.d(TAG, "Insert Purchase Order Item Error : " + e.getMessage());
        }finally {
            db.close();
        }
        return false;
    }
}
