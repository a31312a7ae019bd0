package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored GPS fix of the locations table. toString gives the JSON form of the point, which the
 * upload service sends, rather than a debug string.
 */
public class LocationPoint implements Serializable {
    long id;
    int user_id;
    double latitude;
    double longitude;
    float accuracy;
    float speed;
    float distance;
    float bearing;
    String state;
    Date created_at;
    String selected;

    /**
     * A new point, not yet stored; setId gives it the row id once inserted.
     */
    public LocationPoint(int user_id, double latitude, double longitude, float accuracy, float speed,
                         float distance, float bearing, String state, Date created_at, String selected) {
        this.user_id = user_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.distance = distance;
        this.bearing = bearing;
        this.state = state;
        this.created_at = created_at;
        this.selected = selected;
    }

    public LocationPoint(long id, int user_id, double latitude, double longitude, float accuracy, float speed,
                         float distance, float bearing, String state, Date created_at, String selected) {
        this(user_id, latitude, longitude, accuracy, speed, distance, bearing, state, created_at, selected);
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public int getUserId() {
        return this.user_id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public float getSpeed() {
        return this.speed;
    }

    public float getDistance() {
        return this.distance;
    }

    public float getBearing() {
        return this.bearing;
    }

    public String getState() {
        return this.state;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's default time zone, the form LocationDataset stores
     * and reads back.
     */
    public String getCreatedatString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(this.created_at);
    }

    public String getSelected() {
        return this.selected;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.getId());
            jsonObject.put("user_id", this.getUserId());
            jsonObject.put("latitude", this.getLatitude());
            jsonObject.put("longitude", this.getLongitude());
            jsonObject.put("accuracy", this.getAccuracy());
            jsonObject.put("speed", this.getSpeed());
            jsonObject.put("distance", this.getDistance());
            jsonObject.put("bearing", this.getBearing());
            jsonObject.put("state", this.getState());
            jsonObject.put("created_at", this.getCreatedatString());

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
