/*
 * Holds one discount rule for a product and moves it between three forms: a JSONObject read by
 * fromJSON, a ContentValues row written by toContentValues, and a Cursor row read by fromCursor.
 * The row forms use the same upper-case column names. Dates travel as yyyy-MM-dd strings, parsed
 * or formatted each time by a new SimpleDateFormat in the default time zone. Both readers
 * overwrite fields in place, so any field they skip keeps the value the object held before.
 * toContentValues formats both dates directly, so one of the readers must have set them first.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDiscount implements Serializable {
    private int id;
    private String name;
    private Date begin_date;
    private Date end_date;
    private int product_id;
    private String branch;
    private String channel;
    private String unit;
    private String type;
    private String criteria;
    private Double value_from;
    private Double value_to;
    private String discount_type;

    private Double discount_value;
    private int criteria_id;
    private String discount_value_type;
    private String discount_value_unit;


    public String getName() {
        return this.name;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getType() {
        return this.type;
    }

    public String getCriteria() {
        return this.criteria;
    }

    public Double getValueFrom() {
        return this.value_from;
    }

    public Double getValueTo() {
        return this.value_to;
    }

    public String getDiscountType() {
        return this.discount_type;
    }

    public Double getDiscountValue() {
        return this.discount_value;
    }

    public String getDiscountValueType() {
        return this.discount_value_type;
    }

    public String getDiscountValueUnit() {
        return this.discount_value_unit;
    }


    /**
     * Reads every field from jObj by its lower-case key. A missing or mistyped key throws
     * JSONException, which is caught and printed rather than passed to the caller. Fields assigned
     * before that key keep their new values and the rest keep their old ones, so the result can be
     * a partly filled object.
     */
    public void fromJSON(JSONObject jObj) {
        try {
            this.id = jObj.getInt("id");
            this.name = jObj.getString("name");

            String begin_date_str = jObj.getString("begin_date");
            String end_date_str = jObj.getString("end_date");
            // A date parse failure is caught here on its own, so the remaining fields are still
            // read. If begin_date parses but end_date does not, only begin_date changes.
            try {
                this.begin_date = new SimpleDateFormat("yyyy-MM-dd").parse(begin_date_str);
                this.end_date = new SimpleDateFormat("yyyy-MM-dd").parse(end_date_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            this.product_id = jObj.getInt("product_id");
            this.branch = jObj.getString("branch");
            this.channel = jObj.getString("channel");
            this.unit = jObj.getString("unit");
            this.type = jObj.getString("type");
            this.criteria = jObj.getString("criteria");
            // getDouble returns a primitive, so this method never sets these Double fields to
            // null.
            this.value_from = jObj.getDouble("value_from");
            this.value_to = jObj.getDouble("value_to");
            this.discount_type = jObj.getString("discount_type");
            this.discount_value = jObj.getDouble("discount_value");

            this.criteria_id = jObj.getInt("criteria_id");
            this.discount_value_type = jObj.getString("discount_value_type");
            this.discount_value_unit = jObj.getString("discount_value_unit");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds a row keyed by the names fromCursor reads back, with dates written as yyyy-MM-dd so
     * fromCursor can parse them again. begin_date and end_date must be non-null here, because
     * format is called on them directly.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", this.id);
        contentValues.put("NAME", this.name);
        contentValues.put("BEGIN_DATE", new SimpleDateFormat("yyyy-MM-dd").format(this.begin_date));
        contentValues.put("END_DATE", new SimpleDateFormat("yyyy-MM-dd").format(this.end_date));
        contentValues.put("PRODUCT_ID", this.product_id);
        contentValues.put("BRANCH", this.branch);
        contentValues.put("CHANNEL", this.channel);
        contentValues.put("UNIT", this.unit);
        contentValues.put("TYPE", this.type);
        contentValues.put("CRITERIA", this.criteria);
        contentValues.put("VALUE_FROM", this.value_from);
        contentValues.put("VALUE_TO", this.value_to);
        contentValues.put("DISCOUNT_TYPE", this.discount_type);
        contentValues.put("DISCOUNT_VALUE", this.discount_value);

        contentValues.put("CRITERIA_ID", this.criteria_id);
        contentValues.put("DISCOUNT_VALUE_TYPE", this.discount_value_type);
        contentValues.put("DISCOUNT_VALUE_UNIT", this.discount_value_unit);

        return contentValues;
    }

    /**
     * Reads the row the cursor is positioned on, so the cursor must already be moved to a valid
     * row. Columns read outside the if below must be in the query's projection, because their
     * indexes are used without any check.
     */
    public void fromCursor(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.name = cursor.getString(cursor.getColumnIndex("NAME"));

        // getColumnIndex gives -1 for a column the query did not select. The dates, product_id,
        // branch, channel and unit are read only when BEGIN_DATE's index is greater than zero, so
        // a narrower query can still fill the other fields. When this block is skipped, those
        // fields keep their earlier values.
        if (cursor.getColumnIndex("BEGIN_DATE") > 0) {
            String begin_date_str = cursor.getString(cursor.getColumnIndex("BEGIN_DATE"));
            String end_date_str = cursor.getString(cursor.getColumnIndex("END_DATE"));
            // As in fromJSON, a bad date string leaves the date fields unchanged while the other
            // columns are still read.
            try {
                this.begin_date = new SimpleDateFormat("yyyy-MM-dd").parse(begin_date_str);
                this.end_date = new SimpleDateFormat("yyyy-MM-dd").parse(end_date_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.product_id = cursor.getInt(cursor.getColumnIndex("PRODUCT_ID"));
            this.branch = cursor.getString(cursor.getColumnIndex("BRANCH"));
            this.channel = cursor.getString(cursor.getColumnIndex("CHANNEL"));
            this.unit = cursor.getString(cursor.getColumnIndex("UNIT"));
        }
        this.type = cursor.getString(cursor.getColumnIndex("TYPE"));
        this.criteria = cursor.getString(cursor.getColumnIndex("CRITERIA"));
        this.value_from = cursor.getDouble(cursor.getColumnIndex("VALUE_FROM"));
        this.value_to = cursor.getDouble(cursor.getColumnIndex("VALUE_TO"));
        this.discount_type = cursor.getString(cursor.getColumnIndex("DISCOUNT_TYPE"));
        this.discount_value = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_VALUE"));

        this.criteria_id = cursor.getInt(cursor.getColumnIndex("CRITERIA_ID"));
        this.discount_value_type = cursor.getString(cursor.getColumnIndex("DISCOUNT_VALUE_TYPE"));
        this.discount_value_unit = cursor.getString(cursor.getColumnIndex("DISCOUNT_VALUE_UNIT"));
    }


}
