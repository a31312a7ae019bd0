/*
 * Holds one row of a used-product listing with the product name, an image, a quantity and a date,
 * and turns the image and quantity into display forms.
 */
package com.sylarex.ctrac.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class MercUsingList  extends BaseModel implements Serializable{
    public int product_id;
    public int vendor_id;
    public String product_name;
    public String image_url;
    public int quantity;
    public Date created_date;


    //Getter
    public int getProductId(){
        return this.product_id = product_id;
    }
    public int getVendorId(){
        return this.vendor_id = vendor_id;
    }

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

    /**
     * Treats image_url as Base64 image data, not a link: it decodes the text to bytes and then to
     * a Bitmap. BitmapFactory returns null when the bytes are not a supported image.
     */
    public Bitmap getPhoto() {
        byte[] decodedString = Base64.decode(this.image_url, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Groups thousands, e.g. 12345 becomes 12,345 in an English locale, and 0 stays 0.
     */
    public String getQuantityFormat(){
        DecimalFormat format = new DecimalFormat("#,##0");
        return format.format(this.quantity);
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getProductName() {
        return product_name;
    }

    public int getQuantity(){
        return this.quantity;
    }
}
