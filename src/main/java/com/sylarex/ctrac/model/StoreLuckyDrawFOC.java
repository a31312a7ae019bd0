/*
 * One free-of-charge product line belonging to a store lucky draw: product id, unit, item count
 * and an "N" flag, with creation and update timestamps. setFocProduct copies id and unit from a
 * LuckyDrawFOC, and setAmountItem is the only setter that touches updated_at and the flag.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;

public class StoreLuckyDrawFOC extends BaseModel implements Serializable {

    private int store_lucky_draw_id;

    private int foc_product_id;

    private String foc_unit;

    private int amount_item = 0;

    private String flag = "N";

    private Date created_at = new Date();

    private Date updated_at = new Date();

    private LuckyDrawFOC foc_product;

    public StoreLuckyDrawFOC() {
    }

    public int getStoreLuckyDrawId() { return this.store_lucky_draw_id; }
    public int getFocProductId () { return this.foc_product_id; }
    public String getFocUnit() { return this.foc_unit; }
    public int getAmountItem() { return this.amount_item; }
    public LuckyDrawFOC getFocProduct() {
        return this.foc_product;
    }

    public void setStoreLuckyDrawId(int id) {
        this.store_lucky_draw_id = id;
    }

    public void setFocProductId(int id) {
        this.foc_product_id = id;
    }

    public void setFocUnit(String text) {
        this.foc_unit = text;
    }

    /**
     * item must be non-null, since its product id and unit are read at once. Calling
     * setFocProductId or setFocUnit afterwards can make those fields differ from foc_product.
     */
    public void setFocProduct(LuckyDrawFOC item) {
        this.foc_product = item;
        this.foc_product_id = item.getProductId();
        this.foc_unit = item.getUnit();
    }

    /**
     * Each count change records the time and resets flag to "N", even when the count is unchanged.
     */
    public void setAmountItem(int counter) {
        this.amount_item = counter;
        this.updated_at = new Date();
        this.flag = "N";
    }
}
