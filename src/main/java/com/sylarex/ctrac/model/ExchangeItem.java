/*
 * Records one stock exchange by a user at a vendor: a quantity and unit of one product exchanged
 * for a quantity and unit of another. A new item starts with type OTHER, synced "N", a created
 * date of the moment it was built, and two empty Products objects. The product setters keep each
 * Products object and its id field in step.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExchangeItem extends BaseModel implements Serializable {

    private int id, user_id, vendor_id, from_product_id, to_product_id, from_qty, to_qty;
    private String type = "OTHER", from_unit, to_unit, synced = "N";
    private Date created_date = new Date();
    private Products from_product = new Products();
    private Products to_product = new Products();

    /**
     * Values meant for type; setType does not check its argument against them.
     */
    public interface Type {
        String Damage = "DAMAGE";
        String Expired = "EXPIRED";
        String Other = "OTHER";
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return user_id;
    }

    public int getStoreId() {
        return vendor_id;
    }

    public Date getCreatedDate() {
        return created_date;
    }

    /**
     * Formats only the date part, yyyy-MM-dd, dropping the time of created_date.
     */
    public String getCreatedDateString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(created_date);
    }

    public String getType() {
        return type;
    }

    public int getFromProductId() {
        return from_product_id;
    }

    public int getFromQty() {
        return from_qty;
    }

    public String getFromUnit() {
        return from_unit;
    }

    public int getToProductId() {
        return to_product_id;
    }

    public int getToQty() {
        return to_qty;
    }

    public String getToUnit() {
        return to_unit;
    }

    public Products getFromProduct() {
        return from_product;
    }

    public Products getToProduct() {
        return to_product;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int id) {
        this.user_id = id;
    }

    public void setStoreId(int id) {
        this.vendor_id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFromQty(int qty) {
        this.from_qty = qty;
    }

    public void setFromUnit(String unit) {
        this.from_unit = unit;
    }

    public void setToQty(int qty) {
        this.to_qty = qty;
    }

    public void setToUnit(String unit) {
        this.to_unit = unit;
    }

    /**
     * A null product is ignored, leaving both the previous product and from_product_id as they
     * were; otherwise the id is copied from the product, so it matches the product just set.
     */
    public void setFromProduct(Products product) {
        if (product != null) {
            this.from_product = product;
            this.from_product_id = product.getProductId();
        }
    }

    public void setToProduct(Products product) {
        if (product != null) {
            this.to_product = product;
            this.to_product_id = product.getProductId();
        }
    }


}
