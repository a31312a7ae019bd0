/*
 * Describes one photo belonging to an interest point: a file name, image content set as a string,
 * the owning point's id and a synced flag.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class InterestPointPhoto extends BaseModel implements Serializable {

    private String id, interest_id, filename, image_content, synced;
    private Date created_at;

    /**
     * As with InterestPoint, each photo gets a random UUID id and the current time and starts with
     * synced "N"; interest_id stays null until setInterestId is called.
     */
    public InterestPointPhoto() {
        this.id = UUID.randomUUID().toString();
        this.created_at = new Date();
        this.synced = "N";
    }

    public String getId() {
        return id;
    }

    public String getInterestId() {
        return interest_id;
    }

    public String getFilename() {
        return filename;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setInterestId(String id) {
        this.interest_id = id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setImageContent(String content) {
        this.image_content = content;
    }

}
