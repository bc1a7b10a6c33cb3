/*
 * Holds one fee-due row for a student: fee head, due type, amount, dates and paid and unpaid
 * amounts as text, plus an int state.
 */
package com.galleren.bean;

public class FeesDueBean {

    /**
     * Unlike the other String fields, strStudentSNo has no initializer, so it stays null until
     * assigned.
     */
    public String strStudentSNo;
    public String student_id = "";
    public String student_name = "";
    public String class_id = "";
    public String class_name = "";
    public String fees_head_id = "";
    public String feeshead_name = "";
    public String due_type = "";
    public String amount = "";
    public String due_date = "";
    public String  feesdue_months="";
    public String  display_date="";
    public String  notpaid_month="";
    public String Paidamount = "";
    public String Unpaidamount = "";
    public int state = 0;

    public FeesDueBean() {

    }
}
