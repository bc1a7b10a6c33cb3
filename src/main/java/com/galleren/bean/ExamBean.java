/*
 * Holds an exam's name, code, duration, marks, class assignment and date range as text, plus an
 * int state starting at 0; every String field starts empty, so none is null.
 */
package com.galleren.bean;

import java.io.Serializable;

public class ExamBean implements Serializable {

    public int state = 0;
    public String exam_name = "";
    public String exam_code = "";
    public String exam_id = "";
    public String exam_duration = "";
    public String Maximum_marks = "";
    public String assigned_class = "";
    public String assigned_count = "";
    public String class_name = "";
    public String class_id = "";
    public String Marks_update = "";
    public String from_date = "";
    public String to_date = "";
    public String assigned_class_ids = "";
    public String assigned_class_names="";
    public String fromdate_validation="";

}
