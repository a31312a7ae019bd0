/*
 * Keeps the device's local SQLite copy of the product catalogue, product units, price lists,
 * discounts, merchandise branding and sampling product ids, together with the figures a user
 * records per vendor: sale prices, sale quantities, outlet survey counts and samplings. Reference
 * data comes from the server as JSON arrays, Gson strings or model lists, and each
 * store...FromServer method replaces a whole table by deleting and re-inserting inside one
 * transaction, so a thrown error leaves the previous rows in place. Read methods run SQL and turn
 * each cursor row into a model object through that model's fromCursor method, sometimes joining
 * several tables or filtering in memory. Rows the user records carry a SYNCED flag: 'N' on save,
 * 'Y' after surveyOutletSynced, and 'D' for samplings removed by deleteSampling. The schema is
 * built and patched in onCreate, which the constructor runs on every instantiation.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.CriteriaChoice;
import com.sylarex.ctrac.model.CriteriaFreeGift;
import com.sylarex.ctrac.model.CriteriaProduct;
import com.sylarex.ctrac.model.DiscountBranch;
import com.sylarex.ctrac.model.DiscountChannel;
import com.sylarex.ctrac.model.DiscountCriteria;
import com.sylarex.ctrac.model.DiscountItem;
import com.sylarex.ctrac.model.Discounts;
import com.sylarex.ctrac.model.MerchandiseBranding;
import com.sylarex.ctrac.model.ProductAndLuckyDraw;
import com.sylarex.ctrac.model.ProductDiscount;
import com.sylarex.ctrac.model.ProductGroup;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.ProductPriceChannel;
import com.sylarex.ctrac.model.ProductPriceList;
import com.sylarex.ctrac.model.ProductPriceTownship;
import com.sylarex.ctrac.model.ProductUnit;
import com.sylarex.ctrac.model.ProductUnitPrice;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.SaleItem;
import com.sylarex.ctrac.model.SalePrice;
import com.sylarex.ctrac.model.Sampling;
import com.sylarex.ctrac.model.SamplingList;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.SurveyOutlet;
import com.sylarex.ctrac.model.SurveyOutletList;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods get the database from the helper and close it before returning. The methods
 * that take a SQLiteDatabase parameter (hasProductSalePrice, hasProductSaleItem,
 * deleteAllDataInTable, getDiscountCriteriaById, getProductUnitMultiplier, listAll) are the ones
 * used on a connection the caller already holds, for example inside its transaction, and they
 * leave that connection open.
 */
public class ProductDataset extends SQLiteOpenHelper {

    private SessionManager sharedPref;
    /**
     * Used only in the constructor, to read the stored user details that fill uid.
     */
    private SQLiteHandler userDatset;
    /**
     * Parsed from the "uid" entry of the user details in the constructor. It stays 0 when the
     * details map is empty, while a details map without a numeric "uid" entry makes
     * Integer.parseInt throw out of the constructor.
     */
    private int uid;
    // Logcat tag
    private static final String TAG = ProductDataset.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 13;

    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";

    // Product table name
    private static final String TABLE_NAME = "products";

    /**
     * One row per unit of a product, with MULTIPLIER driving convertQuantityByUnit and
     * getProductBaseUnitName. storeDataFromServer empties this table together with products, so
     * units have to be stored again after products are reloaded.
     */
    private static final String TABLE_UNIT_NAME = "product_units";

    /**
     * Read only by getPriceListByWholesales, which uses it to link a vendor id to a price list id;
     * onCreate does not build this table.
     */
    private static final String TABLE_SELLING_PRICE = "vendor_selling_prices";

    /**
     * Price list headers. The row with CONSUMER 'Y' is the consumer list read by getConsumerPrice
     * and hasConsumerPrice, while the others are matched to a store through the township and
     * channel link tables.
     */
    private static final String TABLE_PRODUCT_PRICE = "product_prices";

    /**
     * Price rows per product and unit, keyed by PRICE_ID, which matches ID in product_prices.
     */
    private static final String TABLE_PRODUCT_PRICE_LIST = "product_price_lists";

    /**
     * Links a price list to the channels it serves; getPriceList and getWholeSalesPriceList both
     * join through it.
     */
    private static final String TABLE_PRODUCT_PRICE_CHANNEL = "product_channels";

    /**
     * Links a price list to the townships it serves; a price list needs at least one row here to
     * be returned by getPriceList or getWholeSalesPriceList, since both use an inner join.
     */
    private static final String TABLE_PRODUCT_PRICE_TOWNSHIP = "product_townships";

    /**
     * Product groups; only rows with TYPE 'SUR' are listed by getSurveyGroups, in SEQUENCE order.
     */
    private static final String TABLE_PRODUCT_GROUP = "product_groups";

    /**
     * Group membership rows that tie a product to a group; getSurveyOutletList starts from these
     * rows.
     */
    private static final String TABLE_PRODUCT_GROUP_LIST = "product_group_lists";

    /**
     * Units repeated per price list with their price, so readers such as getProductWithUnitPrice
     * get unit names, multipliers and prices from one table without joining product_units.
     */
    private static final String TABLE_PRODUCT_UNIT_PRICE = "product_unit_prices";

    private static final String TABLE_PRODUCT_DISCOUNT = "product_discounts";

    /**
     * Holds the same table name as TABLE_PRODUCT_DISCOUNT, so storeProductDiscountFromServer and
     * storeDiscountDataFromServer both fill this one table, each starting by deleting all of its
     * rows.
     */
    private static final String TABLE_DISCOUNT = "product_discounts";

    /**
     * Child rows of a discount, linked by DISCOUNT_ID, filled from the discount's item list in
     * storeProductDiscountFromServer.
     */
    private static final String TABLE_DISCOUNT_ITEMS = "product_discount_items";

    /**
     * Branch rows of a discount, linked by DISCOUNT_ID and replaced together with the discounts.
     */
    private static final String TABLE_DISCOUNT_BRANCHS = "product_discount_branchs";

    /**
     * Channel and outlet type rows of a discount, linked by DISCOUNT_ID and replaced together with
     * the discounts.
     */
    private static final String TABLE_DISCOUNT_CHANNELS = "product_discount_channels";

    /**
     * Criteria of a discount; for GIFT discounts the DISCOUNT_VALUE text is JSON that is also
     * unpacked into the three criteria tables below.
     */
    private static final String TABLE_DISCOUNT_CRITERIAS = "product_discount_criterias";

    /**
     * One row per gift criteria, keyed by the criteria ID, naming the unit the free gift is given
     * in; getFreeGiftUnit resolves that unit to its name.
     */
    private static final String TABLE_CRITERIA_FREEGIFTS = "criteria_freegifts";

    private static final String TABLE_CRITERIA_PRODUCTS = "criteria_products";

    private static final String TABLE_CRITERIA_CHOICES = "criteria_choices";

    /**
     * Sale prices the user records per product, vendor, user and visit, keyed by a text ID and
     * flagged by SYNCED.
     */
    private static final String TABLE_PRODUCT_SALE_PRICE = "product_sale_prices";

    /**
     * Sale quantities the user records per product, vendor, user and visit, keyed by a text ID and
     * flagged by SYNCED.
     */
    private static final String TABLE_PRODUCT_SALE_ITEM = "product_sale_items";

    /**
     * Branding entries from the server, read back per TYPE by getMerchandiseBrandingByType.
     */
    private static final String TABLE_MERCHANDISE_BRANDING = "merchandise_branding";

    /**
     * Holds two kinds of rows told apart by TYPE: 'PRODUCT' rows list the products
     * getConsumerProduct returns, and 'LUCKYDRAW' rows are checked by hasLuckyDraw.
     */
    private static final String TABLE_PRODUCT_AND_LUCKYDRAW = "product_and_luckydraw_items";

    /**
     * Outlet survey figures, one row per product, vendor and day as kept by storeSurveyOutlet.
     */
    private static final String TABLE_SURVEY_OUTLET = "survey_outlet";

    /**
     * Sampling records the user creates; deleteSampling only flags them with SYNCED 'D' instead of
     * removing them.
     */
    private static final String TABLE_SAMPLING = "sampling";

    /**
     * Product ids that can be sampled, replaced as a whole by storeProductSamplingFromServer and
     * read by getProductsSampling.
     */
    private static final String TABLE_PRODUCT_SAMPLING = "product_sampling";

    /**
     * Building an instance opens the database, runs all schema steps and closes it again, so each
     * construction costs disk work before any query is made.
     */
    public ProductDataset(Context context) {
        // A change of DATABASE_VERSION makes the helper call onUpgrade, which does nothing; layout
        // changes are applied by the column checks that onCreate repeats each time.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        sharedPref = new SessionManager(context);
        userDatset = new SQLiteHandler(context);
        // The user details come from SQLiteHandler; an empty map skips the uid parse below.
        HashMap<String, String> userDetail = userDatset.getUserDetails();
        if (userDetail.size() > 0) {
            uid = Integer.parseInt(userDetail.get("uid"));
        }
        // Runs onCreate on every construction, not only when the database file is first made, so
        // the column checks in onCreate reach databases that already exist.
        createProductDataset();
    }

    /**
     * getWritableDatabase creates or opens the file, and for a new file the helper has already run
     * onCreate once. The explicit call then repeats every step outside any transaction; because
     * every CREATE uses IF NOT EXISTS and each drop or ALTER is gated on a column check, the
     * second pass changes nothing on a current schema, and its finally block closes the database.
     */
    public void createProductDataset(){
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The finally below still runs when a statement throws, so a failed schema step does not
        // leave the database open when onCreate was called directly.
        try{
            // products table create statement
            String CREATE_TABLE =
                    "CREATE TABLE IF NOT EXISTS products (" +
                            "PRODUCT_ID INTEGER PRIMARY KEY, " +
                            "CODE VARCHAR(10), " +
                            "NAME VARCHAR(100), " +
                            "GROUP_NAME VARCHAR(100) DEFAULT '', " +
                            "COUNTING VARCHAR(5), " +
                            "IMAGE_URL VARCHAR(250), " +
                            "IS_FOC INTEGER DEFAULT 0, " +
                            "IS_POP INTEGER DEFAULT 0, " +
                            "IS_PER INTEGER DEFAULT 0, " +
                            "IS_COMPITITOR INTEGER DEFAULT 0); ";
            // create products table
            db.execSQL(CREATE_TABLE);
            Log.d(TAG, "Database Product tables created");

            // This check is gated on IS_FOC alone: a products table lacking IS_FOC gets all four
            // flag columns with default 0, so its existing rows count as sellable in
            // getProductsCanSell, while a table that has IS_FOC but lacks one of the other three
            // flags is left unchanged.
            if(!existsColumnInTable(db,"products","IS_FOC")){
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD IS_FOC INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD IS_POP INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD IS_PER INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD IS_COMPITITOR INTEGER DEFAULT 0");
            }

            // This check runs before the CREATE: an existing product_units table without
            // MULTIPLIER is dropped with all its rows and rebuilt just below. When the table does
            // not exist yet, existsColumnInTable returns false and DROP TABLE IF EXISTS does
            // nothing.
            if(!existsColumnInTable(db,TABLE_UNIT_NAME,"MULTIPLIER")){
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNIT_NAME);
            }
            // product_units table create statement
            String CREATE_UNIT_TABLE =
                    "CREATE TABLE IF NOT EXISTS " + TABLE_UNIT_NAME + " ("+
                            "UNIT_ID INTEGER, "+
                            "PRODUCT_ID INTEGER, "+
                            "NAME VARCHAR(50), "+
                            "MULTIPLIER DOUBLE, "+
                            "SELLING VARCHAR(1), "+
                            "INVENTORY VARCHAR(1)); ";
            // create product_units table
            db.execSQL(CREATE_UNIT_TABLE);
            Log.d(TAG, "Database Product Units tables created");

            // product_prices table create statement
            String CREATE_PRICE_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_PRICE+" ( "+
                            "ID INTEGER, "+
                            "EFFDT DATE, "+
                            "NAME VARCHAR(100), "+
                            "CONSUMER VARCHAR(1) DEFAULT 'N', "+
                            "CURRENCY VARCHAR(10), "+
                            "EFF_STATUS VARCHAR(1) NOT NULL DEFAULT 'N', "+
                            "CREATED_AT DATETIME NOT NULL, "+
                            "UPDATED_AT DATETIME NOT NULL); ";
            // create product_prices table
            db.execSQL(CREATE_PRICE_TABLE);
            Log.d(TAG, "Database Product Price tables created");

            // Rows already present get 'N', so none of them is picked as the consumer list by
            // getConsumerPrice until the server data marks one with 'Y'.
            if(!existsColumnInTable(db,TABLE_PRODUCT_PRICE,"CONSUMER")){
                db.execSQL("ALTER TABLE "+TABLE_PRODUCT_PRICE+" ADD CONSUMER VARCHAR(1) DEFAULT 'N'");
            }

            // product_price_lists table create statement
            String CREATE_PRICE_LIST_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_PRICE_LIST+" ( "+
                            "PRICE_ID INTEGER, "+
                            "EFFDT DATE, "+
                            "PRODUCT_ID INTEGER, "+
                            "PRICE DOUBLE DEFAULT 0.0, "+
                            "UNIT VARCHAR(20)); ";
            // create product_price_lists table
            db.execSQL(CREATE_PRICE_LIST_TABLE);
            Log.d(TAG, "Database Product Price List tables created");

            // This check runs after the CREATE above, so a table dropped here is created again
            // at once with the current layout.
            if(!existsColumnInTable(db,TABLE_PRODUCT_PRICE_LIST,"UNIT")){
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_PRICE_LIST);
                db.execSQL(CREATE_PRICE_LIST_TABLE);
            }

            // product_channels table create statement
            String CREATE_PRICE_CHANNEL_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_PRICE_CHANNEL+" ( "+
                            "PRICE_ID INTEGER, "+
                            "CHANNEL VARCHAR(20)); ";
            // create product_channels table
            db.execSQL(CREATE_PRICE_CHANNEL_TABLE);
            Log.d(TAG, "Database Product Price Channel tables created");

            // product_townships table create statement
            String CREATE_PRICE_TOWNSHIP_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_PRICE_TOWNSHIP+" ( "+
                            "PRICE_ID INTEGER, "+
                            "TOWNSHIP VARCHAR(50)); ";
            // create product_townships table
            db.execSQL(CREATE_PRICE_TOWNSHIP_TABLE);
            Log.d(TAG, "Database Product Price Township tables created");

            // product_groups table create statement
            String CREATE_PRODUCT_GROUP_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_GROUP+" ( " +
                            "ID INTEGER, " +
                            "NAME VARCHAR(100), " +
                            "TYPE VARCHAR(10), " +
                            "SEQUENCE INTEGER)";
            // create product_groups table
            db.execSQL(CREATE_PRODUCT_GROUP_TABLE);
            Log.d(TAG, "Database Product Group tables created");

            // product_group_lists table create statement
            String CREATE_PRODUCT_GROUP_LIST_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_GROUP_LIST+" ( "+
                            "ID INTEGER, "+
                            "GROUP_ID INTEGER, "+
                            " PRODUCT_ID INTEGER); ";
            // create product_group_lists table
            db.execSQL(CREATE_PRODUCT_GROUP_LIST_TABLE);
            Log.d(TAG, "Database Product Group Lists tables created");

            // ID is assigned by AUTOINCREMENT; storeSurveyOutlet keeps a single row per product,
            // vendor and date by updating first and inserting only when no row matched.
            String CREATE_SURVEY_OUTLET =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_SURVEY_OUTLET+" ( "+
                            "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
                            "PRODUCT_ID INT, "+
                            "VENDOR_ID INT, "+
                            "CREATED_DATE DATETIME NOT NULL, "+
                            "STOCK_QUANTITY INTEGET DEFAULT 0, "+
                            "SALES_COUNT INTEGET DEFAULT 0, "+
                            "PRICE DOUBLE DEFAULT 0, "+
                            "SYNCED VARCHAR(1) DEFAULT 'N'); ";
            // create survey_outlet table
            db.execSQL(CREATE_SURVEY_OUTLET);
            Log.d(TAG, "Database Survey outlet tables created");

            // Unlike product_units, this table repeats unit details per PRICE_ID and carries the
            // PRICE, which getProductUnitPrices uses to leave out units priced at 0.
            String CREATE_UNIT_PRICE_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_UNIT_PRICE+" ( "+
                            "UNIT_ID INTEGER, "+
                            "PRICE_ID INTEGER, "+
                            "PRODUCT_ID INTEGER, "+
                            "NAME VARCHAR(20), "+
                            "SELLING VARCHAR(1), "+
                            "INVENTORY VARCHAR(1), "+
                            "MULTIPLIER DOUBLE, "+
                            "PRICE DOUBLE); ";
            // create product_unit_prices table
            db.execSQL(CREATE_UNIT_PRICE_TABLE);
            Log.d(TAG, "Database Product Unit Price tables created");

            // This is a positive check: a discounts table whose layout includes CRITERIA_ID is
            // dropped with its rows, and the CREATE below rebuilds it without that column. The
            // next storeProductDiscountFromServer call fills it again.
            if(existsColumnInTable(db,TABLE_DISCOUNT,"CRITERIA_ID")){
                db.execSQL("DROP TABLE  IF EXISTS "+TABLE_DISCOUNT);
            }

            // ID is a plain INTEGER, not a primary key, so each row also gets SQLite's implicit
            // rowid and repeated IDs are accepted.
            String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_DISCOUNT + " ( " +
                    "ID INTEGER, " +
                    "NAME VARCHAR(100) DEFAULT '', " +
                    "TYPE VARCHAR(10) DEFAULT '', " +
                    "COMBINATION VARCHAR(1) DEFAULT 'N', " +
                    "UNIT_ID INTEGER, "+
                    "BEGIN_DATE DATE NOT NULL, " +
                    "END_DATE DATE NOT NULL)";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_DISCOUNT +" created");

            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_DISCOUNT_ITEMS + " ( " +
                    "DISCOUNT_ID INTEGER, " +
                    "PRODUCT_ID INTEGER)";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_DISCOUNT_ITEMS +" created");

            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_DISCOUNT_BRANCHS + " ( " +
                    "DISCOUNT_ID INTEGER, " +
                    "BRANCH VARCHAR(50))";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_DISCOUNT_BRANCHS +" created");

            // A channels table without OUTLET_TYPE is dropped and rebuilt by the CREATE below with
            // the extra column; a missing table makes the check false and the DROP does nothing.
            if(!existsColumnInTable(db,TABLE_DISCOUNT_CHANNELS,"OUTLET_TYPE")){
                db.execSQL("DROP TABLE  IF EXISTS "+TABLE_DISCOUNT_CHANNELS);
            }
            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_DISCOUNT_CHANNELS + " ( " +
                    "DISCOUNT_ID INTEGER, " +
                    "CHANNEL VARCHAR(50), "+
                    " OUTLET_TYPE VARCHAR(50))";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_DISCOUNT_CHANNELS +" created");

            // DISCOUNT_VALUE is TEXT because for GIFT discounts it holds a JSON object, which
            // storeProductDiscountFromServer also parses into CriteriaFreeGift.
            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_DISCOUNT_CRITERIAS + " ( " +
                    "ID INTEGER, " +
                    "DISCOUNT_ID INTEGER, " +
                    "CRITERIA VARCHAR(10) NOT NULL DEFAULT '', "+
                    "VALUE_FROM VARCHAR(100) NOT NULL DEFAULT '', "+
                    "VALUE_TO VARCHAR(100) NOT NULL DEFAULT '', "+
                    "DISCOUNT_TYPE VARCHAR(10) NOT NULL DEFAULT '', "+
                    "DISCOUNT_VALUE TEXT)";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_DISCOUNT_CRITERIAS +" created");

            // A free gifts table that still has GIFTCOUNT is dropped and rebuilt with only ID and
            // FREEGIFT_UNIT, while the gift count is kept per product in criteria_products.
            if(existsColumnInTable(db,TABLE_CRITERIA_FREEGIFTS,"GIFTCOUNT")){
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_CRITERIA_FREEGIFTS);
            }
            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_CRITERIA_FREEGIFTS + " ( " +
                    "ID INTEGER, " +
                    "FREEGIFT_UNIT INTEGER)";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_CRITERIA_FREEGIFTS +" created");

            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_CRITERIA_PRODUCTS + " ( " +
                    "ID INTEGER, " +
                    "PRODUCT_ID INTEGER, " +
                    "QUANTITY INTEER, "+
                    " UNIT_ID INTEGER, "+
                    " GIFTCOUNT INTEGER)";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_CRITERIA_PRODUCTS +" created");

            sql = "CREATE TABLE IF NOT EXISTS "+TABLE_CRITERIA_CHOICES + " ( " +
                    "ID INTEGER, " +
                    "PRODUCT_ID INTEGER)";
            db.execSQL(sql);
            Log.d(TAG, "Table "+TABLE_CRITERIA_CHOICES +" created");

            // product_sale_prices table create statement
            String CREATE_PRODUCT_SALE_PRICE_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_SALE_PRICE+" ( " +
                            "ID VARCHAR(100) PRIMARY KEY, " +
                            " PRODUCT_ID INTEGER, "+
                            " VENDOR_ID INTEGER, "+
                            " USER_ID INTEGER, "+
                            " VISIT_DT DATETIME, "+
                            " PRICE DOUBLE DEFAULT 0, "+
                            " SYNCED VARCHAR(1) DEFAULT 'N')";
            // ID is a text primary key supplied by the model, so inserting an ID that already
            // exists throws; storeProductSalePrice checks for the ID first and updates instead.
            db.execSQL(CREATE_PRODUCT_SALE_PRICE_TABLE);
            Log.d(TAG, "Table "+TABLE_PRODUCT_SALE_PRICE +" created");

            // product_sale_items table create statement
            String CREATE_PRODUCT_SALE_ITEM_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_SALE_ITEM+" ( " +
                            "ID VARCHAR(100) PRIMARY KEY, " +
                            " PRODUCT_ID INTEGER, "+
                            " VENDOR_ID INTEGER, "+
                            " USER_ID INTEGER, "+
                            " VISIT_DT DATETIME, "+
                            " QTY INTEGER DEFAULT 0, "+
                            " SYNCED VARCHAR(1) DEFAULT 'N')";
            db.execSQL(CREATE_PRODUCT_SALE_ITEM_TABLE);
            Log.d(TAG, "Table "+TABLE_PRODUCT_SALE_ITEM +" created");

            // ID is the primary key, so a server list repeating an ID makes insertOrThrow throw
            // and the whole branding replace rolls back.
            String CREATE_BRAND_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_MERCHANDISE_BRANDING+" ( " +
                            "ID INTEGER PRIMARY KEY, " +
                            " BRAND VARCHAR(100), "+
                            " TYPE VARCHAR(5))";
            db.execSQL(CREATE_BRAND_TABLE);
            Log.d(TAG, "Table "+TABLE_MERCHANDISE_BRANDING +" created");

            // No key is declared, so the same TYPE and ID pair may appear more than once;
            // getConsumerProduct would then list that product more than once.
            String CREATE_PRODUCT_AND_LUCKYDRAW_TABLE =
                    "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_AND_LUCKYDRAW+" ( " +
                            " TYPE VARCHAR(10), " +
                            "ID INTEGER)";
            db.execSQL(CREATE_PRODUCT_AND_LUCKYDRAW_TABLE);
            Log.d(TAG, "Table "+TABLE_PRODUCT_AND_LUCKYDRAW +" created");

            // New samplings default to STATUS 'USED' and SYNCED 'N'; deleteSampling later sets
            // SYNCED to 'D'.
            String CREATE_SAMPLING =
                "CREATE TABLE IF NOT EXISTS "+TABLE_SAMPLING+" (" +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "PRODUCT_ID INTEGER, " +
                        "VENDOR_ID INTEGER, " +
                        "CREATED_DATE DATETIME, " +
                        "QUANTITY INTEGER, " +
                        "STATUS VARCHAR(10) DEFAULT 'USED', " +
                        "SYNCED VARCHAR(1) DEFAULT 'N'); ";
            // create sampling table
            db.execSQL(CREATE_SAMPLING);

            // Holds only product ids; getProductsSampling tests membership with EXISTS, so a
            // repeated id does not repeat the product.
            String CREATE_PRODUCT_SAMPLING =
                "CREATE TABLE IF NOT EXISTS "+TABLE_PRODUCT_SAMPLING+" (" +
                        "PRODUCT_ID INTEGER); ";
            // create product_sampling table
            db.execSQL(CREATE_PRODUCT_SAMPLING);
                Log.d(TAG, "Database Product Sampling Tables Created");
        } finally {
            // The helper calls onCreate inside its own setup transaction; the database stays open there.
            if (!db.inTransaction()) db.close();
        }
    }

    /**
     * Left empty on purpose of the design shown: version changes keep the existing tables, and the
     * column checks in onCreate, which the constructor always runs, patch the layout.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Queries the table with LIMIT 0 so no rows are read but the cursor still reports the column
     * layout. A missing table makes rawQuery throw, which is caught and reported as false, so
     * callers treat a missing table like a missing column; on a fresh install the product_units
     * check therefore returns false and only triggers a harmless DROP IF EXISTS.
     */
    private boolean existsColumnInTable(SQLiteDatabase db, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = db.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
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
     * An empty where clause makes SQLiteDatabase.delete run without a WHERE, so every row goes. It
     * returns false when the table was already empty, and since it uses the caller's database the
     * delete stays inside the caller's transaction.
     */
    public boolean deleteAllDataInTable(SQLiteDatabase db, String table_name){
        int affected = db.delete(table_name, "", null);
        return (affected > 0) ?true :false;
    }

    /**
     * The store methods commit by calling endTransaction themselves after
     * setTransactionSuccessful, and their finally blocks call this helper. It ends a transaction
     * only if one is still open, which happens after an exception or early return, and ending it
     * then without success rolls back every write of that transaction. The isOpen check keeps it
     * from touching a database that was already closed.
     */
    private void endOpenTransaction(SQLiteDatabase db) {
        if (db.isOpen() && db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * Only products whose four flags are all 0, ordered by PRODUCT_ID; getProductWithUnitPrice and
     * getProductWithAllUnitPrice both start from this list.
     */
    public ArrayList<Products> getProductsCanSell(){
        String sql = "SELECT * FROM products WHERE IS_FOC = 0 AND IS_POP = 0 AND IS_PER = 0 AND IS_COMPITITOR = 0 ORDER BY PRODUCT_ID";
        return loadProductBySQL(sql);
    }

    /**
     * Every product, flagged ones included; getProductWithUnit uses this list.
     */
    public ArrayList<Products> getAllProduct(){
        String sql = "SELECT * FROM products ORDER BY PRODUCT_ID";
        return loadProductBySQL(sql);
    }

    /**
     * Logs every row of any query as column: value pairs. It closes the database it gets from the
     * helper, so storeProductDiscountFromServer calls it only after its transaction has ended.
     */
    public void getAllDatas(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            String strLog = "";
            while (cursor.moveToNext()) {
                for(int i=0; i<cursor.getColumnCount(); i++) {
                    strLog += (cursor.getColumnName(i) + ": " + cursor.getString(i)) ;
                    // Columns of one row are joined with ", " and the last column ends the row
                    // with a newline, so the single log entry shows one row per line.
                    if((i+1) == cursor.getColumnCount()){
                        strLog += "\n";
                    } else {
                        strLog += ", ";
                    }
                }
            }
            Log.d(TAG, strLog);
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Runs on the caller's database, so inside storeProductSalePrice it also sees rows written
     * earlier in the same transaction.
     */
    public boolean hasProductSalePrice(SQLiteDatabase db, SalePrice salePrice){
        String sql = "SELECT * FROM product_sale_prices WHERE ID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{ salePrice.getId() });
        try {
            return (cursor.getCount() > 0) ?true :false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists today's sale prices of the vendor and user for each product
     */
    public ArrayList<SalePrice> getProductSalePrices(int vendor_id, int user_id){
        // Today's date is taken in the device's default time zone as yyyy-MM-dd and compared with
        // DATE(B.VISIT_DT), so only entries whose visit timestamp falls on that date are joined.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        String visit_date = date_format.format(new Date());
        // The vendor and user ids are written into the select list as constants, so every row
        // carries them to SalePrice.fromCursor even when no sale price matched. USER_ID in the
        // join is unqualified and resolves to B, as products has no such column. Only unflagged
        // own products of the one named group plus competitor products are listed, own products
        // first because IS_COMPITITOR 0 sorts before 1.
        String sql = "SELECT A.PRODUCT_ID, A.NAME, A.IMAGE_URL, A.IS_COMPITITOR, B.ID, B.PRICE, "+String.valueOf(vendor_id)+" AS VENDOR_ID, "+String.valueOf(user_id)+" AS USER_ID "
                +"FROM products A LEFT OUTER JOIN product_sale_prices B ON (A.PRODUCT_ID = B.PRODUCT_ID AND B.VENDOR_ID = ? AND USER_ID = ? AND DATE(B.VISIT_DT) = ?) "
                +"WHERE A.IS_FOC = 0 AND A.IS_POP = 0 AND A.IS_PER = 0 AND ((A.IS_COMPITITOR = 0 AND A.GROUP_NAME = 'LSPGMF-Glan Master') OR (A.IS_COMPITITOR = 1)) "
                +"ORDER BY A.IS_COMPITITOR";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            ArrayList<SalePrice> salePrices = new ArrayList<SalePrice>();
            // The LEFT OUTER JOIN keeps a product that has no entry today, with B.ID and B.PRICE
            // read back as null.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(vendor_id), String.valueOf(user_id), visit_date});
            while (cursor.moveToNext()) {
                SalePrice salePrice = new SalePrice();
                salePrice.fromCursor(cursor);
                // For products without a stored entry today B.ID is null, and getNewId is called
                // on the object before it is listed.
                if(salePrice.getId() == null){
                    salePrice.getNewId();
                }
                salePrices.add(salePrice);
            }
            cursor.close();
            return salePrices;
        } finally {
            db.close();
        }
    }

    /**
     * Saves one sale price inside a transaction, choosing update or insert by ID. SYNCED is set to
     * 'N' on each save, so an edited row counts as unsynced again even after it was sent.
     */
    public void storeProductSalePrice(SalePrice salePrice){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String[] WhereArgs = { String.valueOf(salePrice.getProductId()), String.valueOf(salePrice.getStoreId()), salePrice.getVisitDateString() };
            ContentValues values = new ContentValues();
            values.put("VENDOR_ID", salePrice.getStoreId());
            values.put("USER_ID", salePrice.getUserId());
            values.put("PRODUCT_ID", salePrice.getProductId());
            values.put("VISIT_DT", salePrice.getVisitDateTimeString());
            values.put("PRICE", salePrice.getPrice());
            values.put("SYNCED", "N");
            // ID goes into the values only on insert, because the update is matched by that same
            // ID; without the existence check an existing ID would make insertOrThrow throw on the
            // primary key.
            if(hasProductSalePrice(db, salePrice)) {
                db.update("product_sale_prices", values, "ID = ?", new String[] {salePrice.getId()});
             } else {
                values.put("ID", salePrice.getId());
                db.insertOrThrow("product_sale_prices", "", values);
            }
            // Logs the whole table from inside the transaction, which on the same connection
            // already includes the row just written.
            listAll(db, "SELECT * FROM product_sale_prices");
            db.setTransactionSuccessful();
            // Committing here, before the count, lets getCount read the committed rows; the
            // finally block then finds no open transaction and only closes the database.
            db.endTransaction();
            Log.d(TAG, "Table "+TABLE_PRODUCT_SALE_PRICE+" Count : "+getCount("SELECT * FROM "+TABLE_PRODUCT_SALE_PRICE));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
    }

    public boolean hasProductSaleItem(SQLiteDatabase db, SaleItem saleItem){
        String sql = "SELECT * FROM product_sale_items WHERE ID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{ saleItem.getId() });
        try {
            return (cursor.getCount() > 0) ?true :false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists today's sale quantities of the vendor and user for each product
     */
    public ArrayList<SaleItem> getProductSaleItems(int vendor_id, int user_id){
        // Works like getProductSalePrices, with QTY from product_sale_items in place of PRICE, the
        // same product filter and the same ordering with own products before competitors.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        String visit_date = date_format.format(new Date());
        String sql = "SELECT A.PRODUCT_ID, A.NAME, A.IMAGE_URL, A.IS_COMPITITOR, B.ID, B.QTY, "+String.valueOf(vendor_id)+" AS VENDOR_ID, "+String.valueOf(user_id)+" AS USER_ID "
                +"FROM products A LEFT OUTER JOIN product_sale_items B ON (A.PRODUCT_ID = B.PRODUCT_ID AND B.VENDOR_ID = ? AND USER_ID = ? AND DATE(B.VISIT_DT) = ?) "
                +"WHERE A.IS_FOC = 0 AND A.IS_POP = 0 AND A.IS_PER = 0 AND ((A.IS_COMPITITOR = 0 AND A.GROUP_NAME = 'LSPGMF-Glan Master') OR (A.IS_COMPITITOR = 1)) "
                +"ORDER BY A.IS_COMPITITOR";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            ArrayList<SaleItem> saleItems = new ArrayList<SaleItem>();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(vendor_id), String.valueOf(user_id), visit_date});
            while (cursor.moveToNext()) {
                SaleItem saleItem = new SaleItem();
                saleItem.fromCursor(cursor);
                // Products without an entry today have a null ID, and getNewId is called on them
                // before they are listed.
                if(saleItem.getId() == null){
                    saleItem.getNewId();
                }
                saleItems.add(saleItem);
            }
            cursor.close();
            return saleItems;
        } finally {
            db.close();
        }
    }

    /**
     * Mirrors storeProductSalePrice for quantities: update by ID when the row exists, otherwise
     * insert with the ID, and SYNCED reset to 'N' on each save.
     */
    public void storeProductSaleItem(SaleItem saleItem){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String[] WhereArgs = { String.valueOf(saleItem.getProductId()), String.valueOf(saleItem.getStoreId()), saleItem.getVisitDateString() };
            ContentValues values = new ContentValues();
            values.put("VENDOR_ID", saleItem.getStoreId());
            values.put("USER_ID", saleItem.getUserId());
            values.put("PRODUCT_ID", saleItem.getProductId());
            values.put("VISIT_DT", saleItem.getVisitDateTimeString());
            values.put("QTY", saleItem.getQty());
            values.put("SYNCED", "N");
            // hasProductSaleItem reads through the same transaction, so a second save of a new ID
            // within it takes the update path.
            if(hasProductSaleItem(db, saleItem)) {
                db.update("product_sale_items", values, "ID = ?", new String[] {saleItem.getId()});
            } else {
                values.put("ID", saleItem.getId());
                db.insertOrThrow("product_sale_items", "", values);
            }
            listAll(db, "SELECT * FROM product_sale_items");
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+TABLE_PRODUCT_SALE_ITEM+" Count : "+getCount("SELECT * FROM "+TABLE_PRODUCT_SALE_ITEM));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
    }

    /**
     * Parses the JSON before touching the database, so malformed input throws before anything is
     * deleted. If parsing yields null, the loop below throws inside the transaction, the finally
     * block rolls back the DELETE and the old units stay.
     */
    public boolean storeProductUnitFromServer(String jsonString){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Type listType = new TypeToken<ArrayList<ProductUnit>>(){}.getType();
        ArrayList<ProductUnit> productUnits = gson.fromJson(jsonString, listType);
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+TABLE_UNIT_NAME);
            for (ProductUnit productUnit: productUnits) {
                // insertOrThrow turns any rejected row into an exception, which rolls back the
                // whole replace including the DELETE.
                db.insertOrThrow(TABLE_UNIT_NAME, "", productUnit.toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+TABLE_UNIT_NAME+" Count : "+getCount("SELECT * FROM "+TABLE_UNIT_NAME));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        // Always returns true when it returns at all; failures surface as exceptions.
        return true;
    }

    /**
     * Replaces the product and lucky draw rows in one transaction; a thrown insert rolls the
     * DELETE back as well.
     */
    public boolean storeProductAndLuckyDrawFromServer(ArrayList<ProductAndLuckyDraw> productAndLuckyDraws){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM " + TABLE_PRODUCT_AND_LUCKYDRAW);
            for (int i = 0; i < productAndLuckyDraws.size(); i++) {
                db.insertOrThrow(TABLE_PRODUCT_AND_LUCKYDRAW, "", productAndLuckyDraws.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+TABLE_PRODUCT_AND_LUCKYDRAW+" Count : "+getCount("SELECT * FROM "+TABLE_PRODUCT_AND_LUCKYDRAW));
            // Runs after the commit on the same database object, which is only closed in the
            // finally block.
            listAll(db, "SELECT * FROM "+TABLE_PRODUCT_AND_LUCKYDRAW);
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Replaces the sampling product ids in one transaction. Each Integer is unboxed by the loop,
     * so a null element throws and rolls back the delete. The transaction is ended only in the
     * finally block, once, whether or not setTransactionSuccessful was reached.
     */
    public boolean storeProductSamplingFromServer(ArrayList<Integer> productSamplings){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            int affect = db.delete(TABLE_PRODUCT_SAMPLING, "", null);
            Log.d(TAG, "Delete Product Sampling Affect : "+String.valueOf(affect));

            for (int productSampling : productSamplings) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("PRODUCT_ID", productSampling);
                db.insertOrThrow(TABLE_PRODUCT_SAMPLING, null, contentValues);
            }
            listAll(db, "SELECT * FROM "+TABLE_PRODUCT_SAMPLING);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * The target table is chosen by the caller, and each ProductPrice's toContentValues must match
     * that table's columns, otherwise insertOrThrow throws and the DELETE is rolled back with the
     * inserts.
     */
    public boolean storeProductPriceFromServer(String table_name, ArrayList<ProductPrice> arrayValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+table_name);
            for (int i = 0; i < arrayValues.size(); i++) {
                db.insertOrThrow(table_name, "", arrayValues.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+table_name+" Count : "+getCount("SELECT * FROM "+table_name));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Same delete-and-insert replace as storeProductPriceFromServer, here for price list rows in
     * the table the caller names.
     */
    public boolean storeProductPriceListFromServer(String table_name, ArrayList<ProductPriceList> arrayValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+table_name);
            for (int i = 0; i < arrayValues.size(); i++) {
                db.insertOrThrow(table_name, "", arrayValues.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+table_name+" Count : "+getCount("SELECT * FROM "+table_name));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Same replace pattern for the channel links of price lists in the table the caller names.
     */
    public boolean storeProductChannelFromServer(String table_name, ArrayList<ProductPriceChannel> arrayValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+table_name);
            for (int i = 0; i < arrayValues.size(); i++) {
                db.insertOrThrow(table_name, "", arrayValues.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+table_name+" Count : "+getCount("SELECT * FROM "+table_name));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Same replace pattern for the township links of price lists in the table the caller names.
     */
    public boolean storeProductTownshipFromServer(String table_name, ArrayList<ProductPriceTownship> arrayValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+table_name);
            for (int i = 0; i < arrayValues.size(); i++) {
                db.insertOrThrow(table_name, "", arrayValues.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+table_name+" Count : "+getCount("SELECT * FROM "+table_name));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Same replace pattern for unit prices; getProductUnitPrices and loadProductUnitPriceById read
     * the rows stored here.
     */
    public boolean storeProductUnitPriceFromServer(String table_name, ArrayList<ProductUnitPrice> arrayValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM "+table_name);
            for (int i = 0; i < arrayValues.size(); i++) {
                db.insertOrThrow(table_name, "", arrayValues.get(i).toContentValues());
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Table "+table_name+" Count : "+getCount("SELECT * FROM "+table_name));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Parses the discount list with Gson, then in one transaction empties the discount table and
     * all its child tables and rebuilds them from the nested lists of each discount. Any
     * exception, including a failure to parse a GIFT criteria value, rolls back every delete and
     * insert, so the previous discount data stays complete.
     */
    public boolean storeProductDiscountFromServer(String jsonString){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Type listType = new TypeToken<ArrayList<Discounts>>(){}.getType();
        ArrayList<Discounts> productDiscounts = gson.fromJson(jsonString, listType);
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // All child tables are cleared along with the discounts so no rows of the previous
            // load survive; deleteAllDataInTable returning false for an already empty table is
            // ignored here.
            deleteAllDataInTable(db, TABLE_CRITERIA_CHOICES);
            deleteAllDataInTable(db, TABLE_CRITERIA_PRODUCTS);
            deleteAllDataInTable(db, TABLE_CRITERIA_FREEGIFTS);
            deleteAllDataInTable(db, TABLE_DISCOUNT_CRITERIAS);
            deleteAllDataInTable(db, TABLE_DISCOUNT_CHANNELS);
            deleteAllDataInTable(db, TABLE_DISCOUNT_BRANCHS);
            deleteAllDataInTable(db, TABLE_DISCOUNT_ITEMS);
            deleteAllDataInTable(db, TABLE_DISCOUNT);
            for (Discounts productDiscount: productDiscounts) {
                ContentValues discountValue = productDiscount.toContentValues();
                // ID is not a primary key, so insertOrThrow returns the implicit rowid, not the
                // discount's ID; a failed insert throws instead of returning -1, so the positive
                // check holds for every row that was written.
                int discount_id = (int)db.insertOrThrow(TABLE_DISCOUNT, "", discountValue);
                if(discount_id > 0) {
                    Log.d(TAG, "DISCOUNT ID : "+String.valueOf(discount_id));
                    if(discount_id == 19){
                        Log.d(TAG, "");
                    }
                    // Child rows are built only from their own toContentValues; the rowid above is
                    // not passed to them, so their DISCOUNT_ID values come from the server data.
                    for (DiscountItem discountItem: productDiscount.getDiscountItems()) {
                        db.insertOrThrow(TABLE_DISCOUNT_ITEMS, "", discountItem.toContentValues());
                    }

                    for (DiscountBranch discountBranch: productDiscount.getDiscountBranchs()) {
                        db.insertOrThrow(TABLE_DISCOUNT_BRANCHS, "", discountBranch.toContentValues());
                    }

                    for (DiscountChannel discountChannel: productDiscount.getDiscountChannels()) {
                        db.insertOrThrow(TABLE_DISCOUNT_CHANNELS, "", discountChannel.toContentValues());
                    }

                    for (DiscountCriteria discountCriteria: productDiscount.getDiscountCriterias()) {
                        db.insertOrThrow(TABLE_DISCOUNT_CRITERIAS, "", discountCriteria.toContentValues());
                        // Only GIFT discounts have their DISCOUNT_VALUE parsed as CriteriaFreeGift
                        // JSON; for other types the value stays as the stored text.
                        if(productDiscount.getType().equals("GIFT")){
                            // Uses the same Gson instance and date format as the outer list, and
                            // writes one free gift row plus its product and choice rows per
                            // criteria.
                            CriteriaFreeGift criteriaFreeGift = gson.fromJson(discountCriteria.getDiscountValue(), CriteriaFreeGift.class);
                            db.insertOrThrow(TABLE_CRITERIA_FREEGIFTS, "", criteriaFreeGift.toContentValues());
                            for (CriteriaProduct criteriaProduct : criteriaFreeGift.getProducts()) {
                                db.insertOrThrow(TABLE_CRITERIA_PRODUCTS, "", criteriaProduct.toContentValues());
                            }
                            for (CriteriaChoice criteriaChoice : criteriaFreeGift.getFreeGiftChoices()) {
                                db.insertOrThrow(TABLE_CRITERIA_CHOICES, "", criteriaChoice.toContentValues());
                            }
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
            // Commits before the counts are logged, so they show the committed tables; getAllDatas
            // then closes the database, which endOpenTransaction below allows for through its
            // isOpen check.
            db.endTransaction();
            Log.d(TAG, "Table "+TABLE_DISCOUNT+" Count : "+getCount("SELECT * FROM "+TABLE_DISCOUNT));
            Log.d(TAG, "Table "+TABLE_DISCOUNT_ITEMS+" Count : "+getCount("SELECT * FROM "+TABLE_DISCOUNT_ITEMS));
            Log.d(TAG, "Table "+TABLE_DISCOUNT_BRANCHS+" Count : "+getCount("SELECT * FROM "+TABLE_DISCOUNT_BRANCHS));
            Log.d(TAG, "Table "+TABLE_DISCOUNT_CHANNELS+" Count : "+getCount("SELECT * FROM "+TABLE_DISCOUNT_CHANNELS));
            Log.d(TAG, "Table "+TABLE_DISCOUNT_CRITERIAS+" Count : "+getCount("SELECT * FROM "+TABLE_DISCOUNT_CRITERIAS));
            getAllDatas("SELECT * FROM " + TABLE_DISCOUNT);
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    /**
     * Replaces all products from a JSON array in one transaction and also empties product_units,
     * so units must be stored again afterward. A missing key in any element returns false from
     * inside the try, and the finally block rolls back both deletes and all inserted products.
     */
    public boolean storeDataFromServer(JSONArray jArray){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            int affect = db.delete(TABLE_NAME, "", null);
            Log.d(TAG, "Delete Product Affect : "+String.valueOf(affect));

            affect = db.delete(TABLE_UNIT_NAME, "", null);
            Log.d(TAG, "Delete Product Units Affect : "+String.valueOf(affect));
            for (int i = 0; i < jArray.length(); i++) {
                try{
                    JSONObject jObj = jArray.getJSONObject(i);

                    // product data insert into database
                    ContentValues values = new ContentValues();
                    // The id is read as a string; SQLite's integer affinity on the PRODUCT_ID
                    // column stores a numeric string as an integer.
                    values.put("PRODUCT_ID", jObj.getString("product_id"));
                    values.put("CODE", jObj.getString("code"));
                    values.put("NAME", jObj.getString("name"));
                    values.put("GROUP_NAME", jObj.getString("group_name"));
                    values.put("COUNTING", jObj.getString("counting"));
                    values.put("IMAGE_URL", jObj.getString("image_url"));
                    // Each Boolean flag is stored as 1 or 0, which is what the = 0 tests in
                    // getProductsCanSell and the sale queries compare against.
                    values.put("IS_FOC", jObj.getBoolean("is_foc"));
                    values.put("IS_POP", jObj.getBoolean("is_pop"));
                    values.put("IS_PER", jObj.getBoolean("is_per"));
                    values.put("IS_COMPITITOR", jObj.getBoolean("is_compititor"));

                    // db.insert returns -1 instead of throwing when a row is rejected, for example
                    // a repeated PRODUCT_ID, so that product is skipped and the load goes on with
                    // the first copy kept.
                    db.insert(TABLE_NAME, null, values);
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.d(TAG, "Insert Product Error : not find json object.");
                    return false;
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            Log.d(TAG, "Product Count : "+getCount("SELECT * FROM "+TABLE_NAME));

            return true;
        } finally {
            endOpenTransaction(db);
            db.close();
        }
    }

    /**
     * Same replace pattern for product groups: a missing key in any element returns false and the
     * finally block rolls back the delete.
     */
    public boolean storeDataProductGroupFromServer(JSONArray jArray){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            int affect = db.delete(TABLE_PRODUCT_GROUP, "", null);
            Log.d(TAG, "Delete Product Group Affect : "+String.valueOf(affect));
            for (int i = 0; i < jArray.length(); i++) {
                try{
                    JSONObject jObj = jArray.getJSONObject(i);

                    // product group data insert into database
                    ContentValues values = new ContentValues();
                    values.put("ID", jObj.getInt("id"));
                    values.put("NAME", jObj.getString("name"));
                    values.put("TYPE", jObj.getString("type"));
                    values.put("SEQUENCE", jObj.getInt("sequence"));
                    // The groups table has no key, so repeated ids from the server are all kept.
                    db.insert(TABLE_PRODUCT_GROUP, null, values);
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.d(TAG, "Insert Product Group Error : not find json object.");
                    return false;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            Log.d(TAG, "Product Group Count : "+getCount("SELECT * FROM "+TABLE_PRODUCT_GROUP));

            return true;
        } finally {
            endOpenTransaction(db);
            db.close();
        }
    }

    /**
     * Same replace pattern for group membership rows; a missing key in any element returns false
     * and rolls back.
     */
    public boolean storeDataProductGroupListFromServer(JSONArray jArray){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            int affect = db.delete(TABLE_PRODUCT_GROUP_LIST, "", null);
            Log.d(TAG, "Delete Product Group List Affect : "+String.valueOf(affect));
            for (int i = 0; i < jArray.length(); i++) {
                try{
                        JSONObject jObj = jArray.getJSONObject(i);

                        // product group list data insert into database
                        ContentValues values = new ContentValues();
                        values.put("ID", jObj.getInt("id"));
                        values.put("GROUP_ID", jObj.getInt("group_id"));
                        values.put("PRODUCT_ID", jObj.getInt("product_id"));
                        db.insert(TABLE_PRODUCT_GROUP_LIST, null, values);
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.d(TAG, "Insert Product Group List Error : not find json object.");
                    return false;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Product Group List Count : "+getCount("SELECT * FROM "+TABLE_PRODUCT_GROUP_LIST));
            return true;
        } finally {
            endOpenTransaction(db);
            db.close();
        }
    }

    /**
     * Replaces all branding rows in one transaction; the count is logged before the commit, on the
     * same connection, so it already includes the new rows.
     */
    public boolean storeMerchandiseBrandingFromServer(ArrayList<MerchandiseBranding> merchandiseBrandings){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            int affect = db.delete(TABLE_MERCHANDISE_BRANDING, "", null);
            Log.d(TAG, "Delete Merchandise Branding Affect : "+String.valueOf(affect));
            for (MerchandiseBranding merchandiseBranding : merchandiseBrandings) {
                db.insertOrThrow(TABLE_MERCHANDISE_BRANDING, "", merchandiseBranding.toContentValues());
            }
            db.setTransactionSuccessful();
            Log.d(TAG, "Product Merchandise Branding Count : "+getCount("SELECT * FROM "+TABLE_MERCHANDISE_BRANDING));
        } finally {
            // Ends the transaction exactly once here; without setTransactionSuccessful, for
            // example after a duplicate ID throws, the delete and inserts are undone.
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Returns the branding rows of one TYPE ordered by ID, or an empty list when the type has
     * none.
     */
    public ArrayList<MerchandiseBranding> getMerchandiseBrandingByType(String type){
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String sql = "SELECT * FROM "+TABLE_MERCHANDISE_BRANDING+" WHERE TYPE = ? ORDER BY ID";
            Cursor cursor = db.rawQuery(sql, new String[]{ type });
            ArrayList<MerchandiseBranding> merchandiseBrandings = new ArrayList<MerchandiseBranding>();
            while (cursor.moveToNext()) {
                MerchandiseBranding branding = new MerchandiseBranding();
                branding.fromCursor(cursor);
                merchandiseBrandings.add(branding);
            }
            return merchandiseBrandings;
        } finally {
            db.close();
        }
    }

    /**
     * Clears only the discount table, not its child tables, and fills it through
     * ProductDiscount.fromJSON per element.
     */
    public boolean storeDiscountDataFromServer(JSONArray jArray){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            int affect = db.delete(TABLE_DISCOUNT, "", null);
            Log.d(TAG, "Delete Product Discount Affect : "+String.valueOf(affect));
            for (int i = 0; i < jArray.length(); i++) {
                try{
                    JSONObject jObj = jArray.getJSONObject(i);

                    // discount data insert into database
                    ProductDiscount productDiscount = new ProductDiscount();
                    productDiscount.fromJSON(jObj);
                    db.insertOrThrow(TABLE_DISCOUNT, "", productDiscount.toContentValues());
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.d(TAG, "Insert Product Discount Error : not find json object.");
                    // Ending the transaction without setTransactionSuccessful undoes the delete;
                    // endOpenTransaction in the finally block then finds nothing open and only the
                    // close runs.
                    db.endTransaction();
                    return false;
                }
            }
            db.setTransactionSuccessful();
            Log.d(TAG, "Product Discounts Count : "+getCount("SELECT * FROM "+TABLE_DISCOUNT));
        } finally {
            endOpenTransaction(db);
            db.close();
        }
        return true;
    }

    public ArrayList<ProductDiscount> getProductDiscount(int product_id, String branch, String channel, String unit){
        // quotes in the text values are doubled so they stay inside the SQL literals
        String sql = "SELECT * FROM "+ TABLE_DISCOUNT +" WHERE "+
                "PRODUCT_ID = "+String.valueOf(product_id)+" AND "+
                "BRANCH = '"+String.valueOf(branch).replace("'", "''")+"' AND "+
                "CHANNEL = '"+String.valueOf(channel).replace("'", "''")+"' AND "+
                "UNIT = '"+String.valueOf(unit).replace("'", "''")+"' "+
                "ORDER BY ID, CRITERIA";
        return loadProductDiscountBySQL(sql);
    }

    public HashMap<Integer, Integer> getProductDiscountAndSUMQty(int order_id){

        String sql = "SELECT E.ID AS DISCOUNT_ID, SUM(B.QUANTITY) AS QUANTITY "+
                "FROM orders A INNER JOIN order_items B ON (A.ID = B.INV_ID) "+
                "INNER JOIN vendors C ON (A.VENDOR_ID = C.VENDOR_ID) "+
                "INNER JOIN products D ON (B.PRODUCT_ID = D.PRODUCT_ID) "+
                "INNER JOIN (SELECT DISTINCT ID, PRODUCT_ID, BRANCH, CHANNEL, UNIT FROM "+ TABLE_DISCOUNT +") E ON (D.PRODUCT_ID = E.PRODUCT_ID AND B.UNIT = E.UNIT AND C.BRANCH = E.BRANCH AND C.CHANNEL = E.CHANNEL) "+
                "WHERE A.ID = "+String.valueOf(order_id)+" GROUP BY E.ID";
        HashMap<Integer, Integer> discountQuantities = new HashMap<Integer, Integer>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()){
            discountQuantities.put(cursor.getInt(cursor.getColumnIndex("DISCOUNT_ID")), cursor.getInt(cursor.getColumnIndex("QUANTITY")));
        }
        cursor.close();
        db.close();
        return discountQuantities;
    }

    public ArrayList<ProductDiscount> getProductDiscountById(int discount_id){
        String sql = "SELECT DISTINCT ID, NAME, TYPE, CRITERIA, VALUE_FROM, VALUE_TO, DISCOUNT_TYPE, DISCOUNT_VALUE, CRITERIA_ID, DISCOUNT_VALUE_TYPE, DISCOUNT_VALUE_UNIT FROM "+TABLE_DISCOUNT+" "+
                "WHERE ID = "+String.valueOf(discount_id)+" ORDER BY CRITERIA_ID";

        return loadProductDiscountBySQL(sql);
    }

    /**
     * Returns an empty Products object, not null, when no product has that id, because
     * loadProductRowBySQL always returns an object.
     */
    public Products getProductById(int product_id){
        String sql = "SELECT * FROM "+TABLE_NAME+" "+
                "WHERE PRODUCT_ID = "+String.valueOf(product_id);
        return loadProductRowBySQL(sql);
    }

    // check is lucky draw
    public boolean hasLuckyDraw(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM "+TABLE_PRODUCT_AND_LUCKYDRAW+" WHERE TYPE = 'LUCKYDRAW' AND ID = ?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            return (cursor.getCount() > 0) ?true :false;
        } finally {
            db.close();
        }
    }

    /**
     * Lists the products named by 'PRODUCT' rows, ordered by group name and id, and attaches each
     * product's units from the given price list. The units are not limited to selling units or to
     * a positive price, and they are loaded with one query per product.
     */
    public ArrayList<Products> getConsumerProduct(int price_id){
        String sql = "SELECT A.* FROM products A INNER JOIN product_and_luckydraw_items B ON (A.PRODUCT_ID = B.ID AND B.TYPE = 'PRODUCT') ORDER BY A.GROUP_NAME, A.PRODUCT_ID";
        ArrayList<Products> products = loadProductBySQL(sql);
        for (int i = 0; i < products.size(); i++) {
            int product_id = products.get(i).getProductId();
            products.get(i).setUnits(loadProductUnitPriceById(price_id, product_id, false));
        }
        return products;
    }

    /**
     * Counts by running the whole query and reading the cursor's row count, so it returns 0 for an
     * empty result. It leaves the database open, and the store methods close it in their finally
     * blocks.
     */
    public int getCount(String sql_text){
        Cursor cursor = this.getReadableDatabase().rawQuery(sql_text, null);
        try{
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each row of the query into Products and closes the database, so it cannot be used on a
     * connection a caller still needs.
     */
    private ArrayList<Products> loadProductBySQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Products> result = new ArrayList<Products>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Products product = new Products();
                product.fromCursor(cursor);
                result.add(product);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Maps each row into ProductDiscount through its fromCursor and closes the database afterward.
     */
    private ArrayList<ProductDiscount> loadProductDiscountBySQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductDiscount> result = new ArrayList<ProductDiscount>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                ProductDiscount productDiscount = new ProductDiscount();
                productDiscount.fromCursor(cursor);
                result.add(productDiscount);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Loads all priced units of one price list at once, limited to PRICE > 0 and, when is_selling
     * is set, to selling units. Rows are ordered by product and then by ascending multiplier, so
     * each product's units come smallest first.
     */
    private ArrayList<ProductUnitPrice> getProductUnitPrices(int price_id, boolean is_selling){
        String selling_criteria = "";
        if(is_selling){
            selling_criteria = " AND SELLING = 'Y' ";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductUnitPrice> result = new ArrayList<ProductUnitPrice>();
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_PRODUCT_UNIT_PRICE+" WHERE PRICE_ID = "+String.valueOf(price_id)+selling_criteria+" AND PRICE > 0 ORDER BY PRODUCT_ID ASC, MULTIPLIER ASC", null);
        try {
            while (cursor.moveToNext()) {
                ProductUnitPrice unit = new ProductUnitPrice();
                unit.fromCursor(cursor);
                result.add(unit);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return result;
    }

    /**
     * Loads the units of one product in one price list; unlike getProductUnitPrices it has no
     * PRICE > 0 limit, so units priced at 0 are included.
     */
    private ArrayList<ProductUnitPrice> loadProductUnitPriceById(int price_id, int product_id, boolean is_selling){
        String selling_criteria = "";
        if(is_selling){
            selling_criteria = " AND SELLING = 'Y' ";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductUnitPrice> result = new ArrayList<ProductUnitPrice>();
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_PRODUCT_UNIT_PRICE+" WHERE PRICE_ID = "+String.valueOf(price_id)+" AND PRODUCT_ID ="+String.valueOf(product_id)+" "+selling_criteria+" ORDER BY MULTIPLIER ASC", null);
        try {
            while (cursor.moveToNext()) {
                ProductUnitPrice unit = new ProductUnitPrice();
                unit.fromCursor(cursor);
                result.add(unit);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Reads from product_units, which has no PRICE column, and maps each row into
     * ProductUnitPrice; with is_selling the WHERE limits it to SELLING 'Y'.
     */
    private ArrayList<ProductUnitPrice> loadProductUnits(boolean is_selling){
        String selling_criteria = "";
        if(is_selling){
            selling_criteria = " WHERE SELLING = 'Y' ";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductUnitPrice> result = new ArrayList<ProductUnitPrice>();
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_UNIT_NAME+selling_criteria+" ORDER BY MULTIPLIER ASC", null);
        try {
            while (cursor.moveToNext()) {
                ProductUnitPrice unit = new ProductUnitPrice();
                unit.fromCursor(cursor);
                result.add(unit);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Same as loadProductUnits for a single product, ordered by ascending multiplier.
     */
    private ArrayList<ProductUnitPrice> loadProductUnitById(int product_id, boolean is_selling){
        String selling_criteria = "";
        if(is_selling){
            selling_criteria = " AND SELLING = 'Y' ";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductUnitPrice> result = new ArrayList<ProductUnitPrice>();
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_UNIT_NAME+" WHERE PRODUCT_ID = "+String.valueOf(product_id)+" "+selling_criteria+" ORDER BY MULTIPLIER ASC", null);
        try {
            while (cursor.moveToNext()) {
                ProductUnitPrice unit = new ProductUnitPrice();
                unit.fromCursor(cursor);
                result.add(unit);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Fills the object from the first row only; with no rows the returned Products is left
     * unfilled rather than null.
     */
    private Products loadProductRowBySQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            Products product = new Products();
            if (cursor.moveToNext()) {
                product.fromCursor(cursor);
            }
            return product;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Same first-row rule for price lists: an empty result returns an unfilled ProductPrice, not
     * null.
     */
    private ProductPrice loadProductPriceRowBySQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            ProductPrice product = new ProductPrice();
            if(cursor.getCount() > 0){
                cursor.moveToNext();
                product.fromCursor(cursor);
            }
            return product;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Maps every row into ProductPrice and closes the database.
     */
    private ArrayList<ProductPrice> loadProductPricesBySQL(String sql){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductPrice> result = new ArrayList<ProductPrice>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                ProductPrice productPrice = new ProductPrice();
                productPrice.fromCursor(cursor);
                result.add(productPrice);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Runs on the caller's database and leaves it open, returning the criteria of one discount
     * ordered by criteria ID.
     */
    public ArrayList<DiscountCriteria> getDiscountCriteriaById(SQLiteDatabase db, int discount_id){
        ArrayList<DiscountCriteria> discountCriterias = new ArrayList<DiscountCriteria>();
        String sql = "SELECT * FROM "+TABLE_DISCOUNT_CRITERIAS+" WHERE DISCOUNT_ID = "+String.valueOf(discount_id)+" ORDER BY ID";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DiscountCriteria discountCriteria = new DiscountCriteria();
            discountCriteria.fromCursor(cursor);
            discountCriterias.add(discountCriteria);
        }
        return discountCriterias;
    }

    /**
     * Follows criteria to free gift to unit and returns the first unit name found, or "" when none
     * exists. The join matches product_units on UNIT_ID alone, so when several products share that
     * unit id more than one row can match and only the first is used.
     */
    public String getFreeGiftUnit(int discountId) {
        String sql = "SELECT C.NAME FROM "+TABLE_DISCOUNT_CRITERIAS+" A "+
                "INNER JOIN "+TABLE_CRITERIA_FREEGIFTS +" B ON (A.ID = B.ID) "+
                "INNER JOIN "+TABLE_UNIT_NAME+" C ON (C.UNIT_ID = B.FREEGIFT_UNIT) "+
                "WHERE A.DISCOUNT_ID = "+String.valueOf(discountId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if(cursor.getCount() > 0){
                cursor.moveToNext();
                return cursor.getString(cursor.getColumnIndex("NAME"));
            } else {
                return "";
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Returns null when no row has that ID, unlike getProductById, so callers must check for null.
     */
    public Discounts getDiscountById(int discountId){
        String sql = "SELECT * FROM "+TABLE_DISCOUNT+" WHERE ID = "+String.valueOf(discountId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.getCount() > 0){
            cursor.moveToNext();
            Discounts discount = new Discounts();
            discount.fromCursor(cursor);
            cursor.close();
            db.close();
            return discount;
        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Returns the first price list linked to the vendor through vendor_selling_prices, or an
     * unfilled ProductPrice when none is linked.
     */
    public ProductPrice getPriceListByWholesales(int vendor_id){
        String sql = "SELECT A.* FROM "+TABLE_PRODUCT_PRICE+" A INNER JOIN "+TABLE_SELLING_PRICE+" B ON (A.ID = B.PRICE_ID) WHERE B.VENDOR_ID = "+String.valueOf(vendor_id)+" LIMIT 1";
        return loadProductPriceRowBySQL(sql);
    }

    /**
     * Returns the non-consumer price lists that serve both the store's township and its channel.
     * String.valueOf turns a null township or channel into the text null, which is then compared
     * as a literal.
     */
    public ArrayList<ProductPrice> getPriceList(Stores store){
        // quotes in the text values are doubled so they stay inside the SQL literals
        String sql = "SELECT DISTINCT A.* FROM "+TABLE_PRODUCT_PRICE+" A INNER JOIN "+TABLE_PRODUCT_PRICE_TOWNSHIP+" B ON (A.ID = B.PRICE_ID) INNER JOIN "+TABLE_PRODUCT_PRICE_CHANNEL+" C ON (A.ID = C.PRICE_ID) WHERE B.TOWNSHIP = '"+String.valueOf(store.getTownship()).replace("'", "''")+"' AND C.CHANNEL = '"+String.valueOf(store.getChannel()).replace("'", "''")+"' AND A.CONSUMER = 'N'";
        return loadProductPricesBySQL(sql);
    }

    /**
     * Looks up one price list by ID; a missing ID returns an unfilled ProductPrice.
     */
    public ProductPrice getPriceListById(int id){
        String sql = "SELECT * FROM "+TABLE_PRODUCT_PRICE+" WHERE ID = "+String.valueOf(id);
        return loadProductPriceRowBySQL(sql);
    }

    /**
     * With no ORDER BY, if several price lists carry CONSUMER 'Y', the first one SQLite returns is
     * used.
     */
    public ProductPrice getConsumerPrice(){
        String sql = "SELECT * FROM "+TABLE_PRODUCT_PRICE+" WHERE CONSUMER = 'Y'";
        return loadProductPriceRowBySQL(sql);
    }

    /**
     * True when at least one price list is marked as the consumer list.
     */
    public boolean hasConsumerPrice(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM "+TABLE_PRODUCT_PRICE+" WHERE CONSUMER = 'Y'";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            return (cursor.getCount() > 0) ?true :false;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Every price list linked to the 'Wholesales' channel, consumer lists included. DISTINCT
     * collapses the repeats from the township join: a list with three township rows would
     * otherwise come back three times.
     */
    public ArrayList<ProductPrice> getWholeSalesPriceList(){
        String sql = "SELECT DISTINCT A.* FROM "+TABLE_PRODUCT_PRICE+" A INNER JOIN "+TABLE_PRODUCT_PRICE_TOWNSHIP+" B ON (A.ID = B.PRICE_ID) INNER JOIN "+TABLE_PRODUCT_PRICE_CHANNEL+" C ON (A.ID = C.PRICE_ID) WHERE C.CHANNEL = 'Wholesales'";
        return loadProductPricesBySQL(sql);
    }

    /**
     * Uses one query for all selling units priced above 0 in the price list and filters them per
     * product in memory, dropping products with no such unit. With products 1, 2 and 3 sellable
     * and priced units only for 1 and 3, the result holds products 1 and 3.
     */
    public ArrayList<Products> getProductWithUnitPrice(int price_id){
        ArrayList<Products> products = getProductsCanSell();
        ArrayList<ProductUnitPrice> productUnitPrices = getProductUnitPrices(price_id, true);
        ArrayList<Products> productsWithPrice = new ArrayList<Products>();
        for (Products product: products) {
            // Collections2.filter gives a filtered view, and Lists.newArrayList copies it so each
            // product gets its own list.
            ArrayList<ProductUnitPrice> _productUnitPrice = Lists.newArrayList(Collections2.filter(productUnitPrices, filterByProductId(product.getProductId())));
            if(_productUnitPrice.size() > 0) {
                product.setUnits(_productUnitPrice);
                productsWithPrice.add(product);
            }
        }
        return productsWithPrice;
    }

    /**
     * Matches unit prices by comparing product ids as int values.
     */
    public static Predicate<ProductUnitPrice> filterByProductId(final int product_id) {
        return new Predicate<ProductUnitPrice>() {
            @Override
            public boolean apply(ProductUnitPrice unitPrice) {
                return unitPrice.getProductId() == product_id;
            }
        };
    }

    /**
     * Unlike getProductWithUnitPrice, keeps every sellable product and attaches all its units in
     * the price list, even non-selling or zero-priced ones, so a product may end up with an empty
     * list.
     */
    public ArrayList<Products> getProductWithAllUnitPrice(int price_id){
        ArrayList<Products> products = getProductsCanSell();
        for (int i = 0; i < products.size(); i++) {
            int product_id = products.get(i).getProductId();
            products.get(i).setUnits(loadProductUnitPriceById(price_id, product_id, false));
        }
        return products;
    }

    /**
     * Attaches selling units from product_units to every product, flagged ones included; products
     * without units get an empty list rather than being dropped.
     */
    public ArrayList<Products> getProductWithUnit(){
        ArrayList<Products> products = getAllProduct();
        ArrayList<ProductUnitPrice> productUnitPrices = loadProductUnits(true);
        for (Products product: products) {
            ArrayList<ProductUnitPrice> _productUnitPrice = Lists.newArrayList(Collections2.filter(productUnitPrices, filterByProductId(product.getProductId())));
            product.setUnits(_productUnitPrice);
        }
        return products;
    }

    /**
     * Returns the survey groups in SEQUENCE order.
     */
    public ArrayList<ProductGroup> getSurveyGroups(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ProductGroup> productGroups = new ArrayList<ProductGroup>();
        String sql = "SELECT * FROM "+TABLE_PRODUCT_GROUP+" WHERE TYPE = 'SUR' ORDER BY SEQUENCE";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ProductGroup productGroup = new ProductGroup();
            productGroup.fromCursor(cursor);
            productGroups.add(productGroup);
        }
        cursor.close();
        db.close();
        return productGroups;
    }

    /**
     * Lists the products of one group with the vendor's survey figures, filling 0, the given
     * vendor id or today's date where no survey row exists. The join does not limit by date, so
     * each stored survey row of that vendor and product gives its own line. date('now') in SQLite
     * yields the UTC date.
     */
    public ArrayList<SurveyOutletList> getSurveyOutletList(int group_id, int vendor_id){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<SurveyOutletList> surveyOutletLists = new ArrayList<SurveyOutletList>();
        String sql = "SELECT A.PRODUCT_ID, "
                + "(CASE WHEN B.VENDOR_ID IS NULL THEN "+String.valueOf(vendor_id)+" ELSE B.VENDOR_ID END) AS VENDOR_ID, "
                + "(CASE WHEN B.CREATED_DATE IS NULL THEN date('now') ELSE B.CREATED_DATE END) AS CREATED_DATE, "
                + "(CASE WHEN B.STOCK_QUANTITY IS NULL THEN 0 ELSE B.STOCK_QUANTITY END) AS STOCK_QUANTITY, "
                + "(CASE WHEN B.SALES_COUNT IS NULL THEN 0 ELSE B.SALES_COUNT END) AS SALES_COUNT, "
                + "(CASE WHEN B.PRICE IS NULL THEN 0 ELSE B.PRICE END) AS PRICE, "
                + "C.NAME AS PRODUCT_NAME, C.IMAGE_URL "
                +"FROM "+ TABLE_PRODUCT_GROUP_LIST +" A INNER JOIN "+ TABLE_NAME +" C ON (A.PRODUCT_ID = C.PRODUCT_ID)"
                +"LEFT OUTER JOIN "+ TABLE_SURVEY_OUTLET + " B ON (A.PRODUCT_ID = B.PRODUCT_ID AND B.VENDOR_ID = "+String.valueOf(vendor_id)+") "
                +"WHERE A.GROUP_ID = "+String.valueOf(group_id)+"  ORDER BY C.NAME";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SurveyOutletList surveyOutletList = new SurveyOutletList();
            surveyOutletList.fromCursor(cursor);
            surveyOutletLists.add(surveyOutletList);
        }
        return surveyOutletLists;
    }

    /**
     * Updates the row for the same product, vendor and date and inserts only when the update
     * touched nothing, keeping one row per day. An SQLite error returns false, and the database is
     * closed either way.
     */
    public boolean storeSurveyOutlet(SurveyOutlet surveyOutlet){
        ContentValues contentValues = surveyOutlet.toContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int affect = db.update(TABLE_SURVEY_OUTLET, contentValues, "PRODUCT_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_DATE) = ?", new String[]{String.valueOf(surveyOutlet.getProductId()), String.valueOf(surveyOutlet.getVendorId()), surveyOutlet.getCreatedDateString()});
            if (affect == 0) {
                db.insertOrThrow(TABLE_SURVEY_OUTLET, null, contentValues);
            }
        } catch (SQLiteException e){
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * EXISTS lists each product once even if its id appears several times in product_sampling; the
     * result is ordered by name.
     */
    public ArrayList<Products> getProductsSampling(){
        String sql = "SELECT A.* FROM products A WHERE EXISTS (SELECT 'X' FROM product_sampling B WHERE A.PRODUCT_ID = B.PRODUCT_ID) ORDER BY A.NAME";
        return loadProductBySQL(sql);
    }

    /**
     * Lists the vendor's samplings with product name and image, hiding rows flagged 'D' by
     * deleteSampling; newest first within each product name.
     */
    public ArrayList<SamplingList> getSamplingList(int vendor_id){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<SamplingList> samplingLists = new ArrayList<SamplingList>();
        String sql = "SELECT B.*, A.NAME AS PRODUCT_NAME, A.IMAGE_URL "+
                "FROM "+TABLE_NAME+" A INNER JOIN "+TABLE_SAMPLING+" B ON (A.PRODUCT_ID = B.PRODUCT_ID        AND B.VENDOR_ID = "+String.valueOf(vendor_id)+") AND B.SYNCED <> 'D' "+
                "ORDER BY A.NAME, B.CREATED_DATE DESC";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SamplingList samplingList = new SamplingList();
            samplingList.fromCursor(cursor);
            samplingLists.add(samplingList);
        }
        cursor.close();
        db.close();
        return samplingLists;
    }

    /**
     * Returns an unfilled Sampling, not null, when no row has that id.
     */
    public Sampling getSamplingById(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Sampling sampling = new Sampling();
        String sql = "SELECT * FROM "+TABLE_SAMPLING+" WHERE ID = "+String.valueOf(id);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() == 0){
            cursor.close();
            db.close();
            return sampling;
        }
        cursor.moveToNext();
        sampling.fromCursor(cursor);
        cursor.close();
        db.close();
        return sampling;
    }

    /**
     * Removing ID lets AUTOINCREMENT assign a new one, so a sampling is always added as a new row;
     * an SQLite error returns false.
     */
    public boolean storeSampling(Sampling sampling){
        ContentValues contentValues = sampling.toContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            contentValues.remove("ID");
            int id = (int)db.insertOrThrow(TABLE_SAMPLING, null, contentValues);
            listAll(db, "SELECT * FROM "+TABLE_SAMPLING);
        } catch (SQLiteException e){
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * ID is removed from the values so the row keeps its key, and the update is matched by the
     * sampling's id.
     */
    public boolean updateSampling(Sampling sampling){
        ContentValues contentValues = sampling.toContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            contentValues.remove("ID");
            db.update(TABLE_SAMPLING, contentValues,"ID = "+String.valueOf(sampling.getId()), null);
            listAll(db, "SELECT * FROM "+TABLE_SAMPLING);
        } catch (SQLiteException e){
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Only sets SYNCED to 'D', so the row stays in the table but getSamplingList no longer shows
     * it; an unknown id changes no rows and still returns true.
     */
    public boolean deleteSampling(int id){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            contentValues.put("SYNCED", "D");
            int affect = db.update(TABLE_SAMPLING, contentValues,"ID = "+String.valueOf(id), null);
            Log.d(TAG, "Flag Delete Sampling : "+String.valueOf(affect)+" Affects");
        } catch (SQLiteException e){
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Returns the survey rows still marked 'N', which surveyOutletSynced later flips to 'Y'.
     */
    public ArrayList<SurveyOutlet> getSurveyOutletNeedSynced(){
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            ArrayList<SurveyOutlet> surveyOutlets = new ArrayList<SurveyOutlet>();
            Cursor cursor = db.rawQuery("SELECT * FROM survey_outlet WHERE SYNCED = 'N'", null);
            while (cursor.moveToNext()) {
                SurveyOutlet surveyOutlet = new SurveyOutlet();
                surveyOutlet.fromCursor(cursor);
                surveyOutlets.add(surveyOutlet);
            }
            cursor.close();
            return surveyOutlets;
        } finally {
            db.close();
        }
    }

    /**
     * Marks each given survey as 'Y' and writes all of its values back, matched by product, vendor
     * and date, in one transaction, so either all rows are updated or none.
     */
    public void surveyOutletSynced(ArrayList<SurveyOutlet> surveyOutlets){
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            String where = "PRODUCT_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_DATE) = ?";
            for (SurveyOutlet surveyOutlet: surveyOutlets) {
                surveyOutlet.setSynced("Y");
                String[] WhereArgs = { String.valueOf(surveyOutlet.getProductId()), String.valueOf(surveyOutlet.getVendorId()), surveyOutlet.getCreatedDateString() };
                ContentValues contentValues = surveyOutlet.toContentValues();
                db.update("survey_outlet", contentValues, where, WhereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Get Product Unit Name Multiplier
     */
    private Double getProductUnitMultiplier(SQLiteDatabase db, int product_id, String unit_name){
        // Runs on the caller's database and returns 0.0 when the product has no unit of that name,
        // which convertQuantityByUnit treats as an unknown unit.
        String sql = "SELECT MULTIPLIER FROM product_units WHERE PRODUCT_ID = ? AND NAME = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(product_id), unit_name });
        if(cursor.getCount() > 0) {
            cursor.moveToNext();
            Double multiplier = cursor.getDouble(cursor.getColumnIndex("MULTIPLIER"));
            cursor.close();
            return multiplier;
        } else {
            cursor.close();
            return 0.0;
        }
    }

    /**
     * Get Product Base Unit Name
     */
    public String getProductBaseUnitName(int product_id){
        String base_unit = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The base unit is the one with the largest MULTIPLIER; with no units the method
            // returns "".
            String sql = "SELECT NAME FROM product_units WHERE PRODUCT_ID = ? ORDER BY MULTIPLIER DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(product_id) });
            if(cursor.getCount() > 0){
                cursor.moveToNext();
                base_unit = cursor.getString(cursor.getColumnIndex("NAME"));
                return base_unit;
            }
        } finally {
            db.close();
        }
        return base_unit;
    }

    /**
     * Covert Product Quantity By Unit
     */
    public int convertQuantityByUnit(int product_id, int from_qty, String from_unit, String to_unit){
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Equal unit names return the quantity at once, before any lookup, even when the unit
            // is not stored for the product.
            if(from_unit.equals(to_unit)) {
                return from_qty;
            }

            // Both lookups share this connection, which the finally block closes.
            double from_multiplier = getProductUnitMultiplier(db, product_id, from_unit);
            double to_multiplier = getProductUnitMultiplier(db, product_id, to_unit);

            // The quantity is scaled by the target multiplier over the source multiplier, so the
            // result grows or shrinks with the direction of the conversion, and only the final
            // quantity is truncated to int. With multipliers 1 and 12 and a quantity of 3 this gives
            // 36; with multipliers 1.5 and 4 a quantity of 3 gives 8. If either unit is missing, its
            // multiplier is 0 and the result is 0.
            if(from_multiplier != 0 && to_multiplier != 0){
                return (int)(from_qty * to_multiplier / from_multiplier);
            } else {
                return 0;
            }
        } finally {
            db.close();
        }
    }

    /**
     * Convert Quantity To Base Unit
     */
    public int convertQuantityToBaseUnit(int product_id, int from_qty, String from_unit){
        // Converts into the unit with the largest multiplier: with a from unit of multiplier 6 and
        // a base of 24, a quantity of 2 becomes 8. A product with no units gives "" as the target,
        // so the result is 0 unless from_unit is also "".
        String to_unit = getProductBaseUnitName(product_id);
        return convertQuantityByUnit(product_id, from_qty, from_unit, to_unit);
    }

    /**
     * Logs every row of the query on the caller's database without closing it, so it can run
     * inside an open transaction; rows are separated by newlines after a leading " :: ".
     */
    public void listAll(SQLiteDatabase db, String sql){
        Cursor cursor = db.rawQuery(sql, null);
        String result = " :: ";
        while (cursor.moveToNext()) {
            for(int i=0; i<cursor.getColumnCount(); i++) {
                result = result+cursor.getColumnName(i)+":"+cursor.getString(i)+" ";
            }
            result += "\n";
        }
        Log.d(TAG, result);
        cursor.close();
    }
}
