package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One lucky draw entry recorded for a store and user. It optionally takes its label, price and
 * draw id from a LuckyDraw, and it tracks the chosen free product, amounts, a percentage and used
 * and synced flags. Both constructors apply the same defaults, so a maintainer adding a field must
 * initialise it in both. getFOCProductIndex maps the chosen free product id back to a position in
 * the linked LuckyDraw's FOC list.
 */
public class StoreLuckyDraw extends BaseModel implements Serializable {
    private int id;
    private int order_item_id;
    private int lucky_draw_id;
    /**
     * Can be null when the three-argument constructor gets a null LuckyDraw; the no-argument
     * constructor always sets a fresh LuckyDraw instead.
     */
    private LuckyDraw luckydraw;
    private ArrayList<StoreLuckyDrawFOC> store_luckydraw_focs;
    private int user_id;
    private int vendor_id;
    private Date created_date;
    private String item_label;

    private int foc_product_id;

    private String foc_unit;

    private Double percentage;
    private Double price;
    private int amount;

    private int amount_item;
    private boolean used;
    private boolean synced;

    /**
     * With a null luckyDraw, item_label stays "", price stays 0.0, lucky_draw_id stays 0 and
     * luckydraw stays null, so getFOCProductIndex then returns 0.
     */
    public StoreLuckyDraw(int vendor_id, int user_id, LuckyDraw luckyDraw) {
        this.vendor_id = vendor_id;
        this.user_id = user_id;
        this.created_date = new Date();

        this.item_label = "";
        this.foc_product_id = 0;
        this.foc_unit = "";
        this.price = 0.0;
        this.amount = 0;
        this.amount_item = 0;
        // Every new entry starts at 10.0 percent unless setPercentage changes it.
        this.percentage = 10.0;
        this.used = false;
        this.synced = false;

        if (luckyDraw != null) {
            this.item_label = luckyDraw.getName();
            this.price = luckyDraw.getPrice();
            this.lucky_draw_id = luckyDraw.getId();
            this.luckydraw = luckyDraw;
        }
    }

    /**
     * Used when fields are filled one by one; id, vendor_id, user_id and lucky_draw_id stay 0
     * until set.
     */
    public StoreLuckyDraw() {
        this.created_date = new Date();

        this.item_label = "";
        this.foc_product_id = 0;
        this.foc_unit = "";
        this.price = 0.0;
        this.amount = 0;
        this.amount_item = 0;
        this.percentage = 10.0;
        this.used = false;
        this.synced = false;

        this.luckydraw = new LuckyDraw();
    }

    public int getId() {
        return this.id;
    }

    public int getOrderItemId() {
        return this.order_item_id;
    }

    public int getStoreId() {
        return this.vendor_id;
    }

    public int getLuckyDrawId() {
        return this.lucky_draw_id;
    }

    public int getUserId() {
        return this.user_id;
    }

    public Date getCreatedDate() {
        return this.created_date;
    }

    public String getItemLabel() {
        return this.item_label;
    }

    public int getFOCProductId() {
        return this.foc_product_id;
    }

    public String getFOCUnit() {
        return this.foc_unit;
    }

    public Double getPercentage() {
        return this.percentage;
    }


    public Double getPrice() {
        return this.price;
    }

    public int getAmount() {
        return this.amount;
    }

    public int getAmountItem() {
        return this.amount_item;
    }
    public Boolean isUsed() {
        return this.used;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public LuckyDraw getLuckyDraw() {
        return this.luckydraw;
    }

    public String getCreatedDateString() {
        SimpleDateFormat dateInString = new SimpleDateFormat("yyyy-MM-dd");
        return dateInString.format(this.created_date);
    }

    /**
     * Linear search over the linked draw's FOC list. For example, with product ids 5, 8 and 12 and
     * foc_product_id 8, it returns 1. With foc_product_id 9 there is no match and it returns 0,
     * the same result as a match at the first position.
     */
    public int getFOCProductIndex() {
        if (this.luckydraw != null) {
            if (this.luckydraw.getItemFOCs().size() > 0) {
                for (int i = 0; i < this.luckydraw.getItemFOCs().size(); i++) {
                    if (this.foc_product_id == this.luckydraw.getItemFOCs().get(i).getProductId()) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLuckyDraw(LuckyDraw item) {
        this.luckydraw = item;
    }

    public void setStoreLuckyDrawFOC(ArrayList<StoreLuckyDrawFOC> lists) {
        this.store_luckydraw_focs = lists;
    }

    public void setUserId(int id) {
        this.user_id = id;
    }

    public void setLuckyDrawId(int id) {
        this.lucky_draw_id = id;
    }

    public void setItemLabel(String label) {
        this.item_label = label;
    }

    public void setFOCProductId(int id) {
        this.foc_product_id = id;
    }

    public void setFOCUnit(String text) {
        this.foc_unit = text;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setAmount(int counter) {
        this.amount = counter;
    }

    public void setAmountItem(int counter) {
        this.amount_item = counter;
    }

    public void setCreatedDate(Date date) {
        this.created_date = date;
    }

    /**
     * Returns false and keeps the previous created_date when the text is not in yyyy-MM-dd form.
     */
    public boolean setCreatedDateFromString(String str) {
        try {
            this.created_date = new SimpleDateFormat("yyyy-MM-dd").parse(str);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    /**
     * One-way: no method here sets synced back to false.
     */
    public void setSynced() {
        this.synced = true;
    }
    public void setUsed() {
        this.used = true;
    }

    /**
     * Pairs with setUsed, so the used flag can be toggled both ways.
     */
    public void setUnUsed() {
        this.used = false;
    }

    public void setOrderItemId(int id) {
        this.order_item_id = id;
    }
}
