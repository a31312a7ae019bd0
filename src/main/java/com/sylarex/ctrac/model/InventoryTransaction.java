package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * One stock movement of the van stock, a row of inventory_transactions. The fields are exactly
 * the table's columns, because BaseModel maps every declared field to a column.
 */
public class InventoryTransaction extends BaseModel implements Serializable {

    private String id;
    private Date tran_dt;
    private int user_id;
    private int product_id;
    private String source;
    private String ref_id;
    private int quantity;
    private String unit;
    private String status;
    private Date created_at;
    private String flag;

    /**
     * Each new transaction gets a random UUID id, is dated now and starts unsynced (flag "N").
     */
    public InventoryTransaction() {
        this.id = UUID.randomUUID().toString();
        this.tran_dt = new Date();
        this.created_at = new Date();
        this.flag = "N";
    }

    public String getSource() {
        return source;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void setProductId(int product_id) {
        this.product_id = product_id;
    }

    /**
     * Source values are those of AppConfig.INV_SOURCE.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setRefId(String ref_id) {
        this.ref_id = ref_id;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Status values are those of AppConfig.INV_TRAN_STATUS.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
