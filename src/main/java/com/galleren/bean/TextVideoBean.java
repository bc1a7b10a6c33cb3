/*
 * Holds one message record as text, field for field like TextImageBean: ids, type, content, URLs,
 * time and sender, where download_state and file_exist begin at N.
 */
package com.galleren.bean;

import java.io.Serializable;

public class TextVideoBean implements Serializable {
    public String added_date = "";
    public String message_id = "";
    public String message_type = "";
    public String message = "";
    public String attached_file_url = "";
    public String video_thumb_url = "";
    public String class_id = "";
    public String student_id="";
    public String group_id="";
    public String added_time="";
    public String added_by="";
    public String download_state="N";
    public String file_exist="N";



    public TextVideoBean() {
    }

}
