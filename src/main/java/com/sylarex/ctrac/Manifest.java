/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.sylarex.ctrac;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sylarex.ctrac.permission.C2D_MESSAGE";
    }
}
