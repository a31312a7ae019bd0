/*
 * Describes one named price list with its effective date, status, consumer flag and currency, and
 * exposes only the id, name and consumer flag.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.util.Date;

public class ProductPrice extends BaseModel implements Serializable{

    private int id;
    private Date effdt;
    private String name;
    private String eff_status;
    private String consumer;
    private Date created_at;
    private Date updated_at;
    private String currency;

    public int getPriceId() {
        return this.id;
    }

    public String getName(){
        return this.name;
    }

    /**
     * True only for the exact string "Y". consumer must be non-null, because equals is called on
     * it.
     */
    public boolean isConsumer(){
        return this.consumer.equals("Y");
    }

}
