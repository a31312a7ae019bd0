/*
 * Represents a quantity of one product recorded for a store on a date, read from a database row
 * and sent out as JSON. The shown methods write and read the date with the yyyy-MM-dd pattern, so
 * only the day survives a round trip. Code and name are display fields, filled from the cursor
 * when the query supplies them or through their setters.
 */
package com.sylarex.ctrac.model;

import android.database.Cursor;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Inventory implements Serializable{
    private int id;
    private int product_id;
    private int vendor_id;
    private int user_id;
    private Date inv_date =  new Date();
    private String code = "";
    private String name = "";
    private String unit = "";
    /**
     * Defaults to 1, so a new record counts one unit until setQty is called.
     */
    private int quantity = 1;
    private String synced = "N";

    //Getter
    public int getId(){
        return this.id;
    }

    /**
     * Store and vendor are the same id here: getStoreId and setStoreId both use vendor_id.
     */
    public int getStoreId(){
        return this.vendor_id;
    }

    public int getUserId(){
        return this.user_id;
    }

    public int getProductId(){
        return this.product_id;
    }

    public Date getInvDate(){
        return this.inv_date;
    }

    public String getInvDateString(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(this.inv_date);
    }

    public String getCode(){
        return this.code;
    }
    public String getName(){
        return this.name;
    }

    public String getUnit(){
        return this.unit;
    }

    public int getQty(){
        return quantity;
    }

    public String getSynced() {
        return synced;
    }

    //DB function
    public void loadDataFromCursor(Cursor cursor){
        // ID, VENDOR_ID, USER_ID, PRODUCT_ID, INV_DATE, UNIT and QUANTITY are read
        // unconditionally; an unparseable INV_DATE prints the error and keeps the date set at
        // construction.
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.vendor_id = cursor.getInt(cursor.getColumnIndex("VENDOR_ID"));
        this.user_id = cursor.getInt(cursor.getColumnIndex("USER_ID"));
        this.product_id = cursor.getInt(cursor.getColumnIndex("PRODUCT_ID"));

        String inv_date_str = cursor.getString(cursor.getColumnIndex("INV_DATE"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.inv_date = dateFormat.parse(inv_date_str);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        // CODE and NAME are optional: getColumnIndex returns -1 when the query has no such column,
        // and the empty defaults are then kept.
        if(cursor.getColumnIndex("CODE") >= 0){
            this.code = cursor.getString(cursor.getColumnIndex("CODE"));
        }

        if(cursor.getColumnIndex("NAME") >= 0){
            this.name = cursor.getString(cursor.getColumnIndex("NAME"));
        }

        this.unit = cursor.getString(cursor.getColumnIndex("UNIT"));
        this.quantity = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
    }

    /**
     * Sends id, vendor_id, product_id, inv_date as yyyy-MM-dd, unit and quantity; user_id, code,
     * name and synced are left out. Returns null if JSONObject.put raises a JSONException.
     */
    public JSONObject toJson(){
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("id", this.getId());
            jobj.put("vendor_id", this.getStoreId());
            jobj.put("product_id", this.getProductId());

            jobj.put("inv_date", this.getInvDateString());
            jobj.put("unit", this.getUnit());
            jobj.put("quantity", this.getQty());

            return jobj;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    //Setter
    public void setStoreId(int storeId){
        this.vendor_id = storeId;
    }

    public void setUserId(int user_id){
        this.user_id = user_id;
    }

    public void setProductId(int product_id){
        this.product_id = product_id;
    }

    public void setInvDate(Date invDate){
        this.inv_date = invDate;
    }

    public void setProdCode(String prodCode){
        this.code = prodCode;
    }

    public void setProdName(String prodName){
        this.name = prodName;
    }

    public void setUnit(String unit){
        this.unit = unit;
    }

    public void setQty(int qty){
        this.quantity = qty;
    }
}
