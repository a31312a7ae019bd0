/*
 * Serializable BaseModel with read-only getters for one product's inventory line. BaseModel fills
 * it from the columns PRODUCT_ID, NAME, IMAGE_URL, BALANCE_QTY, TOTAL_QTY and UNIT.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class CurrentInventory extends BaseModel implements Serializable{

    private int product_id;
    private String name;
    private String image_url;
    private int balance_qty;
    private int total_qty;
    private String unit;

    public int getProductId() { return product_id; }

    public String getName() { return name ; }

    public String getImageUrl() { return image_url; }

    public int getBalanceQty() { return balance_qty; }

    public int getTotalQty() { return total_qty; }

    public String getUnit() { return unit; }
}
