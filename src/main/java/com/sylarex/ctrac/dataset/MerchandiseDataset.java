/*
 * Keeps two tables in the shared "ctrac_15" database. merchandise holds a file name per vendor and
 * date. merchandise_using holds a quantity per product, vendor and day. Both tables carry a
 * 'N'/'Y' sync flag: rows are stored as 'N', getNeedMerchandiseSync and getMercUsingNeedSynced
 * collect the 'N' rows, and setSynced and mercUsingSynced flip rows to 'Y'. getMercUsingList joins
 * the products table with one day's usage. Turning rows into objects and back is left to the model
 * classes' fromCursor and toContentValue(s) methods.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.model.MercUsing;
import com.sylarex.ctrac.model.MercUsingList;
import com.sylarex.ctrac.model.Merchandise;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MerchandiseDataset extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TAG = StoreDataset.class.getSimpleName();
    private static final String TABLE_NAME  = "merchandise";
    private static final String TABLE_MERCHADISE_USING  = "merchandise_using";

    private static final int DATABASE_VERSION = 13;
    private Context mContext;

    /**
     * Creates both tables on every construction. mContext is not set here.
     */
    public MerchandiseDataset (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        createOutletDataset();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // When SQLiteOpenHelper calls onCreate itself for a new file, it wraps the call in a
        // transaction, so the connection stays open for the helper to finish. When called through
        // createOutletDataset there is no transaction, and the connection is closed.
        try {
            String CREATE_OUTLET_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "VENDOR_ID INTEGER, " +
                    "MERCHANDISE_DATE DATETIME, " +
                    "FILENAME VARCHAR(50), " +
                    "IS_SYNCED VARCHAR(1) DEFAULT 'N'); ";
            db.execSQL(CREATE_OUTLET_TABLE);
            Log.d(TAG, "Database Merchandise Tables Created");

            String CREATE_MERC_USING = "CREATE TABLE IF NOT EXISTS " + TABLE_MERCHADISE_USING + " (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "PRODUCT_ID INTEGER, " +
                    "VENDOR_ID INTEGER, " +
                    "CREATED_DATE DATETIME, " +
                    "QUANTITY INTEGER, " +
                    "SYNCED VARCHAR(1) DEFAULT 'N'); ";
            db.execSQL(CREATE_MERC_USING);
            Log.d(TAG, "Database Merchandise Using Tables Created");
        } finally {
            if (!db.inTransaction()) {
                db.close();
            }
        }

    }

    public void createOutletDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts inside a transaction and reports success only for a positive row id;
     * SQLiteDatabase.insert returns -1 on failure.
     */
    public boolean newMerchandise(Merchandise merchandise) {
        SQLiteDatabase db = this.getWritableDatabase();
        long id = 0;

        db.beginTransaction();
        try {
            id = db.insert(TABLE_NAME, null, merchandise.toContentValue());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

        return (id > 0);
    }

    public ArrayList<MercUsingList> getMercUsingList(int vendorId, Date date) {
        // Only the day is kept. It is compared with DATE(CREATED_DATE), so any time part stored in
        // that column does not affect the match.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(date);
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MercUsingList> mercUsingLists = new ArrayList<MercUsingList>();

        // The vendor and day conditions sit in the ON clause, not in WHERE, so every product with
        // IS_POP = 1 appears even with no usage that day. Missing values become the given vendor,
        // date('now') and quantity 0. Example: vendor 7 with two POP products, one used 3 times
        // that day, gives two rows with quantities 3 and 0.
        String sql = "SELECT A.PRODUCT_ID, " +
                "(CASE WHEN B.VENDOR_ID IS NULL THEN " + String.valueOf(vendorId) + " ELSE B.VENDOR_ID END) AS VENDOR_ID, " +
                "(CASE WHEN B.CREATED_DATE IS NULL THEN date('now') ELSE B.CREATED_DATE END) AS CREATED_DATE, " +
                "(CASE WHEN B.QUANTITY IS NULL THEN 0 ELSE B.QUANTITY END) AS QUANTITY, " +
                "A.NAME AS PRODUCT_NAME, " +
                "A.IMAGE_URL " +
                "FROM products A " +
                "LEFT OUTER JOIN " + TABLE_MERCHADISE_USING + " B ON (A.PRODUCT_ID = B.PRODUCT_ID " +
                "                                                                   AND B.VENDOR_ID = " + String.valueOf(vendorId) + " " +
                "                                                                   AND DATE(B.CREATED_DATE) = '" + dateStr + "')" +
                "WHERE A.IS_POP = 1 ORDER BY A.NAME";

        Cursor cursor = db.rawQuery(sql, null);
        try {
            while(cursor.moveToNext()) {
                MercUsingList mercUsingList = new MercUsingList();
                mercUsingList.fromCursor(cursor);
                mercUsingLists.add(mercUsingList);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return mercUsingLists;
    }

    /**
     * Returns true when the query yields at least one row, and false on any SQLiteException. It
     * leaves the connection open, which storeMercUsing depends on: the helper hands out one shared
     * database object, and storeMercUsing keeps using it after this call.
     */
    public boolean existsDataBySql(String sql) {
        boolean exists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            exists = (cursor.getCount() > 0);
            cursor.close();
        } catch(SQLiteException e) {
            return false;
        }

        return exists;
    }

    /**
     * Acts as an upsert keyed by product, vendor and day. The flag is forced to 'N' so that an
     * edited row is sent again.
     */
    public boolean storeMercUsing(MercUsing using) {
        using.setSynced("N");
        ContentValues contentValues = using.toContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String qSql = "SELECT * FROM " + TABLE_MERCHADISE_USING +
                    " WHERE PRODUCT_ID = " +  String.valueOf(using.getProductId()) +
                    " AND VENDOR_ID =  " + String.valueOf(using.getVendorId()) +
                    " AND DATE(CREATED_DATE) = '" + using.getCreatedDateString() + "'";

            if (this.existsDataBySql(qSql)) {
                // Uses the same three-part key as the existence check, so it rewrites exactly the
                // rows that check found.
                db.update(TABLE_MERCHADISE_USING, contentValues,
                        "PRODUCT_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_DATE) = ?",
                        new String[]{String.valueOf(using.getProductId()),
                                String.valueOf(using.getVendorId()),
                                using.getCreatedDateString()});
            }
            else {
                // insertOrThrow, unlike insert, raises on failure, which lets the catch below turn
                // a failed insert into false.
                db.insertOrThrow(TABLE_MERCHADISE_USING, null, contentValues);
            }
        } catch ( SQLiteException e ) {
            return false;
        }
        return true;
    }

    /**
     * Returns the 'N' rows in table order; an empty list means there is nothing to send.
     */
    public ArrayList<MercUsing> getMercUsingNeedSynced() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MercUsing> mercUsings;

        try {
            mercUsings = new ArrayList<MercUsing>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MERCHADISE_USING + " WHERE SYNCED = 'N'", null);
            while (cursor.moveToNext()) {
                MercUsing mercUsing = new MercUsing();
                mercUsing.fromCursor(cursor);
                mercUsings.add(mercUsing);
            }
            cursor.close();
        } finally {
            db.close();
        }

        return mercUsings;
    }

    /**
     * Matches rows by product, vendor and day, not by ID, so every row sharing that key is
     * flagged. It also sets 'Y' on the caller's objects. All updates commit together or not at
     * all.
     */
    public void mercUsingSynced(ArrayList<MercUsing> mercUsings) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            for (MercUsing mercUsing : mercUsings) {
                mercUsing.setSynced("Y");
                ContentValues contentValues = mercUsing.toContentValues();
                db.update(TABLE_MERCHADISE_USING, contentValues,
                        "PRODUCT_ID = ? AND VENDOR_ID = ? AND DATE(CREATED_DATE) = ?",
                        new String[]{String.valueOf(mercUsing.getProductId()),
                                     String.valueOf(mercUsing.getVendorId()),
                                     mercUsing.getCreatedDateString()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Writes every column of every row into one debug log entry, with a newline after each row.
     * The caller owns db, and this method does not close it.
     */
    public void listAll(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        String logger = " :: ";
        while ( cursor.moveToNext() ) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                logger += cursor.getColumnName(i) + ":" + cursor.getString(i) + " ";
            }
            logger += "\n";
        }
        Log.d(TAG, logger);
        cursor.close();
    }

    /**
     * Ordering by ID returns rows in insert order.
     */
    public ArrayList<Merchandise> getNeedMerchandiseSync() {
        String sql = "SELECT  * FROM " + TABLE_NAME +  " WHERE "
                + "IS_SYNCED = 'N' ORDER BY ID";
        return getMerchandiseLists(sql);
    }

    public ArrayList<Merchandise> getMerchandiseOfOutlets(int vendorId, Date date) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(date);

        // Matches on the day part of MERCHANDISE_DATE, so any time of day on the given date
        // counts.
        String sql = "SELECT  * FROM " + TABLE_NAME +  " WHERE "
                + "VENDOR_ID = " + String.valueOf(vendorId)
                + " AND DATE(MERCHANDISE_DATE) " +
                " = '" + dateStr + "' ORDER BY ID";

        return getMerchandiseLists(sql);
    }

    /**
     * Runs the given query, builds one Merchandise per row and closes both cursor and connection,
     * even when a row fails to convert.
     */
    public ArrayList<Merchandise> getMerchandiseLists(String sql) {

        ArrayList<Merchandise> merchandises = new ArrayList<Merchandise>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        try{
            while (cursor.moveToNext()) {
                Merchandise merchandise = new Merchandise();
                merchandise.fromCursor(cursor);
                merchandises.add(merchandise);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return merchandises;
    }

    /**
     * Flags one merchandise row by ID and returns true when a row matched.
     */
    public boolean setSynced(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("IS_SYNCED", "Y");
        int update = db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

        Log.d(TAG, "Merchandise Synced as ID : " + update);
        db.close();

        return (update > 0);
    }
}
