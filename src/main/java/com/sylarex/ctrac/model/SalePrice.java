/*
 * Represents one row of a list that pairs a product with a price for a visit date; the row is
 * either an item or a header, marked by type. The constructor sets a random id, -1 for the store
 * and product ids, the current time as visit_dt, empty strings, item type and a price of 0.0.
 * asHeader switches the row to header type. From then on getName returns a fixed label chosen by
 * the competitor flag instead of name. getPriceDisplay renders the price for display.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class SalePrice extends BaseModel implements Serializable {
    private String id;
    private int user_id;
    private int vendor_id;
    private int product_id;
    private Date visit_dt;
    private String name;
    private String image_url;
    private int is_compititor;
    private String type;
    private Double price;


    /**
     * Values stored in type; getName compares type against Header with equals.
     */
    public interface Type{
        String Header = "HDR";
        String Item = "ITM";
    }

    public SalePrice(){
        this.id = UUID.randomUUID().toString();
        this.vendor_id = -1;
        this.product_id = -1;
        this.visit_dt = new Date();

        this.name = "";
        this.image_url = "";
        this.is_compititor = 0;
        this.type = Type.Item;

        this.price = 0.0;

    }

    public String getId(){
        return this.id;
    }

    /**
     * Replaces the current id with a new random UUID and returns it, so calling it changes the
     * object's identity.
     */
    public String getNewId(){
        this.id = UUID.randomUUID().toString();
        return this.id;
    }

    public int getStoreId(){
        return this.vendor_id;
    }

    public int getUserId(){
        return this.user_id;
    }

    public int getProductId(){
        return this.product_id;
    }

    /**
     * Both date getters format visit_dt in the default time zone; this one drops the time, and the
     * next adds 24-hour HH:mm:ss.
     */
    public String getVisitDateString(){
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        return dt.format(this.visit_dt);
    }

    public String getVisitDateTimeString(){
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dt.format(this.visit_dt);
    }

    public String getName(){
        if(this.type.equals(Type.Header)){
            return isCompititor() ? "Compititor" : "Acme Drinks";
        }
        else {
            return this.name;
        }
    }

    public String getImageUrl(){
        return this.image_url;
    }

    public String getType(){
        return this.type;
    }

    /**
     * Unboxes price, so price must be non-null when this is called.
     */
    public double getPrice(){
        return this.price;
    }

    /**
     * Two decimals with grouping, using default-locale symbols. In an English locale, 1234.5 gives
     * "1,234.50" and 0.0 gives "0.00".
     */
    public String getPriceDisplay(){
        DecimalFormat nf = new DecimalFormat("#,##0.00");
        return nf.format(this.price);
    }

    /**
     * is_compititor is stored as 1 or 0 by setIsCompititor; only 1 counts as true.
     */
    public boolean isCompititor(){return this.is_compititor == 1;}

    public void asHeader(){
        this.type = Type.Header;
    }

    public void setIsCompititor(boolean is_compititor){
        this.is_compititor = is_compititor ? 1 : 0;
    }

    public void setPrice(Double price){
        this.price = price;
    }
}
