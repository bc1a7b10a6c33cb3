package com.galleren.bean;

import java.io.Serializable;

/**
 * One class row; instances sort by class_id read as an integer, and toString gives class_name for
 * display.
 */
public class ClassListBean implements Serializable ,Comparable<ClassListBean>{

    public String class_id = "";
    public String class_number = "";
    public String class_section = "";
    public String class_name = "";
    public String class_status = "";
    public String first_name = "";
    public String last_name = "";
    public String email_id = "";
    public String school_name = "";
    public String mobile_number = "";
    public String alt_phone = "";
    public String address = "";
    public String student_count = "";
    public String fees_paid_count = "";
    public String students = "";
    public int state = 0;

    public ClassListBean() {

    }

    /**
     * Rows whose class_id parses as an integer sort first, by that number; the rest follow,
     * ordered by class_id as text.
     */
    @Override
    public int compareTo(ClassListBean another) {
        try{
            // numeric comparison of the ids; unparsable ids are handled after the catch
            if(Integer.parseInt(this.class_id)<Integer.parseInt(another.class_id))
            {
                return -1;
            }
            else if(Integer.parseInt(this.class_id)>Integer.parseInt(another.class_id))
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when parsing failed, after the stack trace is printed.
        return StudentBean.compareUnparsedIds(this.class_id, another.class_id);
    }


    /**
     * Views that show the bean as text display class_name.
     */
    @Override
    public String toString() {
        return class_name;
    }
}
