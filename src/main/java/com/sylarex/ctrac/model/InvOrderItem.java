/*
 * Holds one invoice line: a product with a unit price, ordered and shipped quantities, the totals
 * derived from them, and a type string (SELL by default) that InvOrder uses to group lines. Totals
 * do not follow their inputs on their own: calcTotalPrice must be called after price or quantity
 * change, and setShipQuantity sets the ship total from the price at that moment.
 * loadDataFromCursor and toContentValues map the same eleven columns both ways, while fromJSON
 * fills only the ordering fields.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class InvOrderItem implements Serializable {

    private int id;
    private int order_id;
    private int product_id;
    private String item_label;
    /**
     * price and total_price are boxed and start null. Methods that unbox them throw until they
     * are set. total_ship_price starts at 0 until a ship quantity is set.
     */
    private Double price;
    private int quantity;
    private int ship_quantity;
    private String unit;
    private Double total_price;
    private Double total_ship_price = 0d;
    private String status;
    /**
     * Not read or written by the cursor, JSON or ContentValues methods, so lines restored through
     * them stay SELL unless setType is called.
     */
    private String type = "SELL";

    //Getter
    public int getId() {
        return this.id;
    }

    /**
     * Returns order_id, the owning order's id, which is stored in the INV_ID column.
     */
    public int getInvId() {
        return this.order_id;
    }

    public String getType(){
        return this.type;
    }

    public int getProductId() {
        return this.product_id;
    }

    public String getItemLabel() {
        return this.item_label;
    }

    public Double getPrice() {
        return this.price;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getUnit() {
        // A null unit comes back as an empty string, and that empty string is what toContentValues
        // stores.
        if (this.unit == null) {
            return "";
        }

        return this.unit;
    }

    public void calcTotalPrice() {
        // For price 2.5 and quantity 4 the stored total is 10.0.
        this.total_price = this.price * this.quantity;
    }

    public Double getTotalPrice() {
        return this.total_price;
    }

    public String getStatus() {
        return this.status;
    }

    public int getShipQuantity() {
        return this.ship_quantity;
    }

    /**
     * Returns a primitive; total_ship_price is 0 until a ship quantity is set.
     */
    public double getTotalShipPrice() {
        return this.total_ship_price;
    }

    //Setter
    public void setId(int id) {
        this.id = id;
    }

    public void setInvId(int order_id) {
        this.order_id = order_id;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setProductId(int product_id) {
        this.product_id = product_id;
    }

    public void setItemLabel(String item_label) {
        this.item_label = item_label;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTotalPrice(Double total_price) {
        this.total_price = total_price;
    }

    public void setShipQuantity(int ship_quantity) {
        this.ship_quantity = ship_quantity;
        // The ship total follows the price at call time, e.g. 3 units at 2.5 give 7.5; a later
        // setPrice does not update it.
        this.setTotalShipPrice(this.ship_quantity * this.price);
    }

    public void setTotalShipPrice(Double total_ship_price) {
        this.total_ship_price = total_ship_price;
    }

    public void loadDataFromCursor(Cursor cursor)
    {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.order_id = cursor.getInt(cursor.getColumnIndex("INV_ID"));
        this.product_id = cursor.getInt(cursor.getColumnIndex("PRODUCT_ID"));
        this.item_label =  cursor.getString(cursor.getColumnIndex("ITEM_LABEL"));
        this.price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
        this.quantity = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
        this.ship_quantity = cursor.getInt(cursor.getColumnIndex("SHIP_QUANTITY"));
        this.unit = cursor.getString(cursor.getColumnIndex("UNIT"));
        this.total_price = cursor.getDouble(cursor.getColumnIndex("TOTAL_PRICE"));
        this.total_ship_price = cursor.getDouble(cursor.getColumnIndex("TOTAL_SHIP_PRICE"));
        this.status = cursor.getString(cursor.getColumnIndex("STATUS"));
    }

    /**
     * Reads ids, label, price, quantity, unit and total_price; ship quantity, ship total and type
     * keep their current values and status is set to N. A missing key prints the error and returns
     * false, with the fields read before it already set.
     */
    public boolean fromJSON(JSONObject jsonObj) throws ParseException {
        try {
            this.id = jsonObj.getInt("id");
            this.order_id = jsonObj.getInt("order_id");
            this.product_id = jsonObj.getInt("product_id");

            this.item_label = jsonObj.getString("item_label");
            this.price = jsonObj.getDouble("price");
            this.quantity = jsonObj.getInt("quantity");
            this.unit = jsonObj.getString("unit");
            this.total_price = jsonObj.getDouble("total_price");

            this.status = "N";

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the same eleven columns loadDataFromCursor reads, so a row round-trips apart from
     * type.
     */
    public ContentValues toContentValues(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", this.getId());
        contentValues.put("INV_ID", this.getInvId());
        contentValues.put("PRODUCT_ID", this.getProductId());
        contentValues.put("ITEM_LABEL", this.getItemLabel());
        contentValues.put("PRICE", this.getPrice());
        contentValues.put("QUANTITY", this.getQuantity());
        contentValues.put("SHIP_QUANTITY", this.getShipQuantity());
        contentValues.put("UNIT", this.getUnit());
        contentValues.put("TOTAL_PRICE", this.getTotalPrice());
        contentValues.put("TOTAL_SHIP_PRICE", this.getTotalShipPrice());
        contentValues.put("STATUS", this.getStatus());

        return contentValues;
    }
}
