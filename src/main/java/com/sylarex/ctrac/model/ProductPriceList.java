/*
 * Ties a product and unit to a price under one price id and effective date, with no accessors.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;

public class ProductPriceList extends BaseModel implements Serializable{
    private int price_id;
    private Date effdt;
    private int product_id;
    private double price;
    private String unit;
}
