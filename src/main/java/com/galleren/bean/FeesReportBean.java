/*
 * Holds one fee record line of a report: record id, student, amount received and dates, all as
 * text starting empty.
 */
package com.galleren.bean;

public class FeesReportBean {

    public String  feesrecord_id="";
    public String  student_id="";
    public String  amount_received="";
    public String  paid_date="";
    public String  display_date="";
    public String  student_name="";
    public String  class_name="";

    public FeesReportBean() {

    }
}
