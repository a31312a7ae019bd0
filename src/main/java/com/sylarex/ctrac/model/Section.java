/*
 * An immutable pair of an int sequence and a section name, set once in the constructor and read
 * through two getters.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;

public class Section implements Serializable {
    private int sequence;
    private String section_name;

    public int getSequence(){return this.sequence;}
    public String getSectionName(){return this.section_name;}

    public Section(int sequence, String section_name){
        this.sequence = sequence;
        this.section_name = section_name;
    }
}
