/*
 * Holds a student's absence date with yearly and monthly absence counts as text, reachable both as
 * public fields and through plain getters and setters.
 */
package com.galleren.bean;

public class StudentAttendance {

    public String absent_date = "";
    public String year_absent_count= "";
    public String month_absent_count= "";

    public StudentAttendance() {
    }


    public String getAbsent_date() {
        return absent_date;
    }

    /**
     * The setters store the argument as given, null included, with no checks.
     */
    public void setAbsent_date(String absent_date) {
        this.absent_date = absent_date;
    }

    public String getYear_absent_count() {
        return year_absent_count;
    }

    public void setYear_absent_count(String year_absent_count) {
        this.year_absent_count = year_absent_count;
    }

    public String getMonth_absent_count() {
        return month_absent_count;
    }

    public void setMonth_absent_count(String month_absent_count) {
        this.month_absent_count = month_absent_count;
    }
}
