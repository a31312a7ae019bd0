/*
 * Holds one line of a purchase order: the product, its label, quantity, unit price, unit and line
 * total, plus a uuid and a string ref_id that the caller supplies. Each field is set on its own.
 * total_price is not derived from quantity and price here, so the caller must keep the three
 * consistent. id has no setter in this class and reads as 0 on a new instance.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class PurchaseOrderItem extends BaseModel implements Serializable {
    private int id;
    private String uuid;
    private String ref_id;
    private int product_id;
    private String item_label;
    private int quantity;
    private Double price;
    private String unit;
    private Double total_price;

    public void setUUID(String uuid){
        this.uuid = uuid;
    }

    public void setProductId(int product_id){
        this.product_id = product_id;
    }

    public void setItemLabel(String item_label){
        this.item_label = item_label;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public void setPrice(Double price){
        this.price = price;
    }

    public void setUnit(String unit){
        this.unit = unit;
    }

    public void setTotalPrice(Double total_price){
        this.total_price = total_price;
    }

    public void setRefId(String ref_id){
        this.ref_id = ref_id;
    }

    public int getId(){
        return this.id;
    }

    public String getUUID(){
        return this.uuid;
    }

    public int getProductId(){
        return this.product_id;
    }

    public String getItemLabel(){
        return this.item_label;
    }

    public int getQuantity(){
        return this.quantity;
    }

    public Double getPrice(){
        return this.price;
    }

    public String getUnit(){
        return this.unit;
    }

    public Double getTotalPrice(){
        return this.total_price;
    }

    public String getRefId(){
        return this.ref_id;
    }
}
