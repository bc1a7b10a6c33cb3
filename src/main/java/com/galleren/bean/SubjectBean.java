/*
 * Holds a subject's names, short names, id, class assignment and marks-saved value as text, with
 * an int state at 0 and a boolean isSelected starting false.
 */
package com.galleren.bean;

import java.io.Serializable;

public class SubjectBean implements Serializable {

    public String SubjectName = "";
    public String subjectshortName = "";
    public String subjectId="";
    public String assigned_class = "";
    public String assigned_count = "";
    public String name = "";
    public String marks_saved = "";

    public int state = 0;
    public String short_name = "";
    public boolean isSelected = false;
    public String subject_short_name="";
    public SubjectBean() {

    }

}
