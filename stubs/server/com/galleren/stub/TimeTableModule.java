/*
 * Part of the school API server replacement (stubs/server): class time tables.
 * Commands: subjects-view_timetable (the table of one class) and subjects-add_timetable (save it).
 * Table: "timetables" (class_id, timetable = the JSON text {"subject":[{count, monday, monday_id, ...
 * saturday, saturday_id}]} the app sends base64-encoded, one row per class). Reads the shared "classes".
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class TimeTableModule {

    private TimeTableModule() {
    }

    /** At most this many periods a day (the screen's own limit). */
    private static final int MAX_ROWS = 10;

    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    static void register(ApiServer s) {
        s.onSession("subjects-view_timetable", r -> {
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id"));
            if (cls == null) return ApiServer.error("Class not found.");
            Db.Row t = s.db.table("timetables").first("class_id", cls.id());
            if (t == null) return ApiServer.error("No time table has been set for this class.");
            JsonObject d = new JsonObject();
            d.addProperty("timetable_id", t.id());
            d.addProperty("timetable", Base64.getEncoder().encodeToString(
                    t.s("timetable").getBytes(StandardCharsets.UTF_8)));
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject o = ApiServer.success("");
            o.add("timetable_details", details);
            return o;
        });

        s.onSession("subjects-add_timetable", r -> {
            Db.Row cls = ClassesModule.classOf(s.db, r.school, r.get("class_id"));
            if (cls == null) return ApiServer.error("Select class and add period.");
            JsonArray rows;
            try {
                String text = new String(Base64.getMimeDecoder().decode(r.get("timetable").trim()), StandardCharsets.UTF_8);
                rows = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("subject");
            } catch (RuntimeException e) {
                return ApiServer.error("The time table could not be read.");
            }
            if (rows == null) return ApiServer.error("The time table could not be read.");
            if (rows.size() > MAX_ROWS) return ApiServer.error("Maximum row count 10 reached.");
            // Kept in period order, with just the fields the app reads back.
            JsonArray kept = new JsonArray();
            for (JsonElement el : rows) {
                JsonObject in = el.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("count", kept.size());
                for (String day : DAYS) {
                    out.addProperty(day, in.has(day) ? in.get(day).getAsString() : "");
                    out.addProperty(day + "_id", in.has(day + "_id") ? in.get(day + "_id").getAsString() : "");
                }
                kept.add(out);
            }
            JsonObject table = new JsonObject();
            table.add("subject", kept);
            // One table per class: the class decides which row is written (the app may send the
            // timetable_id of the class shown before).
            Db.Row t = s.db.table("timetables").first("class_id", cls.id());
            if (t == null) t = s.db.table("timetables").insert(new Db.Row("class_id", cls.id()));
            t.put("timetable", table.toString());
            return ApiServer.success("Time table saved successfully.");
        });
    }
}
