/*
 * Models a discount header: id, name, type, combination, unit and a begin/end date window, plus
 * four child lists of items, branches, channels and criteria. The lists start empty and the
 * getters hand out the live lists, so callers fill them by adding to what they get back. Scalar
 * fields and dates are written to and read from a database row by reflection under upper-cased
 * field names, with dates as yyyy-MM-dd HH:mm:ss text; the child lists take no part in that
 * mapping.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Discounts implements Serializable {

    private int id, unit_id;
    private Date begin_date, end_date;
    private String name, type, combination;
    /**
     * Each child list is created here and no method in this class replaces it, so on a newly built
     * object the getters don't return null.
     */
    private ArrayList<DiscountItem> discount_items = new ArrayList<DiscountItem>();
    private ArrayList<DiscountBranch> discount_branchs = new ArrayList<DiscountBranch>();
    private ArrayList<DiscountChannel> discount_channels = new ArrayList<DiscountChannel>();
    private ArrayList<DiscountCriteria> discount_criterias = new ArrayList<DiscountCriteria>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCombination() {
        return combination;
    }

    public int getUnitId() {
        return unit_id;
    }

    public ArrayList<DiscountItem> getDiscountItems() {
        return discount_items;
    }

    public ArrayList<DiscountBranch> getDiscountBranchs() {
        return discount_branchs;
    }

    public ArrayList<DiscountChannel> getDiscountChannels() {
        return discount_channels;
    }

    public ArrayList<DiscountCriteria> getDiscountCriterias() {
        return discount_criterias;
    }

    // Each declared field is stored under its upper-cased name as the column key.
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // ArrayList fields match none of the branches and are not written, so a discount's
        // children are not saved by this call.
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
                    // A null begin_date or end_date becomes an empty string, which fromCursor
                    // reads back as no date and leaves the field unchanged.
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

    // Fills each declared field from the column with its upper-cased name, if present.
    public void fromCursor(Cursor cursor) {
        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            String key = fields[i].getName().toUpperCase();
            // A column absent from the cursor gives index -1 and that field keeps its current
            // value; a present NAME column, for example, fills name.
            int field_index = cursor.getColumnIndex(key);

            if (field_index >= 0) {
                Class<String> javaClass = String.class;
                Class type = fields[i].getType();

                try {
                    // Fields are set in declaration order; an IllegalAccessException on one field
                    // is printed and the loop moves on to the next.
                    if (javaClass.isAssignableFrom(type))
                        fields[i].set(this, cursor.getString(field_index));

                    else if (int.class.isAssignableFrom(type))
                        fields[i].set(this, cursor.getInt(field_index));

                    else if (Double.class.isAssignableFrom(type))
                        fields[i].set(this, cursor.getDouble(field_index));

                    else if (Date.class.isAssignableFrom(type)) {
                        String date_str = cursor.getString(field_index);
                        // Empty text stands for a null date; text that fails to parse is printed
                        // and the field is left unchanged.
                        if (!date_str.equals("")) {
                            try {
                                fields[i].set(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_str));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
