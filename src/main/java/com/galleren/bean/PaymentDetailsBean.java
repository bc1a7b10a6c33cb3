/*
 * Holds a payment plan's type, name, months, dates, total, expiry flag, message and paid student
 * count as text, with remaining_days as an int; clone gives a field-by-field copy returned as
 * Object.
 */
package com.galleren.bean;

import java.io.Serializable;

public class PaymentDetailsBean implements Serializable,Cloneable {

    public String plan_type = "";
    public String plan_Name = "";
    public String num_of_months = "";
    public String  paid_date= "";
    public String  expiry_date= "";
    public String  total= "";
    public int remaining_days= 0;
    public String plan_expired= "";
    public String payment_message= "";
    public String paid_student_count="";
    public PaymentDetailsBean() {

    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
