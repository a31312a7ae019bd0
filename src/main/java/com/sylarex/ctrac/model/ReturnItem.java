/*
 * Records one returned product for a user and store, with quantity, unit price, unit and total.
 * The constructor sets a random id, zero quantity and price, an empty unit, "N" for used and
 * synced, the current time and an empty Products. That lets getProductName and the totals run
 * before anything else is set. The total is price times quantity: calcTotalPrice stores it, and
 * getTotalPrice recomputes it on every call.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class ReturnItem extends BaseModel implements Serializable {

    private String id;
    private int user_id;
    private int vendor_id;
    private int product_id;
    private int quantity;
    private Double price;
    private Double total_price;
    private String unit;
    private String used;
    private Date created_at;
    private String synced;

    private Products product;

    public ReturnItem(){
        this.id = UUID.randomUUID().toString();
        this.quantity = 0;
        this.price = 0.0;
        this.unit = "";
        this.used = "N";
        this.synced = "N";
        this.created_at = new Date();

        this.product = new Products();

    }

    public void setUserId(int user_id){
        this.user_id = user_id;
    }

    /**
     * The store id is kept in vendor_id.
     */
    public void setStoreId(int vendor_id){
        this.vendor_id = vendor_id;
    }

    public void setProductId(int product_id){
        this.product_id = product_id;
    }

    public void setUnit(String unit){
        this.unit = unit;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public void setPrice(Double price){
        this.price = price;
    }

    /**
     * price must be non-null, because it is unboxed for the multiplication. With price 2.5 and
     * quantity 4, the total is 10.0.
     */
    public void calcTotalPrice(){
        this.total_price = this.price * this.quantity;
    }

    /**
     * Also copies the product's id into product_id. setProductId alone leaves product unchanged,
     * so getProductName keeps reporting the earlier product.
     */
    public void setProduct(Products product){
        this.product = product;
        this.product_id = product.getProductId();
    }

    public String getId(){
        return this.id;
    }

    public int getProductId(){
        return this.product_id;
    }

    public String getProductName(){
        return this.product.getName();
    }

    public int getQuantity(){
        return this.quantity;
    }

    public Double getPrice(){
        return this.price;
    }

    /**
     * Recomputes before returning, so a later setQuantity or setPrice is reflected even if
     * calcTotalPrice was never called.
     */
    public Double getTotalPrice(){
        this.total_price = (double)this.quantity * this.price;
        return this.total_price;
    }

    public String getUnit(){
        return this.unit;
    }

    public String getSynced(){
        return this.synced;
    }


    public Products getProduct(){
        return this.product;
    }

    /**
     * True only for "Y"; used starts as "N" and has no setter in this class.
     */
    public boolean isUsed(){
        return this.used.equals("Y");
    }

    public Date getCreatedAt(){
        return this.created_at;
    }
}
