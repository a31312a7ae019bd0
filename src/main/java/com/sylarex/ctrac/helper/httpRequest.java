/*
 * Holds the Context passed at construction and does nothing else with it.
 */
package com.sylarex.ctrac.helper;

import android.content.Context;

public class httpRequest {
    private Context _context;

    public httpRequest(Context ctx) {
        _context = ctx;
    }
}
