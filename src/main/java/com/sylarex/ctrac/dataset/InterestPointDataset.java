/*
 * Keeps a local SQLite copy of interest points and their photos, and tracks each row's sync state
 * in a one-letter SYNCED column. Each time the helper is constructed, onCreate runs against the
 * open database. It drops any table whose columns or ID type do not match the current layout, then
 * recreates the missing tables. Writers either replace everything with server data or add, update
 * and soft-delete single rows by setting SYNCED to 'D'. The sync path reads rows flagged 'N' or
 * 'D'. After the server confirms them, the setSynced methods turn 'N' into 'Y' and physically
 * remove 'D' rows. Every public method opens and closes its own database handle.
 */
package com.sylarex.ctrac.dataset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.InterestPointPhoto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The SQLiteOpenHelper subclass that owns both tables. Photo rows belong to a point through
 * INTEREST_ID, which holds the point's ID string.
 */
public class InterestPointDataset extends SQLiteOpenHelper {
    private static final String TAG = InterestPointDataset.class.getSimpleName();
    private Context mContext;

    /**
     * Passed to SQLiteOpenHelper. A higher number triggers onUpgrade, which is empty, so schema
     * changes are handled by the column checks in onCreate instead.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ctrac_15";

    private static final String TABLE_NAME = "interest_points";
    private static final String TABLE_ITEM_NAME = "interest_point_photos";

    /**
     * Calls createOutletPhotoDataset, so the schema checks and table creation run on every
     * construction, not only when the database file is first made.
     */
    public InterestPointDataset(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        createOutletPhotoDataset();

    }

    /**
     * SQLiteOpenHelper also calls this when the file is new. There the tables are absent,
     * existsColumnInTable returns false, and the DROP IF EXISTS statements do nothing. CREATE
     * TABLE IF NOT EXISTS keeps repeated runs from failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drop tables that were created with an older schema
        if(!existsColumnInTable(db, TABLE_NAME,  "LATITUDE")){
            // Both tables go together because photo rows point at point IDs that would no longer
            // exist.
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ITEM_NAME);
        }

        if(!existsColumnInTable(db, TABLE_NAME, "USER_ID")){
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ITEM_NAME);
        }

        // A missing REMARK only affects the photos table, so the points are kept.
        if(!existsColumnInTable(db, TABLE_ITEM_NAME, "REMARK")){
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_ITEM_NAME);
        }

        // An older layout stored ID as an integer. A VARCHAR column has text affinity in SQLite,
        // so TYPEOF returns 'integer' only for a table whose ID column was declared with another
        // type. Only the first row is inspected, and an empty table passes. If the table is
        // missing, rawQuery throws and the exception is logged.
        try {
            Cursor cursor = db.rawQuery("SELECT TYPEOF(ID) FROM "+ TABLE_NAME, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();

                if (cursor.getString(0).equals("integer")) {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_NAME);
                }
            }
            cursor.close();
        }
        catch (Exception Exp){
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());

        }

        // ID is a string key and SYNCED holds one letter. The code uses 'N' for needs sync, 'Y'
        // for synced and 'D' for deleted locally.
        String CREATE_MESSAGE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        "ID VARCHAR(100) PRIMARY KEY, " +
                        "USER_ID INTEGER, " +
                        "TITLE VARCHAR(250), " +
                        "NOTE TEXT, " +
                        "LATITUDE DOUBLE DEFAULT 0.0, " +
                        "LONGITUDE DOUBLE DEFAULT 0.0, " +
                        "CREATED_AT DATETIME, " +
                        "SYNCED VARCHAR(1)); " ;
        db.execSQL(CREATE_MESSAGE_TABLE);
        Log.d(TAG, "Database interest point tables created");

        String CREATE_MESSAGE_TABLE_ITEM =
                "CREATE TABLE IF NOT EXISTS " + TABLE_ITEM_NAME + " (" +
                        "ID VARCHAR(100) PRIMARY KEY, " +
                        "INTEREST_ID VARCHAR(100), " +
                        "REMARK VARCHAR(200), " +
                        "FILENAME VARCHAR(250), " +
                        "CREATED_AT DATETIME, " +
                        "SYNCED VARCHAR(1)); " ;
        db.execSQL(CREATE_MESSAGE_TABLE_ITEM);

        Log.d(TAG, "Database interest point photo tables created");
    }

    /**
     * getWritableDatabase may itself call onCreate on a fresh file, so onCreate can run twice on
     * first use; the IF NOT EXISTS clauses make that harmless. listAll then logs the current
     * contents.
     */
    public void createOutletPhotoDataset(){
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
        db.close();
        listAll();
    }

    /**
     * Left empty; old tables are dropped by the checks in onCreate instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the number of rows the query produces, not a value read from a column. The caller
     * passes a complete SELECT.
     */
    public int getCount(String sqlText){
        int cnt = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlText, null);

        try {
            cnt = cursor.getCount();
        } finally {
            cursor.close();
            db.close();
        }

        return cnt;
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
     * getColumnIndex gives -1 only for an absent column. A missing table makes rawQuery throw, and
     * that case also returns false.
     */
    private boolean existsColumnInTable(SQLiteDatabase db, String tableName, String columnToCheck) {
        Cursor mCursor = null;
        try {

            mCursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            Log.d(TAG, "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Replaces all local data with the server's list in one transaction. If anything throws before
     * setTransactionSuccessful, endTransaction rolls back and the old rows survive.
     * SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so such a row is
     * skipped without a rollback. Returns true whenever no exception escapes.
     */
    public boolean storeDataFromServer(ArrayList<InterestPoint> interestPoints){

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

       try{
            // An empty where clause deletes every row in the points table. The photos table is
            // cleared the same way.
            int affect = db.delete(TABLE_NAME, "", null);
            Log.d(TAG, "Delete "+ TABLE_NAME +" Affect : "+ String.valueOf(affect));
            db.delete(TABLE_ITEM_NAME, "", null);

            for (int index = 0; index < interestPoints.size(); index++) {
                InterestPoint interestPoint = interestPoints.get(index);

                db.insert(TABLE_NAME, null, interestPoint.toContentValues());

                for(int subIndex = 0; subIndex < interestPoint.getInterestPointPhotos().size(); subIndex++){
                    InterestPointPhoto interestPointPhoto = interestPoint.getInterestPointPhotos().get(subIndex);
                    ContentValues photoValue = interestPointPhoto.toContentValues();
                    // The table has no IMAGE_CONTENT column, so that key must be removed before
                    // the insert. The photo's own ID is kept here, unlike in newInterestPoint.
                    photoValue.remove("IMAGE_CONTENT");
                    db.insert(TABLE_ITEM_NAME, null, photoValue);
                }
            }

           db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.close();

           Log.d(TAG, TABLE_NAME + " Count : "+ String.valueOf(getCount("SELECT COUNT(*) FROM "+ TABLE_NAME)));
           Log.d(TAG, TABLE_ITEM_NAME + " Count : "+ String.valueOf(getCount("SELECT COUNT(*) FROM "+ TABLE_ITEM_NAME)));
        }


        return true;
    }

    /**
     * Returns column 0 of the first row as a string, or an empty string when the query yields no
     * rows.
     */
    public String getStringFromSingleField(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.getCount();
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                return cursor.getString(0);
            } else {
                return "";
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Counts titles of the form title + " (…)". For example, "Shop" matches "Shop (1)" and "Shop
     * (12)" but not "Shop" itself. SQLite LIKE ignores ASCII case, and a % or _ inside title acts
     * as a wildcard. The ORDER BY has no effect on the count.
     */
    public int countDefaultInterestTitle(String title) {
        String sql = "SELECT title FROM "+ TABLE_NAME +" WHERE title LIKE ? ORDER BY title DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{ title + " (%)" });

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Writes the point and all its photos in one transaction. Each photo object passed in is
     * changed to carry the point's ID before its values are built.
     */
    public boolean newInterestPoint(InterestPoint interestPoint){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try{
            ContentValues value = interestPoint.toContentValues();
            Log.d(TAG, value.toString());

            db.insert(TABLE_NAME, null, value);
            ArrayList<InterestPointPhoto> interestPointPhotos = interestPoint.getInterestPointPhotos();

            for(int index = 0; index < interestPointPhotos.size(); index++) {

                InterestPointPhoto interestPointPhoto = interestPointPhotos.get(index);
                interestPointPhoto.setInterestId(interestPoint.getId());

                ContentValues valuePhoto = interestPointPhoto.toContentValues();

                // The photo row is stored without the model's ID value, and IMAGE_CONTENT has no
                // column in the table.
                valuePhoto.remove("ID");
                valuePhoto.remove("IMAGE_CONTENT");

                db.insert(TABLE_ITEM_NAME, null, valuePhoto);
            }

            db.setTransactionSuccessful();

            Log.d(TAG, "Insert Interest Point SQLite : " + interestPoint.getId());

        }finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * ID is removed from the values so the key is only used for matching and is not rewritten.
     * Returns true only when at least one row matched. No transaction is used because this is a
     * single statement.
     */
    public boolean updateInterestPoint(InterestPoint interestPoint){
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isUpdate = false;
        try{

            ContentValues value = interestPoint.toContentValues();

            value.remove("ID");

            isUpdate = db.update(TABLE_NAME, value, "ID = ?", new String[]{ String.valueOf(interestPoint.getId()) }) > 0;

        } finally {
             db.close();
        }

        return isUpdate;
    }

    /**
     * Soft delete: the row stays but gets SYNCED 'D', so getInterestPoints and
     * getInterestPointPhotos hide it, while getNeedSyncInterestPoints still returns it. It is only
     * removed in setInterestPointSynced.
     */
    public boolean deleteInterestPoint(InterestPoint interestPoint){
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isSuccess;
        try{
            String whereClause = "ID = ?";
            String[] whereArgs = {
                    String.valueOf(interestPoint.getId())
            };

            ContentValues value = new ContentValues();

            value.put("SYNCED","D");

            int affect = db.update(TABLE_NAME, value, whereClause, whereArgs);

            if(affect > 0){
                // The same whereArgs array, holding the point's ID, is reused to match the photos'
                // INTEREST_ID. Photos are flagged only if the point row existed.
                whereClause = "INTEREST_ID = ?";
                db.update(TABLE_ITEM_NAME, value, whereClause, whereArgs);
            }

            isSuccess = affect > 0;

        } finally {
            db.close();
        }

        return isSuccess;
    }

    /**
     * insert returns the new SQLite rowid, which is separate from the VARCHAR ID column, or -1 on
     * failure. The logged value is that rowid. The return inside try still runs the finally block,
     * which ends the transaction and closes the database.
     */
    public boolean newInterestPointPhoto(InterestPointPhoto interestPointPhoto){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try{
            ContentValues value = interestPointPhoto.toContentValues();

            value.remove("IMAGE_CONTENT");

            int interest_id = (int) db.insert(TABLE_ITEM_NAME, null, value);
            db.setTransactionSuccessful();

            Log.d(TAG, "Insert Interest Point Photo SQLite : " + interest_id);

            return interest_id > 0;

        }finally {
            db.endTransaction();
            db.close();
        }
    }

    public ArrayList<InterestPoint> getInterestPoints(Date date){
        ArrayList<InterestPoint> interestPoints = new ArrayList<>();

        // SimpleDateFormat uses the device's default time zone, so the day compared is the local
        // calendar day of the given Date.
        String date_str = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // DATE() returns NULL for text it cannot parse, and NULL <> 'D' is not true. Rows with an
        // unparsable CREATED_AT or a NULL SYNCED are therefore never returned.
        String sql = "SELECT * FROM "+ TABLE_NAME +" WHERE DATE(CREATED_AT) = '"+ date_str +"' AND SYNCED <> 'D' ORDER BY CREATED_AT DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {

            while (cursor.moveToNext()) {
                InterestPoint interestPoint = new InterestPoint();

                interestPoint.fromCursor(cursor);

                interestPoints.add(interestPoint);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return interestPoints;
    }

    /**
     * Unlike getInterestPoints, this includes rows flagged 'D', and their photos are not loaded.
     */
    public ArrayList<InterestPoint> getAllInterestPoints(){
        ArrayList<InterestPoint> interestPoints = new ArrayList<>();

        String sql = "SELECT * FROM "+ TABLE_NAME +" ORDER BY CREATED_AT DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {

            while (cursor.moveToNext()) {
                InterestPoint interestPoint = new InterestPoint();

                interestPoint.fromCursor(cursor);

                interestPoints.add(interestPoint);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return interestPoints;
    }

    /**
     * Points are read first and the database is closed. Each point's pending photos are then
     * loaded through getNeedSyncInterestPointPhotos, which opens its own handle. Photos are
     * gathered only for points that are themselves 'N' or 'D'.
     */
    public ArrayList<InterestPoint> getNeedSyncInterestPoints(){
        ArrayList<InterestPoint> interestPoints = new ArrayList<>();

        String sql = "SELECT * FROM "+ TABLE_NAME + " WHERE SYNCED IN ('N', 'D') ORDER BY CREATED_AT DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {
                InterestPoint interestPoint = new InterestPoint();
                interestPoint.fromCursor(cursor);

                interestPoints.add(interestPoint);

            }

        } finally {
            cursor.close();
            db.close();
        }

        for (InterestPoint interestPoint : interestPoints) {
            ArrayList<InterestPointPhoto> interestPointPhotos = getNeedSyncInterestPointPhotos(interestPoint.getId());

            // Replaces the point's photo list with only the photos that still need syncing.
            interestPoint.setPhoto(interestPointPhotos);
        }

        return interestPoints;
    }

    /**
     * ID is text, so ORDER BY ID sorts as strings. For example, "10" comes before "9".
     */
    public ArrayList<InterestPointPhoto> getNeedSyncInterestPointPhotos(String interest_id){
        ArrayList<InterestPointPhoto> interestPointPhotos = new ArrayList<>();

        String sql = "SELECT * FROM "+ TABLE_ITEM_NAME +" WHERE INTEREST_ID = ? AND SYNCED IN ('N','D') ORDER BY ID ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(interest_id) });

        try {

            while (cursor.moveToNext()) {
                InterestPointPhoto interestPointPhoto = new InterestPointPhoto();

                interestPointPhoto.fromCursor(cursor);

                interestPointPhotos.add(interestPointPhoto);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return interestPointPhotos;
    }

    /**
     * Same query as the sync variant, but it returns every photo of the point except those flagged
     * 'D'.
     */
    public ArrayList<InterestPointPhoto> getInterestPointPhotos(String interest_id){
        ArrayList<InterestPointPhoto> interestPointPhotos = new ArrayList<>();

        String sql = "SELECT * FROM "+ TABLE_ITEM_NAME +" WHERE INTEREST_ID = ? AND SYNCED <> 'D' ORDER BY ID ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(interest_id) });

        try {

            while (cursor.moveToNext()) {
                InterestPointPhoto interestPointPhoto = new InterestPointPhoto();

                interestPointPhoto.fromCursor(cursor);

                interestPointPhotos.add(interestPointPhoto);
            }
        } finally {
            cursor.close();
            db.close();
        }

        return interestPointPhotos;
    }

    /**
     * Soft delete of one photo: it gets SYNCED 'D' and stays until setInterestPointPhotoSynced
     * removes it. Returns true if a row with that ID existed.
     */
    public boolean deleteInterestPointPhoto(InterestPointPhoto interestPointPhoto){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("SYNCED", "D");
        int affect = db.update(TABLE_ITEM_NAME, contentValues, "ID = ?", new String[]{ String.valueOf(interestPointPhoto.getId()) });

        return affect > 0;

    }

    /**
     * Debug dump. For points it logs the first three columns in table order (ID, USER_ID, TITLE).
     * For photos it logs ID, INTEREST_ID and SYNCED.
     */
    public void listAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+ TABLE_NAME, null);

        while (cursor.moveToNext()){
            Log.d(TAG, TABLE_NAME + " : "+ cursor.getString(0) + " : "+ cursor.getString(1) +" : "+ cursor.getString(2));
        }

        cursor.close();
        cursor = db.rawQuery("SELECT * FROM "+ TABLE_ITEM_NAME, null);

        while (cursor.moveToNext()){
            Log.d(TAG, TABLE_ITEM_NAME + " : "+ cursor.getString(0) + " : "+ cursor.getString(1) +" : "+ cursor.getString(cursor.getColumnIndex("SYNCED")));
        }

        cursor.close();
        db.close();
    }

    /**
     * Runs on the caller's open database. The caller must close the returned cursor, and the
     * database stays open.
     */
    public Cursor getById(SQLiteDatabase db, String tableName, String id){
        String sql = "SELECT * FROM "+ tableName +" WHERE ID = ?";
        return db.rawQuery(sql, new String[]{ String.valueOf(id) });
    }

    /**
     * Applies the server's confirmation for each ID in one transaction. A 'D' point is removed
     * along with its photos, an 'N' point becomes 'Y', and any other flag or unknown ID is left
     * alone. A repeated ID is harmless, because the second pass finds the row gone or already 'Y'.
     */
    public boolean setInterestPointSynced(ArrayList<String> ids){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            Cursor cursor;
            for(String id : ids) {
                cursor = getById(db, TABLE_NAME, id);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String synced = cursor.getString(cursor.getColumnIndex("SYNCED"));

                    switch (synced) {
                        case "D":
                            // Photos are deleted first, whatever their own flag, so no photo keeps
                            // pointing at the removed point.
                            db.delete(TABLE_ITEM_NAME, "INTEREST_ID = ?", new String[]{id});
                            db.delete(TABLE_NAME, "ID = ?", new String[]{id});
                            break;

                        case "N":
                            ContentValues values = new ContentValues();
                            values.put("SYNCED", "Y");
                            db.update(TABLE_NAME, values, "ID = ?", new String[]{id});
                            break;
                    }
                }
                cursor.close();
            }

            db.setTransactionSuccessful();

        }finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

    /**
     * Same confirmation rules as setInterestPointSynced, applied to single photo rows by photo ID.
     * A 'D' photo is deleted, an 'N' photo becomes 'Y', and other cases are skipped.
     */
    public boolean setInterestPointPhotoSynced(ArrayList<String> photo_ids){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            Cursor cursor;
            for(String id : photo_ids) {
                cursor = getById(db, TABLE_ITEM_NAME, id);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String synced = cursor.getString(cursor.getColumnIndex("SYNCED"));

                    switch (synced) {
                        case "D":
                            db.delete(TABLE_ITEM_NAME, "ID = ?", new String[]{id});
                            break;

                        case "N":
                            ContentValues values = new ContentValues();
                            values.put("SYNCED", "Y");
                            db.update(TABLE_ITEM_NAME, values, "ID = ?", new String[]{id});
                            break;
                    }
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        }finally {
            db.close();
        }

        return true;
    }
}
