/*
 * Holds one group row: id, name, status and student count as text, with an int state starting at
 * 0.
 */
package com.galleren.bean;

import java.io.Serializable;

public class GroupListBean implements Serializable {

    public String group_id = "";
    public String student_count = "";
    public String group_name = "";
    public String group_status = "";

    public int state = 0;

    public GroupListBean() {

    }
}
