/*
 * Holds one invoice order with its line items and keeps totals that are rebuilt from those items.
 * The item list is the shared state: setOrderItems, newOrderItem and updateOrderItem change it and
 * then call sumTotal, while each getTotal method rebuilds its own sum on every call. Items are
 * grouped by their type string, where LUCKYDRAW items are kept apart from the rest and SELL items
 * are costed by shipped quantity. loadDataFromCursor and toContentValues move seven header columns
 * to and from a database row, and fromJSON fills the header and the items from a JSON object.
 */
package com.sylarex.ctrac.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InvOrder implements Serializable {

    private int id;
    private int user_id;
    private int vendor_id;
    private String inv_no;
    private Date inv_date = new Date();
    private String payment_method = "CASH";
    private int print_count = 0;
    private int ref_id = 0;
    /**
     * Stays null until setShippedDate is called; getShippedDateDisplay needs it set before it can
     * format anything.
     */
    private Date shipped_date = null;
    private String status = "SHIPPING";
    private String signature = "";
    /**
     * N marks the order as not yet synced; voidOrder and fromJSON both set it back to N.
     */
    private String synced = "N";
    private Double total_lucky_draw = 0d;
    private Double total_discount = 0d;
    private Double total_price = 0d;
    private Double total_ship_price = 0d;


    /**
     * Only replaced through setVendor; loadDataFromCursor and fromJSON set vendor_id but leave
     * this object as it was.
     */
    private Stores vendor = new Stores();
    private ArrayList<InvOrderItem> order_items = new ArrayList<InvOrderItem>();

    //Getter
    public int getId() {
        return this.id;
    }

    public int getUserId() {
        return this.user_id;
    }

    public int getVendorId() {
        return this.vendor_id;
    }

    public Stores getVendor() {
        return this.vendor;
    }

    public String getInvNo() {
        return this.inv_no;
    }

    public Date getInvDate() {
        return this.inv_date;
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

    public Date getShippedDate() {
        return this.shipped_date;
    }

    public String getShippedDateDisplay() {
        DateFormat dateFormat = new SimpleDateFormat("d/M/yyyy HH:mm");
        return dateFormat.format(this.shipped_date);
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
     * Returns a new list of every item whose type is not LUCKYDRAW, in list order;
     * getOrderLuckyDraws returns the other items, so the two together cover getAllOrderItems.
     */
    public ArrayList<InvOrderItem> getOrderItems() {
        ArrayList<InvOrderItem> rOrderItems = new ArrayList<InvOrderItem>();
        for (InvOrderItem orderItem : this.order_items) {
            if(!orderItem.getType().equals("LUCKYDRAW")){
                rOrderItems.add(orderItem);
            }
        }

        return rOrderItems;
    }

    /**
     * Returns the live list, not a copy, so edits made through it do not trigger sumTotal.
     */
    public ArrayList<InvOrderItem> getAllOrderItems() {
        return order_items;
    }

    public ArrayList<InvOrderItem> getOrderLuckyDraws() {
        ArrayList<InvOrderItem> rOrderItems = new ArrayList<InvOrderItem>();
        for (InvOrderItem orderItem : this.order_items) {
            if(orderItem.getType().equals("LUCKYDRAW")){
                rOrderItems.add(orderItem);
            }
        }

        return rOrderItems;
    }

    /**
     * Builds the number from today's date as six digits yyMMdd followed by nextId padded to at
     * least three digits, stores it in inv_no and returns it. For nextId 7 the suffix is 007; for
     * 1234 it is 1234, because %03d only sets a minimum width.
     */
    public String getNewInvNo(int nextId) {
        DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        String strDate = dateFormat.format(new Date());

        this.inv_no = strDate + String.format("%03d", nextId);
        return this.inv_no;
    }

    /**
     * Full date and time; this is the text toContentValues writes to INV_DATE.
     */
    public String getInvDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(this.inv_date);
    }

    public String getInvDateDisplayString() {
        DateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        return dateFormat.format(this.inv_date);
    }

    /**
     * Adds the total of every item whatever its type, so lucky draw and discount items count too;
     * with no items it returns 0. The sum is also stored in total_price.
     */
    public Double getTotalPrice() {
        this.total_price = 0d;
        for (InvOrderItem orderItem : this.order_items) {
            this.total_price += orderItem.getTotalPrice();
        }

        return this.total_price;
    }

    /**
     * Only LUCKYDRAW items count here; the result is also stored in total_lucky_draw.
     */
    public Double getTotalLuckyDraw() {
        this.total_lucky_draw = 0d;
        for (InvOrderItem orderItem : this.order_items) {
            if(orderItem.getType().equals("LUCKYDRAW")){
                this.total_lucky_draw += orderItem.getTotalPrice();
            }
        }

        return this.total_lucky_draw;
    }

    /**
     * Sums the totals of all items that are not LUCKYDRAW, the counterpart of getTotalLuckyDraw.
     * The running sum is kept in total_discount, the same field sumTotal fills with DISCOUNT items
     * only.
     */
    public Double getTotalPurchase() {
        this.total_discount = 0d;
        for (InvOrderItem orderItem : this.order_items) {
            if(!orderItem.getType().equals("LUCKYDRAW")){
                this.total_discount += orderItem.getTotalPrice();
            }
        }

        return this.total_discount;
    }

    /**
     * Walks the items once and adds each one's total to total_price; DISCOUNT and LUCKYDRAW totals
     * also go to their own fields and to total_ship_price, while SELL items add their ship total
     * there instead. An item of any other type counts only toward total_price. Each item needs a
     * non-null total price, since the additions unbox it.
     */
    public void sumTotal() {
        this.total_discount = 0d;
        this.total_lucky_draw = 0d;
        this.total_price = 0d;

        for (InvOrderItem orderItem : this.order_items) {
            if(orderItem.getType().equals("DISCOUNT")){
                this.total_discount += orderItem.getTotalPrice();
                this.total_ship_price += orderItem.getTotalPrice();
            }

            if(orderItem.getType().equals("LUCKYDRAW")){
                this.total_lucky_draw += orderItem.getTotalPrice();
                this.total_ship_price += orderItem.getTotalPrice();
            }

            if(orderItem.getType().equals("SELL")){
                this.total_ship_price += orderItem.getTotalShipPrice();
            }

            this.total_price += orderItem.getTotalPrice();
        }
    }

    /**
     * Counts shipped units of SELL items only; SELL items shipping 2 and 5 plus a LUCKYDRAW item
     * give 7.
     */
    public int getTotalShipQty() {
        int result = 0;
        for (InvOrderItem orderItem : this.order_items) {
            if (orderItem.getType().equals("SELL")) {
                result += orderItem.getShipQuantity();
            }
        }

        return result;
    }

    /**
     * Resets and rebuilds total_ship_price: SELL items add their shipped value and every other
     * type adds its full total. A SELL item shipping 3 at 2.5 (7.5) plus a DISCOUNT item totalling
     * 2.0 gives 9.5.
     */
    public Double getTotalShipPrice() {
        this.total_ship_price = 0d;
        for (InvOrderItem orderItem : this.order_items) {
            if(orderItem.getType().equals("SELL")){
                this.total_ship_price += orderItem.getTotalShipPrice();
            }else{
                this.total_ship_price += orderItem.getTotalPrice();
            }
        }

        return this.total_ship_price;
    }

    //Setter
    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setVendorId(int vendorId) {
        this.vendor_id = vendorId;
    }

    public void setInvNo(String invNo) {
        this.inv_no = invNo;
    }

    public void setInvDate(Date invDate) {
        this.inv_date = invDate;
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

    public void setShippedDate(Date shipped_date) {
        this.shipped_date = shipped_date;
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


    public void setVendor(Stores vendor) {
        this.vendor = vendor;
    }

    public void setOrderItems(ArrayList<InvOrderItem> orderItems) {
        // Keeps the passed list itself rather than a copy, so the caller and this order share it
        // afterwards.
        this.order_items = orderItems;
        this.sumTotal();
    }


    public ArrayList<InvOrderItem> newOrderItem(InvOrderItem orderItem) {
        // Appends, recomputes totals and returns the same list this order holds.
        this.order_items.add(orderItem);
        this.sumTotal();
        return this.order_items;
    }


    //Update
    public ArrayList<InvOrderItem> updateOrderItem(int orderItemIndex, InvOrderItem newOrderItem) {
        // An index outside 0..size-1 makes ArrayList.set throw before the totals are recomputed.
        this.order_items.set(orderItemIndex, newOrderItem);
        this.sumTotal();

        return this.order_items;
    }

    //Void invoice
    public void voidOrder() {
        // Items and totals are left untouched; only status changes and synced goes back to N.
        this.status = "VOIDED";
        this.synced = "N";
    }


    /**
     * Parses only the yyyy-MM-dd prefix; DateFormat.parse ignores trailing text, so a string that
     * also carries a time gives midnight of that day. On a parse failure the stack trace is
     * printed and inv_date keeps its previous value.
     */
    public void setStringToInvDate(String strDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.setInvDate(dateFormat.parse(strDate));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Reads only the seven header columns; items, vendor and totals stay as they were. INV_DATE is
     * parsed with the date pattern alone, so the time written by toContentValues is dropped and
     * inv_date comes back at midnight; an unparseable value leaves inv_date unchanged.
     */
    public void loadDataFromCursor(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.user_id = cursor.getInt(cursor.getColumnIndex("USER_ID"));
        this.vendor_id = cursor.getInt(cursor.getColumnIndex("VENDOR_ID"));
        this.inv_no = cursor.getString(cursor.getColumnIndex("INV_NO"));

        String inv_date_str = cursor.getString(cursor.getColumnIndex("INV_DATE"));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.inv_date = dateFormat.parse(inv_date_str);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        this.status = cursor.getString(cursor.getColumnIndex("STATUS"));
        this.synced = cursor.getString(cursor.getColumnIndex("SYNCED"));
    }

    /**
     * A missing or mistyped key is caught and reported as false, but fields assigned before that
     * key stay changed; an unparseable inv_date instead throws ParseException to the caller.
     * synced is forced to N whatever the input holds, and the items are built one by one and
     * passed to setOrderItems so totals are recomputed.
     */
    public boolean fromJSON(JSONObject jsonObj) throws ParseException {
        try {
            this.id = jsonObj.getInt("id");
            this.user_id = jsonObj.getInt("user_id");
            this.vendor_id = jsonObj.getInt("vendor_id");

            this.inv_no = jsonObj.getString("inv_no");

            String inv_date_str = jsonObj.getString("inv_date");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            this.inv_date = dateFormat.parse(inv_date_str);

            this.status = jsonObj.getString("status");
            this.synced = "N";

            ArrayList<InvOrderItem> order_items = new ArrayList<InvOrderItem>();
            // A missing order_items key ends up in the JSONException branch and returns false.
            for (int index = 0; index < jsonObj.getJSONArray("order_items").length(); index++) {
                InvOrderItem order_item = new InvOrderItem();
                order_item.fromJSON(jsonObj.getJSONArray("order_items").getJSONObject(index));

                order_items.add(order_item);
            }
            this.setOrderItems(order_items);

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the same seven columns loadDataFromCursor reads, with INV_DATE as full date and time.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", this.getId());
        contentValues.put("USER_ID", this.getUserId());
        contentValues.put("VENDOR_ID", this.getVendorId());
        contentValues.put("INV_NO", this.getInvNo());
        contentValues.put("INV_DATE", this.getInvDateString());
        contentValues.put("STATUS", this.getStatus());
        contentValues.put("SYNCED", this.getSynced());

        return contentValues;
    }
}
