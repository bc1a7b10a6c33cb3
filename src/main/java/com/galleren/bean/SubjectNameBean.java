package com.galleren.bean;

/**
 * One time table period (row): its number and, for each weekday, the subject name and id.
 * Gson serialises every field, so the fields are exactly the time table's JSON keys.
 */
public class SubjectNameBean {
    public int count;
    /**
     * These start as "", so a weekday the JSON leaves out reads as empty, not null.
     */
    public String monday = "", tuesday = "", wednesday = "", thursday = "", friday = "", saturday = "";
    public String monday_id = "", tuesday_id = "", wednesday_id = "", thursday_id = "", friday_id = "", saturday_id = "";
}
