/*
 * Wraps one list row as a type string plus an untyped payload, and ItemType lists the three type
 * values the row can carry. Nothing checks that the payload matches the type, so readers must cast
 * getCustomObject according to getType. A new instance holds null for both.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class StoreInventoryList implements Serializable{
    private String type;
    private Object object;

    public interface ItemType{
        String Section = "SECTION";
        String Inventory = "INVENTORY";
        String Exchange = "EXCHANGE";
    }

    public StoreInventoryList(){}


    public String getType(){ return this.type;}

    public Object getCustomObject () { return this.object; }

    public void setType(String type){
        this.type = type;
    }

    public void setCustomObject(Object object){
        this.object = object;
    }
}
