/*
 * Plain holder for extra store details tied to a vendor id: three alcohol and three non-alcohol
 * SOP text slots, a table count, a prime time, a note and a sync flag. All fields are public, so
 * callers can bypass the setters. The timestamps are set at construction, and none of the setters
 * updates them.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;

public class StoreOtherInfo extends BaseModel implements Serializable {
    public int vendor_id;
    public String sop_alcohol_1;
    public String sop_alcohol_2;
    public String sop_alcohol_3;
    public String sop_non_alcohol_1;
    public String sop_non_alcohol_2;
    public String sop_non_alcohol_3;
    public int table_count;
    public String prime_time;
    public String note;
    /**
     * Starts as "N"; setSynced accepts any text, and nothing here restricts it to particular
     * values.
     */
    public String synced = "N";
    /**
     * created_at and updated_at have no getters or setters here, so they are reached only through
     * the public fields.
     */
    public Date created_at = new Date();
    public Date updated_at = new Date();

    public StoreOtherInfo() {
    }

    public void setVendorId(int vendor_id) {
        this.vendor_id = vendor_id;
    }

    public void setSOPAlcohol1(String text) {
        this.sop_alcohol_1 = text;
    }

    public void setSOPAlcohol2(String text) {
        this.sop_alcohol_2 = text;
    }

    public void setSOPAlcohol3(String text) {
        this.sop_alcohol_3 = text;
    }

    public void setSOPNonAlcohol1(String text) {
        this.sop_non_alcohol_1 = text;
    }

    public void setSOPNonAlcohol2(String text) {
        this.sop_non_alcohol_2 = text;
    }

    public void setSOPNonAlcohol3(String text) {
        this.sop_non_alcohol_3 = text;
    }

    /**
     * Stored as given; no range check rejects zero or negative counts.
     */
    public void setTableCount(int counter) {
        this.table_count = counter;
    }

    public void setPrimeTime(String text) {
        this.prime_time = text;
    }

    public void setNote(String text) {
        this.note = text;
    }

    public void setSynced(String text) {
        this.synced = text;
    }


    /**
     * synced has a setter but no getter in this class; read it through the public field.
     */
    public int getVendorId() {
        return this.vendor_id;
    }

    public String getSOPAlcohol1() {
        return this.sop_alcohol_1;
    }

    public String getSOPAlcohol2() {
        return this.sop_alcohol_2;
    }

    public String getSOPAlcohol3() {
        return this.sop_alcohol_3;
    }

    public String getSOPNonAlcohol1() {
        return this.sop_non_alcohol_1;

    }

    public String getSOPNonAlcohol2() {
        return this.sop_non_alcohol_2;

    }

    public String getSOPNonAlcohol3() {
        return this.sop_non_alcohol_3;
    }

    public int getTableCount() {
        return this.table_count;
    }

    public String getPrimeTime() {
        return this.prime_time;
    }

    public String getNote() {
        return this.note;
    }


}
