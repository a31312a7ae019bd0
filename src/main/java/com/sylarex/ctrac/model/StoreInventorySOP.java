/*
 * Holds one store inventory SOP record: a vendor id, an inventory date, alcohol and non-alcohol
 * text, and a sync flag. It is filled either from one database Cursor row, read by column name, or
 * through its setters, and it reports its date as a yyyy-MM-dd string.
 */
package com.sylarex.ctrac.model;

import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoreInventorySOP implements Serializable {

    private int id;
    private int vendor_id;
    /**
     * Defaults to the moment of construction, so a missing or unparsable INV_DATE still leaves a
     * usable date.
     */
    private Date inv_date = new Date();
    private String alcohol;
    private String none_alcohol;
    /**
     * "N" until a loaded row supplies its own SYNCED value.
     */
    private String synced = "N";

    public int getId() {
        return this.id;
    }

    /**
     * Store id and vendor id are the same stored value here.
     */
    public int getStoreId() {
        return this.vendor_id;
    }

    public String getInvDateString() {
        SimpleDateFormat dateInString = new SimpleDateFormat("yyyy-MM-dd");
        return dateInString.format(this.inv_date);
    }

    public String getAlcohol() {
        return this.alcohol;
    }

    public String getNoneAlcohol() {
        return this.none_alcohol;
    }



    /**
     * The Cursor must already be positioned on a row, and each column is looked up by its exact
     * upper-case name.
     */
    public void loadDataFromCursor(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("ID"));
        this.vendor_id = c.getInt(c.getColumnIndex("VENDOR_ID"));
        String inv_date = c.getString(c.getColumnIndex("INV_DATE"));
        // If the stored text does not match yyyy-MM-dd, the exception is only printed and inv_date
        // keeps its earlier value, while the remaining columns still load.
        try {
            this.inv_date = new SimpleDateFormat("yyyy-MM-dd").parse(inv_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.alcohol = c.getString(c.getColumnIndex("ALCOHOL"));
        this.none_alcohol = c.getString(c.getColumnIndex("NONE_ALCOHOL"));
        this.synced = c.getString(c.getColumnIndex("SYNCED"));
    }

    public void setVendorId(int id) {
        this.vendor_id = id;
    }

    public void setInvDate(Date d) {
        this.inv_date = d;
    }

    public void setAlcohol(String text) {
        this.alcohol = text;
    }

    public void setNoneAlcohol(String text) {
        this.none_alcohol = text;
    }
}
