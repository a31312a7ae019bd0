package com.sylarex.ctrac.model;

import java.io.Serializable;

/**
 * A group of products, a row of product_groups; survey groups have type "SUR".
 */
public class ProductGroup extends BaseModel implements Serializable {
    private int id;
    private String name;
    private String type;
    private int sequence;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
