/*
 * Wraps one class_id text value, empty by default, in a Serializable holder.
 */
package com.galleren.bean;

import java.io.Serializable;

public class ClassArrayBean implements Serializable {
    public String class_id="";
    public ClassArrayBean() {

    }
}
