/*
 * Part of the school API server replacement (stubs/server): the data it keeps while it runs.
 * Plain in-memory tables of string rows with numeric ids; every answer is computed from them.
 */
package com.galleren.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Db {

    /** One record: column name to text value; "id" is set on insert. */
    public static final class Row extends LinkedHashMap<String, String> {
        public Row(String... keyValues) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) put(keyValues[i], keyValues[i + 1]);
        }

        public String id() { return get("id"); }

        public String s(String key) { String v = get(key); return v == null ? "" : v; }

        public int i(String key) {
            try { return Integer.parseInt(s(key).trim()); } catch (NumberFormatException e) { return 0; }
        }

        public double d(String key) {
            try { return Double.parseDouble(s(key).trim()); } catch (NumberFormatException e) { return 0; }
        }
    }

    public static final class Table {
        private final List<Row> rows = new ArrayList<>();
        private int nextId = 1;

        public Row insert(Row row) {
            row.put("id", String.valueOf(nextId++));
            rows.add(row);
            return row;
        }

        public Row get(String id) {
            if (id == null) return null;
            for (Row r : rows) if (id.trim().equals(r.id())) return r;
            return null;
        }

        public List<Row> all() { return new ArrayList<>(rows); }

        public List<Row> where(Predicate<Row> p) {
            List<Row> out = new ArrayList<>();
            for (Row r : rows) if (p.test(r)) out.add(r);
            return out;
        }

        public List<Row> where(String key, String value) {
            return where(r -> value != null && value.equals(r.get(key)));
        }

        public Row first(String key, String value) {
            List<Row> l = where(key, value);
            return l.isEmpty() ? null : l.get(0);
        }

        public boolean delete(String id) { return rows.removeIf(r -> r.id().equals(id)); }

        public int deleteWhere(Predicate<Row> p) {
            int n = rows.size();
            rows.removeIf(p);
            return n - rows.size();
        }
    }

    private final Map<String, Table> tables = new LinkedHashMap<>();

    public synchronized Table table(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    /** The small seed: one school with an admin and a teacher, two classes and a few students. */
    public static Db seeded() {
        Db db = new Db();
        Row school = db.table("schools").insert(new Row("school_name", "GPS", "school_fullname",
                "Galleren Public School", "logo", "", "paid", "0", "smslimit", "320", "general_sms", "1",
                "fees_notification", "1", "manage_records", "1", "fees_access", "yes",
                "email", "office@galleren.test", "mobile", "9800000000", "address", "1 School Road"));
        String sid = school.id();
        Row admin = db.table("accounts").insert(new Row("school_id", sid, "account_type", "admin",
                "first_name", "Asha", "last_name", "Admin", "email", "admin@galleren.test",
                "password", "admin123", "mobile", "9800000001", "address", "1 School Road", "status", "1"));
        db.table("accounts").insert(new Row("school_id", sid, "account_type", "teacher",
                "first_name", "Tara", "last_name", "Teacher", "email", "teacher@galleren.test",
                "password", "teacher123", "mobile", "9800000002", "address", "2 School Road", "status", "1"));
        school.put("admin_id", admin.id());
        school.put("absent_template", "Dear Parent, your ward is absent from school today. - Galleren Public School");
        school.put("fees_template", "Dear Parent, the school fees of your ward are due. Please pay them at the earliest. - Galleren Public School");
        String[][] classes = {{"Class 1", "A"}, {"Class 2", "B"}};
        String[][] students = {
                {"Arun", "Kumar", "9811111111", "1"}, {"Bina", "Das", "9811111112", "2"}, {"Chitra", "Rao", "9811111113", "3"},
                {"Dev", "Menon", "9822222221", "1"}, {"Esha", "Nair", "9822222222", "2"}, {"Farid", "Khan", "9822222223", "3"}};
        for (int c = 0; c < classes.length; c++) {
            Row cls = db.table("classes").insert(new Row("school_id", sid, "class_name", classes[c][0],
                    "class_section", classes[c][1], "status", "1"));
            for (int s = 0; s < 3; s++) {
                String[] st = students[c * 3 + s];
                db.table("students").insert(new Row("school_id", sid, "class_id", cls.id(),
                        "first_name", st[0], "last_name", st[1], "mobile", st[2], "roll_no", st[3],
                        "gender", s % 2 == 0 ? "Male" : "Female", "father_name", "Parent of " + st[0],
                        "email", "", "dob", "", "status", "1"));
            }
        }
        db.table("app_versions").insert(new Row("version_code", "93", "version_name", "2.5.10"));
        db.table("plan_prices").insert(new Row("monthly_fees", "1.50", "yearly_fees", "15.00", "topup_fees", "0.05"));
        return db;
    }
}
