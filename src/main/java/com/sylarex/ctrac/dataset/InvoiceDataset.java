/*
 * Opens the shared SQLite database "ctrac_15" at version 13 and makes sure its expenses table
 * exists. The constructor calls createInvoiceDataset, which gets a writable connection and runs
 * onCreate by hand, because SQLiteOpenHelper only calls onCreate itself when the database file is
 * first created.
 */
package com.sylarex.ctrac.dataset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class InvoiceDataset extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ctrac_15";
    private static final String TAG = InterestPointDataset.class.getSimpleName();

    private static final String TABLE_NAME  = "expenses";
    private static final String TABLE_PHOTO_NAME = "expense_photos";

    private static final int DATABASE_VERSION = 13;
    private Context mContext;

    public InvoiceDataset (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        createInvoiceDataset();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is a text primary key, so callers must supply it. STATUS defaults to 'COMPLETED' and
        // TOTAL to 0.0 when an insert leaves them out.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                "ID VARCHAR(100) PRIMARY KEY, " +
                "USER_ID INTEGER, " +
                "VENDOR_ID INTEGER, " +
                "INVOICE_DT DATETIME, " +
                "INVOICE_NO VARCHAR(15), " +
                "TOTAL DOUBLE DEFAULT 0.0, " +
                "STATUS VARCHAR(10) DEFAULT 'COMPLETED', " +
                "SYNCED VARCHAR(1)); ";

        db.execSQL(CREATE_MESSAGE_TABLE);
        Log.d(TAG, "Database expense tables created");
    }

    /**
     * Left empty, so raising DATABASE_VERSION changes no table here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs the IF NOT EXISTS create against a database that may already exist, which makes
     * repeated calls harmless.
     */
    public void createInvoiceDataset() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }
}
