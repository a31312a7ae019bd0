/*
 * Models an invoice-style order with its line items and keeps cached totals in step with the item
 * list. newOrderItem, updateOrderItem and setOrderItems each call sumTotal after changing the
 * list, while the getTotal* methods recompute a sum from the items on every call. Items are
 * grouped by their type string: LUCKYDRAW, SELL, RETURN and a set of discount and rental types are
 * each treated apart. Orders are loaded from a database cursor or a JSON object, and the date
 * helpers format inv_date and ship_date for storage and display.
 */
package com.sylarex.ctrac.model;

import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends BaseModel implements Serializable {

    private int id;

    private int user_id;
    private int vendor_id;
    private int price_id;
    private String inv_no;
    /**
     * A new order starts as an INVOICE with status NEW, paid in CASH, unsynced, needing no licence
     * and with an empty signature.
     */
    private String type = "INVOICE";
    private Date inv_date = new Date();
    private String payment_method = "CASH";
    private int print_count = 0;
    private int ref_id = 0;
    private int ship_to_id = 0;
    private Date ship_date = new Date();
    private String require_license = "N";
    private String status = "NEW";
    private String signature = "";
    private String synced = "N";

    /**
     * Cached sums written by sumTotal and by the getTotal* methods; each of those getters
     * overwrites one of these fields with a fresh sum.
     */
    private Double total_lucky_draw = 0.0;
    private Double total_discount = 0.0;
    private Double total_price = 0.0;

    /**
     * Holds every kind of line item, including lucky draws, returns and discounts.
     */
    private ArrayList<OrderItem> order_items = new ArrayList<>();

    public int getId() {
        return this.id;
    }

    public int getUserId() {
        return this.user_id;
    }

    public int getVendorId() {
        return this.vendor_id;
    }

    public int getPriceId() {
        return this.price_id;
    }

    public String getInvNo() {
        return this.inv_no;
    }

    public Date getInvDate() {
        return this.inv_date;
    }

    public String getType() {
        return this.type;
    }

    public String getPymntMethod() {
        return this.payment_method;
    }

    public int getPrintCount() {
        return this.print_count;
    }

    public int getRefId() {
        return this.ref_id;
    }

    public int getShipToId() {
        return this.ship_to_id;
    }

    public Date getShipDate() {
        return this.ship_date;
    }

    public String getShipDateString() {
        SimpleDateFormat ship_date_format = new SimpleDateFormat("yyyy-MM-dd");
        return ship_date_format.format(this.ship_date);
    }

    public String getRequireLicense() {
        return this.require_license;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getSynced() {
        return this.synced;
    }

    /**
     * Returns a new list of every item whose type is not LUCKYDRAW, so returns, discounts and
     * rentals are included. An item with a null type would throw here.
     */
    public ArrayList<OrderItem> getOrderItems() {

        ArrayList<OrderItem> rOrderItems = new ArrayList<>();

        for (OrderItem orderItem : this.order_items) {
            if (!orderItem.getType().equals("LUCKYDRAW")) {
                rOrderItems.add(orderItem);
            }
        }
        return rOrderItems;
    }

    /**
     * Returns the live list, so changes made through it skip sumTotal until one of the
     * list-changing methods runs.
     */
    public ArrayList<OrderItem> getAllOrderItems() {
        return this.order_items;
    }

    public ArrayList<OrderItem> getOrderLuckyDraws() {

        ArrayList<OrderItem> rOrderItems = new ArrayList<>();

        for (OrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("LUCKYDRAW")) {
                rOrderItems.add(orderItem);
            }
        }
        return rOrderItems;
    }

    /**
     * Only RETURN items are returned; they also appear in getOrderItems.
     */
    public ArrayList<OrderItem> getOrderReturnItems() {

        ArrayList<OrderItem> rOrderItems = new ArrayList<>();

        for (OrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("RETURN")) {
                rOrderItems.add(orderItem);
            }
        }
        return rOrderItems;
    }

    /**
     * Builds and stores an invoice number from today's date as yyMMdd, followed by nextId padded
     * to at least three digits. For example, nextId 7 gives the six date digits then "007". 1234
     * is kept whole, which makes the number one digit longer.
     */
    public String getNewInvNo(int nextId) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String strDate = format.format(new Date());
        this.inv_no = strDate + String.format("%03d", nextId);
        return this.inv_no;
    }

    /**
     * Returns the same number as getNewInvNo with a leading "C", but the stored inv_no keeps no
     * "C".
     */
    public String getNewConsumerInvNo(int nextId) {
        return ("C" + this.getNewInvNo(nextId));
    }

    public String getInvDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(this.inv_date);
    }

    public String getInvDateOnlyString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(this.inv_date);
    }

    /**
     * Day and month are not zero-padded here, unlike the other date formats.
     */
    public String getInvDateDisplayString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d/M/yyyy");
        return simpleDateFormat.format(this.inv_date);
    }

    /**
     * Increments before returning, so the first call on a new order returns 1.
     */
    public int getPlusAndGetPrintCount() {
        this.print_count++;
        return this.print_count;
    }

    /**
     * Sums every item whatever its type, lucky draws and discounts included.
     */
    public Double getTotalPrice() {
        this.total_price = 0.0;
        for (OrderItem orderItem : this.order_items) {
            this.total_price += orderItem.getTotalPrice();
        }
        return this.total_price;
    }

    /**
     * Sums the totals of DISCOUNT, DISCP, RETURN, RENTAL_ITEM and RENTAL_MMK items.
     */
    public Double getTotalDiscount() {
        this.total_lucky_draw = 0.0;
        for (OrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("DISCOUNT")
                    || orderItem.getType().equals("DISCP")
                    || orderItem.getType().equals("RETURN")
                    || orderItem.getType().equals("RENTAL_ITEM")
                    || orderItem.getType().equals("RENTAL_MMK")
            ) {
                this.total_lucky_draw += orderItem.getTotalPrice();
            }
        }
        return this.total_lucky_draw;
    }

    /**
     * Sums only LUCKYDRAW items.
     */
    public Double getTotalLuckyDraw() {
        this.total_lucky_draw = 0.0;
        for (OrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("LUCKYDRAW")) {
                this.total_lucky_draw += orderItem.getTotalPrice();
            }
        }
        return this.total_lucky_draw;
    }

    /**
     * Sums only SELL items.
     */
    public Double getTotalPurchase() {
        this.total_discount = 0.0;
        for (OrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("SELL")) {
                this.total_discount += orderItem.getTotalPrice();
            }
        }
        return this.total_discount;
    }

    /**
     * One pass fills all three cached sums, and an item can count toward total_price and one of
     * the other two. For example, SELL 100, DISCOUNT 10 and LUCKYDRAW 5 give total_price 115,
     * total_discount 10 and total_lucky_draw 5. Each item's total price must already be set, since
     * a null one fails on unboxing.
     */
    public void sumTotal() {
        this.total_discount = 0.0;
        this.total_lucky_draw = 0.0;
        this.total_price = 0.0;

        for (OrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("DISCOUNT") || orderItem.getType().equals("DISCP")
                    || orderItem.getType().equals("RETURN")
                    || orderItem.getType().equals("RENTAL_ITEM")
                    || orderItem.getType().equals("RENTAL_MMK")) {
                this.total_discount += orderItem.getTotalPrice();
            }
            if (orderItem.getType().equals("LUCKYDRAW")) {
                this.total_lucky_draw += orderItem.getTotalPrice();
            }
            this.total_price += orderItem.getTotalPrice();
        }
    }

    /**
     * Appends the item, recomputes the totals, then returns the live list.
     */
    public ArrayList<OrderItem> newOrderItem(OrderItem orderItem) {
        this.order_items.add(orderItem);
        this.sumTotal();
        return this.order_items;
    }

    /**
     * Replaces the item at the given index; an index outside the list throws before the totals
     * change.
     */
    public ArrayList<OrderItem> updateOrderItem(int orderItemIndex, OrderItem newOrderItem) {
        this.order_items.set(orderItemIndex, newOrderItem);
        this.sumTotal();
        return this.order_items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setVendorId(int vendorId) {
        this.vendor_id = vendorId;
    }

    public void setPriceId(int price_id){
        this.price_id = price_id;
    }

    public void setInvNo(String invNo) {
        this.inv_no = invNo;
    }

    public void setInvDate(Date invDate) {
        this.inv_date = invDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPymntMethod(String pymntMethod) {
        this.payment_method = pymntMethod;
    }

    public void setPrintCount(int printCount) {
        this.print_count = printCount;
    }

    public void setRefId(int refId) {
        this.ref_id = refId;
    }

    public void setShipToId(int ship_to_id){
        this.ship_to_id = ship_to_id;
    }

    public void setShipDate(Date ship_date){
        this.ship_date = ship_date;
    }

    /**
     * Stored as "Y" or "N" text, like the other flags.
     */
    public void setRequirLicense(boolean requirLicense) {
        this.require_license = requirLicense ? "Y" : "N";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSynced(String synced) {
        this.synced = synced;
    }

    /**
     * Keeps the given list itself rather than a copy, then recomputes the totals.
     */
    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.order_items = orderItems;
        this.sumTotal();
    }

    /**
     * Voiding also marks the order unsynced.
     */
    public void voidOrder() {
        this.status = "VOIDED";
        this.synced = "N";
    }

    /**
     * Expects date-only text. On a parse failure the error is printed and inv_date keeps its old
     * value.
     */
    public void setStringToInvDate(String strDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            this.setInvDate(simpleDateFormat.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills only the id, user, vendor, invoice date, status and sync flag; the items, invoice
     * number and other fields keep their current values. An unparseable INV_DATE leaves inv_date
     * unchanged.
     */
    public void loadDataFromCursor(Cursor cursor) {

        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.user_id = cursor.getInt(cursor.getColumnIndex("USER_ID"));
        this.vendor_id = cursor.getInt(cursor.getColumnIndex("VENDOR_ID"));

        String inv_date_str = cursor.getString(cursor.getColumnIndex("INV_DATE"));
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            this.inv_date = simpleDateFormat.parse(inv_date_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.status = cursor.getString(cursor.getColumnIndex("STATUS"));
        this.synced = cursor.getString(cursor.getColumnIndex("SYNCED"));
    }

    /**
     * Returns true once the header fields and all items are read, and sets synced to "N". A
     * missing key or wrong value type returns false, but fields read before it have already
     * changed. A bad inv_date throws ParseException instead. The items go through setOrderItems,
     * so the totals are recomputed.
     */
    public boolean fromJSON(JSONObject jsonObj) throws ParseException {
        String inv_date_str;
        try {
            this.id = jsonObj.getInt("id");
            this.user_id = jsonObj.getInt("user_id");
            this.vendor_id = jsonObj.getInt("vendor_id");

            this.inv_no = jsonObj.getString("inv_no");

            inv_date_str = jsonObj.getString("inv_date");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            this.inv_date = simpleDateFormat.parse(inv_date_str);

            this.status = jsonObj.getString("status");
            this.synced = "N";

            ArrayList<OrderItem> order_items = new ArrayList<>();

            // Each item is a fresh OrderItem, and OrderItem.fromJSON reads no type, so every
            // loaded item keeps the SELL type.
            for (int index = 0; index < jsonObj.getJSONArray("order_items").length(); index++) {
                OrderItem order_item = new OrderItem();
                order_item.fromJSON(jsonObj.getJSONArray("order_items").getJSONObject(index));
                order_items.add(order_item);
            }

            this.setOrderItems(order_items);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
