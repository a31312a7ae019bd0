/*
 * Display form of a survey entry that adds the product name and an image held as a Base64 string,
 * with helpers that turn the counts and price into grouped text.
 */
package com.sylarex.ctrac.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class SurveyOutletList extends BaseModel implements Serializable {
    public int product_id;
    public int vendor_id;
    public int stock_quantity;
    public int sales_count;
    public Double price;
    public Date created_date;
    public String product_name;
    private String image_url;

    public int getProductId() { return this.product_id = product_id; }
    public int getVendorId() { return this.vendor_id  = vendor_id; }
    public int getStockQuantity() { return this.stock_quantity; }
    public int getSalesCount() { return this.sales_count; }
    public double getPrice() { return this.price; }
    public String getProductName() { return this.product_name; }
    /**
     * Decodes image_url as Base64 into bytes and then decodes those bytes as an image;
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    public Bitmap getPhoto() {
        byte[] decodedString = Base64.decode(image_url, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
    /**
     * Counts use digit grouping with no decimals, so 12345 becomes "12,345" under an English
     * locale. The price keeps two decimals, so 1234.5 becomes "1,234.50".
     */
    public String getStockQuantityFormat() {
        DecimalFormat fmt = new DecimalFormat("#,##0");
        return fmt.format(stock_quantity);
    }
    public String getSalesCountFormat() {
        DecimalFormat fmt = new DecimalFormat("#,##0");
        return fmt.format(sales_count);
    }
    public String getPriceFormat() {
        DecimalFormat fmt = new DecimalFormat("#,##0.00");
        return fmt.format(price);
    }
    public String getImageUrl(){
        return this.image_url;
    }
}
