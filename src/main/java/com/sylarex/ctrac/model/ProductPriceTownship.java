/*
 * Pairs a price id with a township string; both fields are private and this class has no
 * accessors.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class ProductPriceTownship extends BaseModel implements Serializable{
    private int price_id;
    private String township;
}
