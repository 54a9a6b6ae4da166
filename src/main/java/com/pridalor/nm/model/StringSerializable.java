/*
 * Wraps a String so it can travel where a Serializable is required.
 */
package com.pridalor.nm.model;

import java.io.Serializable;

/**
 * A string that can be kept as a map key or value; toString gives it back.
 */
public class StringSerializable implements Serializable {

    public String str;

    public StringSerializable(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        // Gives null back when str is null.
        return(str);
    }
}
