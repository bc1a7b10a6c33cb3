/*
 * Stores one int key and one String value, set together through putValue.
 */
package com.galleren.bean;

public class Pair {
    int key=0;
    String value="";

    public boolean putValue(int skey, String vvalue) {
        key=skey;
        value=vvalue;
        // Always returns true, so the result carries no information.
        return true;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
