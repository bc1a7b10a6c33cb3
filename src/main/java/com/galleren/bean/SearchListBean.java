/*
 * Holds one student search result with contact, identity, class, profile, family, transport and
 * login details, all as public text fields; it is not Serializable and has no logic.
 */
package com.galleren.bean;

public class SearchListBean  {
    public String student_id = "";
    public String first_name = "";
    public String last_name = "";
    public String roll_number = "";
    public String mobile_number = "";
    public String student_status="";
    public String class_name="";
    public String dob="";
    public String alternate_mobile_number="";
    public String paid_count="";
    public String email_id="";
    public String aadhar_no="";
    public String gender="";
    public String admission_no="";
    public String class_status="";
    public String login_account_type="";


    /**
     * cico_install defaults to no rather than empty, the only field here with a non-empty default.
     */
    public String cico_install="no";

    public String profile_image="";
    public String aadhar_photo="";

    public String father_sName="";
    public String mother_sName="";
    public String doj="";
    /**
     * emailID sits alongside email_id as a separate field, and nothing here keeps the two in step.
     */
    public String emailID="";
    public String vehicleNo="";
    public String vehicleStoppage="";
    public String bloodGroup="";
    public String address="";
    public String category="";
    public String otp="";
    public SearchListBean() {

    }
}
