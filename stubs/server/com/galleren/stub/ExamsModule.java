/*
 * Part of the school API server replacement (stubs/server): exams, marks and report cards.
 * Commands: exam-exam_list, exam-exam_edit, exam-add_exam, exam-exam_delete (admin),
 * exam-students_marks, exam-add_marks, exam-students_report_card, exam-publish_report_card and
 * exam-unpublish_report_card. ClassesModule's subjects-subjects_list asks marksSaved() for the
 * marks screen's per-subject flag.
 * Tables: "exams" (school_id, exam_name, from_date / to_date "dd/MM/yyyy"),
 * "exam_classes" (exam_id, class_id), "marks" (one mark sheet per exam, class and subject: exam_id,
 * class_id, subject_id, exam_type "mark"/"grade", maximum_mark, mark_status, student_marks = JSON
 * object of student id to mark), "report_cards" (exam_id, class_id, published "yes"/"no").
 * Reads the shared "classes" and "students" and ClassesModule's "subjects".
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class ExamsModule {

    private ExamsModule() {
    }

    private static final DateTimeFormatter READ = DateTimeFormatter.ofPattern("d/M/uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd/MM/uuuu");

    /** "dd/MM/yyyy" (as the form sends) to a date, or null. */
    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), READ);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The exam with this id in the school, or null. */
    static Db.Row examOf(Db db, Db.Row school, String examId) {
        Db.Row e = db.table("exams").get(examId);
        return e != null && e.s("school_id").equals(school.id()) ? e : null;
    }

    /** The exam's classes that still exist, in the order they were assigned. */
    static List<Db.Row> examClasses(Db db, Db.Row school, Db.Row exam) {
        List<Db.Row> out = new ArrayList<>();
        for (Db.Row ec : db.table("exam_classes").where("exam_id", exam.id())) {
            Db.Row c = ClassesModule.classOf(db, school, ec.s("class_id"));
            if (c != null) out.add(c);
        }
        return out;
    }

    private static Db.Row sheet(Db db, String examId, String classId, String subjectId) {
        for (Db.Row m : db.table("marks").where("exam_id", examId)) {
            if (m.s("class_id").equals(classId.trim()) && m.s("subject_id").equals(subjectId.trim())) return m;
        }
        return null;
    }

    /** "yes" when marks of this subject are held for the exam and class, else "no". */
    public static String marksSaved(Db db, String examId, String classId, String subjectId) {
        return sheet(db, examId.trim(), classId, subjectId) == null ? "no" : "yes";
    }

    private static boolean published(Db db, String examId, String classId) {
        for (Db.Row rc : db.table("report_cards").where("exam_id", examId)) {
            if (rc.s("class_id").equals(classId)) return rc.s("published").equals("yes");
        }
        return false;
    }

    private static void setPublished(Db db, String examId, String classId, String value) {
        for (Db.Row rc : db.table("report_cards").where("exam_id", examId)) {
            if (rc.s("class_id").equals(classId)) {
                rc.put("published", value);
                return;
            }
        }
        db.table("report_cards").insert(new Db.Row("exam_id", examId, "class_id", classId, "published", value));
    }

    /** The class's subjects (ClassesModule's "subjects" whose assigned_class names it). */
    private static List<Db.Row> classSubjects(Db db, Db.Row school, String classId) {
        List<Db.Row> out = new ArrayList<>();
        for (Db.Row sub : db.table("subjects").where("school_id", school.id())) {
            if (ClassesModule.classIds(db, school, sub.s("assigned_class")).contains(classId)) out.add(sub);
        }
        return out;
    }

    private static String studentName(Db.Row st) {
        return (st.s("first_name") + " " + st.s("last_name")).trim();
    }

    private static boolean isAdmin(ApiServer.Req r) {
        return r.account.s("account_type").equalsIgnoreCase("admin");
    }

    private static String decode64(String text) {
        return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    static void register(ApiServer s) {
        s.onSession("exam-exam_list", r -> {
            String classId = r.get("class_id").trim();
            boolean byClass = ClassesModule.classOf(s.db, r.school, classId) != null;
            JsonArray list = new JsonArray();
            for (Db.Row e : s.db.table("exams").where("school_id", r.school.id())) {
                List<Db.Row> classes = examClasses(s.db, r.school, e);
                List<String> ids = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (Db.Row c : classes) {
                    ids.add(c.id());
                    names.add(ClassesModule.className(c));
                }
                if (byClass && !ids.contains(classId)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("exam_id", e.id());
                o.addProperty("exam_name", e.s("exam_name"));
                o.addProperty("exam_fromdate", e.s("from_date"));
                o.addProperty("exam_todate", e.s("to_date"));
                o.addProperty("fromdate_validation", e.s("from_date"));
                o.addProperty("assigned_count", String.valueOf(ids.size()));
                o.addProperty("assigned_class_ids", String.join(",", ids));
                o.addProperty("assigned_class_names", String.join(",", names));
                list.add(o);
            }
            JsonObject o = ApiServer.success("");
            o.add("exam_list", list);
            return o;
        });

        s.onSession("exam-exam_edit", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            if (e == null) return ApiServer.error("Exam not found.");
            List<String> ids = new ArrayList<>();
            for (Db.Row c : examClasses(s.db, r.school, e)) ids.add(c.id());
            JsonObject d = new JsonObject();
            d.addProperty("exam_name", e.s("exam_name"));
            d.addProperty("exam_fromdate", e.s("from_date"));
            d.addProperty("exam_todate", e.s("to_date"));
            d.addProperty("assigned_class", String.join(",", ids));
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject o = ApiServer.success("");
            o.add("exam_details", details);
            return o;
        });

        s.onSession("exam-add_exam", r -> {
            String name = r.get("exam_name").trim();
            LocalDate from = date(r.get("exam_fromdate"));
            LocalDate to = date(r.get("exam_todate"));
            Db.Row exam = null;
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can manage exams.");
            if (!r.get("exam_id").trim().isEmpty()) {
                exam = examOf(s.db, r.school, r.get("exam_id"));
                if (exam == null) return ApiServer.error("Exam not found.");
            }
            if (name.isEmpty()) return ApiServer.error("Enter exam name.");
            if (from == null) return ApiServer.error("Select exam from date.");
            if (to == null) return ApiServer.error("Select exam to date.");
            if (to.isBefore(from)) return ApiServer.error("Exam to date should not be before from date.");
            for (Db.Row other : s.db.table("exams").where("school_id", r.school.id())) {
                if (other != exam && other.s("exam_name").equalsIgnoreCase(name)) {
                    return ApiServer.error("This exam already exists!");
                }
            }
            if (exam == null) {
                exam = s.db.table("exams").insert(new Db.Row("school_id", r.school.id()));
            }
            exam.put("exam_name", name);
            exam.put("from_date", from.format(SHOW));
            exam.put("to_date", to.format(SHOW));
            String examId = exam.id();
            s.db.table("exam_classes").deleteWhere(ec -> ec.s("exam_id").equals(examId));
            for (String classId : ClassesModule.classIds(s.db, r.school, r.get("assigned_class"))) {
                s.db.table("exam_classes").insert(new Db.Row("exam_id", examId, "class_id", classId));
            }
            return ApiServer.success(r.get("exam_id").trim().isEmpty() ? "Exam added successfully."
                    : "Exam updated successfully.");
        });

        s.onSession("exam-exam_delete", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can manage exams.");
            if (e == null) return ApiServer.error("Exam not found.");
            if (!examClasses(s.db, r.school, e).isEmpty()) {
                return ApiServer.error("Cannot delete. This exam is assigned to classes. First un-assign the classes and then delete.");
            }
            String examId = e.id();
            s.db.table("exams").delete(examId);
            s.db.table("exam_classes").deleteWhere(ec -> ec.s("exam_id").equals(examId));
            s.db.table("marks").deleteWhere(m -> m.s("exam_id").equals(examId));
            s.db.table("report_cards").deleteWhere(rc -> rc.s("exam_id").equals(examId));
            return ApiServer.success("Exam deleted successfully.");
        });

        s.onSession("exam-students_marks", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            if (e == null) return ApiServer.error("Exam not found.");
            Db.Row m = sheet(s.db, e.id(), r.get("class_id"), r.get("subject_id"));
            if (m == null) return ApiServer.error("No marks saved for this subject.");
            JsonObject held = JsonParser.parseString(m.s("student_marks")).getAsJsonObject();
            JsonArray marks = new JsonArray();
            for (Db.Row st : s.db.table("students").where("class_id", m.s("class_id"))) {
                JsonObject one = new JsonObject();
                one.addProperty("id", st.id());
                one.addProperty("name", st.s("first_name"));
                one.addProperty("mark", held.has(st.id()) ? held.get(st.id()).getAsString() : "");
                marks.add(one);
            }
            JsonObject sheet = new JsonObject();
            sheet.add("marks", marks);
            JsonObject d = new JsonObject();
            d.addProperty("exam_id", e.id());
            d.addProperty("mark_id", m.id());
            d.addProperty("class_id", m.s("class_id"));
            d.addProperty("subject_id", m.s("subject_id"));
            d.addProperty("student_marks", Base64.getEncoder().encodeToString(
                    sheet.toString().getBytes(StandardCharsets.UTF_8)));
            d.addProperty("exam_type", m.s("exam_type"));
            d.addProperty("maximum_mark", m.s("maximum_mark"));
            d.addProperty("exam_published", published(s.db, e.id(), m.s("class_id")) ? "yes" : "no");
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject o = ApiServer.success("");
            o.add("mark_details", details);
            return o;
        });

        s.onSession("exam-add_marks", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id"));
            if (e == null) return ApiServer.error("Exam not found.");
            if (cls == null || !examClasses(s.db, r.school, e).contains(cls)) {
                return ApiServer.error("This exam is not assigned to the class.");
            }
            Db.Row subject = null;
            for (Db.Row sub : classSubjects(s.db, r.school, cls.id())) {
                if (sub.id().equals(r.get("subject_id").trim())) subject = sub;
            }
            if (subject == null) return ApiServer.error("Select subject to enter marks.");
            LocalDate from = date(e.s("from_date"));
            if (from != null && from.isAfter(LocalDate.now())) {
                return ApiServer.error("Please enter the marks after the exam has been started.");
            }
            String type = r.get("mark_type").trim().equalsIgnoreCase("grade") ? "grade" : "mark";
            double max = 0;
            if (type.equals("mark")) {
                try {
                    max = Double.parseDouble(r.get("maximum_mark").trim());
                } catch (NumberFormatException ex) {
                    return ApiServer.error("Enter maximum mark.");
                }
                if (max <= 0) return ApiServer.error("Enter maximum mark.");
            }
            JsonObject sent;
            try {
                sent = JsonParser.parseString(decode64(r.get("student_marks"))).getAsJsonObject();
            } catch (RuntimeException ex) {
                return ApiServer.error("The marks could not be read.");
            }
            JsonObject held = new JsonObject();
            if (sent.has("marks")) {
                for (JsonElement el : sent.getAsJsonArray("marks")) {
                    JsonObject one = el.getAsJsonObject();
                    String id = one.has("id") ? one.get("id").getAsString().trim() : "";
                    String mark = one.has("mark") ? one.get("mark").getAsString().trim() : "";
                    Db.Row st = StudentsModule.studentOf(s.db, r.school, id);
                    if (st == null || !st.s("class_id").equals(cls.id()) || mark.isEmpty()) continue;
                    if (type.equals("mark") && !mark.equalsIgnoreCase("abs")) {
                        if (!mark.matches("\\d+(\\.\\d+)?")) return ApiServer.error("Enter only Numbers. For Absent, type ABS.");
                        if (Double.parseDouble(mark) > max) return ApiServer.error("Enter mark less than or equal to maximum mark.");
                    }
                    held.addProperty(id, mark.equalsIgnoreCase("abs") ? "ABS" : mark);
                }
            }
            Db.Row m = sheet(s.db, e.id(), cls.id(), subject.id());
            if (m == null) {
                m = s.db.table("marks").insert(new Db.Row("exam_id", e.id(), "class_id", cls.id(),
                        "subject_id", subject.id()));
            }
            m.put("exam_type", type);
            m.put("maximum_mark", type.equals("mark") ? r.get("maximum_mark").trim() : "");
            m.put("mark_status", r.get("mark_status").trim());
            m.put("student_marks", held.toString());
            return ApiServer.success("Marks saved successfully.");
        });

        s.onSession("exam-students_report_card", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id"));
            if (e == null) return ApiServer.error("Exam not found.");
            if (cls == null) return ApiServer.error("Class not found.");
            List<Db.Row> subjects = new ArrayList<>();
            List<JsonObject> held = new ArrayList<>();
            List<String> columns = new ArrayList<>();
            String maximum = null;
            for (Db.Row sub : classSubjects(s.db, r.school, cls.id())) {
                Db.Row m = sheet(s.db, e.id(), cls.id(), sub.id());
                if (m == null) continue;
                subjects.add(sub);
                held.add(JsonParser.parseString(m.s("student_marks")).getAsJsonObject());
                columns.add(sub.s("short_name").isEmpty() ? sub.s("subject_name") : sub.s("short_name"));
                String max = m.s("exam_type").equals("mark") ? m.s("maximum_mark") : "null";
                maximum = maximum == null || maximum.equals(max) ? max : "null";
            }
            JsonArray rows = new JsonArray();
            if (!subjects.isEmpty()) {
                for (Db.Row st : s.db.table("students").where("class_id", cls.id())) {
                    JsonObject row = new JsonObject();
                    row.addProperty("student_id", st.id());
                    row.addProperty("name", studentName(st));
                    for (int i = 0; i < subjects.size(); i++) {
                        JsonElement mark = held.get(i).get(st.id());
                        row.addProperty(columns.get(i), mark == null ? "" : mark.getAsString());
                    }
                    rows.add(row);
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("subject_count", String.valueOf(subjects.size()));
            card.addProperty("assigned_subjects", String.join(",", columns));
            card.addProperty("maximum_mark", maximum == null ? "null" : maximum);
            card.addProperty("exam_published", published(s.db, e.id(), cls.id()) ? "yes" : "no");
            card.add("student_marks", rows);
            JsonObject o = ApiServer.success(subjects.isEmpty() ? "No marks have been entered for this exam." : "");
            o.add("report_card", card);
            return o;
        });

        s.onSession("exam-publish_report_card", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id"));
            if (e == null) return ApiServer.error("Exam not found.");
            if (cls == null || !examClasses(s.db, r.school, e).contains(cls)) {
                return ApiServer.error("This exam is not assigned to the class.");
            }
            if (s.db.table("marks").where(m -> m.s("exam_id").equals(e.id()) && m.s("class_id").equals(cls.id())).isEmpty()) {
                return ApiServer.error("No marks have been entered for this exam.");
            }
            if (published(s.db, e.id(), cls.id())) return ApiServer.error("The report card is already published.");
            setPublished(s.db, e.id(), cls.id(), "yes");
            return ApiServer.success("Report card published successfully.");
        });

        s.onSession("exam-unpublish_report_card", r -> {
            Db.Row e = examOf(s.db, r.school, r.get("exam_id"));
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id"));
            if (e == null) return ApiServer.error("Exam not found.");
            if (cls == null || !published(s.db, e.id(), cls.id())) {
                return ApiServer.error("The report card is not published.");
            }
            setPublished(s.db, e.id(), cls.id(), "no");
            return ApiServer.success("Report card unpublished successfully.");
        });
    }
}
