/*
 * Links a lucky draw to one free product by id, with its unit and the loaded product object.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class LuckyDrawFOC extends BaseModel implements Serializable {
    private int lucky_draw_id;
    private int product_id;
    private String unit;
    private Products product;

    //Getter
    public int getLuckyDrawId(){
        return this.lucky_draw_id;
    }

    public int getProductId(){
        return this.product_id;
    }

    public String getUnit(){
        return this.unit;
    }

    public Products getProduct(){
        return this.product;
    }

    //Setter
    public void setProduct(Products product){
        // LuckyDraw.getItemFOCListStrings reads this product's name, so it must be set before that
        // call.
        this.product = product;
    }
}
