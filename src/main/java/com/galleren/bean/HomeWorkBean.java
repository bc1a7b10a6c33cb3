/*
 * Holds a homework entry's title, dates, assignments, attachment and authorship as text;
 * file_exist and download_state start at N rather than empty. clone returns a field-by-field copy
 * from Object.clone, which works because the class implements Cloneable.
 */
package com.galleren.bean;

import java.io.Serializable;

public class HomeWorkBean implements Serializable,Cloneable {

    public String home_work_id = "";
    public String title = "";
    public String submission_date = "";
    public String created_date = "";
    public String save_as_draft = "";
    public String response_count = "";
    public String assigned_classes = "";
    public String assigned_students = "";
    public String homework_file = "";
    public String file_exist = "N";
    public String download_state = "N";
    public String description="";
    public String messagetype="";
    public String added_by="";
    public String added_time="";
    public String extension= "";
    public String added_userId="";
    public String editaccess = "";
    public HomeWorkBean() {

    }

    /**
     * Returns Object, so callers must cast the result back to HomeWorkBean.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
