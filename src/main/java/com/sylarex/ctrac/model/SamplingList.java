/*
 * Holds a sampling record together with the product name, image, status and sync flag, and turns
 * them into display strings. Unlike Sampling it sets no defaults, so status, image_url and
 * created_date start as null until the public fields are assigned. getPhoto reads image_url as
 * Base64 image data, not as a location.
 */
package com.sylarex.ctrac.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SamplingList extends BaseModel implements Serializable {
    public int id;
    public int product_id;
    public int vendor_id;
    public int quantity;
    public String product_name;
    public String status;
    public String image_url;
    public Date created_date;
    public String synced;


    public int getId(){return this.id;}
    public int getProductId(){return product_id = product_id;}
    public int getVendorId(){return vendor_id = vendor_id;}

    public void setProductId(int product_id){
        this.product_id = product_id;
    }

    public void setVendorId(int vendor_id){
        this.vendor_id = vendor_id;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    /**
     * image_url must be non-null. Base64.decode throws IllegalArgumentException on malformed text,
     * and decodeByteArray returns null for bytes that are not a supported image.
     */
    public Bitmap getPhoto(){
        byte[] decodedString = Base64.decode(this.image_url, Base64.DEFAULT);
        Bitmap photo =  BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return photo;
    }

    /**
     * A whole number with grouping, using default-locale symbols; in an English locale, 12345
     * gives "12,345".
     */
    public String getQuantityFormat(){
        DecimalFormat df = new DecimalFormat("#,##0");
        return df.format(quantity);
    }

    public String getImageUrl(){return this.image_url;}
    public String getProductName(){return this.product_name;}
    public int getQuantity(){return this.quantity;}

    /**
     * Returns an empty string when created_date is unset. Otherwise it gives day and month without
     * zero padding, followed by 24-hour time.
     */
    public String getCreatedDateFormat(){
        if(created_date == null) return "";

        SimpleDateFormat dt = new SimpleDateFormat("d/M/yyyy HH:mm");
        return dt.format(created_date);
    }

    public String getStatus(){return this.status;}

    /**
     * Only the exact string "USED" maps to "Use"; every other status shows as "New". status must
     * be non-null, because equals is called on it.
     */
    public String getStatusCaption(){
        if(this.status.equals("USED")) return "Use";
        return "New";
    }
}
