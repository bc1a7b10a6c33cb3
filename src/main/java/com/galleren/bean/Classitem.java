/*
 * Pairs a class name with a class id, both starting as empty strings.
 */
package com.galleren.bean;

import java.io.Serializable;

public class Classitem implements Serializable {

    public String strClass_name="";
    public String strClass_id="";

    public Classitem()
    {

    }
}
