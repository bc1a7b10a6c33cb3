/*
 * Holds one fee head's view and edit row with its class details and month counts; clone gives a
 * field-by-field copy.
 */
package com.galleren.bean;

import java.io.Serializable;

public class FeesViewEditBean implements Serializable, Cloneable {

    public String prev_paid = "";
    public String fees_head_id = "";
    public String feeshead_name = "";
    public String due_type = "";
    public String amount = "";
    public String assigned_count = "";
    public String paid_count = "";
    public String paid_months_display = "";
    public String paid_months = "";
    public String status = "";

    public int state = 0;
    public int class_state = 0;
    public String class_id = "";
    public String class_name = "";
    public String class_status = "";
    public String feeshead_ids="";
    /**
     * month_count and monthcount both default to 1, not 0, while fees_amount starts at 0.
     */
    public int month_count = 1;
    public int fees_amount = 0;
    public int monthcount = 1;


    public FeesViewEditBean() {

    }

    /**
     * super.clone copies each field as it stands, so the copy shares the same String instances,
     * which is harmless because Strings are immutable; the covariant return type spares callers a
     * cast.
     */
    @Override
    public FeesViewEditBean clone() throws CloneNotSupportedException {
        try {
            return (FeesViewEditBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here and this wrap is
            // not reached in practice.
            throw new RuntimeException(e);
        }
    }

}
