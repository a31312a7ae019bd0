package com.sylarex.ctrac.model;

import java.io.Serializable;

/**
 * A brand for merchandising, a row of merchandise_branding, read from the server's
 * merchandising.branding list. type is one of AppConfig.MERCHANDISE_BRANDING_TYPE: "SS" shop sign
 * or "PD" painting and decor.
 */
public class MerchandiseBranding extends BaseModel implements Serializable {
    private int id;
    private String brand;
    private String type;

    public int getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }
}
