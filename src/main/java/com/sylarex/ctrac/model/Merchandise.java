/*
 * Maps a merchandise record between its object form and a database row. toContentValue builds the
 * values to write, and fromCursor fills the fields back from a query row. Both use the same
 * "yyyy-MM-dd HH:mm:ss" date text, so a date written by one can be read by the other. The id is
 * only ever set from a cursor.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Merchandise implements Serializable {
    private int id;
    private int storeId = 0;
    private Date merchandiseDate = new Date();
    private String filename = "";
    private boolean isSynced = false;

    /**
     * Writes storeId under the VENDOR_ID column as text and the sync flag as "Y" or "N"; the id is
     * not written.
     */
    public ContentValues toContentValue(){
        ContentValues values = new ContentValues();
        values.put("VENDOR_ID", String.valueOf(this.storeId));
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("MERCHANDISE_DATE", formater.format(this.merchandiseDate));
        values.put("FILENAME", this.filename);
        values.put("IS_SYNCED", (this.isSynced ? "Y" : "N"));
        return values;
    }

    /**
     * If the stored date does not parse, the record gets the current time instead of failing. The
     * date text keeps only whole seconds, so milliseconds are lost on a round trip through the
     * row.
     */
    public void fromCursor(Cursor cursor){
        Date mDate;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            mDate = formatter.parse(cursor.getString(cursor.getColumnIndex("MERCHANDISE_DATE")));
        } catch (ParseException e) {
            e.printStackTrace();
            mDate = new Date();
        }
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.storeId = cursor.getInt(cursor.getColumnIndex("VENDOR_ID"));
        this.merchandiseDate = mDate;
        this.filename = cursor.getString(cursor.getColumnIndex("FILENAME"));
        // Only an exact "Y" counts as synced; a null column value would throw here.
        this.isSynced = cursor.getString(cursor.getColumnIndex("IS_SYNCED")).equals("Y");
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setMerchandiseDate(Date merchandiseDate) {
        this.merchandiseDate = merchandiseDate;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public int getId() {
        return this.id;
    }

    public int getStoreId() {
        return this.storeId;
    }

    public Date getMerchandiseDate() {
        return this.merchandiseDate;
    }

    public String getFilename() {
        return this.filename;
    }

    public boolean isSynced() {
        return this.isSynced;
    }
}
