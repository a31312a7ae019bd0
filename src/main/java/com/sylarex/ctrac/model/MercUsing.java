/*
 * Records a quantity of one product used at a vendor, stamped by default with the time the object
 * was built and an N sync flag.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MercUsing extends BaseModel implements Serializable{
    public  int product_id;
    public  int vendor_id;
    public  int quantity;
    public  Date created_date = new Date();
    public  String synced = "N";

    //Setter
    public void setProductId(int product_id){
        this.product_id = product_id;
    }

    public void setVendorId(int vendor_id){
        this.vendor_id = vendor_id;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }


    //Getter
    public int getProductId(){
        return this.product_id;
    }
    public int getVendorId(){
        return this.vendor_id;
    }
    public int getQuantity(){
        return this.quantity;
    }
    /**
     * Formats the creation time as yyyy-MM-dd, so the time of day is dropped.
     */
    public String getCreatedDateString(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return dateFormat.format(this.created_date);
    }


    public void setSynced(String synced){
        this.synced = synced;
    }
}
