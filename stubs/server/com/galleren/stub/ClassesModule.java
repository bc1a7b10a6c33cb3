/*
 * Part of the school API server replacement (stubs/server): classes and subjects.
 * Commands: home-teacher_classes (the class list behind every class picker), home-class_existance_check,
 * school_classes-list_all_classes / add_new_class / edit_class / delete_class_name, and
 * subjects-subjects_list / add_subject / subjects_edit / subjects_delete.
 * Tables: shared "classes" (school_id, class_name = the class number, class_section, status "1"/"0");
 * own "subjects" (school_id, subject_name, short_name, assigned_class = class ids "3,7").
 * Reads "students" and FeesModule's "fee_head_classes" / "fee_payments" (class_id, student_id) for the
 * delete rule: a class with students or fee records stays.
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ClassesModule {

    private ClassesModule() {
    }

    /** The name every list shows for a class: its number, then "-" and its section when it has one. */
    public static String className(Db.Row cls) {
        String section = cls.s("class_section").trim();
        return section.isEmpty() ? cls.s("class_name") : cls.s("class_name") + "-" + section;
    }

    /** The class with this id in the school, or null. */
    public static Db.Row classOf(Db db, Db.Row school, String classId) {
        Db.Row c = db.table("classes").get(classId);
        return c != null && c.s("school_id").equals(school.id()) ? c : null;
    }

    /** The class's fee records: fee heads assigned to it and payments booked on it or made by its students. */
    static int feeRecords(Db db, Db.Row cls) {
        Set<String> students = new LinkedHashSet<>();
        for (Db.Row st : db.table("students").where("class_id", cls.id())) students.add(st.id());
        return db.table("fee_head_classes").where("class_id", cls.id()).size()
                + db.table("fee_payments").where(p -> cls.id().equals(p.s("class_id"))
                || students.contains(p.s("student_id"))).size();
    }

    /** The ids in a comma list such as "3,7," that name classes of the school, without repeats. */
    static List<String> classIds(Db db, Db.Row school, String list) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : list.split(",")) {
            if (classOf(db, school, id.trim()) != null) ids.add(id.trim());
        }
        return new ArrayList<>(ids);
    }

    private static boolean isAdmin(ApiServer.Req r) {
        return r.account.s("account_type").equalsIgnoreCase("admin");
    }

    /** Another class of the school with this number and section (ignoring case), or null. */
    private static Db.Row sameClass(Db db, Db.Row school, String number, String section, String exceptId) {
        for (Db.Row c : db.table("classes").where("school_id", school.id())) {
            if (!c.id().equals(exceptId) && c.s("class_name").trim().equalsIgnoreCase(number)
                    && c.s("class_section").trim().equalsIgnoreCase(section)) return c;
        }
        return null;
    }

    static void register(ApiServer s) {
        s.onSession("home-teacher_classes", r -> {
            JsonArray list = new JsonArray();
            for (Db.Row c : s.db.table("classes").where("school_id", r.school.id())) {
                if (!c.s("status").equals("1")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("class_id", c.id());
                o.addProperty("class_name", className(c));
                o.addProperty("class_status", c.s("status"));
                o.addProperty("class_number", c.s("class_name"));
                o.addProperty("class_section", c.s("class_section"));
                list.add(o);
            }
            JsonObject o = ApiServer.success("");
            o.add("class_list", list);
            return o;
        });

        s.onSession("home-class_existance_check", r -> {
            JsonObject o = ApiServer.success("");
            o.addProperty("class_exist", s.db.table("classes").where("school_id", r.school.id()).isEmpty() ? "no" : "yes");
            return o;
        });

        s.onSession("school_classes-list_all_classes", r -> {
            JsonArray list = new JsonArray();
            for (Db.Row c : s.db.table("classes").where("school_id", r.school.id())) {
                JsonObject o = new JsonObject();
                o.addProperty("class_id", c.id());
                o.addProperty("student_count", String.valueOf(s.db.table("students").where("class_id", c.id()).size()));
                o.addProperty("class_number", c.s("class_name"));
                o.addProperty("class_section", c.s("class_section"));
                o.addProperty("class_name", className(c));
                o.addProperty("class_status", c.s("status"));
                o.addProperty("fees_paid_count", String.valueOf(feeRecords(s.db, c)));
                list.add(o);
            }
            JsonObject o = ApiServer.success("");
            o.add("classes_list", list);
            return o;
        });

        s.onSession("school_classes-add_new_class", r -> {
            String number = r.get("txt_class_number").trim();
            String section = r.get("txt_class_section").trim();
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can add classes.");
            if (number.isEmpty()) return ApiServer.error("Please enter Class Name!");
            if (sameClass(s.db, r.school, number, section, "") != null) return ApiServer.error("This class already exists!");
            s.db.table("classes").insert(new Db.Row("school_id", r.school.id(), "class_name", number,
                    "class_section", section, "status", r.get("rdo_class_status").equals("0") ? "0" : "1"));
            return ApiServer.success("Class added successfully.");
        });

        s.onSession("school_classes-edit_class", r -> {
            Db.Row c = classOf(s.db, r.school, r.get("class_id"));
            String number = r.get("edit_class_number").trim();
            String section = r.get("edit_class_section").trim();
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can edit classes.");
            if (c == null) return ApiServer.error("Class not found.");
            if (number.isEmpty()) return ApiServer.error("Please enter Class Name!");
            if (sameClass(s.db, r.school, number, section, c.id()) != null) return ApiServer.error("This class already exists!");
            c.put("class_name", number);
            c.put("class_section", section);
            c.put("status", r.get("edit_class_status").equals("0") ? "0" : "1");
            return ApiServer.success("Class updated successfully.");
        });

        s.onSession("school_classes-delete_class_name", r -> {
            Db.Row c = classOf(s.db, r.school, r.get("class_id"));
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can delete classes.");
            if (c == null) return ApiServer.error("Class not found.");
            if (!s.db.table("students").where("class_id", c.id()).isEmpty() || feeRecords(s.db, c) > 0) {
                return ApiServer.error("Class has active Students or Students having fees records. Cannot Delete");
            }
            s.db.table("classes").delete(c.id());
            for (Db.Row sub : s.db.table("subjects").where("school_id", r.school.id())) {
                List<String> ids = classIds(s.db, r.school, sub.s("assigned_class"));
                sub.put("assigned_class", String.join(",", ids));
            }
            return ApiServer.success("Class deleted successfully.");
        });

        s.onSession("subjects-subjects_list", r -> {
            String classId = r.get("class_id").trim();
            boolean byClass = classOf(s.db, r.school, classId) != null;
            JsonArray list = new JsonArray();
            for (Db.Row sub : s.db.table("subjects").where("school_id", r.school.id())) {
                List<String> ids = classIds(s.db, r.school, sub.s("assigned_class"));
                if (byClass && !ids.contains(classId)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("subject_id", sub.id());
                o.addProperty("subject_name", sub.s("subject_name"));
                o.addProperty("short_name", sub.s("short_name"));
                o.addProperty("subject_short_name", sub.s("short_name"));
                o.addProperty("assigned_count", String.valueOf(ids.size()));
                o.addProperty("assigned_class", String.join(",", ids));
                o.addProperty("marks_saved", ExamsModule.marksSaved(s.db, r.get("exam_id"), classId, sub.id()));
                list.add(o);
            }
            JsonObject o = ApiServer.success("");
            o.add("subject_list", list);
            return o;
        });

        s.onSession("subjects-add_subject", r -> {
            String name = r.get("subject_name").trim();
            Db.Row sub = null;
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can manage subjects.");
            if (!r.get("subject_id").trim().isEmpty()) {
                sub = s.db.table("subjects").get(r.get("subject_id"));
                if (sub == null || !sub.s("school_id").equals(r.school.id())) return ApiServer.error("Subject not found.");
            }
            if (name.isEmpty()) return ApiServer.error("Enter subject title.");
            if (name.length() < 3) return ApiServer.error("Subject name should have minimum 3 character");
            for (Db.Row other : s.db.table("subjects").where("school_id", r.school.id())) {
                if (other != sub && other.s("subject_name").equalsIgnoreCase(name)) {
                    return ApiServer.error("This subject already exists!");
                }
            }
            String assigned = String.join(",", classIds(s.db, r.school, r.get("assigned_class")));
            if (sub == null) {
                s.db.table("subjects").insert(new Db.Row("school_id", r.school.id(), "subject_name", name,
                        "short_name", r.get("short_name").trim(), "assigned_class", assigned));
                return ApiServer.success("Subject added successfully.");
            }
            sub.put("subject_name", name);
            sub.put("short_name", r.get("short_name").trim());
            sub.put("assigned_class", assigned);
            return ApiServer.success("Subject updated successfully.");
        });

        s.onSession("subjects-subjects_edit", r -> {
            Db.Row sub = s.db.table("subjects").get(r.get("subject_id"));
            if (sub == null || !sub.s("school_id").equals(r.school.id())) return ApiServer.error("Subject not found.");
            JsonObject d = new JsonObject();
            d.addProperty("subject_name", sub.s("subject_name"));
            d.addProperty("short_name", sub.s("short_name"));
            d.addProperty("assigned_class", String.join(",", classIds(s.db, r.school, sub.s("assigned_class"))));
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject o = ApiServer.success("");
            o.add("subject_details", details);
            return o;
        });

        s.onSession("subjects-subjects_delete", r -> {
            Db.Row sub = s.db.table("subjects").get(r.get("subject_id"));
            if (!isAdmin(r)) return ApiServer.error("Only the school admin can manage subjects.");
            if (sub == null || !sub.s("school_id").equals(r.school.id())) return ApiServer.error("Subject not found.");
            if (!classIds(s.db, r.school, sub.s("assigned_class")).isEmpty()) {
                return ApiServer.error("Cannot delete. This subject is assigned to classes.");
            }
            s.db.table("subjects").delete(sub.id());
            return ApiServer.success("Subject deleted successfully.");
        });
    }
}
