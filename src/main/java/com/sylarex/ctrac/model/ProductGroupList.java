/*
 * Links a product to a group through three public int ids, with no methods of its own.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class ProductGroupList extends BaseModel implements Serializable{
    public int id;
    public int product_id;
    public int group_id;
}
