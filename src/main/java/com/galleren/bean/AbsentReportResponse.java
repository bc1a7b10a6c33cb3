package com.galleren.bean;

import java.util.List;

/**
 * Gson bean for the absent report command: status, message and the attendance counts.
 */
public class AbsentReportResponse {

    private String status;
    private String message;
    /**
     * Named after the JSON key student_attendance, which Gson matches; it is null when that key is
     * missing.
     */
    private List<StudentAttendance> student_attendance;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<StudentAttendance> getStudent_attendance() {
        return student_attendance;
    }
}
