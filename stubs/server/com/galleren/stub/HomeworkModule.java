/*
 * Part of the school API server replacement (stubs/server): homework and the parents' replies.
 * Commands: homework-homework_list, homework-add_homework (post, save as draft or edit, with an optional
 * image or document), homework-homework_details (an edited homework's classes and chosen students),
 * homework-homework_responses (the parents' replies, by class) and homework-update_teacher_response
 * (the teacher's good / unsatisfactory mark on a reply).
 * Tables: "homework" (school_id, title and description base64 as the app sends them, submission_date
 * "dd-MM-yyyy", save_as_draft "yes"/"no", class_ids "3,7", assign_all "yes"/"no", file = stored upload
 * name, messagetype "image"/"document"/"", extension, added_by = account id, created_date "dd-MM-yyyy",
 * added_time "hh:mm a"); "homework_students" (homework_id, class_id, student_id: who it was given to);
 * "homework_responses" (homework_id, student_id, parent_comment base64, filetype, extension, file =
 * stored name, submission_date "dd-MM-yyyy", submission_time "hh:mm a", teacher_feedback
 * "good"/"unsatisfactory"/"", teacher_comment). A reply row is written by the parents' app, which is
 * not part of this project: tests add it to the table themselves.
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class HomeworkModule {

    private HomeworkModule() {
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    /** The reasons a teacher may give for an unsatisfactory reply (the app's reason picker). */
    static final List<String> REASONS = Arrays.asList("Incomplete work", "Not neat", "Wrong answers", "Submitted late");
    private static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx");

    static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isAdmin(ApiServer.Req r) {
        return r.account.s("account_type").equalsIgnoreCase("admin");
    }

    /** The homework with this id in the school, or null. */
    static Db.Row homeworkOf(Db db, Db.Row school, String id) {
        Db.Row h = db.table("homework").get(id.trim());
        return h != null && h.s("school_id").equals(school.id()) ? h : null;
    }

    private static boolean canEdit(ApiServer.Req r, Db.Row h) {
        return isAdmin(r) || h.s("added_by").equals(r.account.id());
    }

    private static List<String> classIds(Db.Row h) {
        List<String> out = new ArrayList<>();
        for (String id : h.s("class_ids").split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    private static String classNames(Db db, Db.Row h) {
        List<String> names = new ArrayList<>();
        for (String id : classIds(h)) {
            Db.Row c = db.table("classes").get(id);
            if (c != null) names.add(ClassesModule.className(c));
        }
        return String.join(",", names);
    }

    private static String name(Db.Row person) {
        return (person.s("first_name") + " " + person.s("last_name")).trim();
    }

    /** One row of the homework list, with every key its parser requires. */
    private static JsonObject listRow(ApiServer s, ApiServer.Req r, Db.Row h) {
        Db.Row by = s.db.table("accounts").get(h.s("added_by"));
        boolean draft = h.s("save_as_draft").equals("yes");
        JsonObject o = new JsonObject();
        o.addProperty("home_work_id", h.id());
        o.addProperty("title", h.s("title"));
        o.addProperty("description", h.s("description"));
        o.addProperty("assigned_classes", draft ? "" : classNames(s.db, h));
        o.addProperty("response_count", String.valueOf(s.db.table("homework_responses").where("homework_id", h.id()).size()));
        o.addProperty("save_as_draft", h.s("save_as_draft"));
        o.addProperty("submission_date", h.s("submission_date"));
        o.addProperty("created_date", h.s("created_date"));
        o.addProperty("messagetype", h.s("file").isEmpty() ? "" : h.s("messagetype"));
        o.addProperty("added_by", by == null ? "" : name(by));
        o.addProperty("added_time", h.s("added_time"));
        o.addProperty("extension", h.s("extension"));
        o.addProperty("added_userId", h.s("added_by"));
        o.addProperty("editaccess", canEdit(r, h) ? "1" : "0");
        if (!h.s("file").isEmpty()) o.addProperty("homework_file", s.fileUrl(h.s("file")));
        return o;
    }

    /** The chosen students {"class_id":"sid,sid"} that belong to that class of the school, by class. */
    private static Map<String, List<Db.Row>> chosenStudents(Db db, Db.Row school, String json, List<String> classIds) {
        Map<String, List<Db.Row>> out = new LinkedHashMap<>();
        if (json.trim().isEmpty()) return out;
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return out;
        }
        if (!parsed.isJsonObject()) return out;
        for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
            if (!classIds.contains(e.getKey()) || !e.getValue().isJsonPrimitive()) continue;
            Set<String> seen = new LinkedHashSet<>();
            List<Db.Row> list = new ArrayList<>();
            for (String id : e.getValue().getAsString().split(",")) {
                Db.Row st = StudentsModule.studentOf(db, school, id.trim());
                if (st != null && st.s("class_id").equals(e.getKey()) && seen.add(st.id())) list.add(st);
            }
            if (!list.isEmpty()) out.put(e.getKey(), list);
        }
        return out;
    }

    private static JsonObject add(ApiServer s, ApiServer.Req r) {
        Db db = s.db;
        boolean edit = !r.get("home_work_id").trim().isEmpty();
        Db.Row h = null;
        if (edit) {
            h = homeworkOf(db, r.school, r.get("home_work_id"));
            if (h == null) return fail("Homework not found.");
            if (!canEdit(r, h)) return fail("You can edit only the homework you posted.");
        }
        boolean draft = r.get("save_as_draft").trim().equalsIgnoreCase("yes");
        String title = decode(r.get("title")).trim();
        String description = decode(r.get("description")).trim();
        String date = r.get("submission_date").trim();
        List<String> classes = ClassesModule.classIds(db, r.school, r.get("assigned_class_ids"));
        if (title.isEmpty()) return fail("Please enter the homework title!");
        if (!draft && description.isEmpty()) return fail("Please enter the homework description!");
        if (!draft || !date.isEmpty()) {
            try {
                if (LocalDate.parse(date, DATE).isBefore(LocalDate.now())) return fail("The submission date cannot be in the past!");
            } catch (DateTimeParseException e) {
                return fail("Please select the submission date!");
            }
        }
        if (!draft && classes.isEmpty()) return fail("Please select atleast one class!");
        ApiServer.FilePart file = r.files.get("homework_file");
        String type = r.get("messagetype").trim();
        String extension = file == null ? "" : file.fileName.contains(".")
                ? file.fileName.substring(file.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        if (file != null && !type.equals("image") && !type.equals("document")) return fail("Please attach an image or a document!");
        if (file != null && type.equals("document") && !DOCUMENTS.contains(extension)) {
            return fail("Please select a pdf, doc, docx, xls or xlsx document!");
        }
        Map<String, List<Db.Row>> chosen = r.get("assign_all_students").trim().equalsIgnoreCase("no")
                ? chosenStudents(db, r.school, r.get("assigned_students"), classes) : new LinkedHashMap<>();

        if (h == null) {
            LocalDateTime now = LocalDateTime.now();
            h = db.table("homework").insert(new Db.Row("school_id", r.school.id(), "added_by", r.account.id(),
                    "created_date", now.format(DATE), "added_time", now.format(TIME), "file", "", "messagetype", "",
                    "extension", ""));
        }
        h.put("title", encode(title));
        h.put("description", encode(description));
        h.put("submission_date", date);
        h.put("save_as_draft", draft ? "yes" : "no");
        h.put("class_ids", String.join(",", classes));
        h.put("assign_all", chosen.isEmpty() ? "yes" : "no");
        if (file != null) {
            h.put("file", file.storedName);
            h.put("messagetype", type);
            h.put("extension", extension);
        } else if (r.get("file_removed").trim().equalsIgnoreCase("yes")) {
            h.put("file", "");
            h.put("messagetype", "");
            h.put("extension", "");
        }
        String id = h.id();
        db.table("homework_students").deleteWhere(x -> x.s("homework_id").equals(id));
        for (String classId : classes) {
            List<Db.Row> given = chosen.isEmpty() ? db.table("students").where(st -> st.s("class_id").equals(classId)
                    && st.s("status").equals("1")) : chosen.getOrDefault(classId, new ArrayList<>());
            for (Db.Row st : given) {
                db.table("homework_students").insert(new Db.Row("homework_id", id, "class_id", classId, "student_id", st.id()));
            }
        }
        return ApiServer.success(edit ? "Homework updated successfully."
                : draft ? "Homework saved as draft." : "Homework posted successfully.");
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject responseRow(ApiServer s, Db.Row resp) {
        Db.Row st = s.db.table("students").get(resp.s("student_id"));
        Db.Row cls = st == null ? null : s.db.table("classes").get(st.s("class_id"));
        JsonObject o = new JsonObject();
        o.addProperty("response_id", resp.id());
        o.addProperty("parent_comment", resp.s("parent_comment"));
        o.addProperty("student_name", st == null ? "" : name(st));
        o.addProperty("submission_date", resp.s("submission_date"));
        o.addProperty("teacher_comment", resp.s("teacher_comment"));
        o.addProperty("teacher_feedback", resp.s("teacher_feedback"));
        o.addProperty("parent_number", st == null ? "" : st.s("mobile"));
        o.addProperty("filetype", resp.s("file").isEmpty() ? "" : resp.s("filetype"));
        o.addProperty("extension", resp.s("extension"));
        o.addProperty("response_attachment", resp.s("file").isEmpty() ? "" : s.fileUrl(resp.s("file")));
        o.addProperty("submission_time", resp.s("submission_time"));
        o.addProperty("class_name", cls == null ? "" : ClassesModule.className(cls));
        return o;
    }

    /** The reply with this id to a homework of the school, or null. */
    static Db.Row responseOf(Db db, Db.Row school, String id) {
        Db.Row resp = db.table("homework_responses").get(id.trim());
        return resp != null && homeworkOf(db, school, resp.s("homework_id")) != null ? resp : null;
    }

    static void register(ApiServer s) {
        s.onSession("homework-homework_list", r -> {
            String classId = r.get("class_id").trim();
            List<Db.Row> list = s.db.table("homework").where(h -> h.s("school_id").equals(r.school.id())
                    && (isAdmin(r) || h.s("added_by").equals(r.account.id()))
                    && (classId.isEmpty() || (h.s("save_as_draft").equals("yes")
                    ? h.s("added_by").equals(r.account.id()) : classIds(h).contains(classId))));
            JsonArray rows = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) rows.add(listRow(s, r, list.get(i)));
            JsonObject o = ApiServer.success(rows.size() == 0 ? "No homework found." : "");
            o.add("homework_list", rows);
            return o;
        });

        s.onSession("homework-add_homework", r -> add(s, r));

        s.onSession("homework-homework_details", r -> {
            Db.Row h = homeworkOf(s.db, r.school, r.get("home_work_id"));
            if (h == null) return fail("Homework not found.");
            JsonObject details = new JsonObject();
            details.addProperty("assigned_class_ids", h.s("class_ids"));
            details.addProperty("assigned_classes", classNames(s.db, h));
            if (h.s("assign_all").equals("no")) {
                JsonObject chosen = new JsonObject();
                for (Db.Row x : s.db.table("homework_students").where("homework_id", h.id())) {
                    String key = x.s("class_id");
                    chosen.addProperty(key, chosen.has(key) ? chosen.get(key).getAsString() + "," + x.s("student_id") : x.s("student_id"));
                }
                details.add("assigned_students", chosen);
            } else {
                details.addProperty("assigned_students", "");
            }
            JsonObject o = ApiServer.success("");
            o.add("homework_details", details);
            return o;
        });

        s.onSession("homework-homework_responses", r -> {
            Db.Row h = homeworkOf(s.db, r.school, r.get("home_work_id"));
            if (h == null) return fail("Homework not found.");
            String classId = r.get("class_id").trim();
            JsonArray rows = new JsonArray();
            List<Db.Row> replies = s.db.table("homework_responses").where("homework_id", h.id());
            for (int i = replies.size() - 1; i >= 0; i--) {
                Db.Row st = s.db.table("students").get(replies.get(i).s("student_id"));
                if (!classId.isEmpty() && (st == null || !st.s("class_id").equals(classId))) continue;
                rows.add(responseRow(s, replies.get(i)));
            }
            JsonArray reasons = new JsonArray();
            for (String reason : REASONS) {
                JsonObject o = new JsonObject();
                o.addProperty("unsatisfication_reason", reason);
                reasons.add(o);
            }
            JsonObject o = ApiServer.success(rows.size() == 0 ? "No replies yet." : "");
            o.add("response_details", rows);
            o.add("unsatisfication_reason", reasons);
            return o;
        });

        s.onSession("homework-update_teacher_response", r -> {
            Db.Row resp = responseOf(s.db, r.school, r.get("response_id"));
            if (resp == null) return fail("Reply not found.");
            String feedback = r.get("teacher_feedback").trim().toLowerCase(Locale.US);
            // The reason picker also reports its first, automatic selection: with no mark yet there is nothing to save.
            if (feedback.isEmpty()) return ApiServer.success("");
            if (!feedback.equals("good") && !feedback.equals("unsatisfactory")) return fail("Please mark the reply Good or Unsatisfactory.");
            if (!canEdit(r, homeworkOf(s.db, r.school, resp.s("homework_id")))) return fail("You can mark only replies to your homework.");
            resp.put("teacher_feedback", feedback);
            resp.put("teacher_comment", feedback.equals("unsatisfactory") ? r.get("teacher_comment").trim() : "");
            return ApiServer.success("Feedback updated successfully.");
        });
    }
}
