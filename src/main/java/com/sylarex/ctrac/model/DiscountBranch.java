/*
 * Pairs a discount id with a branch string and converts itself to ContentValues with its own
 * reflection loop instead of extending BaseModel. Unlike BaseModel, it puts ints and Doubles as
 * typed Integer and Double values rather than text, and it never calls setAccessible.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DiscountBranch :
 *
 * dependencies :
 *      - extends [Object]
 *      - implements [Serializable]
 */

public class DiscountBranch implements Serializable{

    private int discount_id;
    private String branch;

    public int getDiscountId() { return discount_id; }

    public String getBranch() { return branch; }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Yields discount_id and branch, so the keys are DISCOUNT_ID and BRANCH. The private
        // fields can be read without setAccessible because the reading code belongs to their own
        // class.
        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Class<?> type = fields[i].getType();
            String key = fields[i].getName().toUpperCase();

            try {
                if (String.class.isAssignableFrom(type)) {
                    values.put(key, (String) fields[i].get(this));
                } else if (int.class.isAssignableFrom(type)) {
                    // Field.get boxes the int, so the Integer cast holds. With these two fields,
                    // the Double and Date branches are never taken.
                    values.put(key, (Integer) fields[i].get(this));
                } else if (Double.class.isAssignableFrom(type)) {
                    values.put(key, (Double) fields[i].get(this));
                } else if (Date.class.isAssignableFrom(type)) {
                    Date date = (Date) fields[i].get(this);
                    if (date == null) {
                        values.put(key , "");
                    }
                    else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        values.put(key, dateFormat.format(date));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return values;
    }
}
