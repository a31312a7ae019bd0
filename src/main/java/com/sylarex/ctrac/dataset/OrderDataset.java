/*
 * Keeps a device's sales orders, their line items, rental-payment links and return items in a
 * local SQLite database, and works out discount and free-gift lines from discount tables read in
 * joins. The constructor reads the signed-in user's id and runs the schema check, which drops the
 * order or return tables when their columns do not match and then recreates any missing table.
 * Each public method opens the helper's database itself, runs its queries and, in most methods,
 * closes the handle when done. Some lookups call sibling methods, for example to load each order's
 * items, which open their own handle. Orders and return items carry a SYNCED flag: edits set it to
 * 'N', the upload path reads the 'N' rows, and marking them 'Y' (or deleting 'D' return rows) ends
 * the cycle.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.DiscountCriteria;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.Stores;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The helper is built with a fixed database name and version, and onUpgrade does nothing, so
 * schema changes are applied by the column checks in onCreate, which run on every construction
 * rather than only on a version change.
 */
public class OrderDataset extends SQLiteOpenHelper {

    private static final String TAG = OrderDataset.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 13;
    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";

    // Order table name
    private static final String TABLE_NAME = "orders";
    private static final String TABLE_ITEM_NAME = "order_items";
    /**
     * The vendors, product_units, products and vendor_rental_payment tables are never created by
     * this class; they are only joined, updated or deleted from here.
     */
    private static final String TABLE_VENDOR_NAME = "vendors";
    private static final String TABLE_UNIT_NAME = "product_units";
    private static final String TABLE_PRODUCT_NAME = "products";
    private static final String TABLE_RENTAL_PAYMENT_NAME = "vendor_rental_payment";
    private static final String TABLE_RETURN_ITEMS = "return_items";

    // Product Discount table
    private static final String TABLE_DISCOUNT = "product_discounts";
    /**
     * The discount, criteria, branch and channel tables are only read, in the joins of the
     * discount and free-gift queries.
     */
    private static final String TABLE_DISCOUNT_ITEMS = "product_discount_items";
    private static final String TABLE_DISCOUNT_CRITERIAS = "product_discount_criterias";
    private static final String TABLE_CRITERIA_PRODUCTS = "criteria_products";
    private static final String TABLE_CRITERIA_CHOICES = "criteria_choices";
    private static final String TABLE_CRITERIA_FREEGIFTS = "criteria_freegifts";
    private static final String TABLE_DISCOUNT_BRANCHS = "product_discount_branchs";
    private static final String TABLE_DISCOUNT_CHANNELS = "product_discount_channels";

    private Context pContext;
    /**
     * Used only in the constructor, to read the user details that supply uid.
     */
    private SQLiteHandler userDatset;
    /**
     * Shared preference store that holds the running order number under the key KEY.PRV.ORDERID,
     * read and advanced by both order-creating methods.
     */
    private SessionManager sharedPref;
    /**
     * Stays at the int default of 0 when the user details map is empty.
     */
    private int uid;

    /**
     * Runs in a fixed order: the superclass registers the database, the two helpers are built, uid
     * is read, and the schema check runs last so a new instance can be used for queries at once.
     */
    public OrderDataset(Context pContext) {
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.pContext = pContext;
        this.userDatset = new SQLiteHandler(pContext);
        this.sharedPref = new SessionManager(pContext);

        HashMap<String, String> user = userDatset.getUserDetails();

        // Guards against an empty map when nobody is signed in; a map that has entries but no
        // numeric "uid" value makes Integer.parseInt throw.
        if (user.size() > 0) {
            this.uid = Integer.parseInt(user.get("uid"));
        }

        // Run Create Table
        this.createOrderDataset();
    }

    /**
     * getWritableDatabase creates or opens the file, and then onCreate is called directly, so the
     * drop-and-create checks run on every call and not only when the file is first made.
     */
    public void createOrderDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        this.onCreate(db);
    }

    /**
     * Works as an in-place migration: any failed column test drops both orders and order_items,
     * the CREATE IF NOT EXISTS statements rebuild what is missing, and orphan items are purged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // existsColumnInTable also returns false when the table does not exist, so on a fresh
        // database every check fires, and DROP TABLE IF EXISTS makes those drops no-ops.
        if (existsColumnInTable(db, TABLE_NAME, "PRICE_ID") == false) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
        }

        if (existsColumnInTable(db, TABLE_NAME, "SHIP_TO_ID") == false) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
        }

        if (existsColumnInTable(db, TABLE_NAME, "TYPE") == false) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
        }

        // The test is inverted here: the presence of a PYMNT_METHOD column triggers the drop,
        // while the table built below names that column PAYMENT_METHOD.
        if (existsColumnInTable(db, TABLE_NAME, "PYMNT_METHOD") == true) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
        }

        // Example: an orders table that has PRICE_ID, SHIP_TO_ID and TYPE but no SHIP_DATE is
        // dropped together with all its items at this step, and is recreated empty below.
        if (existsColumnInTable(db, TABLE_NAME, "SHIP_DATE") == false) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
        }

        if (existsColumnInTable(db, TABLE_NAME, "REQUIRE_LICENSE") == false) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
        }

        // Check Table and Create Table if Not Exists
        String CREATE_ORDER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "USER_ID INTEGER, " +
                "VENDOR_ID INTEGER, " +
                "PRICE_ID INTEGER, " +
                "INV_NO INTEGER, " +
                "INV_DATE DATETIME, " +
                "TYPE VARCHAR(10), " +
                "PAYMENT_METHOD VARCHAR(10) DEFAULT 'CASH', " +
                "PRINT_COUNT INTEGER DEFAULT 0, " +
                "REF_ID INTEGER DEFAULT -1," +
                "SHIP_TO_ID INTEGER DEFAULT 0," +
                "SHIP_DATE DATE DEFAULT ''," +
                "REQUIRE_LICENSE VARCHAR(1) DEFAULT 'N'," +
                "STATUS VARCHAR(10) DEFAULT 'NEW'," +
                "SIGNATURE TEXT DEFAULT ''," +
                "SYNCED VARCHAR(1) DEFAULT 'N') ";
        // CREATE IF NOT EXISTS leaves an existing table as it is, so a new column reaches old
        // tables only through the drop checks above. Rows inserted without a value get STATUS
        // 'NEW', SYNCED 'N', REF_ID -1 and PAYMENT_METHOD 'CASH'.
        db.execSQL(CREATE_ORDER_TABLE);
        Log.d(TAG, "Database Order Table Created.");

        // Check Table and Create Table if Not Exists
        String CREATE_ORDER_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_NAME +
                " (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "INV_ID INTEGER, " +
                "TYPE VARCHAR(10), " +
                "PRODUCT_ID INTEGER, " +
                "ITEM_LABEL VARCHAR(100), " +
                "PRICE DOUBLE DEFAULT 0.0, " +
                "QUANTITY INTEGER DEFAULT 0, " +
                "UNIT VARCHAR(50), " +
                "TOTAL_PRICE DOUBLE DEFAULT 0.0, " +
                " REF_ID VARCHAR(100) DEFAULT '') ";
        // The item readers below fetch columns by position 0 to 8, so this column order must be
        // kept. REF_ID at position 9 holds the vendor_rental_payment ID for rental items.
        db.execSQL(CREATE_ORDER_ITEM_TABLE);
        Log.d(TAG, "Database Order Item Table Created.");

        // An items table that existed before REF_ID was part of the schema, and was not dropped
        // above, gets the column added in place, which keeps its rows.
        if (existsColumnInTable(db, TABLE_ITEM_NAME, "REF_ID") == false) {
            db.execSQL("ALTER TABLE " + TABLE_ITEM_NAME + " ADD REF_ID VARCHAR(100) DEFAULT '';");
        }

        // Clear Item
        String clearItemNoneParent = "DELETE FROM " + OrderDataset.TABLE_ITEM_NAME + " WHERE NOT EXISTS ("
                + "SELECT 'X' FROM " + OrderDataset.TABLE_NAME + " WHERE " + OrderDataset.TABLE_NAME + ".ID = " + OrderDataset.TABLE_ITEM_NAME + ".INV_ID"
                + ")";
        // Deletes items whose INV_ID matches no order row. Because this runs on every
        // construction, items left without a parent order disappear the next time the helper is
        // created.
        db.execSQL(clearItemNoneParent);
        Log.d(TAG, "Database None Relation Order Item Table Created.");

        // A return_items table without VENDOR_ID is dropped with all its rows and rebuilt by the
        // next statement.
        if (existsColumnInTable(db, TABLE_RETURN_ITEMS, "VENDOR_ID") == false) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RETURN_ITEMS);
        }

        String CREATE_RETURN_ITEM = "CREATE TABLE IF NOT EXISTS " + TABLE_RETURN_ITEMS +
                " (ID VARCHAR(100) PRIMARY KEY NOT NULL, " +
                "USER_ID INTEGER, " +
                "VENDOR_ID INTEGER, " +
                "PRODUCT_ID INTEGER, " +
                "UNIT VARCHAR(10), " +
                "QUANTITY INTEGER, " +
                "PRICE DOUBLE DEFAULT 0.0, " +
                "TOTAL_PRICE DOUBLE DEFAULT 0.0, " +
                "CREATED_AT DATETIME, " +
                "USED VARCHAR(1) DEFAULT 'N', " +
                "SYNCED VARCHAR(1) DEFAULT 'N') ";
        // ID is a text primary key supplied by the caller, not an autoincrement, so inserting a
        // duplicate ID fails. USED marks items already applied to an order, and SYNCED takes 'N',
        // 'Y' or 'D'.
        db.execSQL(CREATE_RETURN_ITEM);
        Log.d(TAG, "Database Return Item Table Created.");

        // Outside the helper's setup transaction this closes the handle. Code after onCreate has
        // to reopen the database through getWritableDatabase or getReadableDatabase.
        if (!db.inTransaction()) db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads only the column set of the table: a LIMIT 0 query returns no rows, but the cursor
     * still reports every column name.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column set
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            // Any failure, such as a missing table, counts as "column absent", and onCreate relies
            // on this to drop and rebuild.
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try
            // block.
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Sets SYNCED back to 'N' on every order whose INV_DATE falls on the one day fixed in the
     * WHERE clause, so getInvNeedSync returns those orders again if their status is not NEW.
     */
    public boolean flagOrder20190213() {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("SYNCED", "N");

        int affect = db.update(TABLE_NAME, values, "DATE(INV_DATE) = '2019-02-13'", null);

        // True when at least one order on that day was re-flagged.
        return (affect > 0) ? true : false;
    }


    /**
     * Returns the number of rows the given SQL yields, not a COUNT value from it: "SELECT ID ..."
     * matching three rows gives 3, while "SELECT COUNT(*) ..." always gives 1.
     */
    public int getCount(String sqlText) {
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sqlText, null);

        try {
            int cnt = cursor.getCount();

            return cnt;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sums TOTAL_PRICE of SELL items on COMPLETED orders for one calendar day. The date is
     * formatted as yyyy-MM-dd and compared with DATE(INV_DATE), so INV_DATE must be stored in a
     * form SQLite's date function can parse.
     */
    public Double getAllTotalPrice(Date inv_date) {
        String inv_date_str = new SimpleDateFormat("yyyy-MM-dd").format(inv_date);


        String sql = " SELECT SUM(B.TOTAL_PRICE) AS TOTAL_PRICE ";
        sql += " FROM " + TABLE_NAME + " A";
        sql += " INNER JOIN " + TABLE_ITEM_NAME + " B ON (A.ID = B.INV_ID) ";
        sql += " WHERE B.TYPE = 'SELL' AND A.STATUS = 'COMPLETED' AND DATE(A.INV_DATE) = '" + inv_date_str + "'";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sql, null);

        try {
            // An aggregate query without GROUP BY always returns exactly one row, so moveToNext
            // lands on it even when no item matches.
            cursor.moveToNext();

            return cursor.getDouble(0);
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Same day-and-status filter as getAllTotalPrice, but it sums only the LUCKYDRAW items.
     */
    public Double getAllLuckyDraw(Date inv_date) {
        String inv_date_str = new SimpleDateFormat("yyyy-MM-dd").format(inv_date);


        String sql = " SELECT SUM(B.TOTAL_PRICE) AS TOTAL_PRICE ";
        sql += " FROM " + TABLE_NAME + " A";
        sql += " INNER JOIN " + TABLE_ITEM_NAME + " B ON (A.ID = B.INV_ID) ";
        sql += " WHERE B.TYPE IN ('LUCKYDRAW') AND A.STATUS = 'COMPLETED' AND DATE(A.INV_DATE) = '" + inv_date_str + "'";


        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sql, null);

        try {
            cursor.moveToNext();

            return cursor.getDouble(0);
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * No item-type filter, so negative DISCOUNT and DISCP totals are netted in. Example: SELL
     * 100.0 plus DISCOUNT -10.0 on a completed order gives 90.0.
     */
    public Double getAllNetCash(Date inv_date) {
        String inv_date_str = new SimpleDateFormat("yyyy-MM-dd").format(inv_date);


        String sql = " SELECT SUM(B.TOTAL_PRICE) AS TOTAL_PRICE ";
        sql += " FROM " + TABLE_NAME + " A";
        sql += " INNER JOIN " + TABLE_ITEM_NAME + " B ON (A.ID = B.INV_ID) ";
        sql += " WHERE A.STATUS = 'COMPLETED' AND DATE(A.INV_DATE) = '" + inv_date_str + "'";


        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sql, null);

        try {
            cursor.moveToNext();

            return cursor.getDouble(0);
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Lists today's orders for one vendor, newest INV_DATE first. Each order then gets its items
     * through getOrderItems, which runs one extra query per order.
     */
    public ArrayList<Order> getInvByVendor(int vendor_id) {
        // Orders Array List
        ArrayList<Order> orders = new ArrayList<Order>();

        // "Today" comes from the device clock in the default time zone, formatted to match
        // DATE(INV_DATE).
        String cDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Select All Query
        String sqlText = "SELECT  * FROM " + TABLE_NAME + " WHERE VENDOR_ID = " + String.valueOf(vendor_id) + " AND DATE(INV_DATE) = '" + cDateStr + "' ORDER BY INV_DATE DESC";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sqlText, null);

        try {
            while (cursor.moveToNext()) {
                // Assign Values
                Order order = new Order();
                order.fromCursor(cursor);
                order.setOrderItems(getOrderItems(order.getId()));

                orders.add(order);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return orders;
    }

    /**
     * Selects every order still flagged 'N' except drafts (STATUS 'NEW'), in insertion order, so
     * completed and voided orders are both returned for upload.
     */
    public ArrayList<Order> getInvNeedSync() {
        // Orders Array List
        ArrayList<Order> orders = new ArrayList<Order>();

        // Select All Query
        String sqlText = "SELECT  * FROM " + TABLE_NAME + " WHERE SYNCED = 'N' AND STATUS <> 'NEW' ORDER BY ID";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sqlText, null);

        try {
            while (cursor.moveToNext()) {
                // Assign Values
                Order order = new Order();
                order.fromCursor(cursor);
                // Items come from getOrderItemsWithLuckyDraw, which reads every item type of the
                // order and logs a read error instead of throwing it.
                order.setOrderItems(getOrderItemsWithLuckyDraw(order));

                orders.add(order);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return orders;
    }

    /**
     * When no row has this ID, the returned Order is a blank instance, and its items are looked up
     * with whatever id that blank object reports.
     */
    public Order getInvById(int order_id) {
        // Select All Query
        String sqlText = "SELECT  * FROM " + TABLE_NAME + " WHERE ID = " + String.valueOf(order_id);

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sqlText, null);

        // Assign Values
        Order order = new Order();

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();

                order.fromCursor(cursor);
            }

            order.setOrderItems(getOrderItems(order.getId()));
        } finally {
            cursor.close();
            db.close();
        }

        return order;
    }

    /**
     * Returns all items of one order, of every type, in insertion order. Fields are copied by
     * column position, and REF_ID is not read, so the items come back without their rental
     * reference.
     */
    public ArrayList<OrderItem> getOrderItems(int order_id) {
        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();

        // Select All Query
        String sqlText = "SELECT  * FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = " + String.valueOf(order_id) + " ORDER BY ID";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sqlText, null);

        try {
            while (cursor.moveToNext()) {

                // Assign Values
                OrderItem orderItem = new OrderItem();
                // Position 0 is ID, 1 INV_ID, 2 TYPE, 3 PRODUCT_ID, 4 ITEM_LABEL, 5 PRICE, 6
                // QUANTITY, 7 UNIT and 8 TOTAL_PRICE, as in the CREATE statement.
                orderItem.setId(cursor.getInt(0));
                orderItem.setInvId(cursor.getInt(1));
                orderItem.setType(cursor.getString(2));
                orderItem.setProductId(cursor.getInt(3));
                orderItem.setItemLabel(cursor.getString(4));
                orderItem.setPrice(cursor.getDouble(5));
                orderItem.setQuantity(cursor.getInt(6));
                orderItem.setUnit(cursor.getString(7));
                orderItem.setTotalPrice(cursor.getDouble(8));

                orderItems.add(orderItem);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return orderItems;
    }

    /**
     * Runs the same query and mapping as getOrderItems, keyed by the order's id. The difference is
     * the catch block, which logs a failure and returns the items read so far.
     */
    public ArrayList<OrderItem> getOrderItemsWithLuckyDraw(Order order) {
        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();

        // Select All Query
        String sqlText = "SELECT  * FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = " + String.valueOf(order.getId()) + " ORDER BY ID";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sqlText, null);

        try {
            while (cursor.moveToNext()) {

                // Assign Values
                OrderItem orderItem = new OrderItem();
                orderItem.setId(cursor.getInt(0));
                orderItem.setInvId(cursor.getInt(1));
                orderItem.setType(cursor.getString(2));
                orderItem.setProductId(cursor.getInt(3));
                orderItem.setItemLabel(cursor.getString(4));
                orderItem.setPrice(cursor.getDouble(5));
                orderItem.setQuantity(cursor.getInt(6));
                orderItem.setUnit(cursor.getString(7));
                orderItem.setTotalPrice(cursor.getDouble(8));

                orderItems.add(orderItem);
            }

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage().toString());
        } finally {
            cursor.close();
            db.close();
        }

        return orderItems;
    }

    /**
     * Consumer orders are the ones stored with VENDOR_ID -10, as set by newConsumerOrder. This
     * tests whether the given user already has one on the given day.
     */
    public boolean hasConsumerOrder(int user_id, Date invDate) {
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Writes the full list of consumer orders to the debug log before the check; it has no
        // effect on the result.
        listAll(db, TABLE_NAME + " WHERE VENDOR_ID = -10");
        // Query
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE VENDOR_ID = -10 AND USER_ID = ? AND DATE(INV_DATE) = ?", new String[]{String.valueOf(user_id), new SimpleDateFormat("yyyy-MM-dd").format(invDate)});

        try {
            return (cursor.getCount() > 0) ? true : false;
        } finally {
            cursor.close();
            db.close();
        }

    }

    /**
     * Counts only today's COMPLETED or NEW orders for the store, so a store whose only orders
     * today are voided gives false.
     */
    public boolean hasNewOrCompletedOrder(int store_id) {
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE STATUS IN ('COMPLETED', 'NEW') AND VENDOR_ID = ? AND DATE(INV_DATE) = ?", new String[]{String.valueOf(store_id), new SimpleDateFormat("yyyy-MM-dd").format(new Date())});

        try {
            return (cursor.getCount() > 0) ? true : false;
        } finally {
            cursor.close();
            db.close();
        }

    }

    /**
     * Expects at least one matching row, the same filter hasConsumerOrder tests. When several
     * match, the first one in query order is returned.
     */
    public Order getConsumerOrder(int user_id, Date invDate) {
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Params
        String[] sqlText = new String[2];
        sqlText[0] = String.valueOf(user_id);
        sqlText[1] = new SimpleDateFormat("yyyy-MM-dd").format(invDate);


        // Query
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME + " WHERE VENDOR_ID = -10 AND USER_ID = ? AND DATE(INV_DATE) = ?", sqlText);

        try {
            // Assign Values
            Order order = new Order();
            cursor.moveToNext();
            order.fromCursor(cursor);

            order.setOrderItems(getOrderItems(order.getId()));

            return order;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Creates a consumer order that is already COMPLETED and unsynced, using the same running
     * number as newOrder. Example: a stored value of "999" gives 1000, which wraps to 1. The
     * number is saved before the insert, so a failed insert still uses it up.
     */
    public Order newConsumerOrder(int user_id, int price_id, Date invDate) {

        Order newOrder = new Order();

        // Default Value is 0
        int nextId = Integer.parseInt(sharedPref.getValue("KEY.PRV.ORDERID", "0")) + 1;

        // Reset Track if Running Number Reach 999
        if (nextId > 999) {
            nextId = 1;
        }
        // Save Running Number
        sharedPref.setValue("KEY.PRV.ORDERID", String.valueOf(nextId));

        newOrder.setUserId(user_id);
        // Vendor ID Always -10 for Consumer
        newOrder.setVendorId(-10);
        newOrder.setPriceId(price_id);
        newOrder.setType("INVOICE");
        newOrder.setPymntMethod("Cash");
        newOrder.setInvNo(newOrder.getNewConsumerInvNo(nextId));
        newOrder.setInvDate(invDate);
        newOrder.setShipDate(invDate);
        newOrder.setShipToId(0);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("USER_ID", newOrder.getUserId());
        values.put("VENDOR_ID", newOrder.getVendorId());
        values.put("PRICE_ID", newOrder.getPriceId());
        values.put("TYPE", newOrder.getType());
        values.put("INV_NO", newOrder.getInvNo());
        values.put("INV_DATE", newOrder.getInvDateString());
        values.put("PAYMENT_METHOD", newOrder.getPymntMethod());
        values.put("PRINT_COUNT", newOrder.getPrintCount());
        values.put("REF_ID", newOrder.getRefId());
        values.put("SHIP_TO_ID", newOrder.getShipToId());
        values.put("SHIP_DATE", newOrder.getShipDateString());
        values.put("REQUIRE_LICENSE", newOrder.getRequireLicense());
        values.put("STATUS", "COMPLETED");
        values.put("SIGNATURE", newOrder.getSignature());
        values.put("SYNCED", "N");

        // insert row
        int id = (int) db.insertOrThrow(TABLE_NAME, null, values);

        // Clear Item form Db
        db.execSQL("DELETE FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = " + String.valueOf(id));

        newOrder.setId(id);

        db.close();

        Log.d(TAG, "Insert New Consumer Order to SQLite as ID : " + id);

        return newOrder;
    }

    /**
     * Creates a draft order for a store. Its STATUS and SYNCED come from the Order defaults, and
     * its ship-to is the vendor's first ship-to entry.
     */
    public Order newOrder(int user_id, Stores vendor, int price_id, Date invDate, String pymntMethod) {
        Order newOrder = new Order();

        // Default Value is 0
        int nextId = Integer.parseInt(sharedPref.getValue("KEY.PRV.ORDERID", "0")) + 1;

        // Reset Track if Running Number Reach 999
        if (nextId > 999) {
            nextId = 1;
        }
        // Save Running Number
        sharedPref.setValue("KEY.PRV.ORDERID", String.valueOf(nextId));

        newOrder.setUserId(user_id);
        newOrder.setVendorId(vendor.getStoreId());
        newOrder.setPriceId(price_id);
        // The order type depends on an exact, case-sensitive match: "Cash" gives INVOICE, any
        // other string gives SALE_ORDER. The payment method stored on the next line is the
        // vendor's sales type, not this argument.
        newOrder.setType(pymntMethod.equals("Cash") ? "INVOICE" : "SALE_ORDER");
        newOrder.setPymntMethod(vendor.getSalesType());
        newOrder.setInvNo(newOrder.getNewInvNo(nextId));
        newOrder.setInvDate(invDate);
        newOrder.setShipDate(invDate);
        // The vendor must have at least one ship-to entry, since the id is taken from
        // getFirstShipTos.
        newOrder.setShipToId(vendor.getFirstShipTos().getShipToId());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("USER_ID", newOrder.getUserId());
        values.put("VENDOR_ID", newOrder.getVendorId());
        values.put("PRICE_ID", newOrder.getPriceId());
        values.put("TYPE", newOrder.getType());
        values.put("INV_NO", newOrder.getInvNo());
        values.put("INV_DATE", newOrder.getInvDateString());
        values.put("PAYMENT_METHOD", newOrder.getPymntMethod());
        values.put("PRINT_COUNT", newOrder.getPrintCount());
        values.put("REF_ID", newOrder.getRefId());
        values.put("SHIP_TO_ID", newOrder.getShipToId());
        values.put("SHIP_DATE", newOrder.getShipDateString());
        values.put("REQUIRE_LICENSE", newOrder.getRequireLicense());
        values.put("STATUS", newOrder.getStatus());
        values.put("SIGNATURE", newOrder.getSignature());
        values.put("SYNCED", newOrder.getSynced());
        // insert row
        int id = (int) db.insertOrThrow(TABLE_NAME, null, values);

        // Clear Item form Db
        db.execSQL("DELETE FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = " + String.valueOf(id));

        newOrder.setId(id);

        db.close();

        Log.d(TAG, "Insert New Order to SQLite as ID : " + id);

        return newOrder;
    }

    /**
     * Overwrites price list, ship-to, ship date (as yyyy-MM-dd) and the license flag, and sets
     * SYNCED to 'N' so the change is uploaded. Returns true only when the ID matched a row.
     */
    public Boolean updateOrderInfo(int id, int price_id, int ship_to_id, Date shipDate, String transport_permit) {
        // Create and/or open the database for write
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;

        // Update New Price List ID to Order
        values = new ContentValues();

        // Parse to String
        values.put("PRICE_ID", String.valueOf(price_id));
        values.put("SHIP_TO_ID", String.valueOf(ship_to_id));
        values.put("SHIP_DATE", new SimpleDateFormat("yyyy-MM-dd").format(shipDate));
        values.put("REQUIRE_LICENSE", transport_permit);
        values.put("SYNCED", "N");

        int result = (int) db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

        Log.d(TAG, "Update Order Price List to ID : " + result);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * Stores the count the caller passes, without adding to it, and flags the order for upload
     * again.
     */
    public Boolean updatePrintCount(int id, int print_count) {
        // Create and/or open the database for write
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values;

        // Update Print Count of Order
        values = new ContentValues();

        // Parse to String
        values.put("PRINT_COUNT", String.valueOf(print_count));
        values.put("SYNCED", "N");

        int result = (int) db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

        Log.d(TAG, "Update Order Price List to ID : " + result);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * Called once an order has been uploaded; sets SYNCED to 'Y', which drops the order from
     * getInvNeedSync.
     */
    public Boolean syncedOrder(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("SYNCED", "Y");

        // update row
        int result = (int) db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

        Log.d(TAG, "Insert Update Order to SQLite as ID : " + result);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * Reverses syncedOrder for one order.
     */
    public Boolean unSyncedOrder(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("SYNCED", "N");

        // update row
        int result = (int) db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * An empty where clause updates every row, so all orders, whatever their state, are flagged
     * 'N' and the non-NEW ones are queued for upload again.
     */
    public Boolean setAllSync() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("SYNCED", "N");

        // update all rows
        int result = (int) db.update(TABLE_NAME, values, "", null);

        Log.d(TAG, "Insert Update Order to SQLite as ID : " + result);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * Completes the order and, in the same transaction, flags its linked rental payments for
     * upload. If any step throws, endTransaction runs without the success mark and every change is
     * rolled back.
     */
    public Boolean completeOrder(int id, String signature) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("STATUS", "COMPLETED");
            values.put("SIGNATURE", signature);

            // update row
            int result = (int) db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

            Log.d(TAG, "Complete Order to SQLite as ID : " + result);

            // Rental items are found by a TYPE beginning with RENTAL_, and their REF_ID holds the
            // ID of the matching vendor_rental_payment row.
            String sql = "SELECT REF_ID FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = ? AND TYPE LIKE 'RENTAL_%' ";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)} , null);

            while (cursor.moveToNext()){
                String rentalPaymentId = cursor.getString(0);
                ContentValues permanentPaymentValue = new ContentValues();
                permanentPaymentValue.put("SYNCED", "N");

                db.update(TABLE_RENTAL_PAYMENT_NAME, permanentPaymentValue, "ID = ?", new String[]{ rentalPaymentId });
            }
            cursor.close();

            db.setTransactionSuccessful();

            // The result reflects only the order-row update, not how many payments were changed.
            return (result > 0) ? true : false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Uses getCount, so any draft order for the vendor on that day makes the result true.
     */
    public Boolean hasNewOrder(int vendor_id, Date inv_date) {
        String inv_date_str = new SimpleDateFormat("yyyy-MM-dd").format(inv_date);


        String sql = "SELECT * FROM " + TABLE_NAME;
        sql += " WHERE STATUS = 'NEW' AND VENDOR_ID = " + String.valueOf(vendor_id);
        sql += " AND DATE(INV_DATE) = '" + inv_date_str + "'";

        return (getCount(sql) > 0) ? true : false;
    }

    /**
     * Voids the order and every rental payment linked through its RENTAL_ items, and flags all of
     * them for upload, in one transaction.
     */
    public Boolean voidOrder(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("STATUS", "VOIDED");
            values.put("SYNCED", "N");

            // update row
            int result = (int) db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

            Log.d(TAG, "Void Order to SQLite as ID : " + result);

            String sql = "SELECT REF_ID FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = ? AND TYPE LIKE 'RENTAL_%' ";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)} , null);

            while (cursor.moveToNext()){
                String rentalPaymentId = cursor.getString(0);
                ContentValues permanentPaymentValue = new ContentValues();
                permanentPaymentValue.put("STATUS", "VOIDED");
                permanentPaymentValue.put("SYNCED", "N");


                db.update(TABLE_RENTAL_PAYMENT_NAME, permanentPaymentValue, "ID = ?", new String[]{ rentalPaymentId });
            }
            cursor.close();

            // Logs the payment table's contents after the updates, within the same transaction.
            listAll(db, TABLE_RENTAL_PAYMENT_NAME);

            db.setTransactionSuccessful();
            return (result > 0) ? true : false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Plain insert without REF_ID, so the row gets the column default ''. db.insert returns -1 on
     * failure, which is then stored as the item's id.
     */
    public OrderItem newOrderItem(OrderItem newOrderItem) {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("INV_ID", newOrderItem.getInvId());
        values.put("TYPE", newOrderItem.getType());
        values.put("PRODUCT_ID", newOrderItem.getProductId());
        values.put("ITEM_LABEL", newOrderItem.getItemLabel());
        values.put("PRICE", newOrderItem.getPrice());
        values.put("QUANTITY", newOrderItem.getQuantity());
        values.put("UNIT", newOrderItem.getUnit());
        values.put("TOTAL_PRICE", newOrderItem.getTotalPrice());

        // insert row
        long id = db.insert(TABLE_ITEM_NAME, null, values);

        newOrderItem.setId((int) id);

        Log.d(TAG, "Insert New Order Item to SQLite as ID : " + id);

        return newOrderItem;
    }

    /**
     * Inserts the rental payment and its order item together: insertOrThrow fails loudly, and a
     * failure in either insert rolls back both. completeOrder, voidOrder and deleteOrder find the
     * payment through the item's REF_ID and a TYPE beginning with RENTAL_, so the caller must set
     * both that way.
     */
    public OrderItem newOrderItemRental(Stores.PermanentPayment permanentPayment, OrderItem newOrderItem) {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues permanentPymntvalues = permanentPayment.toContentValues();

            // insert row
            int i = (int) db.insertOrThrow(TABLE_RENTAL_PAYMENT_NAME, null, permanentPymntvalues);

            listAll(db, TABLE_RENTAL_PAYMENT_NAME);

            ContentValues values = new ContentValues();
            values.put("INV_ID", newOrderItem.getInvId());
            values.put("TYPE", newOrderItem.getType());
            values.put("PRODUCT_ID", newOrderItem.getProductId());
            values.put("ITEM_LABEL", newOrderItem.getItemLabel());
            values.put("PRICE", newOrderItem.getPrice());
            values.put("QUANTITY", newOrderItem.getQuantity());
            values.put("UNIT", newOrderItem.getUnit());
            values.put("TOTAL_PRICE", newOrderItem.getTotalPrice());
            values.put("REF_ID", newOrderItem.getRefId());

            // insert row
            int id = (int) db.insertOrThrow(TABLE_ITEM_NAME, null, values);

            newOrderItem.setId(id);

            Log.d(TAG, "Insert New Order Item to SQLite as ID : " + id);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

        return newOrderItem;
    }

    /**
     * Rewrites every column except REF_ID for the row with this item's ID, and returns the same
     * object whether or not a row matched.
     */
    public OrderItem updateOrderItem(OrderItem updateOrderItem) {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("INV_ID", updateOrderItem.getInvId());
        values.put("TYPE", updateOrderItem.getType());
        values.put("PRODUCT_ID", updateOrderItem.getProductId());
        values.put("ITEM_LABEL", updateOrderItem.getItemLabel());
        values.put("PRICE", updateOrderItem.getPrice());
        values.put("QUANTITY", updateOrderItem.getQuantity());
        values.put("UNIT", updateOrderItem.getUnit());
        values.put("TOTAL_PRICE", updateOrderItem.getTotalPrice());

        // update row
        int id = db.update(TABLE_ITEM_NAME, values, "ID = " + String.valueOf(updateOrderItem.getId()), null);

        Log.d(TAG, "Insert Update Order Item to SQLite as ID : " + id);

        db.close();

        return updateOrderItem;
    }

    /**
     * Deletes only the item row; a rental payment its REF_ID points to is left in place.
     */
    public Boolean deleteOrderItem(OrderItem deleteOrderItem) {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        int result = db.delete(TABLE_ITEM_NAME, "ID = " + String.valueOf(deleteOrderItem.getId()), null);

        Log.d(TAG, "Insert Delete Order Item from SQLite Affect Row(s) : " + (int) result);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * Deletes in dependency order inside one transaction: rental payments first, while the items
     * that name them still exist, then the items, then the order itself.
     */
    public Boolean deleteOrder(Order deleteOrder) {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            String sql = "SELECT REF_ID FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = ? AND TYPE LIKE 'RENTAL_%' ";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deleteOrder.getId())} , null);

            while (cursor.moveToNext()){
                String rentalPaymentId = cursor.getString(0);
                db.delete(TABLE_RENTAL_PAYMENT_NAME, "ID = ?", new String[]{ rentalPaymentId });
            }
            cursor.close();

            int result = db.delete(TABLE_ITEM_NAME, "INV_ID = " + String.valueOf(deleteOrder.getId()), null);
            Log.d(TAG, "Insert Delete Order Item from SQLite Affect Row(s) : " + result);

            result = db.delete(TABLE_NAME, "ID = " + String.valueOf(deleteOrder.getId()), null);
            Log.d(TAG, "Insert Delete Order from SQLite Affect Row(s) : " + result);

            db.setTransactionSuccessful();

            // The result is the row count of the final order delete, not the item delete.
            return (result > 0) ? true : false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Removes every item of one type from an order, for example all DISCOUNT rows, and returns
     * true when at least one was deleted.
     */
    public Boolean deleteOrderItemByType(int order_id, String type) {
        // Create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        String[] args = new String[2];
        args[0] = String.valueOf(order_id);
        args[1] = type;

        int result = db.delete(TABLE_ITEM_NAME, "INV_ID = ? AND TYPE = ?", args);

        Log.d(TAG, "Insert Delete Order Item by Type from SQLite Affect Row(s) : " + (int) result);

        db.close();

        return (result > 0) ? true : false;
    }

    /**
     * Returns every SELL item of the order as a separate row, mapped by the same column positions
     * as getOrderItems; no sums are computed.
     */
    public ArrayList<OrderItem> sumQtyByProductIds(int order_id, ArrayList<Integer> product_ids) {
        // Order Items Array List
        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();

        String[] param = new String[2];
        param[0] = String.valueOf(order_id);
        param[1] = "SELL";

        String sqlText = "SELECT * FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = ? AND TYPE = ?";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sqlText, param);

        try {

            while (cursor.moveToNext()) {
                // Assign Values
                OrderItem orderItem = new OrderItem();
                orderItem.setId(cursor.getInt(0));
                orderItem.setInvId(cursor.getInt(1));
                orderItem.setType(cursor.getString(2));
                orderItem.setProductId(cursor.getInt(3));
                orderItem.setItemLabel(cursor.getString(4));
                orderItem.setPrice(cursor.getDouble(5));
                orderItem.setQuantity(cursor.getInt(6));
                orderItem.setUnit(cursor.getString(7));
                orderItem.setTotalPrice(cursor.getDouble(8));

                orderItems.add(orderItem);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return orderItems;
    }

    /**
     * Debug dump: logs every row of the given query as "COLUMN: value" pairs joined by ", ", with
     * each row ending in a newline.
     */
    public void getAllDatas(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {
            String value = "";

            while (cursor.moveToNext()) {
                // each row in select statement
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    value += cursor.getColumnName(i) + ": " + cursor.getString(i);

                    if (i + 1 == cursor.getColumnCount()) {
                        value += "\n";
                    } else {
                        value += ", ";
                    }

                }
            }

            Log.d(TAG, value);

        } finally {
            cursor.close();
            db.close();
        }
    }

    // Discount Item
    public boolean getItemDiscount(int order_id) {

        // Matches the order's SELL items to DISC and DISCP discounts active on the invoice date,
        // restricted to the vendor's branch and channel. An empty OUTLET_TYPE acts as a wildcard,
        // and the item's unit name must resolve to the discount's UNIT_ID. Rows are grouped per
        // discount and unit, summing quantity and total.
        String sql = "SELECT D.ID AS DISCOUNT_ID, D.NAME AS DISCOUNT_NAME, D.TYPE, SUM(B.QUANTITY) AS QUANTITY, SUM(B.TOTAL_PRICE) AS TOTAL_PRICE";
        sql += ", E.NAME AS UNIT_NAME ";
        sql += "FROM orders A ";
        sql += "INNER JOIN order_items B ON (A.ID = B.INV_ID) ";
        sql += " INNER JOIN " + TABLE_VENDOR_NAME + " H ON (A.VENDOR_ID = H.VENDOR_ID) ";
        sql += " INNER JOIN " + TABLE_DISCOUNT_ITEMS + " C ON (B.PRODUCT_ID = C.PRODUCT_ID) ";
        sql += " INNER JOIN " + TABLE_DISCOUNT + " D ON (C.DISCOUNT_ID = D.ID) ";
        sql += " INNER JOIN " + TABLE_DISCOUNT_BRANCHS + " F ON (F.DISCOUNT_ID = D.ID AND F.BRANCH = H.BRANCH) ";
        sql += " INNER JOIN " + TABLE_DISCOUNT_CHANNELS + " G ON (G.DISCOUNT_ID = D.ID AND (G.CHANNEL = H.CHANNEL AND (G.OUTLET_TYPE = '' OR G.OUTLET_TYPE = H.OUTLET_TYPE))) ";
        sql += " INNER JOIN " + TABLE_UNIT_NAME + " E ON (E.PRODUCT_ID = B.PRODUCT_ID AND E.UNIT_ID = D.UNIT_ID AND E.NAME = B.UNIT) ";
        sql += " WHERE A.ID = " + String.valueOf(order_id) + " AND D.TYPE IN ('DISC', 'DISCP') ";
        sql += " AND B.TYPE  = 'SELL' ";
        sql += " AND DATE(A.INV_DATE) BETWEEN DATE(D.BEGIN_DATE) AND DATE(D.END_DATE) ";
        sql += " GROUP BY D.ID, D.NAME, E.NAME";


        Log.d(TAG, "SQL : " + sql);

        // Runs the same query once more only to log its rows, before the real read below.
        getAllDatas(sql);

        // Product Dataset
        ProductDataset dsProduct = new ProductDataset(this.pContext);

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sql, null);

        // No qualifying discount: returns false and adds no item.
        if (cursor.getCount() < 1) {
            cursor.close();
            db.close();
            return false;
        }

        try {
            while (cursor.moveToNext()) {
                // Assign Value
                int discountId = cursor.getInt(cursor.getColumnIndex("DISCOUNT_ID"));

                String itemLabel = cursor.getString(cursor.getColumnIndex("DISCOUNT_NAME"));
                String discountType = cursor.getString(cursor.getColumnIndex("TYPE"));
                int quantity = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
                // TOTAL_PRICE is read with getInt, so thresholds and the DISCP percentage use the
                // whole-number part: a sum of 249.90 becomes 249.
                int totalPrice = cursor.getInt(cursor.getColumnIndex("TOTAL_PRICE"));
                String unitName = cursor.getString(cursor.getColumnIndex("UNIT_NAME"));

                // Has Criteria ?
                ArrayList<DiscountCriteria> discountCriterias = dsProduct.getDiscountCriteriaById(db, discountId);

                // A null criteria list ends the whole method with false; discount items already
                // added for earlier rows stay in the table.
                if (discountCriterias != null) {
                    boolean checkCriteria = false;

                    // Apply only the first criteria that passes
                    for (DiscountCriteria discountCriteria : discountCriterias) {
                        // DISC discounts test the summed quantity, and DISCP discounts test the
                        // summed total price.
                        int compareValue = (discountType.equals("DISC")) ? quantity : totalPrice;

                        // Reset
                        checkCriteria = false;

                        // BTW is inclusive at both ends and GTE checks only the lower bound. Any
                        // other criteria code never matches, so the loop moves on to the next
                        // criterion.
                        switch (discountCriteria.getCriteria()) {
                            case "BTW":
                                if ((compareValue >= discountCriteria.getValueFrom()
                                        && (compareValue <= discountCriteria.getValueTo()))) {
                                    checkCriteria = true;
                                }

                                break;
                            case "GTE":
                                if (compareValue >= discountCriteria.getValueFrom()) {
                                    checkCriteria = true;
                                }

                                break;
                        }

                        if (checkCriteria) {
                            Double discountPrice = discountCriteria.getDiscountPriceValue();
                            String itemType = "DISCOUNT";

                            Double itemTotalPrice;
                            // Example, DISC worth 5.0 on a quantity of 12: the item price is -5.0
                            // with quantity 12. Example, DISCP worth 10.0 on a total of 250: (250
                            // / 100.0) × 10 = 25, stored as price -25.0 with quantity 1, and the
                            // label gains " (10.0%)".
                            if (discountType.equals("DISC")) {
                                itemTotalPrice = (discountPrice * -1);
                            } else {
                                quantity = 1;
                                itemTotalPrice = (totalPrice / 100.0) * discountPrice;
                                itemTotalPrice = itemTotalPrice * -1;
                                itemLabel += " (" + String.valueOf(discountPrice) + "%)";
                                itemType = "DISCP";
                            }

                            // New Order Item
                            OrderItem orderItem = new OrderItem();
                            orderItem.setInvId(order_id);
                            // PRODUCT_ID holds the discount's id rather than a product id for
                            // discount lines.
                            orderItem.setProductId(discountId);
                            orderItem.setType(itemType);
                            orderItem.setItemLabel(itemLabel);
                            orderItem.setQuantity(quantity);
                            orderItem.setPrice(itemTotalPrice);
                            orderItem.setUnit(unitName);
                            orderItem.calcTotalPrice();

                            // Add to Order Item
                            newOrderItem(orderItem);

                            // Only the first criterion that passes is applied, so list order
                            // decides which tier wins when tiers overlap.
                            break;
                        }
                    }
                } else {
                    return false;
                }
            }
        } finally {
            cursor.close();
            db.close();
        }

        return true;
    }

    /**
     * Returns discount IDs of GIFT discounts matched by the order's SELL items, each discount
     * once, whatever the number of its criteria.
     */
    public ArrayList<Integer> getFreeGifts(int order_id) {
        // The join with product_discount_criterias keeps only GIFT discounts that have at least
        // one criterion. Each SELL item must match the discount's unit, branch and channel through
        // the vendor.
        String sql = "SELECT DISTINCT E.ID AS DISCOUNT_ID";
        sql += " FROM orders A";
        sql += " INNER JOIN order_items B ON (A.ID = B.INV_ID)";
        sql += " INNER JOIN product_units H ON (H.PRODUCT_ID = B.PRODUCT_ID AND H.NAME = B.UNIT)";
        sql += " INNER JOIN vendors C ON (C.VENDOR_ID = A.VENDOR_ID)";
        sql += " INNER JOIN product_discount_items D ON (D.PRODUCT_ID = B.PRODUCT_ID)";
        sql += " INNER JOIN product_discounts E ON (E.ID = D.DISCOUNT_ID AND E.UNIT_ID = H.UNIT_ID)";
        sql += " INNER JOIN product_discount_branchs F ON (F.DISCOUNT_ID = E.ID AND F.BRANCH = C.BRANCH)";
        sql += " INNER JOIN product_discount_channels G ON";
        sql += " (G.DISCOUNT_ID = E.ID AND";
        sql += " (G.CHANNEL = C.CHANNEL AND";
        sql += " (G.OUTLET_TYPE = '' OR G.OUTLET_TYPE = C.OUTLET_TYPE)))";
        sql += " INNER JOIN product_discount_criterias I ON (I.DISCOUNT_ID = E.ID)";
        sql += " WHERE A.ID = " + String.valueOf(order_id);
        sql += " AND E.TYPE = 'GIFT' AND B.TYPE  = 'SELL' ";

        // Product Dataset
        ProductDataset dsProduct = new ProductDataset(this.pContext);

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sql, null);

        try {
            ArrayList<Integer> result = new ArrayList<>();
            // Both return paths give the same list, which is empty when nothing matches.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int discountId = cursor.getInt(cursor.getColumnIndex("DISCOUNT_ID"));
                    result.add(discountId);
                }

                return result;
            }

            return result;
        } finally {
            cursor.close();
            db.close();
        }

    }

    /**
     * Works out how many gifts one GIFT discount grants. SELL quantities are summed per
     * criteria-product tier (RATIO, GIFTCOUNT), and only tiers whose total reaches RATIO survive
     * the HAVING clause.
     */
    public int getFreeGiftQuantity(int order_id, int discount_id) {
        String sql = "SELECT C.QUANTITY AS RATIO, C.GIFTCOUNT, SUM(B.QUANTITY) AS ITEM_QUANTITY";
        sql += " FROM orders A";
        sql += " INNER JOIN order_items B ON (A.ID = B.INV_ID)";
        sql += " INNER JOIN product_units G ON (G.PRODUCT_ID = B.PRODUCT_ID AND G.NAME = B.UNIT)";
        sql += " INNER JOIN criteria_products C ON (B.PRODUCT_ID = C.PRODUCT_ID)";
        sql += " INNER JOIN product_discount_criterias E ON (C.ID = E.ID)";
        sql += " INNER JOIN product_discounts F ON (F.ID = E.DISCOUNT_ID AND F.UNIT_ID = G.UNIT_ID)";
        sql += " WHERE A.ID = " + String.valueOf(order_id);
        sql += " AND E.DISCOUNT_ID = " + String.valueOf(discount_id) + " ";
        sql += " AND B.TYPE = 'SELL'";
        sql += " GROUP BY C.QUANTITY, C.GIFTCOUNT";
        sql += " HAVING SUM(B.QUANTITY) >= C.QUANTITY";

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Query
        Cursor cursor = db.rawQuery(sql, null);

        int resultQty = 0;

        try {
            while (cursor.moveToNext()) {
                int ratio = cursor.getInt(cursor.getColumnIndex("RATIO"));
                int giftCount = cursor.getInt(cursor.getColumnIndex("GIFTCOUNT"));
                int itemQty = cursor.getInt(cursor.getColumnIndex("ITEM_QUANTITY"));

                // Integer division rounds down before multiplying. Example: 25 items at ratio 10
                // with a gift count of 2 gives 25 / 10 = 2, then 2 × 2 = 4. When several tiers
                // qualify, the last row read sets the result.
                resultQty = (int) Math.floor(itemQty / ratio) * giftCount;
            }
        } finally {
            cursor.close();
            db.close();
        }

        // Zero when no tier reaches its ratio.
        return resultQty;
    }

    /**
     * Lists the full product rows offered as choices for a discount, linked through criteria IDs
     * that match criteria_choices IDs.
     */
    public ArrayList<Products> getCriteriaChoicesByDiscountId(int discount_id) {
        String sql = "SELECT C.* FROM " + TABLE_CRITERIA_CHOICES + " A";
        sql += " INNER JOIN " + TABLE_DISCOUNT_CRITERIAS + " B ON (A.ID = B.ID)";
        sql += " INNER JOIN " + TABLE_PRODUCT_NAME + " C ON (A.PRODUCT_ID = C.PRODUCT_ID)";
        sql += " WHERE B.DISCOUNT_ID = " + String.valueOf(discount_id);

        ArrayList<Products> products = new ArrayList<>();


        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor cursor = db.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {
                Products product = new Products();
                product.fromCursor(cursor);

                products.add(product);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return products;
    }

    // Return Amount
    public boolean hasReturnAmountInOrderItem(int order_id){
        // getCount counts the returned rows, so one RETURN item is enough for true.
        int cnt = getCount("SELECT ID FROM " + TABLE_ITEM_NAME + " WHERE INV_ID = " + String.valueOf(order_id) + " AND TYPE = 'RETURN'");
        return (cnt > 0) ? true : false;
    }

    /**
     * The table's key is the caller's text ID, so the value returned by insertOrThrow is the
     * separate SQLite rowid, which is positive on success. A duplicate ID raises an
     * SQLiteException, which is logged and gives false.
     */
    public boolean newReturnItem(ReturnItem returnItem){
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        try{

            int result = (int) db.insertOrThrow(TABLE_RETURN_ITEMS, null, returnItem.toContentValues());

            return (result > 0) ? true : false;

        } catch (SQLiteException e){
            Log.d(TAG, "Insert return item error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }

        return false;
    }

    public boolean updateReturnItem(ReturnItem returnItem){
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        try{
            ContentValues value = returnItem.toContentValues();
            // Removing ID keeps the primary key unchanged while the other columns are rewritten
            // from the item.
            value.put("SYNCED", "N"); // Set to N for reupdate
            value.remove("ID");

            int affect = db.update(TABLE_RETURN_ITEMS, value, "ID = ?", new String[] { returnItem.getId() });

            return (affect > 0) ? true : false;

        } catch (SQLiteException e){
            Log.d(TAG, "Update return item error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }

        return false;
    }

    public boolean deleteReturnItem(ReturnItem returnItem){
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        try{
            ContentValues value = new ContentValues();
            // Soft delete: the row stays with SYNCED 'D', which the listing and sum queries
            // exclude, until setReturnItemSynced removes it after upload.
            value.put("SYNCED", "D"); // Set to D for set delete

            int affect = db.update(TABLE_RETURN_ITEMS, value, "ID = ?", new String[] { returnItem.getId() });

            return (affect > 0) ? true : false;

        } catch (SQLiteException e){
            Log.d(TAG, "Delete return item error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Sums today's unused, non-deleted return totals for one user and vendor, where "today" comes
     * from AppConfig.getCurrentDateString.
     */
    public Double getSumUnused(int user_id, int vendor_id){
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Logs every return item before the sum; it has no effect on the result.
        listAll(db, TABLE_RETURN_ITEMS);

        // Default Value
        Double result = 0.00d;
        String[] params = new String[3];
        params[0] = String.valueOf(user_id);
        params[1] = String.valueOf(vendor_id);
        params[2] = AppConfig.getCurrentDateString();

        String sql = "SELECT SUM(TOTAL_PRICE) as PRICE FROM " + TABLE_RETURN_ITEMS + " WHERE USED = 'N' AND SYNCED <> 'D' AND USER_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_AT) = ?";

        Cursor cursor = db.rawQuery(sql, params);

        // The aggregate always yields one row, so this branch always runs and reads the sum.
        if (cursor.getCount() > 0){
            cursor.moveToNext();
            result = cursor.getDouble(0);
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * Runs the caller's SQL against return_items and attaches each item's product through a
     * separate ProductDataset lookup per row.
     */
    public ArrayList<ReturnItem> loadReturnItemsBySQL(String sql){
        // Product Dataset
        ProductDataset dsProduct = new ProductDataset(this.pContext);

        // Init Array
        ArrayList<ReturnItem> result = new ArrayList<>();
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Exec SQL Statement
        Cursor cursor = db.rawQuery(sql, null);

        try{
            // The early return still passes through finally, which closes the cursor and the
            // database.
            if (cursor.getCount() == 0) return result;

            while (cursor.moveToNext()){
                ReturnItem returnItem = new ReturnItem();
                returnItem.fromCursor(cursor);
                returnItem.setProduct(dsProduct.getProductById(returnItem.getProductId()));

                result.add(returnItem);
            }

        } catch (SQLiteException e){
            Log.d(TAG, "Load return items by sql error : " + e.getMessage().toUpperCase());
        } finally {
            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * Returns only the first row. When nothing matches, the result is a blank ReturnItem rather
     * than null.
     */
    public ReturnItem loadReturnItemBySQL(String sql){
        // Product Dataset
        ProductDataset dsProduct = new ProductDataset(this.pContext);

        // Init Result
        ReturnItem result = new ReturnItem();

        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        // Exec SQL Statement
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return result;
        }

        try{

            cursor.moveToNext();
            ReturnItem returnItem = new ReturnItem();
            returnItem.fromCursor(cursor);
            returnItem.setProduct(dsProduct.getProductById(returnItem.getProductId()));

            result = returnItem;
        } catch (SQLiteException e){
            Log.d(TAG, "Load return item by sql error : " + e.getMessage().toUpperCase());
        } finally {
            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * Marks today's unused, non-deleted returns for the user and vendor as used and flags them for
     * upload. clearUsed undoes this for the same set.
     */
    public boolean setUsedReturnItem(int user_id, int vendor_id){
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        try{
            ContentValues value = new ContentValues();
            value.put("USED", "Y"); // Set to Y
            value.put("SYNCED", "N"); // Set to N for reupdate

            // Params
            String[] params = new String[3];
            params[0] = String.valueOf(user_id);
            params[1] = String.valueOf(vendor_id);
            params[2] = AppConfig.getCurrentDateString();

            int affect = db.update(TABLE_RETURN_ITEMS, value, "SYNCED <> 'D' AND USED = 'N' AND USER_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_AT) = ?", params);

            return (affect > 0) ? true : false;

        } catch (SQLiteException e){
            Log.d(TAG, "Set used return item error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Resets today's used returns back to unused, with the same filters as setUsedReturnItem.
     */
    public boolean clearUsed(int user_id, int vendor_id){
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        try{
            ContentValues value = new ContentValues();
            value.put("USED", "N"); // Set to N
            value.put("SYNCED", "N"); // Set to N for reupdate

            // Params
            String[] params = new String[3];
            params[0] = String.valueOf(user_id);
            params[1] = String.valueOf(vendor_id);
            params[2] = AppConfig.getCurrentDateString();

            int affect = db.update(TABLE_RETURN_ITEMS, value, "SYNCED <> 'D' AND USED = 'Y' AND USER_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_AT) = ?", params);

            return (affect > 0) ? true : false;

        } catch (SQLiteException e){
            Log.d(TAG, "Clear used return item error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Returns both pending uploads ('N') and pending deletes ('D'), oldest first.
     */
    public ArrayList<ReturnItem> getNeedSyncReturnItems(){
        String sql = "SELECT * FROM " + TABLE_RETURN_ITEMS + " WHERE SYNCED IN ('N', 'D') ORDER BY CREATED_AT";
        return loadReturnItemsBySQL(sql);
    }

    public ArrayList<ReturnItem> getUsedReturnItems(int user_id, int vendor_id){
        String current_date = AppConfig.getCurrentDateString();
        String sql = "SELECT * FROM " + TABLE_RETURN_ITEMS + " WHERE SYNCED <> 'D' AND USED = 'Y' AND USER_ID = " + String.valueOf(user_id) + " AND VENDOR_ID = " + String.valueOf(vendor_id) + " AND DATE(CREATED_AT) = '" + current_date + "' ORDER BY CREATED_AT";
        return loadReturnItemsBySQL(sql);
    }

    public ArrayList<ReturnItem> getReturnItems(int user_id, int vendor_id){
        String current_date = AppConfig.getCurrentDateString();
        String sql = "SELECT * FROM " + TABLE_RETURN_ITEMS + " WHERE SYNCED <> 'D' AND USER_ID = " + String.valueOf(user_id) + " AND VENDOR_ID = " + String.valueOf(vendor_id) + " AND DATE(CREATED_AT) = '" + current_date + "' ORDER BY CREATED_AT";
        return loadReturnItemsBySQL(sql);
    }

    /**
     * For each ID: a 'D' row is deleted, an 'N' row becomes 'Y', and an ID with no row or a blank
     * ID is skipped. A row in any other state changes nothing, so the whole batch rolls back and
     * false is returned. Example: IDs a ('N') and b ('Y') leave a unchanged. An empty list commits
     * and returns true.
     */
    public boolean setReturnItemSynced(ArrayList<String> ids){
        ArrayList<ReturnItem> result = new ArrayList<>();
        // Create and/or open the database for read
        SQLiteDatabase db = this.getReadableDatabase();

        db.beginTransaction();
        try{
            for (String id : ids){
                String sql = "SELECT * FROM " + TABLE_RETURN_ITEMS + " WHERE ID = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{id});

                if (cursor.getCount() == 0) {
                    cursor.close();
                    continue;
                }

                cursor.moveToNext();
                ReturnItem returnItem = new ReturnItem();
                returnItem.fromCursor(cursor);
                cursor.close();

                if (returnItem.getId().equals("")) continue;

                int affect = 0;
                switch (returnItem.getSynced()){
                    case "D":
                        affect = db.delete(TABLE_RETURN_ITEMS, "ID = ?", new String[]{id});
                        break;
                    case "N":
                        ContentValues value = new ContentValues();
                        value.put("SYNCED", "Y"); // Set to Y

                        affect = db.update(TABLE_RETURN_ITEMS, value, "ID = ?", new String[] { id });
                        break;
                }

                // Ends the transaction without the success mark, which undoes the changes made for
                // earlier IDs in this batch.
                if (affect == 0){
                    db.endTransaction();

                    return false;
                }

            }

            db.setTransactionSuccessful();
            db.endTransaction();

            return true;
        } catch (SQLiteException e){
            Log.d(TAG, "Load return item by sql error : " + e.getMessage().toUpperCase());
        } finally {
            // Close DB
            db.close();
        }

        return false;
    }

    /**
     * Logs the whole table as "COLUMN:value" pairs, one line per row. It leaves the handle open
     * because the caller owns it and may still be inside a transaction.
     */
    public void listAll(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        // Initiate Stuff
        String result = tableName + " :: ";
        // Loop and set up the cursor
        while (cursor.moveToNext()) {
            // each row in select statement
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                result += cursor.getColumnName(i) + ":" + cursor.getString(i) + " ";
            }

            result += "\n";
        }

        Log.d(TAG, result);

        cursor.close();
    }

}
