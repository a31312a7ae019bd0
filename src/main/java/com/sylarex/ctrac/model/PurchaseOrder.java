/*
 * Holds a purchase order header for one user and vendor, plus a list of items. The constructor
 * gives each new order a random UUID, which getId returns. It also marks the order unsynced with
 * "N" and sets both the order date and the creation time to the current time. Every other field is
 * filled through its setter. total_price is only what setTotalPrice stored; this class does not
 * compute it from the items.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class PurchaseOrder extends BaseModel implements Serializable {
    private String uuid;
    private int user_id;
    private int vendor_id;
    private Date po_dt;
    private String po_no;
    private Double total_price;
    private String status;
    private String synced;
    private Date created_at;

    private ArrayList<PurchaseOrderItem> purchaseOrderItems;

    public PurchaseOrder(){
        this.purchaseOrderItems = new ArrayList<PurchaseOrderItem>();

        // Each instance gets its own random UUID, so the order has an id before po_no is assigned.
        this.uuid = UUID.randomUUID().toString();
        this.synced = "N";
        this.po_dt = new Date();
        this.created_at = new Date();
    }

    public void setUserId(int user_id){
        this.user_id = user_id;
    }

    public void setVendorId(int vendor_id){
        this.vendor_id = vendor_id;
    }

    public void setPoDate(Date po_dt){
        this.po_dt = po_dt;
    }

    public void setPoNo(String po_no){
        this.po_no = po_no;
    }

    public void setTotalPrice(Double total_price){
        this.total_price = total_price;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public void setSynced(String synced){
        this.synced = synced;
    }


    public void setPurchaseOrderItems(ArrayList<PurchaseOrderItem> purchaseOrderItems){
        this.purchaseOrderItems = purchaseOrderItems;
    }

    public String getId(){
        return this.uuid;
    }

    public int getUserId(){
        return this.user_id;
    }

    public int getVendorId(){
        return this.vendor_id;
    }

    public Date getPoDate(){
        return this.po_dt;
    }

    public String getPoNo(){
        return this.po_no;
    }

    public Double getTotalPrice(){
        return this.total_price;
    }

    public String getStatus(){
        return this.status;
    }

    public String getSynced(){
        return this.synced;
    }

    /**
     * Formats po_dt as d/M/yyyy in the default time zone, so single-digit days and months are not
     * zero-padded, unlike the yyyy-MM-dd strings used by other models.
     */
    public String getPoDateDisplayString(){
        SimpleDateFormat dt = new SimpleDateFormat("d/M/yyyy");
        return dt.format(this.po_dt);
    }
}
