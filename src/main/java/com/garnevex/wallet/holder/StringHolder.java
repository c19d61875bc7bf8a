/*
 * Mutable holder for a single String, read and replaced through its getter and setter.
 */
package com.garnevex.wallet.holder;

public class StringHolder {
    String value;
    public StringHolder(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
