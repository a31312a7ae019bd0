/*
 * Tracks one visit by a user to a store as a small state machine. It starts in state IN; checkIn
 * records the arrival time and coordinates, and checkOut records the departure and moves to OUT.
 * SessionManager stores it as Gson JSON, and the string getters format its dates with the same
 * yyyy-MM-dd HH:mm:ss pattern BaseModel uses.
 */
package com.sylarex.ctrac.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckInOut {
    private int storeId;
    private int userId;
    private String state; // IN or OUT
    private Date checkInDatetime;
    private Date checkOutDatetime;
    private Double checkInLatitude;
    private Double checkInLongitude;
    private Double checkOutLatitude;
    private Double checkOutLongitude;

    /**
     * Starts already in state IN with no dates and coordinates of 0.0, so the Double getters never
     * return null on a fresh object.
     */
    public CheckInOut(int storeId, int userId) {
        this.storeId = storeId;
        this.userId = userId;
        this.state = "IN";
        this.checkInDatetime = null;
        this.checkOutDatetime = null;
        this.checkInLatitude = 0.00;
        this.checkInLongitude = 0.00;
        this.checkOutLatitude = 0.00;
        this.checkOutLongitude = 0.00;
    }

    public void checkIn(Date checkInDatetime, Double checkInLatitude, Double checkInLongitude) {
        // Accepted while the state is not OUT, so it can be repeated to overwrite the check-in
        // data, but it is ignored once checkOut has run.
        if (!this.state.equals("OUT")) {
            this.state = "IN";
            this.checkInDatetime = checkInDatetime;
            this.checkInLatitude = checkInLatitude;
            this.checkInLongitude = checkInLongitude;
        }
    }

    public void checkOut(Date checkOutDatetime, Double checkOutLatitude, Double checkOutLongitude) {
        // Only a visit in state IN can check out. Since nothing sets the state back to IN, a
        // second checkOut is ignored.
        if (this.state.equals("IN")) {
            this.state = "OUT";
            this.checkOutDatetime = checkOutDatetime;
            this.checkOutLatitude = checkOutLatitude;
            this.checkOutLongitude = checkOutLongitude;
        }
    }

    public int getStoreId() {
        return storeId;
    }

    public int getUserId() {
        return userId;
    }

    public String getState() {
        return state;
    }

    public Double getCheckInLatitude() {
        return checkInLatitude;
    }

    public Double getCheckInLongitude() {
        return checkInLongitude;
    }

    public Double getCheckOutLatitude() {
        return checkOutLatitude;
    }

    public Double getCheckOutLongitude() {
        return checkOutLongitude;
    }

    public Date getCheckInDatetime() {
        return checkInDatetime;
    }

    public Date getCheckOutDatetime() {
        return checkOutDatetime;
    }

    public void setCheckInDatetime(Date checkInDatetime) {
        this.checkInDatetime = checkInDatetime;
    }

    public void setCheckOutDatetime(Date checkOutDatetime) {
        this.checkOutDatetime = checkOutDatetime;
    }

    /**
     * Returns the empty string while no check-in date is set; otherwise returns the date formatted
     * as yyyy-MM-dd HH:mm:ss.
     */
    public String getCheckInDateTimeToString() {
        if (getCheckInDatetime() == null)
            return "";
        else
        {
            DateFormat dbDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dbDateTimeFormat.format(getCheckInDatetime());
        }
    }

    public String getCheckOutDateTimeToString() {
        if (getCheckOutDatetime() == null)
            return "";
        else
        {
            DateFormat dbDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dbDateTimeFormat.format(getCheckOutDatetime());
        }
    }
}
