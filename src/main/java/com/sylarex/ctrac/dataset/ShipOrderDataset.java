/*
 * Keeps a local copy of ship orders and their items in two tables of the shared ctrac_15 SQLite
 * file. loadShipOrders replaces both tables wholesale from a JSON array, and getShipOrderList
 * reads every order back with its items and vendor. updateShipQty records a shipped quantity on
 * one item and then stamps the owning order as shipped with SYNCED back at 'N'. Items point to
 * their order through INV_ID, which is matched against the order's ID column. Most methods open
 * and close their own database handle, so methods that call one another reopen the database rather
 * than share a handle.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.InvOrder;
import com.sylarex.ctrac.model.InvOrderItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipOrderDataset extends SQLiteOpenHelper {

    private static final String TAG = ShipOrderDataset.class.getSimpleName();
    private static final String TABLE_NAME = "ship_orders" ;
    private static final String TABLE_ITEM_NAME = "ship_order_items" ;
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";

    private SQLiteHandler userDatset;
    private SessionManager sharedPref;
    /**
     * Parsed from the uid entry of the stored user details; it stays 0 when there are none.
     */
    private int uid;
    /**
     * Kept for creating the StoreDataset used in vendor lookups.
     */
    private Context pContext;

    public ShipOrderDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        pContext = context;
        userDatset = new SQLiteHandler(context);
        sharedPref = new SessionManager(context);
        HashMap<String, String> use_detail = userDatset.getUserDetails();
        if (use_detail.size() > 0) {
            // Integer.parseInt throws if the stored uid is not numeric, which would stop
            // construction.
            uid = Integer.parseInt(use_detail.get("uid"));
        }
        // The tables are created on every construction, because the shared file's onCreate runs
        // only for the helper that first created it.
        createOrderDataset();
    }

    public void createOrderDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column defaults fill any value the model's toContentValues leaves out: STATUS 'NEW',
        // SYNCED 'N', PRINT_COUNT 0, REF_ID -1, PYMNT_METHOD 'CASH'.
        String CREATE_ORDER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "USER_ID INTEGER, " +
                "VENDOR_ID INTEGER, " +
                "INV_NO INTEGER, " +
                "INV_DATE DATETIME, " +
                "PYMNT_METHOD VARCHAR(10) DEFAULT 'CASH', " +
                "PRINT_COUNT INTEGER DEFAULT 0, " +
                "REF_ID INTEGER DEFAULT -1," +
                "SHIPPED_DATE DATETIME DEFAULT NULL, " +
                "STATUS VARCHAR(10) DEFAULT 'NEW'," +
                "SIGNATURE TEXT DEFAULT \'\'," +
                "SYNCED VARCHAR(1) DEFAULT 'N') ";

        db.execSQL(CREATE_ORDER_TABLE);

        Log.d(TAG, "Database Ship Order Table Created.");

        // INV_ID holds the ID of the owning row in ship_orders.
        String CREATE_ORDER_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "INV_ID INTEGER, " +
                "TYPE VARCHAR(10), " +
                "PRODUCT_ID INTEGER, " +
                "ITEM_LABEL VARCHAR(100), " +
                "PRICE DOUBLE DEFAULT 0.0, " +
                "QUANTITY INTEGER DEFAULT 0, " +
                "SHIP_QUANTITY INTEGER DEFAULT 0, " +
                "UNIT VARCHAR(50), " +
                "TOTAL_PRICE DOUBLE DEFAULT 0.0, " +
                "TOTAL_SHIP_PRICE DOUBLE DEFAULT 0.0, " +
                "STATUS VARCHAR(10) DEFAULT '') ";

        db.execSQL(CREATE_ORDER_ITEM_TABLE);

        Log.d(TAG, "Database Ship Order Item Table Created.");

        // The framework runs onCreate inside its own transaction on the handle it is about to
        // return. The handle is therefore closed only when this runs from createOrderDataset,
        // outside any transaction.
        if (!db.inTransaction()) db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the row count of any query and leaves the readable database open.
     */
    public int getCount(String sqlText){
        Cursor cursor = this.getReadableDatabase().rawQuery(sqlText, null);
        try{
            return cursor.getCount();
        }finally{
            cursor.close();
        }
    }

    public ArrayList<InvOrder> getShipOrderList(Date currentDate) {
        String currentDateString = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        // Reads every order row in ID order.
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY ID";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<InvOrder> result = new ArrayList<InvOrder>();
        Cursor cursor = db.rawQuery(sql, null);
        try{
            while (cursor.moveToNext()) {
                InvOrder invOrder = new InvOrder();
                invOrder.loadDataFromCursor(cursor);
                result.add(invOrder);
            }
        }finally {
            cursor.close();
            db.close();
        }
        for (InvOrder invOrder : result) {
            invOrder.setOrderItems(getShipOrderItemList(invOrder.getId()));
            // A new StoreDataset is built per order to look up its vendor by vendor id.
            invOrder.setVendor(new StoreDataset(pContext).getVendorById(invOrder.getVendorId()));
        }
        return result;
    }

    public ArrayList<InvOrderItem> getShipOrderItemList(int inv_id) {
        // Returns the items of one order, matched on INV_ID, in insertion order by ID.
        String sql = "SELECT * FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = '" + String.valueOf(inv_id) + "' ORDER BY ID";
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<InvOrderItem> result = new ArrayList<InvOrderItem>();
        Cursor cursor = db.rawQuery(sql, null);
        try{
            while (cursor.moveToNext()) {
                InvOrderItem orderItem = new InvOrderItem();
                orderItem.loadDataFromCursor(cursor);
                result.add(orderItem);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    public boolean loadShipOrders(JSONArray jsonArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        // One transaction covers the deletes and all inserts. An early return of false skips
        // setTransactionSuccessful, so endTransaction in finally rolls back everything, deletes
        // included. For example, if the third object fails to parse, the first two new orders are
        // discarded and the old rows remain.
        db.beginTransaction();
        try {
            // An empty where clause deletes every row.
            db.delete(TABLE_NAME, "", null);
            db.delete(TABLE_ITEM_NAME, "", null);
            for (int hrdIndex = 0; hrdIndex < jsonArray.length(); hrdIndex++) {

                try {
                    JSONObject jsonObj = jsonArray.getJSONObject(hrdIndex);
                    InvOrder shipOrder = new InvOrder();
                    if(!shipOrder.fromJSON(jsonObj)) return false;
                    // Every loaded order is set to SHIPPING, whatever status the JSON held.
                    shipOrder.setStatus("SHIPPING");
                    // insert returns the new row id, or -1 on failure. The id is set on the order
                    // before its items are written.
                    int order_id = (int) db.insert(TABLE_NAME, null, shipOrder.toContentValues());
                    shipOrder.setId(order_id);

                    for (InvOrderItem order_item : shipOrder.getOrderItems()) {
                        db.insert(TABLE_ITEM_NAME, null, order_item.toContentValues());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException je) {
                    je.printStackTrace();
                    return false;
                }
            }
            db.setTransactionSuccessful();
            Log.d(TAG, "Insert Ship Order Count : " + getCount("SELECT * FROM " + TABLE_NAME));
        } finally {
            db.endTransaction();
            db.close();
        }

        // Also returns true for an empty array, which leaves both tables empty.
        return true;
    }


    public boolean updateShipQty(InvOrderItem invOrderItem){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("SHIP_QUANTITY", invOrderItem.getShipQuantity());
            values.put("TOTAL_SHIP_PRICE", invOrderItem.getTotalShipPrice());

            // Update the item row, returning the number of affected rows
            long id = db.update(TABLE_ITEM_NAME, values, "ID = " + String.valueOf(invOrderItem.getId()), null);

            Log.d(TAG, "Update Update Ship Qty SQLite : " + id);
            if (id <= 0) return false;

            // The result now depends only on the order update; setShipped opens its own handle.
            return setShipped(invOrderItem.getInvId());
        } finally {
            db.close();
        }
    }


    public boolean setInvOrderSynced(int order_id){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Sets SYNCED to 'N' on one order and returns true when a row with that ID was
            // updated.
            values.put("SYNCED", "N");
            long id = db.update(TABLE_NAME, values, "ID = " + String.valueOf(order_id), null);
            Log.d(TAG, "Update Update Ship Qty SQLite : " + id);
            return (id > 0);
        } finally {
            db.close();
        }
    }

    public boolean setShipped(int order_id){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Each call overwrites SHIPPED_DATE with the current local time, so it holds the time
            // of the latest shipped-quantity update. STATUS becomes SHIPPED and SYNCED returns to
            // 'N'.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = df.format(new Date());
            values.put("SHIPPED_DATE", currentDateandTime);
            values.put("STATUS", "SHIPPED");
            values.put("SYNCED", "N");

            // Update the order row, returning the number of affected rows
            long id = db.update(TABLE_NAME, values, "ID = " + String.valueOf(order_id), null);

            Log.d(TAG, "Update Update Ship Qty SQLite : " + id);

            return (id > 0);
        } finally {
            db.close();
        }
    }

}
