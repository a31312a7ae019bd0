/*
 * Records inventory movements per user, product and day in its own table of the shared SQLite
 * database file, and derives stock balances from those rows. Rows are added by
 * newInventoryTransaction, then changed in quantity or voided by a key of day, user, reference,
 * product and source. Updates and voids reset FLAG to N, so getNeedSync returns those rows until
 * setSynced marks them Y. Balance queries count only rows whose STATUS is C, so a voided row
 * (STATUS V) drops out of every total. The constructor reads the user id from the session and
 * creates the table on every construction.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.CurrentInventory;
import com.sylarex.ctrac.model.InventoryTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InventoryTransactionDataset extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 13;
    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "inventory_transactions";
    private static final String TABLE_PRODUCT_NAME = "products";
    private Context pContext;
    private SessionManager sharedPref;

    /**
     * Session user id, read once at construction; the public queries take user_id as an argument
     * instead.
     */
    private int uid;

    private static final String TAG = InventoryTransactionDataset.class.getSimpleName();

    public InventoryTransactionDataset(Context pContext) {
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.pContext = pContext;

        sharedPref = new SessionManager(pContext);
        uid = sharedPref.getUID();

        createInventoryTransactionDataset();
    }

    /**
     * Opens the database for writing and reruns onCreate; IF NOT EXISTS on both the table and the
     * index means repeated runs create nothing new.
     */
    public void createInventoryTransactionDataset(){
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is a text key supplied by the caller, not generated. STATUS and FLAG are
        // single-letter codes, and FLAG defaults to N, so rows inserted without a FLAG count as
        // unsynced.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" (" +
                "ID VARCHAR(100) PRIMARY KEY, " +
                "TRAN_DT DATE, " +
                "USER_ID INT, " +
                "PRODUCT_ID INT, " +
                "SOURCE VARCHAR(20) DEFAULT '', " +
                "REF_ID VARCHAR(100) DEFAULT '', " +
                "QUANTITY INT, " +
                "UNIT VARCHAR(20), " +
                "STATUS VARCHAR(1) DEFAULT '', " +
                "CREATED_AT DATETIME, " +
                "FLAG VARCHAR(1) DEFAULT 'N'" +
                ")";
        db.execSQL(CREATE_TABLE);
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_index ON " + TABLE_NAME + " (USER_ID, PRODUCT_ID, SOURCE)");
        Log.d(TAG, "Database Inventory Transaction Tables Created.");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void clearAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Keeps RECEIVE rows, so received stock survives a clear while OPENNING rows and all other
        // sources are removed.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE SOURCE <> 'RECEIVE'");
        db.close();
    }

    /**
     * insertOrThrow raises an exception rather than returning -1, for example on a duplicate ID; a
     * positive row id is what makes the result true.
     */
    public boolean newInventoryTransaction(InventoryTransaction inventoryTransaction){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int id = (int) db.insertOrThrow(TABLE_NAME, "", inventoryTransaction.toContentValues());
            Log.d(TAG, "Insert " + TABLE_NAME + " new id : " + String.valueOf(id));
            return id > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Sets a new QUANTITY on every row matching tran_dt's day, the user, reference, product and
     * source, using bound arguments. The row is flagged N again so the change goes out on the next
     * sync; returns false when nothing matches.
     */
    public boolean updateInventoryTransaction(Date tran_dt, int user_id, String ref_id, int product_id, String source, int quantity){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues value = new ContentValues();
            value.put("QUANTITY", quantity);
            value.put("FLAG", "N");
            String whereClause = "DATE(TRAN_DT) = ? AND USER_ID = ? AND REF_ID = ? AND PRODUCT_ID = ? AND SOURCE = ?";
            int affect = db.update(TABLE_NAME, value, whereClause,
                    new String[]{new SimpleDateFormat ("yyyy-MM-dd").format(tran_dt), String.valueOf(user_id), ref_id, String.valueOf(product_id), source});
            Log.d(TAG, "Update " + TABLE_NAME + " id : " + String.valueOf(affect));
            return affect > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Marks matching rows with STATUS V instead of deleting them, so they are still sent on sync
     * while the STATUS = 'C' filter in the balance queries skips them.
     */
    public boolean voidInventoryTransaction(Date tran_dt, int user_id, String ref_id, int product_id, String source){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues value = new ContentValues();
            value.put("STATUS", "V");
            value.put("FLAG", "N");
            String whereClause = "DATE(TRAN_DT) = ? AND USER_ID = ? AND REF_ID = ? AND PRODUCT_ID = ? AND SOURCE = ?";
            int affect = db.update(TABLE_NAME, value, whereClause,
                    new String[]{new SimpleDateFormat ("yyyy-MM-dd").format(tran_dt), String.valueOf(user_id), ref_id, String.valueOf(product_id), source});
            Log.d(TAG, "Update " + TABLE_NAME + " id : " + String.valueOf(affect));
            return affect > 0;
        }
        finally {
            db.close();
        }
    }

    /**
     * Groups the user's completed rows for one day by product and unit. BALANCE_QTY sums every
     * source, while TOTAL_QTY sums only OPENNING and RECEIVE; rows of 10 OPENNING, 5 RECEIVE and
     * -3 from another source give BALANCE_QTY 12 and TOTAL_QTY 15.
     */
    public ArrayList<CurrentInventory> getCurrentBalance(int user_id, Date tran_dt){
        String tran_dt_str = new SimpleDateFormat("yyyy-MM-dd").format(tran_dt);
        String sql = "SELECT B.PRODUCT_ID, B.NAME, A.UNIT, B.IMAGE_URL, SUM(A.QUANTITY) AS BALANCE_QTY, " +
            " SUM(CASE WHEN A.SOURCE IN ('OPENNING', 'RECEIVE') THEN A.QUANTITY ELSE 0 END) AS TOTAL_QTY " +
            " FROM " + TABLE_NAME + " A INNER JOIN " + TABLE_PRODUCT_NAME + " B ON (A.PRODUCT_ID = B.PRODUCT_ID) " +
            " WHERE A.status = 'C' AND A.USER_ID = " + String.valueOf(user_id) + " AND DATE(A.TRAN_DT) = '" + tran_dt_str  + "' " +
            " GROUP BY B.PRODUCT_ID, B.NAME, A.UNIT, B.IMAGE_URL";
        ArrayList<CurrentInventory> currentInventories = new ArrayList<CurrentInventory>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // An empty result returns the empty list early; the finally block still closes the
            // cursor and connection.
            if (cursor.getCount() <= 0){
                return currentInventories;
            }
            while (cursor.moveToNext()) {
                CurrentInventory currentInventory = new CurrentInventory();
                currentInventory.fromCursor(cursor);
                currentInventories.add(currentInventory);
            }
        }
        finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return currentInventories;
    }

    /**
     * Returns one row per source for the product; for example, two RECEIVE rows of 4 and 6 come
     * back as a single RECEIVE row with QUANTITY 10.
     */
    public ArrayList<InventoryTransaction> getCurrentBalanceDetail(Date tran_dt, int user_id, int product_id){
        String tran_dt_str = new SimpleDateFormat("yyyy-MM-dd").format(tran_dt);
        String sql = "SELECT A.PRODUCT_ID, A.UNIT, A.SOURCE, SUM(A.QUANTITY) AS QUANTITY FROM " + TABLE_NAME + " A " +
                " WHERE DATE(A.TRAN_DT) = '" + tran_dt_str + "' AND A.STATUS = 'C'" +
                " AND A.USER_ID = " + String.valueOf(user_id) + " AND A.PRODUCT_ID = " + String.valueOf(product_id) +
                " GROUP BY A.PRODUCT_ID, A.UNIT, A.SOURCE";
        return loadInventoryTransactionBySQL(sql);
    }

    /**
     * Maps each row through InventoryTransaction.fromCursor. The cursor starts as null so that
     * finally can still close the connection when rawQuery throws.
     */
    public ArrayList<InventoryTransaction> loadInventoryTransactionBySQL(String sql){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<InventoryTransaction> inventoryTransactions = new ArrayList<InventoryTransaction>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()){
                InventoryTransaction inventoryTransaction = new InventoryTransaction();
                inventoryTransaction.fromCursor(cursor);
                inventoryTransactions.add(inventoryTransaction);
            }
        }
        finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return inventoryTransactions;
    }

    public ArrayList<InventoryTransaction> getNeedSync(){
        // Returns every row with FLAG N, including voided and updated rows, with no ORDER BY.
        return loadInventoryTransactionBySQL("SELECT * FROM " + TABLE_NAME + " WHERE FLAG = 'N'");
    }

    /**
     * Sets FLAG Y for each given ID inside one transaction; an ID with no row updates nothing, and
     * an SQLiteException makes the method return false.
     */
    public boolean setSynced(ArrayList<String> ids){
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            for(String id : ids){
                ContentValues value = new ContentValues();
                value.put("FLAG", "Y");
                db.update(TABLE_NAME, value, "ID = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (SQLiteException e){
            Log.d(TAG, "Set synced error : " + e.getMessage().toUpperCase());
            return false;
        }
        finally {
            db.close();
        }
        return true;
    }

    /**
     * Debug helper that logs today's rows as one message, one line per row of column:value pairs.
     */
    public void listAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        String result = "";
        String tran_dt_str = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE DATE(TRAN_DT) = ? ", new String[]{tran_dt_str});
        while (cursor.moveToNext()){
            for(int index = 0; index < cursor.getColumnCount(); index++){
                result += cursor.getColumnName(index) + ":" + cursor.getString(index) + " ";
            }
            result += "\n";
        }
        cursor.close();
        db.close();
        Log.d(TAG, TABLE_NAME + " : \n" + result);
    }

}
