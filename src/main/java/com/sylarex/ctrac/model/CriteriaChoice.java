/*
 * Serializable BaseModel whose id and product_id map to the ID and PRODUCT_ID columns.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class CriteriaChoice extends BaseModel implements Serializable {
    private int id;
    private int product_id;

    public CriteriaChoice() {

    }
}
