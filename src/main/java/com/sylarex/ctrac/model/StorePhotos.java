/*
 * Carries a single vendor photo id for JSON exchange through Gson.
 */
package com.sylarex.ctrac.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StorePhotos implements Serializable {

    /**
     * Gson reads and writes this field under the vendor_photo_id key, not photoId.
     */
    @SerializedName("vendor_photo_id")
    private int photoId;

    public StorePhotos() {
    }

    public void setPhotoId(int id) {
        this.photoId = id;
    }
}
