/*
 * Holds a group's name and student count as text, plus an int state.
 */
package com.galleren.bean;

import java.io.Serializable;

public class GroupArrayBean implements Serializable {

    public String student_count = "";
    public String group_name = "";

    public int state = 0;

    public GroupArrayBean() {

    }
}
