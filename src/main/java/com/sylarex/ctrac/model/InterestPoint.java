/*
 * Models a user's point of interest with a title, note, location and photos, and tracks whether it
 * has been sent with a Y/N synced flag. Changing the user, title or note, or adding a photo, sets
 * the flag back to "N", while setId, setLocation and setPhoto leave it alone.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class InterestPoint extends BaseModel implements Serializable {

    private String id, title, note, synced;
    private Double latitude, longitude;
    private int user_id;
    private Date created_at;
    private ArrayList<InterestPointPhoto> photos;

    /**
     * Each new point gets a random UUID id, the current time and an empty photo list, and starts
     * unsynced.
     */
    public InterestPoint() {
        this.id = UUID.randomUUID().toString();
        this.created_at = new Date();
        this.synced = "N";
        this.photos = new ArrayList<InterestPointPhoto>();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public String getCreatedAtAsString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created_at);
    }

    public String getSynced() {
        return synced;
    }

    /**
     * True only for exactly "Y"; any other value, including "N", reads as not synced.
     */
    public Boolean isSynced() {
        return synced.equals("Y");
    }

    /**
     * Unboxes the Double, so calling this before setLocation, while latitude is still null, throws
     * NullPointerException.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<InterestPointPhoto> getInterestPointPhotos() {
        return this.photos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(int id) {
        this.user_id = id;
        setNeedSync();
    }

    public void setTitle(String title) {
        this.title = title;
        setNeedSync();
    }

    public void setNote(String note) {
        this.note = note;
        setNeedSync();
    }

    public void setNeedSync() {
        this.synced = "N";
    }

    public void setLocation(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Replaces the list itself; later photos from newInterestPointPhoto go into the list passed
     * here.
     */
    public void setPhoto(ArrayList<InterestPointPhoto> photos) {
        this.photos = photos;
    }

    public void newInterestPointPhoto(InterestPointPhoto photo) {
        setNeedSync();
        this.photos.add(photo);
    }

}
