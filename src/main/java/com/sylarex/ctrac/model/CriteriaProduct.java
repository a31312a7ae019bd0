/*
 * Serializable BaseModel of five int fields, each mapped by BaseModel to its upper-cased column
 * name, such as UNIT_ID.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class CriteriaProduct extends BaseModel implements  Serializable {

    private int id;
    private int product_id;
    private int quantity;
    private int unit_id;
    private int giftcount;

    public CriteriaProduct() {

    }
}
