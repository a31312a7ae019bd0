/*
 * Read-only ship-to entry for a vendor, exposing an id and an address.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class StoreShipTo extends BaseModel implements Serializable {
    private int meta_id;
    private int vendor_id;
    private String address;

    public StoreShipTo () {
    }

    /**
     * The ship-to id is the meta_id field.
     */
    public int getShipToId() {
        return this.meta_id;
    }

    public String getShipToAddress() {
        return this.address;
    }
}
