package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Keeps the logged-in user in the shared "ctrac_15" database. The constructor opens the database,
 * so this helper creates the file whenever it is the first to touch it: its onCreate only creates
 * its own table and leaves the database open, which the framework needs to finish the creation.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // Same name and version as every other helper on the file
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";

    private static final String TABLE_USER = "user";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UID = "uid";
    private static final String KEY_CREATED_AT = "created_at";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Runs onCreate again when another helper created the file first; IF NOT EXISTS keeps the
        // repeated call harmless.
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_LOGIN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_NAME + " VARCHAR(250), "
                + KEY_EMAIL + " VARCHAR(250), "
                + KEY_UID + " VARCHAR(50), "
                + KEY_CREATED_AT + " DATETIME)";
        db.execSQL(CREATE_LOGIN_TABLE);

        Log.d(TAG, "Database user table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Stores the user who just logged in. The table holds one user, so any earlier row is removed.
     * uid is the server's user id as decimal text.
     */
    public void addUser(String uid, String name, String email) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_USER, null, null);

            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_EMAIL, email);
            values.put(KEY_UID, uid);
            values.put(KEY_CREATED_AT, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            long id = db.insert(TABLE_USER, null, values);
            Log.d(TAG, "New user inserted into sqlite: " + id);
        } finally {
            db.close();
        }
    }

    /**
     * Returns name, email, uid and created_at of the logged-in user, or an empty map when nobody
     * is logged in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                user.put(KEY_NAME, cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                user.put(KEY_EMAIL, cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
                user.put(KEY_UID, cursor.getString(cursor.getColumnIndex(KEY_UID)));
                user.put(KEY_CREATED_AT, cursor.getString(cursor.getColumnIndex(KEY_CREATED_AT)));
            }
        } finally {
            // The database stays open: the upload service reads the user on its worker thread while
            // the main thread may read it through the same helper.
            cursor.close();
        }

        return user;
    }

    /**
     * The logged-in user's id, or -1 when nobody is logged in.
     */
    public int getUserId() {
        HashMap<String, String> user = getUserDetails();
        if (user.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(user.get(KEY_UID));
    }

    /**
     * The logged-in user's name, or an empty string when nobody is logged in.
     */
    public String getName() {
        HashMap<String, String> user = getUserDetails();
        if (user.isEmpty()) {
            return "";
        }
        return user.get(KEY_NAME);
    }

    /**
     * Removes the stored user on logout.
     */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_USER, null, null);
            Log.d(TAG, "Deleted all user info from sqlite");
        } finally {
            db.close();
        }
    }
}
