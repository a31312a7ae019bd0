/*
 * Holds only an id and a type, with no accessors for either.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class ProductAndLuckyDraw extends BaseModel implements Serializable {

    private int id;
    private String type;

}
