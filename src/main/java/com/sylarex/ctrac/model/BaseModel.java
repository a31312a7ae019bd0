/*
 * Maps a model's declared fields to and from SQLite rows by reflection, using each field's name
 * upper-cased as the column key. toContentValues writes String, int, Double and Date fields as
 * text, and fromCursor reads matching columns back into the same four types. Subclasses get this
 * mapping with no code of their own. Only the fields declared by the runtime class itself are
 * seen, not inherited ones, and fields of other types are skipped in both directions.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseModel {

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            // Needed because subclass fields are private. Without it, get() throws
            // IllegalAccessException, which is only printed, and the key is left out.
            fields[i].setAccessible(true);

            Class<?> type = fields[i].getType();
            // Key example: the field product_id becomes the column PRODUCT_ID.
            String key = fields[i].getName().toUpperCase();
            try {
                if (String.class.isAssignableFrom(type)) {
                    values.put(key, (String) fields[i].get(this));
                } else if (int.class.isAssignableFrom(type)) {
                    // Numbers are stored in string form, so an int 5 becomes "5"; a null Double
                    // becomes the text "null".
                    values.put(key, String.valueOf(fields[i].get(this)));
                } else if (Double.class.isAssignableFrom(type)) {
                    values.put(key, String.valueOf(fields[i].get(this)));
                } else if (Date.class.isAssignableFrom(type)) {
                    Date date = (Date) fields[i].get(this);

                    if (date == null) {
                        values.put(key , "");
                    }
                    else {
                        // Dates use yyyy-MM-dd HH:mm:ss. A null date is stored as the empty
                        // string, which fromCursor skips.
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

    public void fromCursor(Cursor cursor) {
        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);

            String key = fields[i].getName().toUpperCase();
            // getColumnIndex returns -1 when the cursor has no such column, so a missing column
            // leaves the field at its current value.
            int columnID = cursor.getColumnIndex(key);
            if (columnID >= 0) {
                fields[i].getType();
                try {
                    if (fields[i].getType().equals(String.class)) {
                        fields[i].set(this, cursor.getString(columnID));
                    } else if (fields[i].getType().equals(int.class)) {
                        fields[i].set(this, cursor.getInt(columnID));
                    } else if (fields[i].getType().equals(Double.class)) {
                        fields[i].set(this, cursor.getDouble(columnID));
                    } else if (fields[i].getType().equals(Date.class)) {
                        String date_str = cursor.getString(columnID);
                        if (date_str != null && !date_str.equals(""))
                        {
                            SimpleDateFormat dbDateFormat;
                            // yyyy-MM-dd is exactly 10 characters, so a 19-character value like
                            // those toContentValues writes takes the date-time pattern, and a
                            // plain date takes the short one. A value that fits neither pattern is
                            // printed and leaves the field unchanged.
                            try {
                                // Values longer than a plain date carry a time part
                                if (date_str.length() > 10) {
                                    dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    fields[i].set(this, dbDateFormat.parse(date_str));
                                }
                                else {
                                    dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    fields[i].set(this, dbDateFormat.parse(date_str));
                                }
                            }
                            catch (ParseException e) {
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
