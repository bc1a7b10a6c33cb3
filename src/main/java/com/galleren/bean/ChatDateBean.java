/*
 * Carries a single added_date text value, empty until set; Serializable, no logic.
 */
package com.galleren.bean;

import java.io.Serializable;

public class ChatDateBean implements Serializable {

    public  String added_date="";
    public ChatDateBean() {

    }
}
