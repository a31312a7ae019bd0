/*
 * Describes a lucky draw prize with its price and commission settings and the list of free
 * products, as LuckyDrawFOC entries, attached to it.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LuckyDraw extends BaseModel implements Serializable {
    private int id;
    private String name;
    private Double price;
    private String photo;
    private String exchange_to;
    private String commission_type;
    private Double commission_rate;
    private String image_url;

    private ArrayList<LuckyDrawFOC> item_focs = new ArrayList<LuckyDrawFOC>();

    //Getter
    public int getId(){
        return this.id;
    }
    public String getName(){
        return this.name;
    }
    public Double getPrice(){
        return this.price;
    }
    public String getExchangeTo(){
        return this.exchange_to;
    }
    public String getCommissionType(){
        return this.commission_type;
    }
    public Double getCommissionRate(){
        return this.commission_rate;
    }
    /**
     * Returns the held list itself, so changes made to it change this draw.
     */
    public ArrayList<LuckyDrawFOC> getItemFOCs(){
        return this.item_focs;
    }
    public String getImageUrl(){
        return this.image_url;
    }
    /**
     * Returns each attached product's name in list order, or an empty list when none are attached.
     * Every entry needs its product set, since the name is read through getProduct.
     */
    public ArrayList<String> getItemFOCListStrings(){
        ArrayList<String> result = new ArrayList<String>();
        for(LuckyDrawFOC luckyDrawFOC : this.item_focs)
            result.add(luckyDrawFOC.getProduct().getName());

        return result;
    }

    //Setter
    public void setItemFOCs(ArrayList<LuckyDrawFOC> luckyDrawFOCS){
        this.item_focs = luckyDrawFOCS;
    }
}
