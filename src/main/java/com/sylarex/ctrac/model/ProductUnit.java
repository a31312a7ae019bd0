/*
 * Describes one unit of a product by name, unit id, multiplier and inventory and selling fields,
 * with no accessors.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class ProductUnit extends BaseModel implements Serializable {
    private String name;
    private int product_id;
    private int unit_id;
    private Double multiplier;
    private String inventory;
    private String selling;
}
