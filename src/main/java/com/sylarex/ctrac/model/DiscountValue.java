/*
 * Holds one discount value entry for a product and unit, with its type, unit and names; the amount
 * is kept as a string and parsed when read.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class DiscountValue implements Serializable {

    private int unit_id, product_id;
    private String type, discount_value, discount_unit, product_name, unit_name;

    public String getType() {
        return type;
    }

    /**
     * Parses on every call; a null or non-numeric string throws instead of returning a default.
     */
    public Double getDiscountValue() {
        return Double.parseDouble(discount_value);
    }

    public String getDiscountUnit() {
        return discount_unit;
    }

    public int getProductId() {
        return product_id;
    }

    public int getUnitId() {
        return unit_id;
    }

    public String getProductName() {
        return product_name;
    }

    public String getUnitName() {
        return unit_name;
    }

}
