/*
 * Keeps expenses and their photos in a local SQLite database for an Android app. The constructor
 * makes sure both tables exist by running onCreate on a writable handle, then dumps every expense
 * row to the debug log. Reads build a SQL string and pass it, with an open handle, to
 * loadExpensesBySQL or loadExpensePhotosBySQL, which turn each row into a model object through its
 * fromCursor. Writes keep a single-character SYNCED flag: an edit sets 'N' and a delete sets 'D'
 * without removing the row, and getExpense leaves out 'D' rows. Most public methods open their own
 * handle and close it before returning, while the two load helpers use the handle they are given
 * and leave it open.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.model.Expense;
import com.sylarex.ctrac.model.ExpensePhoto;

import java.util.ArrayList;

public class ExpenseDataset extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TABLE_NAME = "expenses";
    private static final String TABLE_PHOTO_NAME = "expense_photos";
    private static final String TAG = InterestPointDataset.class.getSimpleName();
    private Context mContext;

    public ExpenseDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Runs the table setup as soon as the helper is built, instead of relying on onCreate only
        // being called for a new database file, so both tables exist before any query.
        createExpenseDataset();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // ID is a text key that the caller supplies through toContentValues. SYNCED holds one
        // character, and this class writes 'N' on update and 'D' on delete.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS expenses (ID VARCHAR(100) PRIMARY KEY, USER_ID INTEGER, CREATED_AT DATETIME, TITLE VARCHAR(250), TYPE VARCHAR(50), NOTE TEXT, AMOUNT DOUBLE, SYNCED VARCHAR(1)); ";

        db.execSQL(CREATE_MESSAGE_TABLE);

        Log.d(TAG, "Database expense tables created");

        // EXPENSE_ID matches expenses.ID only by value, with no foreign key, so flagging an
        // expense as deleted does nothing to its photos.
        String CREATE_MESSAGE_TABLE_ITEM = "CREATE TABLE IF NOT EXISTS expense_photos (ID VARCHAR(100) PRIMARY KEY, EXPENSE_ID VARCHAR(100), FILENAME VARCHAR(250), SYNCED VARCHAR(1)); ";

        db.execSQL(CREATE_MESSAGE_TABLE_ITEM);

        Log.d(TAG, "Database expense photo tables created");
    }

    public void createExpenseDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Calling onCreate again is harmless because both statements use IF NOT EXISTS.
        this.onCreate(db);
        db.close();
        // listAll opens its own handle, so it runs only after this one is closed.
        listAll();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the number of rows the caller's query yields, not a COUNT(*) value; "SELECT * FROM
     * expenses" over 3 rows gives 3. The SQL runs exactly as passed.
     */
    public int getCount(String sqlText) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlText, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Any failure, such as a missing table, is reported as the column not existing.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
            return mCursor.getColumnIndex(columnToCheck) != -1;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }

    public void listAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM expenses", null);
        while (cursor.moveToNext()) {
            String result = "";
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Each column is added as "NAME:value \n", and a NULL value shows as "null"
                // through string concatenation.
                result = result + cursor.getColumnName(i) + ":" + cursor.getString(i) + " \n";
            }
            Log.d(TAG, "expenses : " + result);
        }

        cursor.close();
        db.close();
    }

    /**
     * The caller owns db and must close it, because only the cursor is closed here. An empty
     * result gives an empty list, never null.
     */
    public ArrayList<ExpensePhoto> loadExpensePhotosBySQL(SQLiteDatabase db, String sql) {
        ArrayList<ExpensePhoto> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() == 0) {
                return result;
            }
            while (cursor.moveToNext()) {
                ExpensePhoto expensePhoto = new ExpensePhoto();
                expensePhoto.fromCursor(cursor);
                result.add(expensePhoto);
            }

            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Works like loadExpensePhotosBySQL but builds Expense objects; fromCursor reads whichever row
     * the cursor is on.
     */
    public ArrayList<Expense> loadExpensesBySQL(SQLiteDatabase db, String sql) {
        ArrayList<Expense> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.getCount() == 0) {
                return result;
            }
            while (cursor.moveToNext()) {
                Expense expense = new Expense();
                expense.fromCursor(cursor);
                result.add(expense);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * user_id is an int, so joining it into the SQL adds only digits. Rows flagged 'D' are hidden,
     * and so are rows whose SYNCED is NULL, because NULL <> 'D' is not true in SQL. Results come
     * newest first.
     */
    public ArrayList<Expense> getExpense(int user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String sql = " SELECT * FROM expenses " +
                    " WHERE USER_ID = " + String.valueOf(user_id) +
                    " AND SYNCED <> 'D' ORDER BY CREATED_AT DESC";

            return loadExpensesBySQL(db, sql);
        } finally {
            db.close();
        }
    }

    public ArrayList<ExpensePhoto> getExpensePhotoById(String expense_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // sqlEscapeString wraps the value in single quotes and doubles any quotes inside it. A
            // null id becomes the text "null" through String.valueOf.
            String sql = "SELECT * FROM expense_photos WHERE EXPENSE_ID = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(expense_id));

            return loadExpensePhotosBySQL(db, sql);
        } finally {
            db.close();
        }
    }

    public boolean newExpense(Expense expense) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            // insertOrThrow throws on a constraint failure such as a duplicate ID, and the catch
            // turns that into false. A row id above 0 counts as success.
            int ins = (int) db.insertOrThrow(TABLE_NAME, null, expense.toContentValues());
            result = (ins > 0);
        } catch (SQLiteException e) {
            Log.d(TAG, "Insert expense error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }
        return result;
    }

    public boolean updateExpense(Expense expense) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            ContentValues value = expense.toContentValues();
            // The edit marks the row unsynced. ID is removed from the values so the key is not
            // rewritten and is used only in the WHERE clause. An unknown ID updates 0 rows and
            // gives false.
            value.put("SYNCED", "N");
            value.remove("ID");
            int affect = db.update(TABLE_NAME, value, "ID = ?", new String[]{expense.getId()});
            result = (affect > 0);
        } catch (SQLiteException e) {
            Log.d(TAG, "Update expense error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }
        return result;
    }

    public boolean deleteExpense(Expense expense) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            ContentValues value = new ContentValues();
            // Soft delete: only SYNCED changes, to 'D', so the row stays but getExpense no longer
            // returns it.
            value.put("SYNCED", "D");
            int affect = db.update(TABLE_NAME, value, "ID = ?", new String[]{expense.getId()});
            result = (affect > 0);
        } catch (SQLiteException e) {
            Log.d(TAG, "Delete expense error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }
        return result;
    }

    public boolean newExpensePhoto(ExpensePhoto expensePhoto) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            // Fails with false the same way newExpense does, for example on a duplicate photo ID.
            int ins = (int) db.insertOrThrow(TABLE_PHOTO_NAME, null, expensePhoto.toContentValues());
            result = (ins > 0);
        } catch (SQLiteException e) {
            Log.d(TAG, "Insert expense photo error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }
        return result;
    }

    public boolean deleteExpensePhoto(ExpensePhoto expensePhoto) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            ContentValues value = new ContentValues();
            value.put("SYNCED", "D");
            // Flags the photo row 'D' and leaves the row in place, returning false if no row has
            // that ID.
            int affect = db.update(TABLE_PHOTO_NAME, value, "ID = ?", new String[]{expensePhoto.getId()});
            result = (affect > 0);
        } catch (SQLiteException e) {
            Log.d(TAG, "Delete expense photo error : " + e.getMessage().toUpperCase());
        } finally {
            db.close();
        }
        return result;
    }
}
