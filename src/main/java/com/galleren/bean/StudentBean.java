package com.galleren.bean;

import java.io.Serializable;

/**
 * One student row; instances sort by student_id read as an integer, and cico_install starts as
 * "no".
 */
public class StudentBean implements Serializable,Comparable<StudentBean>{

    public String student_id = "";
    public String first_name = "";
    public String last_name = "";
    public String roll_number = "";
    public String class_id = "";
    public String class_name = "";
    public String dob = "";
    public String gender = "";
    public String contact_type = "";
    public String  father_name= "";
    public String  mother_name= "";
    public String  guardian_name= "";
    public String  mobile_number= "";
    public String  alt_mobile_number= "";
    public String  address= "";
    public String  student_status= "";
    public String  strStudentSNo= "";
    public String  email_id= "";
    public String  prev_due_balance= "";
    public String  academic_yearfrom= "";
    public String  academic_yearto= "";

    public String paid_status= "";

    public String  cico_install="no";
    public String  search_date="";
    public String  absent="";
    public String  status="";
    public String absent_date = "";
    public String  month_absent_count= "";
    public String  year_absent_count= "";
    public String  student_name= "";
    public String  mark= "";
    public int state = 0;
    public StudentBean() {

    }

    /**
     * Rows whose student_id parses as an integer sort first, by that number; the rest follow,
     * ordered by student_id as text.
     */
    @Override
    public int compareTo(StudentBean another) {
        try{
            // numeric comparison of the ids; unparsable ids are handled after the catch
            if(Integer.parseInt(this.student_id)<Integer.parseInt(another.student_id))
            {
                return -1;
            }
            else if(Integer.parseInt(this.student_id)>Integer.parseInt(another.student_id))
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when parsing failed, after the stack trace is printed.
        return compareUnparsedIds(this.student_id, another.student_id);
    }

    /**
     * Orders two ids of which at least one is not an integer: an integer id comes first, the
     * rest are ordered as text, a missing id as the empty text. The beans' compareTo use it.
     */
    static int compareUnparsedIds(String id, String anotherId) {
        boolean numeric = isNumeric(id);
        boolean anotherNumeric = isNumeric(anotherId);
        if (numeric != anotherNumeric) {
            return numeric ? -1 : 1;
        }
        return (id == null ? "" : id).compareTo(anotherId == null ? "" : anotherId);
    }

    private static boolean isNumeric(String id) {
        try {
            Integer.parseInt(id);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
