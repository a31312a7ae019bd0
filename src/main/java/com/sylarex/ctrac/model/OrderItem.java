/*
 * One line of an order: a product or other entry with label, unit price, quantity, unit and total
 * price. Its type string is what Order uses to group items. The total is either computed by
 * calcTotalPrice or set directly, including from JSON, and toContentValues maps the stored fields
 * to database columns.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem extends BaseModel implements Serializable {

    private int id;
    private int order_id;
    private int product_id;
    private String item_label;
    private Double price;
    private int quantity;
    private String unit;
    private Double total_price;
    private String ref_id = "";
    private String sub_label;
    /**
     * Defaults to SELL; Order treats LUCKYDRAW, RETURN, SELL and the discount and rental types
     * differently.
     */
    private String type = "SELL";

    private StoreLuckyDraw store_lucky_draw;

    public int getId() {
        return this.id;
    }

    /**
     * order_id is exposed under the INV_ID naming, here and in toContentValues.
     */
    public int getInvId() {
        return this.order_id;
    }

    public String getType() {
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
        // A null unit is reported as an empty string, so toContentValues never writes null for
        // UNIT.
        if (this.unit == null) return "";
        return this.unit;
    }

    /**
     * Multiplies unit price by quantity; for example, 2.5 × 4 gives 10.0. The price must be set
     * first, since a null price fails on unboxing. setPrice and setQuantity do not update the
     * total, so call this after them.
     */
    public void calcTotalPrice() {
        this.total_price = (this.price * this.quantity);
    }

    public Double getTotalPrice() {
        return this.total_price;
    }

    public String getRefId() {
        return this.ref_id;
    }

    public String getSubLabel() {
        return this.sub_label;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvId(int order_id) {
        this.order_id = order_id;
    }

    public void setType(String type) {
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

    /**
     * Replaces the stored total as given; nothing checks it against price × quantity.
     */
    public void setTotalPrice(Double total_price) {
        this.total_price = total_price;
    }

    public void setRefId(String ref_id) {
        this.ref_id = ref_id;
    }

    public void setSubLabel(String sub_label) {
        this.sub_label = sub_label;
    }

    public void setStoreLuckyDraw(StoreLuckyDraw store_lucky_draw) {
        this.store_lucky_draw = store_lucky_draw;
    }

    /**
     * Reads the numeric and label fields but not the type, ref id or sub label, so those keep
     * their defaults. On a missing key it returns false, with the fields read before it already
     * set.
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
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the id, parent order id, product, label, price, quantity, unit and total; the type,
     * ref id, sub label and lucky draw link are not stored.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", this.getId());
        contentValues.put("INV_ID", this.getInvId());
        contentValues.put("PRODUCT_ID", this.getProductId());
        contentValues.put("ITEM_LABEL", this.getItemLabel());
        contentValues.put("PRICE", this.getPrice());
        contentValues.put("QUANTITY", this.getQuantity());
        contentValues.put("UNIT", this.getUnit());
        contentValues.put("TOTAL_PRICE", this.getTotalPrice());

        return contentValues;
    }
}
