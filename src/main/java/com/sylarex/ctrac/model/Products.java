/*
 * Holds a product's catalogue data, flags and its list of priced units. Callers replace the unit
 * list with setUnits. They then read the units back as names with getStringUnits, or map a chosen
 * name to a position with getUnitIndexByName. Both methods walk the same list in the same order,
 * so a name's position matches its place in getStringUnits. getPhoto turns the Base64 photo string
 * into a Bitmap.
 */
package com.sylarex.ctrac.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;

public class Products extends BaseModel implements Serializable {
    private int product_id;
    private String code;
    private String name;
    private String group_name;
    private String comment;
    private String image_url;
    private String photo;
    private boolean is_per;
    private boolean is_foc;
    private boolean is_pop;
    private boolean is_marketing_tool;
    private boolean is_compititor;
    private boolean is_premium;
    private boolean is_high_premium;
    private String path;
    private ArrayList<ProductUnitPrice> units;

    /**
     * Starts with an empty list, so getStringUnits returns an empty list and getUnitIndexByName
     * returns 0 before setUnits is called.
     */
    public Products(){
        this.units = new ArrayList<ProductUnitPrice>();
    }

    public int getProductId(){
        return this.product_id;
    }
    public String getCode(){return this.code;}
    public String getName(){return this.name;}
    public String getGroupName(){return this.group_name;}
    public String getComment(){return this.comment;}
    public String getImageUrl(){return this.image_url;}
    /**
     * Returns the live list, so changes the caller makes to it also change this product.
     */
    public ArrayList<ProductUnitPrice>  getUnits(){
        return this.units;
    }

    public ArrayList<String> getStringUnits(){
        ArrayList<String> unitStr = new ArrayList<String>();

        for(ProductUnitPrice unit : this.units){
            unitStr.add(unit.getName());
        }

        return unitStr;
    }

    /**
     * Linear search by exact, case-sensitive name. No match and an empty list both return 0, which
     * is the same result as a match on the first unit.
     */
    public int getUnitIndexByName(String unit){
        for(int i = 0; i<this.units.size(); i++ ){
            if(this.units.get(i).getName().equals(unit)){
                return i;
            }
        }

        return 0;
    }

    public void setUnits(ArrayList<ProductUnitPrice> units){
        this.units = units;
    }


    /**
     * photo must be non-null. Base64.decode throws IllegalArgumentException on malformed text, and
     * decodeByteArray returns null when the bytes are not a supported image.
     */
    public Bitmap getPhoto(){
        byte[] decodedString = Base64.decode(this.photo, Base64.DEFAULT);
        Bitmap photo =  BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return photo;
    }
}
