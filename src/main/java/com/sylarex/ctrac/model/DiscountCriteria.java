/*
 * Models one criterion of a discount: the owning discount id, a from/to value range, criteria and
 * type strings, and a discount_value string that holds JSON. Two accessors parse that JSON on each
 * call, one for a price amount and one for the product ids of a free gift, and both catch parse
 * errors instead of throwing. toContentValues and fromCursor map the fields to and from a database
 * row by reflection, using each field's upper-cased name as the column, so renaming a field
 * renames its column.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCriteria implements Serializable {

    private int id, discount_id, value_from, value_to;
    private String criteria, discount_type, discount_value;

    public int getId() {
        return id;
    }

    public int getDiscountId() {
        return discount_id;
    }

    public String getCriteria() {
        return criteria;
    }

    public int getValueFrom() {
        return value_from;
    }

    public int getValueTo() {
        return value_to;
    }

    public String getDiscountType() {
        return discount_type;
    }

    public String getDiscountValue() {
        return discount_value;
    }

    /**
     * Parses the discount_value JSON on every call and reads its "discount_value" key, so
     * {"discount_value": 12.5} gives 12.5. Malformed JSON or a missing key is caught and yields
     * 0.0 instead of an exception.
     */
    public Double getDiscountPriceValue() {
        Double discount_value = 0.0;

        try {
            JSONObject json_discount_value = new JSONObject(getDiscountValue());
            discount_value = json_discount_value.getDouble("discount_value");
        } catch (JSONException e) {
            e.printStackTrace();
            discount_value = 0.0;
        }

        return discount_value;
    }

    /**
     * Reads the "products" array of the discount_value JSON and collects each element's
     * "product_id", so {"products":[{"product_id":3},{"product_id":7}]} gives [3, 7]. Ids are
     * added as they are read, so an error partway through returns the ids gathered so far, and an
     * error at the start returns an empty list.
     */
    public ArrayList<Integer> getProductIdForFreeGift() {
        ArrayList<Integer> list = new ArrayList<>();

        try {
            JSONObject json_discount_value = new JSONObject(getDiscountValue());
            JSONArray product_list = json_discount_value.getJSONArray("products");

            for (int i = 0; i < product_list.length(); i++) {
                list.add(product_list.getJSONObject(i).getInt("product_id"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    // Each declared field is stored under its upper-cased name as the column key.
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // Only int, String, boxed Double and Date fields are written; a field of any other type
        // matches no branch and is skipped. For example, discount_id becomes the key DISCOUNT_ID.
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
                    // A null date is stored as an empty string, which fromCursor treats as no
                    // value and so leaves the field untouched.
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
            // getColumnIndex returns -1 for a column the cursor lacks, and such fields keep their
            // current value.
            int field_index = cursor.getColumnIndex(key);

            if (field_index >= 0) {
                Class<String> javaClass = String.class;
                Class type = fields[i].getType();

                try {
                    if (javaClass.isAssignableFrom(type))
                        fields[i].set(this, cursor.getString(field_index));

                    else if (int.class.isAssignableFrom(type))
                        fields[i].set(this, cursor.getInt(field_index));

                    else if (Double.class.isAssignableFrom(type))
                        fields[i].set(this, cursor.getDouble(field_index));

                    else if (Date.class.isAssignableFrom(type)) {
                        String date_str = cursor.getString(field_index);
                        // Empty text marks a null date written by toContentValues; text that
                        // doesn't match the pattern is printed and the field is left as it was.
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
