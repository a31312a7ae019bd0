/*
 * Links one discount to one product by id, and only writes itself out as a database row, using
 * reflection over its declared fields.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiscountItem implements Serializable {

    private int discount_id, product_id;

    public int getDiscountId() {
        return discount_id;
    }

    public int getProductId() {
        return product_id;
    }

    // Each declared field is stored under its upper-cased name as the column key.
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // Both declared fields are int, so the result holds DISCOUNT_ID and PRODUCT_ID; the
        // String, Double and Date branches match no field in this class.
        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Class<?> type = fields[i].getType();
            String key = fields[i].getName().toUpperCase();

            try {
                if (String.class.isAssignableFrom(type)) {
                    contentValues.put(key, (String) fields[i].get(this));

                } else if (int.class.isAssignableFrom(type)) {
                    contentValues.put(key, (int) fields[i].get(this));

                } else if (Double.class.isAssignableFrom(type)) {
                    contentValues.put(key, (Double) fields[i].get(this));

                } else if (Date.class.isAssignableFrom(type)) {
                    Date date = (Date) fields[i].get(this);
                    // A null date would be stored as an empty string; otherwise it is formatted as
                    // yyyy-MM-dd HH:mm:ss.
                    if (date == null)
                        contentValues.put(key, "");
                    else
                        contentValues.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return contentValues;
    }
}
