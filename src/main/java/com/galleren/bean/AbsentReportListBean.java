/*
 * Holds one student row of an absence report as public text fields, each starting as the empty
 * string so an unset field is never null; it implements Serializable and has no behaviour.
 */
package com.galleren.bean;

import java.io.Serializable;

public class AbsentReportListBean implements Serializable{
    public String student_id = "";
    public String first_name = "";
    public String last_name = "";
    public String roll_number = "";
    public String mobile_number = "";
    public String student_status = "";
    public String class_name = "";
    public String dob = "";
    public String alternate_mobile_number = "";
    public String paid_count = "";
    public String email_id = "";
    public String gender = "";
}
