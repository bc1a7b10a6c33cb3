/*
 * Holds one message with its date, time, type, attachment and thumbnail, and the class, student or
 * group it relates to, all as text fields initialized to empty strings so none is null; it
 * implements Serializable and has no logic.
 */
package com.galleren.bean;

import java.io.Serializable;

public class MessageArrayBean implements Serializable {
    public String added_date = "";
    public String message_id = "";
    public String message = "";
    public String message_type = "";
    public String attached_file_url = "";
    public String video_thumb_url = "";
    public String class_id = "";
    public String class_name="";
    public String student_id="";
    public String student_name="";
    public String group_id="";
    public String group_student_counts="";
    public String group_name="";
    public String video_thumb_name = "";
    public String file_name = "";
    public String date = "";
    public String time = "";
    public String posted_by="";

    public MessageArrayBean() {

    }
}
