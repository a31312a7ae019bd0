/*
 * Holds one unit of a product together with its price. Products keeps a list of these and matches
 * units on getName, so each name must be non-null for that lookup.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class ProductUnitPrice extends BaseModel implements Serializable{
    private int product_id;
    private int unit_id;
    private String name;
    private Double multiplier;
    private String inventory;
    private String selling;
    private Double price;
    private int price_id;

    public String getName(){
        return this.name;
    }

    public Double getPrice(){
        return this.price;
    }

    public int getProductId(){return this.product_id;}
}
