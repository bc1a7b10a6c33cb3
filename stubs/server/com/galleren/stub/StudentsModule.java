/*
 * Part of the school API server replacement (stubs/server): student records.
 * Commands: students-students_filtering_app (search), students-update_student (add / edit, with the
 * photos) and students-edit_student_class_check (may the student change class: not once fees were paid).
 * Table: shared "students" (school_id, class_id, first_name, last_name, mobile, roll_no, gender,
 * father_name, email, dob "yyyy-MM-dd", status "1"/"0"), to which this module adds alt_mobile, aadhar_no,
 * admission_no, mother_name, address, vehicle_no, vehicle_stoppage, blood_group, category,
 * admission_date "yyyy-MM-dd", photo and aadhar_photo (stored upload names).
 * Reads the fee helper's "fee_payments" (student_id). Adding a student needs a paid plan (schools.paid).
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public final class StudentsModule {

    private StudentsModule() {
    }

    private static final DateTimeFormatter DAY_FIRST = DateTimeFormatter.ofPattern("d-M-uuuu")
            .withResolverStyle(ResolverStyle.STRICT);

    /** "dd-MM-yyyy" (as the form sends) or "yyyy-MM-dd" to "yyyy-MM-dd"; "" stays ""; null if no past date. */
    static String isoDate(String text) {
        text = text.trim();
        if (text.isEmpty()) return "";
        try {
            LocalDate d = text.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? LocalDate.parse(text, DateTimeFormatter
                    .ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT)) : LocalDate.parse(text, DAY_FIRST);
            return d.isAfter(LocalDate.now()) ? null : d.toString();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static int feePayments(Db db, Db.Row student) {
        return db.table("fee_payments").where("student_id", student.id()).size();
    }

    /** The student with this id in the school, or null. */
    static Db.Row studentOf(Db db, Db.Row school, String id) {
        Db.Row st = db.table("students").get(id);
        return st != null && st.s("school_id").equals(school.id()) ? st : null;
    }

    /** The fields the student lists of the app read (group members, search rows). */
    static JsonObject listFields(Db db, Db.Row st) {
        Db.Row cls = db.table("classes").get(st.s("class_id"));
        JsonObject o = new JsonObject();
        o.addProperty("student_id", st.id());
        o.addProperty("first_name", st.s("first_name"));
        o.addProperty("last_name", st.s("last_name"));
        o.addProperty("roll_number", st.s("roll_no"));
        o.addProperty("class_id", st.s("class_id"));
        o.addProperty("class_name", cls == null ? "" : ClassesModule.className(cls));
        o.addProperty("gender", st.s("gender"));
        o.addProperty("father_name", st.s("father_name"));
        o.addProperty("mother_name", st.s("mother_name"));
        o.addProperty("mobile_number", st.s("mobile"));
        o.addProperty("address", st.s("address"));
        o.addProperty("student_status", st.s("status"));
        return o;
    }

    private static boolean contains(String value, String part) {
        return value.toLowerCase().contains(part.toLowerCase());
    }

    static void register(ApiServer s) {
        s.onSession("students-students_filtering_app", r -> {
            String name = r.get("filter_student_name").trim();
            String mobile = r.get("filter_student_mobnumber").trim();
            String className = r.get("filter_student_classname").trim();
            String classId = r.get("student_classid").trim();
            if (classId.equals("null")) classId = "";
            JsonArray list = new JsonArray();
            for (Db.Row st : s.db.table("students").where("school_id", r.school.id())) {
                Db.Row cls = s.db.table("classes").get(st.s("class_id"));
                if (!name.isEmpty() && !contains(st.s("first_name") + " " + st.s("last_name"), name)) continue;
                if (!mobile.isEmpty() && !st.s("mobile").contains(mobile) && !st.s("alt_mobile").contains(mobile)) continue;
                if (!classId.isEmpty() && !classId.equals(st.s("class_id"))) continue;
                if (classId.isEmpty() && !className.isEmpty()
                        && (cls == null || !ClassesModule.className(cls).equalsIgnoreCase(className))) continue;
                JsonObject o = listFields(s.db, st);
                o.addProperty("profile_image", st.s("photo").isEmpty() ? "" : s.fileUrl(st.s("photo")));
                o.addProperty("aadhar_photo", st.s("aadhar_photo").isEmpty() ? "" : s.fileUrl(st.s("aadhar_photo")));
                o.addProperty("student_dob", st.s("dob"));
                o.addProperty("email_id", st.s("email"));
                o.addProperty("aadhar_no", st.s("aadhar_no"));
                o.addProperty("alternate_phoneno", st.s("alt_mobile"));
                o.addProperty("paid_count", String.valueOf(feePayments(s.db, st)));
                o.addProperty("admission_no", st.s("admission_no"));
                o.addProperty("login_account_type", r.account.s("account_type"));
                o.addProperty("cico_install", "no");
                o.addProperty("admission_date", st.s("admission_date"));
                o.addProperty("category", st.s("category"));
                o.addProperty("vechile_no", st.s("vehicle_no"));
                o.addProperty("vechile_stoppage", st.s("vehicle_stoppage"));
                o.addProperty("blood_group", st.s("blood_group"));
                o.addProperty("otp", "");
                list.add(o);
            }
            JsonObject o = ApiServer.success("");
            o.add("students_list", list);
            return o;
        });

        s.onSession("students-edit_student_class_check", r -> {
            Db.Row st = studentOf(s.db, r.school, r.get("student_id"));
            if (st == null) return ApiServer.error("Student not found.");
            if (ClassesModule.classOf(s.db, r.school, r.get("class_id")) == null) return ApiServer.error("Please select the Class Name!");
            if (!r.get("class_id").trim().equals(st.s("class_id")) && feePayments(s.db, st) > 0) {
                return ApiServer.error("Fees have been collected for this student in the present class, so the class cannot be changed.");
            }
            return ApiServer.success("The class can be changed.");
        });

        s.onSession("students-update_student", r -> {
            boolean add = !r.get("operation_type").equalsIgnoreCase("edit");
            Db.Row st = null;
            if (add) {
                if (!r.account.s("account_type").equalsIgnoreCase("admin")) return ApiServer.error("Only the school admin can add students.");
                if (!r.school.s("paid").equals("1")) return ApiServer.error("Your plan has expired. Please make the payment to add students.");
            } else {
                st = studentOf(s.db, r.school, r.get("student_id"));
                if (st == null) return ApiServer.error("Student not found.");
            }
            String first = r.get("s_edit_first_name").trim();
            String mobile = r.get("s_edit_mobile_number").trim();
            String alt = r.get("s_edit_alt_phone").trim();
            String classId = r.get("s_edit_class_name").trim();
            String dob = isoDate(r.get("s_edit_dob"));
            String admission = isoDate(r.get("s_edit_admission_date"));
            if (first.isEmpty()) return ApiServer.error("Please enter the First Name!");
            if (first.length() < 2) return ApiServer.error("First name should be minimum 2 characters!");
            if (ClassesModule.classOf(s.db, r.school, classId) == null) return ApiServer.error("Please select the Class Name!");
            if (!mobile.matches("\\d{10}")) return ApiServer.error("Mobile Number should be 10 digits!");
            if (!alt.isEmpty() && !alt.matches("\\d{10}")) return ApiServer.error("Alternate Mobile Number should be 10 digits!");
            if (dob == null) return ApiServer.error("Invalid date of birth!");
            if (admission == null) return ApiServer.error("Invalid date of Admission!");
            if (st != null && !classId.equals(st.s("class_id")) && feePayments(s.db, st) > 0) {
                return ApiServer.error("Fees have been collected for this student in the present class, so the class cannot be changed.");
            }
            if (st == null) st = s.db.table("students").insert(new Db.Row("school_id", r.school.id()));
            String gender = r.get("s_edit_gender").trim();
            String category = r.get("s_edit_category").trim();
            st.put("class_id", classId);
            st.put("first_name", first);
            st.put("last_name", r.get("s_edit_last_name").trim());
            st.put("mobile", mobile);
            st.put("alt_mobile", alt);
            st.put("roll_no", r.get("s_edit_roll_number").trim());
            st.put("gender", gender.equalsIgnoreCase("Select") ? "" : gender);
            st.put("dob", dob);
            st.put("email", r.get("s_edit_email_id").trim());
            st.put("status", r.get("s_edit_status").equals("0") ? "0" : "1");
            st.put("aadhar_no", r.get("s_edit_aadhar_no").trim());
            st.put("admission_no", r.get("s_edit_admission_no").trim());
            st.put("father_name", r.get("s_edit_father_name").trim());
            st.put("mother_name", r.get("s_edit_mother_name").trim());
            st.put("address", r.get("s_edit_address").trim());
            st.put("vehicle_no", r.get("s_edit_vechile_no").trim());
            st.put("vehicle_stoppage", r.get("s_edit_vechile_stoppage").trim());
            st.put("blood_group", r.get("s_edit_blood_group").trim());
            st.put("category", category.equalsIgnoreCase("Select") ? "" : category);
            st.put("admission_date", admission);
            if (r.files.containsKey("student_photo")) {
                st.put("photo", r.files.get("student_photo").storedName);
            } else if (r.get("imagedeleted").equalsIgnoreCase("Y")) {
                st.put("photo", "");
            }
            if (r.files.containsKey("aadhar_photo")) {
                st.put("aadhar_photo", r.files.get("aadhar_photo").storedName);
            } else if (r.get("aadharimagedeleted").equalsIgnoreCase("Y")) {
                st.put("aadhar_photo", "");
            }
            return ApiServer.success(add ? "Student added successfully." : "Student updated successfully.");
        });
    }
}
