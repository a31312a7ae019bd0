/*
 * Product unit with a name, sequence and price, filled from a database row; its converter list
 * starts empty and loadDataFromCursor does not touch it.
 */
package com.sylarex.ctrac.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class Unit implements Serializable  {
    private int id;
    private String name;
    private int sequence;
    private Double price;
    private ArrayList<Converter> converter = new ArrayList<>();

    public String getName() {
        return this.name;
    }

    public Double getPrice() {
        return this.price;
    }

    public ArrayList<Converter> getConverter() {
        return this.converter;
    }

    /**
     * Each column is looked up by name, so their order in the query does not matter. id and
     * sequence are stored but have no getters here.
     */
    public void loadDataFromCursor(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.name = cursor.getString(cursor.getColumnIndex("NAME"));
        this.sequence = cursor.getInt(cursor.getColumnIndex("SEQUENCE"));
        this.price =  cursor.getDouble(cursor.getColumnIndex("PRICE"));
    }

}
