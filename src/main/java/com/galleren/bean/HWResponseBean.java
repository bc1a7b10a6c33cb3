package com.galleren.bean;

import java.io.Serializable;

/**
 * One homework response; instances sort by response_id read as an integer, and download_state and
 * file_exist start as "N".
 */
public class HWResponseBean implements Serializable,Cloneable ,Comparable<HWResponseBean>{

    public String response_id="";
    public String student_name="";
    public String parent_comment="";
    public String teacher_feedback="";
    public String teacher_comment="";
    public String submission_date="";
    public String submission_time="";
    public String class_name="";
    public String parent_number="";
    public String filetype="";
    public String extension="";
    public String response_attachment="";
    public String download_state = "N";
    public String file_exist = "N";
    public HWResponseBean()
    {

    }

    /**
     * Shallow copy, so the String fields are shared between copies.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }



    /**
     * Rows whose response_id parses as an integer sort first, by that number; the rest follow,
     * ordered by response_id as text.
     */
    @Override
    public int compareTo(HWResponseBean another) {
        try{
            // numeric comparison of the ids; unparsable ids are handled after the catch
            if(Integer.parseInt(this.response_id)<Integer.parseInt(another.response_id))
            {
                return -1;
            }
            else if(Integer.parseInt(this.response_id)>Integer.parseInt(another.response_id))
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
        return StudentBean.compareUnparsedIds(this.response_id, another.response_id);
    }

}
