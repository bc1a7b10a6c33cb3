/*
 * Wraps a single string-to-string map in a Serializable holder.
 */
package com.galleren.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class MarkPublishBean implements Serializable {

    /**
     * LinkedHashMap keeps entries in insertion order when iterated.
     */
    public Map<String,String> map=new LinkedHashMap<>();

    public MarkPublishBean()
    {

    }

}
