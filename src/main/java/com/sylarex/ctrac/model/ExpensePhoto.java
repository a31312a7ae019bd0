/*
 * Holds one photo file name attached to an expense by string id, with a sync flag that starts at
 * "N"; id can be read but is not set here.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class ExpensePhoto extends BaseModel implements Serializable {

    private String id, expense_id, filename, synced = "N";

    public String getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public void setExpenseId(String id) {
        this.expense_id = id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

}
