/*
 * Holds one survey entry for a product at a store: stock quantity, sales count and price, with a
 * creation time that defaults to construction and a sync flag that starts as "N".
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SurveyOutlet extends BaseModel implements Serializable {
    public int product_id;
    public int vendor_id;
    public int stock_quantity;
    public int sales_count;
    public Double price;
    public String synced = "N";
    public Date created_date = new Date();

    public void setProductId(int product_id) { this.product_id = product_id; }
    public void setVendorId(int vendor_id) { this.vendor_id = vendor_id; }
    public void setCreatedDate(Date dt) { this.created_date = dt; }
    public void setStockQuantity(int qty) { this.stock_quantity = qty; }
    public void setSalesCount(int qty) { this.sales_count = qty; }
    public void setPrice(Double price) { this.price = price; }

    public int getProductId() { return this.product_id; }
    public int getVendorId() { return this.vendor_id; }
    /**
     * Formats only the calendar day of created_date as yyyy-MM-dd in the default time zone, so
     * every entry made on the same day gives the same string.
     */
    public String getCreatedDateString() { return new SimpleDateFormat("yyyy-MM-dd").format(created_date); }
    public void setSynced(String sync) { this.synced = sync; }
}
