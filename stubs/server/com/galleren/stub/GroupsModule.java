/*
 * Part of the school API server replacement (stubs/server): groups of students.
 * Commands: school_groups-list_all_groups, school_groups-group_students_listing, school_groups-add_new_group
 * (create or update: name, status and the whole member list) and school_groups-delete_group.
 * Tables: "groups" (school_id, group_name, status "1"/"0") and "group_members" (group_id, student_id).
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GroupsModule {

    private GroupsModule() {
    }

    /** The group with this id in the school, or null. */
    public static Db.Row groupOf(Db db, Db.Row school, String groupId) {
        Db.Row g = db.table("groups").get(groupId);
        return g != null && g.s("school_id").equals(school.id()) ? g : null;
    }

    /** The students of a group, in the order they were added. */
    public static List<Db.Row> members(Db db, String groupId) {
        List<Db.Row> out = new ArrayList<>();
        for (Db.Row m : db.table("group_members").where("group_id", groupId)) {
            Db.Row st = db.table("students").get(m.s("student_id"));
            if (st != null) out.add(st);
        }
        return out;
    }

    /**
     * For the student list of one class shown to pick a group's members (send_alerts-student_datas_loading
     * with a group_id): marks each row "student_exist_in_group" and gives in "group_student_ids" the
     * members from other classes, which the app sends back together with the ticked ones.
     */
    public static void addGroupFields(Db db, String groupId, String classId, JsonObject answer) {
        List<String> others = new ArrayList<>();
        Set<String> inGroup = new LinkedHashSet<>();
        for (Db.Row st : members(db, groupId)) {
            inGroup.add(st.id());
            if (!st.s("class_id").equals(classId)) others.add(st.id());
        }
        if (answer.has("student_list")) {
            for (JsonElement e : answer.getAsJsonArray("student_list")) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("student_exist_in_group", inGroup.contains(o.get("student_id").getAsString()) ? "yes" : "no");
            }
        }
        answer.addProperty("group_student_ids", String.join(",", others));
    }

    static void register(ApiServer s) {
        s.onSession("school_groups-list_all_groups", r -> {
            List<Db.Row> groups = s.db.table("groups").where("school_id", r.school.id());
            int start = Math.max(0, parse(r.get("paging_start_value"), 0));
            int limit = parse(r.get("paging_limit_value"), groups.size());
            JsonArray list = new JsonArray();
            for (int i = start; i < groups.size() && (limit <= 0 || i < start + limit); i++) {
                Db.Row g = groups.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("group_id", g.id());
                o.addProperty("group_name", g.s("group_name"));
                o.addProperty("group_status", g.s("status"));
                o.addProperty("student_count", String.valueOf(members(s.db, g.id()).size()));
                list.add(o);
            }
            JsonObject o = ApiServer.success("");
            o.add("groups_list", list);
            return o;
        });

        s.onSession("school_groups-group_students_listing", r -> {
            JsonArray list = new JsonArray();
            Db.Row g = groupOf(s.db, r.school, r.get("group_id"));
            if (g != null) {
                for (Db.Row st : members(s.db, g.id())) {
                    JsonObject o = StudentsModule.listFields(s.db, st);
                    o.addProperty("dob", st.s("dob"));
                    o.addProperty("alt_mobile_number", st.s("alt_mobile"));
                    list.add(o);
                }
            }
            JsonObject o = ApiServer.success("");
            o.add("student_list", list);
            return o;
        });

        s.onSession("school_groups-add_new_group", r -> {
            String name = r.get("group_name").trim();
            Db.Row g = null;
            if (!r.account.s("account_type").equalsIgnoreCase("admin")) return ApiServer.error("Only the school admin can manage groups.");
            if (!r.get("group_id").trim().isEmpty()) {
                g = groupOf(s.db, r.school, r.get("group_id").trim());
                if (g == null) return ApiServer.error("Group not found.");
            }
            if (name.isEmpty()) return ApiServer.error("Please enter Group Name!");
            for (Db.Row other : s.db.table("groups").where("school_id", r.school.id())) {
                if (other != g && other.s("group_name").trim().equalsIgnoreCase(name)) {
                    return ApiServer.error("A group with this name already exists!");
                }
            }
            boolean created = g == null;
            if (created) g = s.db.table("groups").insert(new Db.Row("school_id", r.school.id()));
            g.put("group_name", name);
            g.put("status", r.get("rdo_group_status").equals("0") ? "0" : "1");
            Set<String> ids = new LinkedHashSet<>();
            for (String id : r.get("selected_student_ids").split(",")) {
                if (StudentsModule.studentOf(s.db, r.school, id.trim()) != null) ids.add(id.trim());
            }
            String groupId = g.id();
            s.db.table("group_members").deleteWhere(m -> m.s("group_id").equals(groupId));
            for (String id : ids) s.db.table("group_members").insert(new Db.Row("group_id", groupId, "student_id", id));
            JsonObject o = ApiServer.success(created ? "Group created successfully." : "Group updated successfully.");
            o.addProperty("group_id", groupId);
            return o;
        });

        s.onSession("school_groups-delete_group", r -> {
            Db.Row g = groupOf(s.db, r.school, r.get("group_id"));
            if (!r.account.s("account_type").equalsIgnoreCase("admin")) return ApiServer.error("Only the school admin can manage groups.");
            if (g == null) return ApiServer.error("Group not found.");
            s.db.table("groups").delete(g.id());
            s.db.table("group_members").deleteWhere(m -> m.s("group_id").equals(g.id()));
            return ApiServer.success("Group deleted successfully.");
        });
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
