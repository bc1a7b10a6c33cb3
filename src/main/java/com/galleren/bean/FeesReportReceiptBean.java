/*
 * Holds the text behind a fee receipt: fee head and amount, record and student ids, academic
 * years, past balance, discount, totals and paid months. Unlike many beans in this package it is
 * not Serializable, and it has no logic.
 */
package com.galleren.bean;

public class FeesReportReceiptBean {
    public String fees_head_id = "";
    public String feeshead_name = "";
    public String feeshead_amount = "";
    public String paid_months_count = "";

    public String feesrecord_id = "";
    public String student_id = "";

    public String academic_yearfrom = "";
    public String academic_yearto = "";
    public String past_due_balance = "";
    public String discount_amount = "";

    public String total_amount = "";
    public String amount_received = "";


    public String balance_amount = "";
    public String paid_date = "";
    public String display_date = "";
    public String paid_months = "";

    public FeesReportReceiptBean() {

    }
}
