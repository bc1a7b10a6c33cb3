/*
 * Holds an id, a name and a mark as text, each starting empty.
 */
package com.galleren.bean;

import java.io.Serializable;

public class MarkEnterBean implements Serializable {

    public String id="";
    public String name = "";
    public String mark = "";

    public MarkEnterBean() {

    }

}
