package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

/**
 * One expense of the user, a row of expenses. The fields are exactly the table's columns, because
 * BaseModel maps every declared field to a column.
 */
public class Expense extends BaseModel implements Serializable {

    private String id;
    private int user_id;
    private Date created_at;
    private String title;
    private String type;
    private String note;
    private Double amount;
    private String synced;

    /**
     * Each new expense gets a random UUID id and the current timestamp, and starts unsynced.
     */
    public Expense() {
        this.id = UUID.randomUUID().toString();
        this.created_at = new Date();
        this.amount = 0.0;
        this.synced = "N";
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Thousands grouping and two decimals, e.g. 1234.5 gives "1,234.50".
     */
    public String getAmountString() {
        return new DecimalFormat("#,##0.00").format(amount);
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
