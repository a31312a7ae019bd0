/*
 * Serializable holder of a name and a Double multiplier, exposed only through getters.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class Converter implements Serializable {

    private  String name;
    private  Double multiplier;

    public String getName() {
        return name;
    }

    public Double getMultiplier() {
        return multiplier;
    }
}
