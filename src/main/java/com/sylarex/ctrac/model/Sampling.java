/*
 * Records a quantity of one product sampled at a vendor. A new instance has id 0, status "USED"
 * and the current time as created_date. The fields are public and also have setters, so writing a
 * field directly or through its setter gives the same state. getCreatedDateString renders
 * created_date as yyyy-MM-dd in the default time zone.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Sampling extends BaseModel implements Serializable{
    public int id;
    public int product_id;
    public int vendor_id;
    public int quantity;
    public String status;
    public Date created_date;

    public Sampling(){
        this.id = 0;
        // "USED" is the one status that SamplingList.getStatusCaption shows as "Use".
        this.status = "USED";
        this.created_date = new Date();
    }

    public int getId(){
        return this.id;
    }

    public void setProductId(int product_id){
        this.product_id = product_id;
    }

    public void setVendorId(int vendor_id){
        this.vendor_id = vendor_id;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public int getProductId(){
        return this.product_id;
    }

    public int getVendorId(){
        return this.vendor_id;
    }

    public int getQuantity(){
        return this.quantity;
    }

    public String getStatus(){
        return this.status;
    }

    public String getCreatedDateString(){
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        return dt.format(this.created_date);
    }

}
