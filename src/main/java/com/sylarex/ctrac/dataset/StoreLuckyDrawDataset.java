/*
 * Keeps lucky-draw data in a local SQLite database through Android's SQLiteOpenHelper. It holds a
 * catalogue of lucky draws with their FOC rows, which is replaced as a whole. It also holds
 * per-store records keyed by vendor, user, draw and day, with their own FOC quantities. The
 * constructor runs the schema checks and table creation every time, so schema changes live in
 * onCreate rather than onUpgrade. Each write to a store record sets FLAG to 'N', which makes
 * getStoreLuckyDrawHasSync return it. setStoreLuckyDrawSynced sets FLAG to 'Y', which removes the
 * row from that query until another write resets it.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.model.LuckyDraw;
import com.sylarex.ctrac.model.LuckyDrawFOC;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.model.StoreLuckyDrawFOC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoreLuckyDrawDataset extends SQLiteOpenHelper
{
    // Logcat tag
    private static final String TAG = StoreLuckyDrawDataset.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 13;

    // Database Name
    private static final String DATABASE_NAME = "ctrac_15";

    /**
     * Column list for the explicit selects in the getStoreLuckyDraw and getStoreLuckyDrawNotUse
     * queries, so fromCursor sees these 14 columns there and not CREATED_AT or UPDATED_AT;
     * getStoreLuckyDrawHasSync uses SELECT *, so a column added to the table must be listed here
     * too if fromCursor is to read it from every query.
     */
    private static final String FIELD_NAMES = "ID, " +
            "VENDOR_ID, " +
            "USER_ID, " +
            "LUCKY_DRAW_ID, " +
            "CREATED_DATE, " +
            "ITEM_LABEL, " +
            "FOC_PRODUCT_ID, " +
            "FOC_UNIT, " +
            "PRICE, " +
            "AMOUNT, " +
            "AMOUNT_ITEM, " +
            "PERCENTAGE, " +
            "USED, " +
            "FLAG";

    // Table Names
    private static final String TABLE_NAME = "store_luckydraws";
    /**
     * Catalogue tables: storeLuckyDraws empties both and refills them, so their rows are only ever
     * the last list passed in.
     */
    private static final String TABLE_LUCKY_DRAW = "luckydraws";
    private static final String TABLE_LUCKY_DRAW_FOC = "luckydraw_focs";
    /**
     * Per-store FOC quantities, linked to store_luckydraws through STORE_LUCKY_DRAW_ID holding
     * that table's ID.
     */
    private static final String TABLE_STORE_LUCKY_DRAW_FOC = "store_lucky_draw_focs";


    public StoreLuckyDrawDataset(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Runs onCreate explicitly on every construction, not only when the database file is first
        // created, so the column checks and index rebuild happen each time a dataset object is
        // made; CREATE TABLE IF NOT EXISTS leaves existing tables and their rows in place.
        createStoreLuckyDrawDataset();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // existsColumnInTable also returns false when the table does not exist yet, in which case
        // DROP IF EXISTS does nothing and the table is created further down; when the table exists
        // without the column, dropping it discards all its stored rows.
        if(!existsColumnInTable(db, TABLE_NAME, "FOC_PRODUCT_ID"))
        {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }

        if(!existsColumnInTable(db, TABLE_NAME, "FOC_UNIT"))
        {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }

        try
        {
            // An old schema stored AMOUNT as real; such a table is rebuilt
            Cursor cursor = db.rawQuery("SELECT TYPEOF(AMOUNT) FROM " + TABLE_NAME, null);
            // Only the first row's type is examined; an empty table skips the check, and a missing
            // table makes rawQuery throw, which the catch below logs before creation continues.
            if(cursor.getCount() > 0)
            {
                cursor.moveToNext();
                if(cursor.getString(0).equals("real"))
                {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                }
            }
            cursor.close();
        }
        catch(Exception Exp )
        {
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
        }

        // Catalogue row as written by LuckyDraw.toContentValues; ID has no primary key or
        // uniqueness constraint here, so duplicates in the input list are stored as separate rows.
        String CREATE_LUCKY_DRAW_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LUCKY_DRAW + " (" +
                "ID INTEGER, " +
                "NAME VARCHAR(50), " +
                "PRICE DOUBLE DEFAULT 0, " +
                "PHOTO VARCHAR(200) DEFAULT '', " +
                "IMAGE_URL VARCHAR(200) DEFAULT '', " +
                "EXCHANGE_TO VARCHAR(3) DEFAULT '', " +
                "COMMISSION_TYPE VARCHAR(3) DEFAULT '', " +
                "COMMISSION_RATE DOUBLE DEFAULT 0" +
                ");";

        db.execSQL(CREATE_LUCKY_DRAW_TABLE);
        Log.d(TAG, "Database Luckydraw Tables Created");

        String CREATE_LUCKY_DRAW_FOC_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LUCKY_DRAW_FOC + " (" +
                "LUCKY_DRAW_ID INTEGER, " +
                "PRODUCT_ID INTEGER, " +
                "UNIT VARCHAR(20) DEFAULT ''" +
                ");";

        db.execSQL(CREATE_LUCKY_DRAW_FOC_TABLE);
        Log.d(TAG, "Database Luckydraw FOC Tables Created");

        // The composite primary key allows one row per store draw and product; inserting the same
        // pair twice in storeDataStoreLuckyDrawFOCs throws and rolls back that whole batch.
        String CREATE_STORE_LUCKYDRAW_FOC_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STORE_LUCKY_DRAW_FOC + " (" +
                "STORE_LUCKY_DRAW_ID INTEGER, " +
                "FOC_PRODUCT_ID INTEGER, " +
                "FOC_UNIT VARCHAR(20) DEFAULT '', " +
                "AMOUNT_ITEM INTEGER DEFAULT 0, " +
                "FLAG VARCHAR(1) DEFAULT 'N', " +
                "CREATED_AT DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "UPDATED_AT DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "PRIMARY KEY (STORE_LUCKY_DRAW_ID, FOC_PRODUCT_ID)" +
                "); ";

        db.execSQL(CREATE_STORE_LUCKYDRAW_FOC_TABLE);

        // Create tables
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "VENDOR_ID INTEGER NOT NULL, " +
                "USER_ID INTEGER NOT NULL, " +
                "LUCKY_DRAW_ID INTEGER NOT NULL, " +
                "CREATED_DATE DATE DEFAULT CURRENT_DATE, " +
                "ITEM_LABEL VARCHAR(50) DEFAULT '', " +
                "FOC_PRODUCT_ID INTEGER DEFAULT 0, " +
                "FOC_UNIT VARCHAR(20) DEFAULT '', " +
                "PRICE DOUBLE DEFAULT 0, " +
                "AMOUNT INTEGER DEFAULT 0, " +
                "AMOUNT_ITEM INTEGER DEFAULT 0.0, " +
                "PERCENTAGE DOUBLE DEFAULT 10.0, " +
                "USED VARCHAR(1) DEFAULT 'N', " +
                "FLAG VARCHAR(1) DEFAULT 'N', " +
                "CREATED_AT DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "UPDATED_AT DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ") ";

        db.execSQL(CREATE_MESSAGE_TABLE);
        // The index is dropped and recreated each run so that a change to its column list applies
        // to databases that already have the old index.
        db.execSQL("DROP INDEX IF EXISTS " + TABLE_NAME + "_INDEX");
        db.execSQL("CREATE INDEX " + TABLE_NAME + "_INDEX ON " + TABLE_NAME + "(ID,VENDOR_ID,USER_ID,LUCKY_DRAW_ID,CREATED_DATE)");
    }

    /**
     * Returns true only when a row with this ID existed and was removed; the matching
     * store_lucky_draw_focs rows are left as they are.
     */
    public boolean deleteById(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        int affect = db.delete(TABLE_NAME, "ID = " + String.valueOf(id), null);

        Log.d(TAG, "Delete Lucky Draw ID : " + String.valueOf(id));

        return (affect > 0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // On upgrade nothing to do
    }

    public void createStoreLuckyDrawDataset()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        this.onCreate(db);

        // This closes the handle that getWritableDatabase returned.
        db.close();
    }

    /**
     * Reads only the column names from a zero-row result; any failure, including a missing table,
     * is logged and reported as false rather than thrown.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck)
    {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column names are needed
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        }catch (Exception Exp)
        {
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        }
        finally
        {
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Expects the cursor to be positioned on a row; writes one column=value pair per line to
     * logcat.
     */
    public void logValues(Cursor cursor)
    {
        String logString = "";
        for(int i = 0; i < cursor.getColumnCount(); i++)
        {
            logString = logString + cursor.getColumnName(i) + "=" + cursor.getString(i) + "\n";
        }

        Log.d(TAG, logString);
    }

    /**
     * Replaces the whole catalogue inside one transaction: both tables are emptied, then each draw
     * and its FOC rows are inserted. On any exception the method returns false and endTransaction
     * rolls back, so the previous catalogue survives. An empty list empties both tables and
     * returns true.
     */
    public boolean storeLuckyDraws(ArrayList<LuckyDraw> luckyDraws)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        try
        {
            // An empty where clause deletes every row; FOCs are removed together with their draws
            // so none are left pointing at a draw that is gone.
            db.delete(TABLE_LUCKY_DRAW_FOC, "", null);
            db.delete(TABLE_LUCKY_DRAW, "", null);

            for(LuckyDraw luckyDraw : luckyDraws)
            {

                ContentValues values = luckyDraw.toContentValues();
                int res = (int)db.insertOrThrow(TABLE_LUCKY_DRAW, null, values);

                // insertOrThrow returns the new rowid, which is positive after a successful insert
                // into these tables with no explicit rowid, so the FOC rows are written only after
                // their draw was stored.
                if (res > 0 && luckyDraw.getItemFOCs().size() > 0)
                {
                    for (LuckyDrawFOC luckyDrawFOC : luckyDraw.getItemFOCs())
                    {
                        values = luckyDrawFOC.toContentValues();
                        db.insertOrThrow(TABLE_LUCKY_DRAW_FOC, null, values);
                    }
                }
            }

            db.setTransactionSuccessful();

        }
        catch (Exception Exp) {
            return  false;
        }
        finally {
            db.endTransaction();
        }

        return true;
    }


    /**
     * Returns draws sorted by NAME, each with its FOC list filled by one extra query per draw
     * through getLuckyDrawFocsById; for 3 draws that is 4 queries in all.
     */
    public ArrayList<LuckyDraw> getLuckyDraws()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_LUCKY_DRAW + " ORDER BY NAME";

        ArrayList<LuckyDraw> luckyDraws = new ArrayList<LuckyDraw>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        while(cursor.moveToNext())
        {
            LuckyDraw luckyDraw = new LuckyDraw();
            luckyDraw.fromCursor(cursor);

            luckyDraw.setItemFOCs(getLuckyDrawFocsById(luckyDraw.getId()));

            luckyDraws.add(luckyDraw);
        }

        cursor.close();

        return luckyDraws;
    }


    /**
     * Returns every FOC row for one draw, or an empty list when there are none; the database
     * handle is left open so getLuckyDraws can keep using it while iterating.
     */
    public ArrayList<LuckyDrawFOC> getLuckyDrawFocsById(int lucky_draw_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_LUCKY_DRAW_FOC + " WHERE LUCKY_DRAW_ID = " + String.valueOf(lucky_draw_id);

        ArrayList<LuckyDrawFOC> luckyDrawFocs = new ArrayList<LuckyDrawFOC>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        while(cursor.moveToNext())
        {
            LuckyDrawFOC luckyDrawFOC = new LuckyDrawFOC();
            luckyDrawFOC.fromCursor(cursor);
            luckyDrawFocs.add(luckyDrawFOC);
        }

        cursor.close();

        return luckyDrawFocs;
    }

    /**
     * Upserts one store record keyed by vendor, user, draw and the day of getCreatedDate formatted
     * as yyyy-MM-dd, then resets FLAG for all of that vendor's and user's records on the same day.
     * Always returns true; exceptions propagate after the finally block closes the cursor and the
     * database.
     */
    public boolean storeDataStoreLuckyDraws(StoreLuckyDraw storeLuckyDraw)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] whereArgs = {
                String.valueOf(storeLuckyDraw.getStoreId()),
                String.valueOf(storeLuckyDraw.getUserId()),
                String.valueOf(storeLuckyDraw.getLuckyDrawId()),
                new SimpleDateFormat("yyyy-MM-dd").format(storeLuckyDraw.getCreatedDate())
        };

        ContentValues values = new ContentValues();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE VENDOR_ID = ? AND USER_ID = ? " +
                "AND LUCKY_DRAW_ID = ? AND DATE(CREATED_DATE) = ?";

        Cursor cursor = db.rawQuery(selectQuery, whereArgs);

        try
        {
            int rowAffect = 0;

            if (cursor.getCount() > 0)
            {
                cursor.moveToNext();
                logValues(cursor);

                int id = cursor.getInt(cursor.getColumnIndex("ID"));

                // Zero in both AMOUNT and AMOUNT_ITEM removes the record together with its FOC
                // rows. For example, an existing row with ID 7 and AMOUNT 3, saved again with both
                // quantities 0, deletes row 7 and every store_lucky_draw_focs row whose
                // STORE_LUCKY_DRAW_ID is 7.
                if(storeLuckyDraw.getAmount() == 0 && storeLuckyDraw.getAmountItem() == 0)
                {
                    rowAffect = db.delete(TABLE_NAME, "ID = " + String.valueOf(id), null);
                    int affectFOCRow = db.delete(TABLE_STORE_LUCKY_DRAW_FOC, "STORE_LUCKY_DRAW_ID = " + String.valueOf(id), null);
                    Log.d(TAG, "Lucky Draw Delete Affect : " + String.valueOf(rowAffect) + " FOC Delete Affect : " + String.valueOf(affectFOCRow));
                }else
                {
                    // The update path leaves ITEM_LABEL and PERCENTAGE as first inserted; it
                    // clears USED so the record counts as unused again.
                    values.put("FOC_PRODUCT_ID", storeLuckyDraw.getFOCProductId());
                    values.put("FOC_UNIT", storeLuckyDraw.getFOCUnit());
                    values.put("PRICE", storeLuckyDraw.getPrice());
                    values.put("AMOUNT", storeLuckyDraw.getAmount());
                    values.put("AMOUNT_ITEM", storeLuckyDraw.getAmountItem());
                    values.put("USED", "N");
                    values.put("FLAG", "N");
                    values.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());

                    rowAffect = db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

                    Log.d(TAG, "Lucky Draw Update : " + String.valueOf(rowAffect) + " ID = " + String.valueOf(id));
                }
            } else
            {
                // With no existing row this inserts even when both quantities are 0; such rows are
                // kept out of the reading queries by their AMOUNT > 0 OR AMOUNT_ITEM > 0 filters.
                values.put("VENDOR_ID", storeLuckyDraw.getStoreId());
                values.put("USER_ID", storeLuckyDraw.getUserId());
                values.put("LUCKY_DRAW_ID", storeLuckyDraw.getLuckyDrawId());
                values.put("CREATED_DATE", storeLuckyDraw.getCreatedDateString());
                values.put("ITEM_LABEL", storeLuckyDraw.getItemLabel());
                values.put("FOC_PRODUCT_ID", storeLuckyDraw.getFOCProductId());
                values.put("FOC_UNIT", storeLuckyDraw.getFOCUnit());
                values.put("PRICE", storeLuckyDraw.getPrice());
                values.put("AMOUNT", storeLuckyDraw.getAmount());
                values.put("AMOUNT_ITEM", storeLuckyDraw.getAmountItem());
                values.put("PERCENTAGE", storeLuckyDraw.getPercentage());
                values.put("USED", "N");
                values.put("FLAG", "N");

                long result = (int)db.insertOrThrow(TABLE_NAME, null, values);
                Log.d(TAG, "Lucky Draw Insert : ID = " + String.valueOf(result));
            }

            // Reset All
            ContentValues cValues = new ContentValues();
            // Setting FLAG to 'N' on every same-day record of this vendor and user makes
            // getStoreLuckyDrawHasSync return the whole day's set again, not only the row just
            // written.
            cValues.put("FLAG", "N");
            cValues.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());

            String whereClause = "VENDOR_ID = ? AND USER_ID = ? AND DATE(CREATED_DATE) = ?";

            int affect = db.update(TABLE_NAME, cValues, whereClause, new String[] {
                    String.valueOf(storeLuckyDraw.getStoreId()),
                    String.valueOf(storeLuckyDraw.getUserId()),
                    new SimpleDateFormat("yyyy-MM-dd").format(storeLuckyDraw.getCreatedDate())
            });

            Log.d(TAG, "Luckydraw Update Affects : " + String.valueOf(affect));

            // Logs through the same open handle, which must happen before the finally block closes
            // it.
            listAll(db);

        } finally
        {
            cursor.close();
            if (db != null)
            {
                db.close();
            }
        }

        return true;
    }

    /**
     * Replaces the FOC rows of one store draw in a transaction. The list must not be empty,
     * because the store draw ID is taken from its first element, and only that ID's old rows are
     * deleted, so every element is expected to share it. Entries with AMOUNT_ITEM of 0 or less are
     * dropped, so a zero quantity removes that FOC. Any insert failure skips
     * setTransactionSuccessful, rolls back, and propagates.
     */
    public boolean storeDataStoreLuckyDrawFOCs(ArrayList<StoreLuckyDrawFOC> storeLuckyDrawFOCs)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        try
        {
            db.delete(TABLE_STORE_LUCKY_DRAW_FOC, "STORE_LUCKY_DRAW_ID = " + String.valueOf(storeLuckyDrawFOCs.get(0).getStoreLuckyDrawId()), null);

            for(StoreLuckyDrawFOC storeLuckyDrawFOC : storeLuckyDrawFOCs)
            {
                if(storeLuckyDrawFOC.getAmountItem() > 0)
                {
                    int result = (int) db.insertOrThrow(TABLE_STORE_LUCKY_DRAW_FOC, "", storeLuckyDrawFOC.toContentValues());
                    Log.d(TAG, "Lucky Draw FOC Result :" + String.valueOf(result));
                }
            }

            db.setTransactionSuccessful();

        }
        finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    //region getXXX Functions
    public StoreLuckyDrawFOC getStoreLuckyDrawFOC(int store_lucky_draw_id, int foc_product_id)
    {
        String[] whereArgs = {
                String.valueOf(store_lucky_draw_id),
                String.valueOf(foc_product_id)
        };

        StoreLuckyDrawFOC storeLuckyDrawFOC;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_STORE_LUCKY_DRAW_FOC + " WHERE STORE_LUCKY_DRAW_ID = ? AND FOC_PRODUCT_ID = ? " +
                "ORDER BY CREATED_AT ASC";
        Cursor cursor = db.rawQuery(selectQuery, whereArgs);

        try
        {
            if (cursor.getCount() <= 0)
            {
                return null;
            }

            cursor.moveToNext();
            storeLuckyDrawFOC = new StoreLuckyDrawFOC();
            storeLuckyDrawFOC.fromCursor(cursor);
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return storeLuckyDrawFOC;
    }

    /**
     * Returns the catalogue draw with this ID, or null; unlike getLuckyDraws it does not fill the
     * FOC list.
     */
    public LuckyDraw getLuckyDrawById(int lucky_draw_id)
    {
        String[] whereArgs = {
                String.valueOf(lucky_draw_id)
        };

        LuckyDraw luckyDraw;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_LUCKY_DRAW + " WHERE ID = ?";
        Cursor cursor = db.rawQuery(selectQuery, whereArgs);

        try
        {
            if (cursor.getCount() <= 0)
            {
                return null;
            }

            cursor.moveToNext();
            luckyDraw = new LuckyDraw();
            luckyDraw.fromCursor(cursor);
        }
        finally
        {
            cursor.close();
            db.close();
        }

        return luckyDraw;
    }


    /**
     * Returns the FOC rows of one store draw, oldest CREATED_AT first, or an empty list; it closes
     * its own handle, so callers must not be holding a handle they still need.
     */
    public ArrayList<StoreLuckyDrawFOC> getStoreLuckyDrawFOCs(int store_lucky_draw_id)
    {
        String[] whereArgs = {
                String.valueOf(store_lucky_draw_id)
        };

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<StoreLuckyDrawFOC> storeLuckyDrawFOCS = new ArrayList<StoreLuckyDrawFOC>();
        StoreLuckyDrawFOC storeLuckyDrawFoc;

        String selectQuery = "SELECT * FROM " + TABLE_STORE_LUCKY_DRAW_FOC + " WHERE STORE_LUCKY_DRAW_ID = ? " +
                "ORDER BY CREATED_AT ASC";
        Cursor cursor = db.rawQuery(selectQuery, whereArgs);

        try
        {
            while (cursor.moveToNext()) {
                storeLuckyDrawFoc = new StoreLuckyDrawFOC();
                storeLuckyDrawFoc.fromCursor(cursor);

                storeLuckyDrawFOCS.add(storeLuckyDrawFoc);
            }
        } finally
        {
            cursor.close();
            db.close();
        }

        return storeLuckyDrawFOCS;
    }

    /**
     * Writes to logcat every store_luckydraws row whose USER_ID is 56; it uses the caller's handle
     * and leaves both closing and the handle itself to the caller.
     */
    public void listAll(SQLiteDatabase db)
    {
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE USER_ID = 56", null);
        // Cursor is a list of rows in a table returned by the query
        if(cursor.getCount() > 0){
            // loop through cursor
            while(cursor.moveToNext()){
                String row = "";
                for(int i = 0; i< cursor.getColumnCount(); i++)
                {
                    row = row + cursor.getColumnName(i) + "=" + cursor.getString(i) + " ";
                }

                Log.d(TAG, row);
            }
        }

        cursor.close(); // close the cursor

    }

    /**
     * Returns the first record matching vendor, user, draw and the day of created_date, or null;
     * FOC rows are not attached.
     */
    public StoreLuckyDraw getStoreLuckyDraw(int vendor_id, int user_id, int lucky_draw_id, Date created_date)
    {
        String[] whereArgs = {
                String.valueOf(vendor_id),
                String.valueOf(user_id),
                String.valueOf(lucky_draw_id),
                new SimpleDateFormat("yyyy-MM-dd").format(created_date)
        };

        SQLiteDatabase db = this.getReadableDatabase();

        StoreLuckyDraw storeLuckyDraw;

        String selectQuery = "SELECT " + FIELD_NAMES + " FROM " + TABLE_NAME + " WHERE VENDOR_ID = ? AND USER_ID = ? " +
                "AND LUCKY_DRAW_ID = ? AND DATE(CREATED_DATE) = ?";
        Cursor cursor = db.rawQuery(selectQuery, whereArgs);

        try
        {

            if (cursor.getCount() > 0)
            {
                cursor.moveToNext();

                storeLuckyDraw = new StoreLuckyDraw(cursor.getInt(cursor.getColumnIndex("VENDOR_ID")),
                        cursor.getInt(cursor.getColumnIndex("USER_ID")),
                        null);

                storeLuckyDraw.fromCursor(cursor);
            }
            else
            {
                storeLuckyDraw = null;
            }

        } finally
        {
            cursor.close();
            db.close();
        }

        return storeLuckyDraw;
    }


    /**
     * Marks every record of this vendor and user dated today, taken from AppConfig, as used, and
     * clears FLAG so the change is picked up again. The match compares CREATED_DATE directly with
     * the date string, whereas setUnUseStoreLuckyDraw compares DATE(CREATED_DATE). Returns true
     * when at least one row changed; exceptions are logged and rethrown.
     */
    public Boolean setUseStoreLuckyDraw(int vendor_id, int user_id, Date date)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        boolean updated = false;

        try
        {
            ContentValues values = new ContentValues();

            values.put("USED", "Y");
            values.put("FLAG", "N");
            values.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());

            int rowAffect = db.update(TABLE_NAME, values, "VENDOR_ID = ? AND USER_ID = ? AND CREATED_DATE = ?",
                    new String[] {
                            String.valueOf(vendor_id),
                            String.valueOf(user_id),
                            AppConfig.getCurrentDateString()
                    }
            );

            Log.d(TAG, "Update to store_luckydraws : " + values.toString());

            updated = (rowAffect > 0);


        }catch(Exception E)
        {
            Log.e(TAG, E.getMessage());
            throw E;
        }

        db.close();

        return updated;
    }

    /**
     * Opposite of setUseStoreLuckyDraw: sets USED back to 'N' for today's records of this vendor
     * and user, also clearing FLAG, and returns whether any row changed.
     */
    public Boolean setUnUseStoreLuckyDraw(int vendor_id, int user_id, Date date)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        boolean updated = false;

        try
        {

            ContentValues values = new ContentValues();

            values.put("USED", "N");
            values.put("FLAG", "N");
            values.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());

            int rowAffect = db.update(TABLE_NAME, values, "VENDOR_ID = ? AND USER_ID = ? AND DATE(CREATED_DATE) = ?",
                    new String[] {
                            String.valueOf(vendor_id),
                            String.valueOf(user_id),
                            AppConfig.getCurrentDateString()
                    }
            );

            Log.d(TAG, "Update to store_luckydraws : " + values.toString());

            updated = (rowAffect > 0);

        }
        catch(Exception E)
        {
            Log.e(TAG, E.getMessage());
            throw E;
        }

        db.close();

        return updated;
    }

    /**
     * FLAG 'Y' keeps the row out of getStoreLuckyDrawHasSync until a later write sets it back to
     * 'N'.
     */
    public void setStoreLuckyDrawSynced(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("FLAG", "Y");
        values.put("UPDATED_AT", AppConfig.getCurrentDateTimeString());

        db.update(TABLE_NAME, values, "ID = " + String.valueOf(id), null);

        db.close();
    }


    /**
     * Returns today's records for this vendor and user that carry a non-zero AMOUNT or
     * AMOUNT_ITEM, without FOC rows; the date comes from AppConfig, so results change when the day
     * changes.
     */
    public ArrayList<StoreLuckyDraw> getStoreLuckyDraw(int vendor_id, int user_id)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] whereArgs = {
                String.valueOf(vendor_id),
                String.valueOf(user_id),
                AppConfig.getCurrentDateString()
        };

        String selectQuery = "SELECT " + FIELD_NAMES + " FROM " + TABLE_NAME +
                " WHERE VENDOR_ID = " + String.valueOf(vendor_id) +
                " AND USER_ID = " + String.valueOf(user_id) +
                " AND DATE(CREATED_DATE) = '" + AppConfig.getCurrentDateString() + "' " +
                " AND (AMOUNT > 0 OR AMOUNT_ITEM > 0) ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<StoreLuckyDraw> storeLuckyDraws = new ArrayList<StoreLuckyDraw>();

        while (cursor.moveToNext()) {

            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

            // Rows whose CREATED_DATE cannot be parsed are skipped
            try {
                // The parsed value is discarded; only whether the text parses decides whether the
                // row is kept.
                simpleDate.parse(cursor.getString(cursor.getColumnIndex("CREATED_DATE")));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            StoreLuckyDraw storeLuckyDraw = new StoreLuckyDraw(cursor.getInt(cursor.getColumnIndex("VENDOR_ID")),
                    cursor.getInt(cursor.getColumnIndex("USER_ID")),
                    null);

            storeLuckyDraw.fromCursor(cursor);

            storeLuckyDraws.add(storeLuckyDraw);
        }

        cursor.close();
        db.close();

        return storeLuckyDraws;
    }

    /**
     * Same filter as the two-argument getStoreLuckyDraw plus USED = 'N', so records marked by
     * setUseStoreLuckyDraw are left out; there is no date-parse check here.
     */
    public ArrayList<StoreLuckyDraw> getStoreLuckyDrawNotUse(int vendor_id, int user_id)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] whereArgs = {
                String.valueOf(vendor_id),
                String.valueOf(user_id),
                AppConfig.getCurrentDateString()
        };

        String selectQuery =  "SELECT " + FIELD_NAMES +
                " FROM " + TABLE_NAME +
                " WHERE VENDOR_ID = " + String.valueOf(vendor_id) +
                " AND USER_ID = " + String.valueOf(user_id) +
                " AND DATE(CREATED_DATE) = '" + AppConfig.getCurrentDateString() + "' " +
                " AND (AMOUNT > 0 OR AMOUNT_ITEM > 0) " +
                " AND USED = 'N'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<StoreLuckyDraw> storeLuckyDraws = new ArrayList<StoreLuckyDraw>();

        while (cursor.moveToNext())
        {
            StoreLuckyDraw storeLuckyDraw = new StoreLuckyDraw(cursor.getInt(cursor.getColumnIndex("VENDOR_ID")),
                    cursor.getInt(cursor.getColumnIndex("USER_ID")),
                    null);

            storeLuckyDraw.fromCursor(cursor);

            storeLuckyDraws.add(storeLuckyDraw);
        }

        cursor.close();
        db.close();

        return storeLuckyDraws;
    }



    /**
     * Collects every record with FLAG 'N' and a non-zero quantity, from any day, in ID order, then
     * attaches each record's FOC rows. The handle is closed before that second step because
     * getStoreLuckyDrawFOCs opens and closes its own, once per record.
     */
    public ArrayList<StoreLuckyDraw> getStoreLuckyDrawHasSync()
    {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<StoreLuckyDraw> storeLuckyDraws = new ArrayList<StoreLuckyDraw>();
        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE FLAG = 'N' AND (AMOUNT > 0 OR AMOUNT_ITEM > 0) ORDER BY ID ASC", null);
            while(cursor.moveToNext())
            {
                StoreLuckyDraw storeLuckyDraw = new StoreLuckyDraw(cursor.getInt(cursor.getColumnIndex("VENDOR_ID")),
                        cursor.getInt(cursor.getColumnIndex("USER_ID")),
                        null);

                storeLuckyDraw.fromCursor(cursor);

                storeLuckyDraws.add(storeLuckyDraw);
            }

            cursor.close();
        }finally
        {
            db.close();
        }

        for(StoreLuckyDraw storeLuckyDraw : storeLuckyDraws)
        {
            storeLuckyDraw.setStoreLuckyDrawFOC(this.getStoreLuckyDrawFOCs(storeLuckyDraw.getId()));
        }

        return storeLuckyDraws;
    }
    //endregion

    public void deleteAll()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        new ContentValues();

        db.delete(TABLE_NAME, "", null);
        db.close();
    }


    /**
     * Returns nothing; it logs each store_luckydraws row as space-separated column=value pairs.
     */
    public void getAll()
    {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        new ArrayList<>();

        while(cursor.moveToNext())
        {
            String row = "";
            for(int i = 0; i< cursor.getColumnCount(); i++)
            {
                row = row + cursor.getColumnName(i) + "=" + cursor.getString(i) + " ";
            }

            Log.d(TAG, row);
        }

        cursor.close();
        db.close();
    }

}
