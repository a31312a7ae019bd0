/*
 * One line of a van inventory request: the product, requested and accepted quantities, unit, price
 * and acceptance time, with a total computed from price and requested quantity.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VanInventoryItem extends BaseModel implements Serializable{
    int id;
    int request_id;
    int product_id;
    Products product;
    int request_qty;
    int accepted_qty;
    Date accepted_dt;
    String unit;
    Double price;
    Double total_price;

    public VanInventoryItem() {
        this.unit = "";
        this.accepted_dt = null;
    }

    public int getId() { return this.id; }
    public int getRequestId() { return this.request_id; }
    public int getProductId() { return this.product_id; }
    public int getRequestQty() { return this.request_qty; }
    public Date getAcceptDate() { return this.accepted_dt; }
    public int getAcceptQty() { return this.accepted_qty; }
    public Double getPrice() { return this.price; }
    /**
     * Recomputes the total on every call, so it follows later changes to price or request_qty; for
     * example, price 2.5 and request_qty 4 give 10.0. accepted_qty plays no part, and price must
     * be set first because the Double is unboxed.
     */
    public Double getTotalPrice() { setTotal(); return this.total_price; }
    public String getUnit() { return this.unit; }

    /**
     * Both product helpers delegate to the Products object, so setProduct must be called before
     * either is used.
     */
    public String getProductName() { return this.product.getName(); }
    public String getProductImageUrl() {
        return this.product.getImageUrl();
    }

    public String getAcceptDateStr() {
        if (this.accepted_dt == null) return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getAcceptDate());

    }

    public void setRequestId(int request_id) { this.request_id = request_id; }
    public void setProductId(int pid) { this.product_id = pid; }
    public void setProduct(Products product) { this.product = product; }
    public void setRequestQty(int qty) { this.request_qty = qty; }
    public void setAcceptDt(Date dt) { this.accepted_dt = dt; }
    public void setAcceptQty(int qty) { this.accepted_qty = qty; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setPrice(Double price) { this.price = price; }

    public void setTotal() { total_price = price*request_qty; }

}
