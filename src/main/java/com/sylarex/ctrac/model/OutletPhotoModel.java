/*
 * Plain holder for one outlet photo record: who took it, for which vendor, its file name, a flag,
 * the location and when it was created. Fields are set one by one, and getCreatedAtString gives
 * the time as "yyyy-MM-dd HH:mm:ss" text.
 */
package com.sylarex.ctrac.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OutletPhotoModel {

    private int id;
    private int user_id;
    private int vendor_id;
    private String photo_filename;
    private String flag;
    private double lat;
    private double lng;
    /**
     * Holds the moment the object was created until setCreatedAt replaces it.
     */
    private Date created_at = new Date();

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void setVendorId(int vendor_id){
        this.vendor_id = vendor_id;
    }

    public void setPhotoFilename(String photo_filename) {
        this.photo_filename = photo_filename;
    }

    public void setFlag(String flag){
        this.flag = flag;
    }

    /**
     * Latitude and longitude can only be set together.
     */
    public void setLatLng(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }

    public void setCreatedAt(Date created_at){
        this.created_at = created_at;
    }

    public int getId() {
        return this.id;
    }

    public int getUserId() {
        return this.user_id;
    }

    public int getVendorId(){
        return this.vendor_id;
    }

    public String getPhotoFilename() {
        return this.photo_filename;
    }

    public String getFlag(){
        return this.flag;
    }

    public double getLatitude(){
        return this.lat;
    }

    public double getLongitude(){
        return this.lng;
    }

    public Date getCreatedAt(){
        return this.created_at;
    }

    public String getCreatedAtString(){
        // A null created_at set through setCreatedAt would make formatting throw.
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(created_at);
    }
}
