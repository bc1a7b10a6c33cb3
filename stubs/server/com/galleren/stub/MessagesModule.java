/*
 * Part of the school API server replacement (stubs/server): messages to parents.
 * Commands: the SMS sends send_alerts-mobile_general_msg_sending (to classes),
 * send_alerts-mobile_selected_student_generalmsgsending (to students), school_groups-group_general_msg_sending
 * (to groups), the fee reminder (sendFeeReminder, for send_alerts-mobile_selected_student_msg_sending with
 * msg_type "fees", which AttendanceModule registers and hands over), and the message history with
 * attachments: send_message-message_send (text plus an uploaded photo, video, audio or document),
 * send_message-message_list, send_message-message_view and send_message-message_delete.
 * The student lists (send_alerts-student_datas_loading) and the templates are AttendanceModule's: a school's
 * fee reminder is its "fees_template" text, with the template id AttendanceModule.templateId gives.
 *
 * Tables of this module:
 *   messages       one row per send: school_id, account_id (who sent it), kind (general|fees|chat|reply),
 *                  message_type (text|image|video|audio|doc), message (plain text; the history answers it
 *                  base64 as the app decodes it), class_ids, student_ids, group_ids (what was chosen, "3,7"),
 *                  recipients (the student ids the send reached, "1,2,3"), template_id, response_id
 *                  (the homework response replied to), added_on (yyyy-MM-dd), added_time (HH:mm:ss)
 *   message_files  message_id, stored_name (served at ApiServer.fileUrl), file_name, content_type, extension
 * Every SMS send also writes one row per recipient to the fee helper's "sms" table (FeesModule.recordSms).
 * Billing: the SMS sends need a paid plan (schools.paid, set only by a test's ApiServer.markPaid); the
 * messages of the history (send_message-message_send) do not.
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class MessagesModule {

    private static final String PLAN_EXPIRED = "Your plan has expired. Please make a payment to send messages.";
    private static final DateTimeFormatter SHOW_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private MessagesModule() {
    }

    /** The non-empty ids of a comma list such as "3,7,", without repeats. */
    private static List<String> ids(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : list.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return new ArrayList<>(out);
    }

    private static boolean active(Db.Row st) {
        return !st.s("status").equals("0");
    }

    private static String fullName(Db.Row row) {
        return (row.s("first_name") + " " + row.s("last_name")).trim();
    }

    private static boolean paid(ApiServer.Req r) {
        return r.school.s("paid").equals("1");
    }

    /** The active students of the school's classes in the list. */
    private static List<Db.Row> studentsOfClasses(Db db, ApiServer.Req r, List<String> classIds) {
        List<Db.Row> out = new ArrayList<>();
        for (String id : classIds) {
            if (ClassesModule.classOf(db, r.school, id) == null) continue;
            for (Db.Row st : db.table("students").where("class_id", id)) if (active(st)) out.add(st);
        }
        return out;
    }

    /** The active students of the school with these ids. */
    private static List<Db.Row> studentsById(Db db, ApiServer.Req r, List<String> studentIds) {
        List<Db.Row> out = new ArrayList<>();
        for (String id : studentIds) {
            Db.Row st = StudentsModule.studentOf(db, r.school, id);
            if (st != null && active(st)) out.add(st);
        }
        return out;
    }

    /** The active members of the school's groups in the list, each once. */
    private static List<Db.Row> studentsOfGroups(Db db, ApiServer.Req r, List<String> groupIds) {
        Map<String, Db.Row> out = new LinkedHashMap<>();
        for (String id : groupIds) {
            if (GroupsModule.groupOf(db, r.school, id) == null) continue;
            for (Db.Row st : GroupsModule.members(db, id)) if (active(st)) out.put(st.id(), st);
        }
        return new ArrayList<>(out.values());
    }

    private static String idList(List<Db.Row> rows) {
        List<String> out = new ArrayList<>();
        for (Db.Row row : rows) out.add(row.id());
        return String.join(",", out);
    }

    /** Keeps one send with its recipients. */
    private static Db.Row record(Db db, ApiServer.Req r, String kind, String type, String text, List<Db.Row> to) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        return db.table("messages").insert(new Db.Row("school_id", r.school.id(), "account_id", r.account.id(),
                "kind", kind, "message_type", type, "message", text, "class_ids", "", "student_ids", "",
                "group_ids", "", "recipients", idList(to), "template_id", "", "response_id", "",
                "added_on", now.toLocalDate().toString(), "added_time", now.toLocalTime().toString()));
    }

    /** An SMS send: one sms row per recipient, and the answer the app shows. */
    private static JsonObject smsSent(Db db, ApiServer.Req r, Db.Row msg, String smsKind, List<Db.Row> to) {
        for (Db.Row st : to) FeesModule.recordSms(db, r, st, smsKind, msg.s("message"));
        return ApiServer.success("Message sent successfully to " + to.size()
                + (to.size() == 1 ? " student." : " students."));
    }

    /** Message text as the history answers it (the app base64-decodes it). */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The app sends the history's text base64 (Utilities.base64Encode); other text is kept as it is. */
    private static String unb64(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String showDate(String isoDate) {
        return LocalDate.parse(isoDate).format(SHOW_DATE);
    }

    private static String showTime(String isoTime) {
        return LocalTime.parse(isoTime).format(SHOW_TIME);
    }

    private static Db.Row messageOf(Db db, ApiServer.Req r) {
        Db.Row m = db.table("messages").get(r.get("message_id"));
        return m != null && m.s("school_id").equals(r.school.id()) ? m : null;
    }

    private static Db.Row fileOf(Db db, Db.Row msg) {
        return db.table("message_files").first("message_id", msg.id());
    }

    private static String names(Db db, String table, String idList) {
        List<String> out = new ArrayList<>();
        for (String id : ids(idList)) {
            Db.Row row = db.table(table).get(id);
            if (row == null) continue;
            out.add(table.equals("classes") ? ClassesModule.className(row)
                    : table.equals("groups") ? row.s("group_name") : fullName(row));
        }
        return String.join(",", out);
    }

    /** The fee reminder: the school's fee template to the ticked students (selected_students). */
    static Object sendFeeReminder(ApiServer s, ApiServer.Req r) {
        String templateId = AttendanceModule.templateId(r.school, "fees");
        if (templateId.isEmpty() || !templateId.equals(r.get("message_id").trim())) {
            return ApiServer.error("To activate this, Please send a request through FEEDBACK option.");
        }
        if (!paid(r)) return ApiServer.error(PLAN_EXPIRED);
        List<Db.Row> to = studentsById(s.db, r, ids(r.get("selected_students")));
        if (to.isEmpty()) return ApiServer.error("Please select atleast one student!");
        Db.Row msg = record(s.db, r, "fees", "text", r.school.s("fees_template"), to);
        msg.put("student_ids", idList(to));
        msg.put("template_id", templateId);
        return smsSent(s.db, r, msg, "fees_reminder", to);
    }

    static void register(ApiServer s) {

        s.onSession("send_alerts-mobile_general_msg_sending", r -> {
            if (!paid(r)) return ApiServer.error(PLAN_EXPIRED);
            String text = r.get("general_message").trim();
            List<String> classIds = new ArrayList<>();
            for (String id : ids(r.get("selected_class_ids"))) {
                if (ClassesModule.classOf(s.db, r.school, id) != null) classIds.add(id);
            }
            if (classIds.isEmpty()) return ApiServer.error("Please select atleast one class!");
            if (text.isEmpty()) return ApiServer.error("Please enter your message");
            List<Db.Row> to = studentsOfClasses(s.db, r, classIds);
            if (to.isEmpty()) return ApiServer.error("The selected classes have no students.");
            Db.Row msg = record(s.db, r, "general", "text", text, to);
            msg.put("class_ids", String.join(",", classIds));
            return smsSent(s.db, r, msg, "general", to);
        });

        s.onSession("send_alerts-mobile_selected_student_generalmsgsending", r -> {
            if (!paid(r)) return ApiServer.error(PLAN_EXPIRED);
            String text = r.get("general_message").trim();
            List<Db.Row> to = studentsById(s.db, r, ids(r.get("selected_student_ids")));
            if (to.isEmpty()) return ApiServer.error("Please select atleast one Student!");
            if (text.isEmpty()) return ApiServer.error("Please enter your message");
            Db.Row msg = record(s.db, r, "general", "text", text, to);
            msg.put("student_ids", idList(to));
            return smsSent(s.db, r, msg, "general", to);
        });

        s.onSession("school_groups-group_general_msg_sending", r -> {
            if (!paid(r)) return ApiServer.error(PLAN_EXPIRED);
            String text = r.get("general_message").trim();
            List<String> groupIds = new ArrayList<>();
            for (String id : ids(r.get("selected_group_ids"))) {
                if (GroupsModule.groupOf(s.db, r.school, id) != null) groupIds.add(id);
            }
            if (groupIds.isEmpty()) return ApiServer.error("Please select atleast one group!");
            if (text.isEmpty()) return ApiServer.error("Please enter your message");
            List<Db.Row> to = studentsOfGroups(s.db, r, groupIds);
            if (to.isEmpty()) return ApiServer.error("The selected groups have no students.");
            Db.Row msg = record(s.db, r, "general", "text", text, to);
            msg.put("group_ids", String.join(",", groupIds));
            return smsSent(s.db, r, msg, "general", to);
        });

        // A message of the history: text (base64) and at most one file (upload_file), to classes,
        // students, groups, or the parent of a homework response (response_id).
        s.onSession("send_message-message_send", r -> {
            String text = unb64(r.get("message")).trim();
            ApiServer.FilePart file = r.files.get("upload_file");
            String type = r.get("message_type").trim().toLowerCase(Locale.US);
            if (file == null) type = "text";
            else if (!type.matches("image|video|audio|doc")) return ApiServer.error("Unknown attachment type " + type + ".");
            List<String> classIds = new ArrayList<>(), groupIds = new ArrayList<>();
            for (String id : ids(r.get("selected_class_ids"))) {
                if (ClassesModule.classOf(s.db, r.school, id) != null) classIds.add(id);
            }
            for (String id : ids(r.get("selected_group_ids"))) {
                if (GroupsModule.groupOf(s.db, r.school, id) != null) groupIds.add(id);
            }
            List<Db.Row> chosen = studentsById(s.db, r, ids(r.get("selected_student_ids")));
            Map<String, Db.Row> to = new LinkedHashMap<>();
            for (Db.Row st : studentsOfClasses(s.db, r, classIds)) to.put(st.id(), st);
            for (Db.Row st : chosen) to.put(st.id(), st);
            for (Db.Row st : studentsOfGroups(s.db, r, groupIds)) to.put(st.id(), st);
            String responseId = r.get("response_id").trim();
            Db.Row response = responseId.isEmpty() ? null : s.db.table("homework_responses").get(responseId);
            if (response != null) {
                Db.Row st = StudentsModule.studentOf(s.db, r.school, response.s("student_id"));
                if (st != null) to.put(st.id(), st);
            }
            if (classIds.isEmpty() && chosen.isEmpty() && groupIds.isEmpty() && response == null) {
                return ApiServer.error("Please select atleast one recipient!");
            }
            if (text.isEmpty() && file == null) return ApiServer.error("Please enter your message!");
            Db.Row msg = record(s.db, r, response != null ? "reply" : "chat", type, text, new ArrayList<>(to.values()));
            msg.put("class_ids", response != null ? r.get("class_id").trim() : String.join(",", classIds));
            msg.put("student_ids", idList(chosen));
            msg.put("group_ids", String.join(",", groupIds));
            msg.put("response_id", response != null ? response.id() : "");
            if (file != null) {
                String ext = r.get("extension").trim().toLowerCase(Locale.US);
                if (ext.isEmpty() && file.fileName.contains(".")) {
                    ext = file.fileName.substring(file.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                }
                s.db.table("message_files").insert(new Db.Row("message_id", msg.id(), "stored_name", file.storedName,
                        "file_name", file.fileName, "content_type", file.contentType, "extension", ext));
            }
            return ApiServer.success("Message sent successfully to " + to.size()
                    + (to.size() == 1 ? " student." : " students."));
        });

        // The school's sent messages, oldest first, grouped by day.
        s.onSession("send_message-message_list", r -> {
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (Db.Row m : s.db.table("messages").where("school_id", r.school.id())) {
                Db.Row sender = s.db.table("accounts").get(m.s("account_id"));
                Db.Row file = fileOf(s.db, m);
                JsonObject o = new JsonObject();
                o.addProperty("message_id", m.id());
                o.addProperty("message_type", m.s("message_type"));
                o.addProperty("added_time", showTime(m.s("added_time")));
                o.addProperty("added_by", sender == null ? "" : fullName(sender));
                o.addProperty("message", b64(m.s("message")));
                o.addProperty("attached_file_url", file == null ? "" : s.fileUrl(file.s("stored_name")));
                o.addProperty("video_thumb_url", "");
                o.addProperty("extension", file == null ? "" : file.s("extension"));
                o.addProperty("class_id", m.s("class_ids"));
                o.addProperty("student_id", m.s("student_ids"));
                o.addProperty("group_id", m.s("group_ids"));
                days.computeIfAbsent(showDate(m.s("added_on")), k -> new JsonArray()).add(o);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : days.entrySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("added_date", e.getKey());
                d.add("dataarr", e.getValue());
                list.add(d);
            }
            JsonObject o = ApiServer.success("");
            o.add("message_list", list);
            return o;
        });

        s.onSession("send_message-message_view", r -> {
            Db.Row m = messageOf(s.db, r);
            if (m == null) return ApiServer.error("Message not found.");
            Db.Row sender = s.db.table("accounts").get(m.s("account_id"));
            Db.Row file = fileOf(s.db, m);
            int groupStudents = 0;
            for (String g : ids(m.s("group_ids"))) groupStudents += GroupsModule.members(s.db, g).size();
            JsonObject d = new JsonObject();
            d.addProperty("date", showDate(m.s("added_on")));
            d.addProperty("time", showTime(m.s("added_time")));
            d.addProperty("posted_by", sender == null ? "" : fullName(sender));
            d.addProperty("message_id", m.id());
            d.addProperty("message_type", m.s("message_type"));
            d.addProperty("message", b64(m.s("message")));
            d.addProperty("file_name", file == null ? "" : file.s("file_name"));
            d.addProperty("video_thumb_url", "");
            d.addProperty("attach_file_url", file == null ? "" : s.fileUrl(file.s("stored_name")));
            d.addProperty("class_name", names(s.db, "classes", m.s("class_ids")));
            d.addProperty("student_name", names(s.db, "students", m.s("student_ids")));
            d.addProperty("student_id", m.s("student_ids"));
            d.addProperty("group_name", names(s.db, "groups", m.s("group_ids")));
            d.addProperty("group_student_counts", m.s("group_ids").isEmpty() ? "" : String.valueOf(groupStudents));
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject o = ApiServer.success("");
            o.add("message_details", details);
            return o;
        });

        s.onSession("send_message-message_delete", r -> {
            Db.Row m = messageOf(s.db, r);
            if (!r.account.s("account_type").equalsIgnoreCase("admin")) return ApiServer.error("Only the school admin can delete messages.");
            if (m == null) return ApiServer.error("Message not found.");
            s.db.table("messages").delete(m.id());
            s.db.table("message_files").deleteWhere(f -> f.s("message_id").equals(m.id()));
            return ApiServer.success("Message deleted successfully.");
        });
    }
}
