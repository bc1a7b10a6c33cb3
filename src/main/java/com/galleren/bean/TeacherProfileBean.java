/*
 * Holds a teacher's profile and school details as text, including a password field, and supports
 * cloning. clone returns a field-by-field copy typed as Object, so callers cast it back.
 */
package com.galleren.bean;

import java.io.Serializable;

public class TeacherProfileBean implements Serializable,Cloneable{

    public String sender_id = "";
    public String first_name = "";
    public String last_name = "";
    public String email_id = "";
    public String school_name = "";
    public String school_fullname = "";
    public String mobile_number = "";
    public String address = "";
    public String password = "";
    public String admin_id = "";
    public String logo = "";
    public String voucher_print_field = "";
    public String payment_type = "";
    public String active_students_count = "";

    public TeacherProfileBean() {

    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
