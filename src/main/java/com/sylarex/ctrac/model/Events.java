package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An event of a store and the value counted for it, kept as Gson JSON in the preferences.
 * event_date defaults to now, because the listed events carry no date.
 */
public class Events implements Serializable {
    private int id;
    private String name;
    private String comment;
    private int value;
    private int store_id;
    private Date event_date = new Date();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public int getValue() {
        return value;
    }

    public int getStoreId() {
        return store_id;
    }

    public Date getEventDate() {
        return event_date;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setStoreId(int store_id) {
        this.store_id = store_id;
    }
}
