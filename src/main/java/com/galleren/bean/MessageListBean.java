/*
 * Groups message beans under one added_date.
 */
package com.galleren.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListBean implements Serializable {

    public String added_date = "";
    /**
     * Starts as an empty list, not null, so entries can be added straight away.
     */
    public ArrayList<MessageArrayBean> lstMessageArrayBeans = new ArrayList<>();

    public MessageListBean() {

    }
}
