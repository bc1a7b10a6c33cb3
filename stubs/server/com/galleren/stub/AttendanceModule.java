/*
 * Part of the school API server replacement (stubs/server): attendance.
 * Commands: send_alerts-student_datas_loading (the students of a class for the student pickers, with the
 * template of the message type, and for a day each student's absence and the class's absent count),
 * send_alerts-mobile_selected_student_msg_sending (msg_type "absent": records today's absence of each
 * chosen student with the alert sent to the parents, also as a row of the fee helper's "sms" table;
 * msg_type "fees" goes to MessagesModule's fee reminder), students-view_absent_report (a student's absent
 * days in the month of the date sent, with the month and year counts) and students-delete_absent_report.
 * Table: "absences" (school_id, student_id, class_id, date "yyyy-MM-dd", marked_by = account id,
 * message = the alert text sent, mobile = the parent's number it went to).
 * Reads: the school's "<message type>_template" (the text of its activated template; seeded for
 * "absent"), schools.paid (the billing stand-in: students of an unpaid school are "not paid", so the
 * pickers do not let them be chosen) and the groups helper's group fields (GroupsModule.addGroupFields).
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AttendanceModule {

    private AttendanceModule() {
    }

    /** The calendar sends "2024-3-5", the student list "5-3-2024". */
    private static final DateTimeFormatter YEAR_FIRST = DateTimeFormatter.ofPattern("uuuu-M-d")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DAY_FIRST = DateTimeFormatter.ofPattern("d-M-uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    /** The calendar reads the absent days as "yy-MM-dd". */
    private static final DateTimeFormatter REPORT_DAY = DateTimeFormatter.ofPattern("yy-MM-dd");
    /** The student list shows its day as "dd/MM/yy". */
    private static final DateTimeFormatter LIST_DAY = DateTimeFormatter.ofPattern("dd/MM/yy");

    /** The day a request names: "" is today; null when the text is no date. */
    static LocalDate day(String text) {
        text = text.trim();
        if (text.isEmpty()) return LocalDate.now();
        try {
            return text.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? LocalDate.parse(text, YEAR_FIRST) : LocalDate.parse(text, DAY_FIRST);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The id of the school's template for this message type, "" when it has none. */
    static String templateId(Db.Row school, String type) {
        return school.s(type + "_template").isEmpty() ? "" : type + "-" + school.id();
    }

    /** Was the student marked absent on that day? */
    public static boolean isAbsent(Db db, String studentId, LocalDate day) {
        return !db.table("absences").where(a -> a.s("student_id").equals(studentId)
                && a.s("date").equals(day.toString())).isEmpty();
    }

    /**
     * For the student list of one class: the day shown ("search_date"), how many of the class were
     * absent that day, and on each row whether that student was.
     */
    public static void addAbsentFields(Db db, String classId, LocalDate day, JsonObject answer, JsonArray rows) {
        int count = 0;
        for (Db.Row st : db.table("students").where("class_id", classId)) {
            if (isAbsent(db, st.id(), day)) count++;
        }
        for (int i = 0; i < rows.size(); i++) {
            JsonObject o = rows.get(i).getAsJsonObject();
            o.addProperty("absent", isAbsent(db, o.get("student_id").getAsString(), day) ? "yes" : "no");
        }
        answer.addProperty("search_date", day.format(LIST_DAY));
        answer.addProperty("student_absent_count", String.valueOf(count));
    }

    /** Records today's absence of these students (once a day each) with the alert sent to their parents. */
    public static void markAbsent(Db db, Db.Row school, Db.Row account, List<Db.Row> students, String message) {
        LocalDate today = LocalDate.now();
        for (Db.Row st : students) {
            if (isAbsent(db, st.id(), today)) continue;
            db.table("absences").insert(new Db.Row("school_id", school.id(), "student_id", st.id(),
                    "class_id", st.s("class_id"), "date", today.toString(), "marked_by", account.id(),
                    "message", message, "mobile", st.s("mobile")));
        }
    }

    /** The chosen students ("12,15,") that are students of the school, without repeats. */
    static List<Db.Row> students(Db db, Db.Row school, String ids) {
        Set<String> seen = new LinkedHashSet<>();
        List<Db.Row> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Db.Row st = StudentsModule.studentOf(db, school, id.trim());
            if (st != null && seen.add(st.id())) out.add(st);
        }
        return out;
    }

    static JsonObject report(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static void register(ApiServer s) {
        s.onSession("send_alerts-student_datas_loading", r -> {
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id").trim());
            if (cls == null) return ApiServer.error("Please select a class");
            LocalDate day = day(r.get("search_date"));
            if (day == null || day.isAfter(LocalDate.now())) return ApiServer.error("Please select a valid date");
            String type = r.get("message_type").trim();
            boolean paid = r.school.s("paid").equals("1");
            JsonArray rows = new JsonArray();
            for (Db.Row st : s.db.table("students").where("class_id", cls.id())) {
                if (!st.s("status").equals("1")) continue;
                JsonObject o = StudentsModule.listFields(s.db, st);
                o.addProperty("student_name", (st.s("first_name") + " " + st.s("last_name")).trim());
                o.addProperty("dob", st.s("dob"));
                o.addProperty("contact_type", "father");
                o.addProperty("guardian_name", "");
                o.addProperty("alt_mobile_number", st.s("alt_mobile"));
                o.addProperty("paid_status", paid ? "paid" : "not paid");
                o.addProperty("cico_install", "no");
                rows.add(o);
            }
            JsonObject o = ApiServer.success("");
            JsonObject template = new JsonObject();
            template.addProperty("template_message", r.school.s(type + "_template"));
            template.addProperty("template_id", templateId(r.school, type));
            JsonArray templates = new JsonArray();
            templates.add(template);
            o.add("message_details", templates);
            o.add("student_list", rows);
            addAbsentFields(s.db, cls.id(), day, o, rows);
            if (!r.get("group_id").trim().isEmpty()) GroupsModule.addGroupFields(s.db, r.get("group_id").trim(), cls.id(), o);
            return o;
        });

        s.onSession("send_alerts-mobile_selected_student_msg_sending", r -> {
            String type = r.get("msg_type").trim();
            if (type.equals("fees")) return MessagesModule.sendFeeReminder(s, r);
            if (!type.equals("absent")) return ApiServer.error("Unknown message type.");
            String templateId = templateId(r.school, type);
            if (templateId.isEmpty() || !templateId.equals(r.get("message_id").trim())) {
                return ApiServer.error("To activate this, Please send a request through FEEDBACK option.");
            }
            List<Db.Row> chosen = students(s.db, r.school, r.get("selected_students"));
            if (chosen.isEmpty()) return ApiServer.error("Please select atleast one student!");
            if (!r.school.s("paid").equals("1")) {
                List<String> names = new ArrayList<>();
                for (Db.Row st : chosen) names.add((st.s("first_name") + " " + st.s("last_name")).trim());
                JsonObject o = report("failed", "Your plan has expired. Please make the payment to send alerts.");
                o.addProperty("students", "Your plan does not cover these students: " + String.join(", ", names));
                return o;
            }
            markAbsent(s.db, r.school, r.account, chosen, r.school.s(type + "_template"));
            for (Db.Row st : chosen) FeesModule.recordSms(s.db, r, st, "absent", r.school.s(type + "_template"));
            return ApiServer.success("Absent alert sent to the parents of " + chosen.size()
                    + (chosen.size() == 1 ? " student." : " students."));
        });

        s.onSession("students-view_absent_report", r -> {
            Db.Row st = StudentsModule.studentOf(s.db, r.school, r.get("student_id").trim());
            if (st == null) return report("failed", "Student not found.");
            LocalDate day = day(r.get("date"));
            if (day == null) return report("failed", "Please select a valid date.");
            List<String> days = new ArrayList<>();
            int year = 0;
            for (Db.Row a : s.db.table("absences").where("student_id", st.id())) {
                LocalDate d = LocalDate.parse(a.s("date"));
                if (d.getYear() != day.getYear()) continue;
                year++;
                if (d.getMonthValue() == day.getMonthValue()) days.add(d.format(REPORT_DAY));
            }
            if (year == 0) return report("failed", "No absent record found for " + st.s("first_name") + ".");
            JsonObject attendance = new JsonObject();
            attendance.addProperty("absent_date", String.join(",", days));
            attendance.addProperty("month_absent_count", String.valueOf(days.size()));
            attendance.addProperty("year_absent_count", String.valueOf(year));
            JsonArray list = new JsonArray();
            list.add(attendance);
            JsonObject o = report("success", "");
            o.add("student_attendance", list);
            return o;
        });

        s.onSession("students-delete_absent_report", r -> {
            Db.Row st = StudentsModule.studentOf(s.db, r.school, r.get("student_id").trim());
            if (st == null) return report("failed", "Student not found.");
            LocalDate day = day(r.get("date"));
            if (day == null) return report("failed", "Please select a valid date.");
            int n = s.db.table("absences").deleteWhere(a -> a.s("student_id").equals(st.id())
                    && a.s("date").equals(day.toString()));
            return n == 0 ? report("failed", "No absent record on this day.")
                    : report("success", "Absent record deleted successfully.");
        });
    }
}
