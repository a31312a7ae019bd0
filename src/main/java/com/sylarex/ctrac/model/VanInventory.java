/*
 * Represents a van inventory request by a user, holding a status code, request time, source id,
 * sync flag and the list of requested items. Status starts as "NEW" and is changed by Submitted,
 * Some and Finished, while getStatusText turns the code into a display label. Date helpers format
 * the request time for storage or display, or compare its calendar day.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VanInventory extends BaseModel implements Serializable {

    int id;
    int user_id;
    int source_id;
    String status;
    Date request_dt;
    ArrayList<VanInventoryItem> vinv_items;
    String synced;

    /**
     * source_id starts at -1 and request_dt at null until they are set. synced gets no default, so
     * setSynced must be called before isSynced, which calls equals on it.
     */
    public VanInventory() {
        this.status = "NEW";
        this.source_id = -1;
        this.request_dt = null;
        this.vinv_items = new ArrayList<>();
    }

    public int getId() { return this.id; }
    public int getUserId() { return this.user_id; }
    public Date getRequestDate() { return this.request_dt; }
    public String getSynced() { return this.synced; }
    public String getStatus(){ return this.status; }
    public ArrayList<VanInventoryItem> getVanInventoryItems() { return this.vinv_items; }
    /**
     * Codes outside the five cases, set through code outside this class, give "Unknown".
     */
    public String getStatusText() {
        switch (this.status) {
            case "NEW":
                return "New Request";
            case "SUBMITTED":
                return "Submitted";
            case "REJECTED":
                return "Rejected";
            case "FINISHED":
                return "Finished";
            case "SOME":
                return "Some Accepted";
            default:
                return "Unknown";
        }
    }
    public int getSourceId() { return this.source_id; }

    public Boolean isSynced() { return this.synced.equals("Y"); }
    /**
     * Compares only the calendar day in the default time zone: 09:00 and 23:59 on one day match,
     * but 23:59 and 00:01 the next day do not. Unlike the string helpers below, it needs
     * request_dt to be non-null.
     */
    public boolean isSameDate(Date pDate) {
        String reqDt = new SimpleDateFormat("yyyy-MM-dd").format(this.request_dt);
        String cDt = new SimpleDateFormat("yyyy-MM-dd").format(pDate);
        return reqDt.equals(cDt);
    }

    public String getRequestDateStr() {
        if (this.request_dt == null) return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getRequestDate());

    }
    /**
     * Display form: day first, day and month without leading zeros, and the time to the minute.
     */
    public String getRequestDateFormat() {
        if (this.request_dt == null) return "";
        return new SimpleDateFormat("d/M/yyyy HH:mm").format(getRequestDate());

    }

    public void setUserId(int uid) { this.user_id = uid; }
    public void setRequestDt(Date pDate) { this.request_dt = pDate; }
    public void setSourceId(int id) { this.source_id = id; }
    public void setSynced(String sync) { this.synced = sync; }
    public void setVanInvItems(ArrayList<VanInventoryItem> item) { this.vinv_items = item; }

    public void Submitted(){
        this.status = "SUBMITTED";
    }
    public void Some(){ this.status = "SOME"; }
    public void Finished() { this.status = "FINISHED"; }
}
