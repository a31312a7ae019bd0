/*
 * Holds the answers from one merchandising visit to a vendor: table, shop sign and painting decor
 * counts, prime time, activation and PG text and a remark, plus a sync flag and an update stamp.
 * Values go in only through the setters, and the vendor and user ids have setters but no getters
 * here.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class MerchandisingInfo extends BaseModel implements Serializable {

    /**
     * A fresh random UUID string is made for each instance, and no setter changes it.
     */
    private String id = UUID.randomUUID().toString();
    private int vendor_id;
    private int user_id;
    private Date visit_dt = new Date();

    private int table_count = 0;
    private int shop_sign = 0;
    private int painting_decor = 0;
    private String prime_time = "";
    /**
     * Unlike the other text fields, these two start as null until set.
     */
    private String do_activation;
    private String do_pg;
    private String remark = "";
    /**
     * Sync state is kept as text and starts at "N"; setSynced stores whatever string it is given.
     */
    private String synced = "N";
    private Date lastupdated_dt = new Date();

    /**
     * Resets the update stamp to the current time; otherwise the field keeps the time the object
     * was created.
     */
    public void syncLastUpdatedDatetime() {
        this.lastupdated_dt = new Date();
    }

    public void setSynced(String synced) {
        this.synced = synced;
    }

    public String getId() {
        return id;
    }

    public int getPaintingDecorId(){return this.painting_decor;}

    public int getShopSign() {
        return shop_sign;
    }

    public int getTableCount() {
        return table_count;
    }

    public String getPrimeTime() {
        return prime_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getDoActivation() {
        return do_activation;
    }

    public String getDoPg() {
        return do_pg;
    }

    public void setVendorId(int vendor_id) {
        this.vendor_id = vendor_id;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void setPaintingDecor(int painting_decor) { this.painting_decor = painting_decor; }

    public void setShopSign(int shop_sign) {
        this.shop_sign = shop_sign;
    }

    public void setTableCount(int table_count) {
        this.table_count = table_count;
    }

    public void setPrimeTime(String prime_time) {
        this.prime_time = prime_time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDoActivation(String do_activation) {
        this.do_activation = do_activation;
    }

    public void setDoPg(String do_pg) {
        this.do_pg = do_pg;
    }
}
