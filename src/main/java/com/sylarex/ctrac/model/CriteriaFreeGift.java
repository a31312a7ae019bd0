/*
 * Serializable BaseModel holding an id, a free-gift unit count and lists of CriteriaProduct and
 * CriteriaChoice entries. BaseModel's reflection maps only the two ints and skips both lists.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CriteriaFreeGift extends BaseModel implements  Serializable {

    private int id;
    private int freegift_unit;

    private ArrayList<CriteriaProduct> products;
    private ArrayList<CriteriaChoice> freegift_choices;

    public CriteriaFreeGift() {

    }

    public ArrayList<CriteriaProduct> getProducts() {
        return products;
    }

    public ArrayList<CriteriaChoice> getFreeGiftChoices() { return freegift_choices; }
}
