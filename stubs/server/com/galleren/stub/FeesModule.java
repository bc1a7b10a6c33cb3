/*
 * Part of the school API server replacement (stubs/server): fee heads, fee collection and fees due.
 * Reports, receipt edits and the report mail are in FeesReportModule.
 *
 * Tables it keeps (amounts are whole rupees as the app sends them; dates yyyy-MM-dd):
 *   fee_heads          school_id, feeshead_name, due_type (monthly|annual|onetime), amount (the default amount)
 *   fee_head_classes   fees_head_id, class_id, amount          (a head assigned to a class, with the class's amount)
 *   fee_head_off       student_id, fees_head_id                (a head switched off for one student)
 *   fee_payments       school_id, student_id, class_id, receipt_number, paid_date, academic_yearfrom,
 *                      academic_yearto, past_due_balance, subtotal, misc_amount, misc_remarks, discount_amount,
 *                      total_amount, amount_received, balance_amount (carried to the student's next payment),
 *                      send_sms, account_id
 *   fee_payment_items  payment_id, fees_head_id, feeshead_name, due_type, amount (a month's or the one-off
 *                      amount), months ("4,5" for a monthly head, "" otherwise), paid_months_count
 *   sms                school_id, student_id, mobile, message, kind (fees_receipt|fees_due here; the message
 *                      and attendance modules add their kinds through recordSms), account_id, sent_at
 * A class has fee records while it has rows in fee_head_classes (class_id) or fee_payments (class_id).
 *
 * Billing stand-in: an SMS needs a paid plan (schools.paid "1", set only by a test's ApiServer.markPaid); a
 * payment is recorded either way, its SMS only on a paid plan.
 *
 * The academic year runs April to March, as the app assumes: months 4-12 fall in academic_yearfrom,
 * months 1-3 in academic_yearto.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class FeesModule {

    /** Months in academic order and their names as the app shows them. */
    static final int[] MONTHS = {4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2, 3};
    static final String[] MONTH_NAMES = {"", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC"};

    private FeesModule() {
    }

    // ---------------------------------------------------------------- shared helpers

    static LocalDate today() {
        return LocalDate.now();
    }

    /** First calendar year of the academic year that holds this date. */
    static int yearFrom(LocalDate d) {
        return d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1;
    }

    static void addYears(JsonObject o, int from) {
        o.addProperty("academic_yearfrom", String.valueOf(from));
        o.addProperty("academic_yearto", String.valueOf(from + 1));
    }

    static String displayDate(String isoDate) {
        return LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    /** Parses "2024-4-5" or "2024-04-05"; null when it is not a date. */
    static LocalDate parseDate(String s) {
        try {
            String[] p = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** A whole amount without decimals ("500"), otherwise with two. */
    static String amt(double v) {
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.format(Locale.US, "%.2f", v);
    }

    /** An amount with two decimals ("500.00", "0.00"). */
    static String dec(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** A number typed in the app: "" is 0, anything else must parse; NaN when it does not. */
    static double num(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String b64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String csv(Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) sb.append(',');
            sb.append(v);
        }
        return sb.toString();
    }

    /** The non-empty, trimmed parts of a comma list such as "5,9,". */
    static List<String> parts(String list) {
        List<String> out = new ArrayList<>();
        for (String p : list.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    static Set<Integer> monthSet(String list) {
        Set<Integer> out = new TreeSet<>();
        for (String p : parts(list)) {
            try {
                int m = Integer.parseInt(p);
                if (m >= 1 && m <= 12) out.add(m);
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** Months of a set in academic order. */
    static List<Integer> academicOrder(Set<Integer> months) {
        List<Integer> out = new ArrayList<>();
        for (int m : MONTHS) if (months.contains(m)) out.add(m);
        return out;
    }

    static String monthNames(List<Integer> months) {
        List<String> names = new ArrayList<>();
        for (int m : months) names.add(MONTH_NAMES[m]);
        return String.join(", ", names);
    }

    static String className(Db db, String classId) {
        Db.Row c = db.table("classes").get(classId);
        return c == null ? "" : ClassesModule.className(c);
    }

    static String studentName(Db.Row st) {
        return (st.s("first_name") + " " + st.s("last_name")).trim();
    }

    static Db.Row student(ApiServer.Req r, Db db, String id) {
        Db.Row st = db.table("students").get(id);
        return st != null && st.s("school_id").equals(r.school.id()) ? st : null;
    }

    static Db.Row head(ApiServer.Req r, Db db, String id) {
        Db.Row h = db.table("fee_heads").get(id);
        return h != null && h.s("school_id").equals(r.school.id()) ? h : null;
    }

    static Db.Row assignment(Db db, String headId, String classId) {
        for (Db.Row a : db.table("fee_head_classes").where("fees_head_id", headId)) {
            if (a.s("class_id").equals(classId)) return a;
        }
        return null;
    }

    static boolean switchedOff(Db db, String studentId, String headId) {
        for (Db.Row o : db.table("fee_head_off").where("student_id", studentId)) {
            if (o.s("fees_head_id").equals(headId)) return true;
        }
        return false;
    }

    static List<Db.Row> payments(Db db, String schoolId) {
        return db.table("fee_payments").where("school_id", schoolId);
    }

    static List<Db.Row> items(Db db, Db.Row payment) {
        return db.table("fee_payment_items").where("payment_id", payment.id());
    }

    /** The student's payments, oldest first. */
    static List<Db.Row> studentPayments(Db db, String studentId) {
        return db.table("fee_payments").where("student_id", studentId);
    }

    static Db.Row latestPayment(Db db, String studentId) {
        List<Db.Row> l = studentPayments(db, studentId);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** What the student still owes from earlier receipts. */
    static double carriedBalance(Db db, String studentId) {
        Db.Row last = latestPayment(db, studentId);
        return last == null ? 0 : last.d("balance_amount");
    }

    /** Items of one head paid by a student: this academic year, or ever for a one-time head. */
    static List<Db.Row> paidItems(Db db, String studentId, Db.Row head, int from) {
        List<Db.Row> out = new ArrayList<>();
        boolean once = head.s("due_type").equals("onetime");
        for (Db.Row p : studentPayments(db, studentId)) {
            if (!once && p.i("academic_yearfrom") != from) continue;
            for (Db.Row it : items(db, p)) if (it.s("fees_head_id").equals(head.id())) out.add(it);
        }
        return out;
    }

    static Set<Integer> paidMonths(List<Db.Row> paidItems) {
        Set<Integer> out = new TreeSet<>();
        for (Db.Row it : paidItems) out.addAll(monthSet(it.s("months")));
        return out;
    }

    /** Heads assigned to a class, in the order they were made. */
    static List<Db.Row> classHeads(Db db, String classId) {
        List<Db.Row> out = new ArrayList<>();
        for (Db.Row h : db.table("fee_heads").all()) if (assignment(db, h.id(), classId) != null) out.add(h);
        return out;
    }

    static int itemCount(Db db, String headId) {
        return db.table("fee_payment_items").where("fees_head_id", headId).size();
    }

    /** The student fields the fee screens read. */
    static JsonObject studentJson(Db db, Db.Row st) {
        JsonObject o = new JsonObject();
        o.addProperty("student_id", st.id());
        o.addProperty("class_id", st.s("class_id"));
        o.addProperty("first_name", st.s("first_name"));
        o.addProperty("last_name", st.s("last_name"));
        o.addProperty("roll_number", st.s("roll_no"));
        o.addProperty("class_name", className(db, st.s("class_id")));
        o.addProperty("dob", st.s("dob"));
        o.addProperty("gender", st.s("gender"));
        o.addProperty("contact_type", st.s("contact_type"));
        o.addProperty("father_name", st.s("father_name"));
        o.addProperty("mother_name", st.s("mother_name"));
        o.addProperty("guardian_name", st.s("guardian_name"));
        o.addProperty("mobile_number", st.s("mobile"));
        o.addProperty("alt_mobile_number", st.s("alt_mobile"));
        o.addProperty("address", st.s("address"));
        o.addProperty("email_id", st.s("email"));
        o.addProperty("student_status", st.s("status"));
        o.addProperty("prev_due_balance", dec(carriedBalance(db, st.id())));
        return o;
    }

    static JsonObject failed(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("message", message);
        return o;
    }

    static boolean paid(ApiServer.Req r) {
        return r.school.s("paid").equals("1");
    }

    static boolean isAdmin(ApiServer.Req r) {
        return r.account.s("account_type").equalsIgnoreCase("admin");
    }

    static void recordSms(Db db, ApiServer.Req r, Db.Row st, String kind, String message) {
        db.table("sms").insert(new Db.Row("school_id", r.school.id(), "student_id", st.id(), "mobile", st.s("mobile"),
                "message", message, "kind", kind, "account_id", r.account.id(),
                "sent_at", LocalDateTime.now().withNano(0).toString()));
    }

    // ---------------------------------------------------------------- dues

    /** What a student owes up to a date: per head the months (or the one-off) not paid, and the amounts. */
    static final class Due {
        final Db.Row head;
        final List<Integer> months = new ArrayList<>();
        boolean once;
        double unpaid;

        Due(Db.Row head) {
            this.head = head;
        }
    }

    static List<Due> dues(Db db, Db.Row st, LocalDate day) {
        int from = yearFrom(day);
        // months of this academic year up to and including the day's month
        Set<Integer> upTo = new TreeSet<>();
        for (int m : MONTHS) {
            upTo.add(m);
            if (m == day.getMonthValue()) break;
        }
        List<Due> out = new ArrayList<>();
        for (Db.Row h : classHeads(db, st.s("class_id"))) {
            if (switchedOff(db, st.id(), h.id())) continue;
            double amount = assignment(db, h.id(), st.s("class_id")).d("amount");
            List<Db.Row> paid = paidItems(db, st.id(), h, from);
            Due d = new Due(h);
            if (h.s("due_type").equals("monthly")) {
                Set<Integer> paidMonths = paidMonths(paid);
                for (int m : MONTHS) if (upTo.contains(m) && !paidMonths.contains(m)) d.months.add(m);
                d.unpaid = amount * d.months.size();
            } else if (paid.isEmpty()) {
                d.once = true;
                d.unpaid = amount;
            }
            if (!d.months.isEmpty() || d.once) out.add(d);
        }
        return out;
    }

    // ---------------------------------------------------------------- commands

    static void register(ApiServer s) {
        s.onSession("feeshead-feeshead_list", r -> headList(s.db, r));
        s.onSession("feeshead-add_feeshead", r -> addHead(s.db, r));
        s.onSession("feeshead-edit_feeshead", r -> editHead(s.db, r));
        s.onSession("feeshead-classes_feeshead", r -> headClasses(s.db, r));
        s.onSession("feeshead-assign_feeshead", r -> assignHead(s.db, r));
        s.onSession("feeshead-feeshead_delete", r -> deleteHead(s.db, r));
        s.onSession("feesrecord-students_list", r -> studentsList(s.db, r));
        s.onSession("feesrecord-student_feeshead_data", r -> studentHeads(s.db, r));
        s.onSession("feesrecord-feeshead_active_deactive", r -> switchHead(s.db, r));
        s.onSession("feesrecord-add_feesrecord", r -> addPayment(s.db, r));
        s.onSession("feesdue-feesdue_list", r -> dueList(s.db, r));
        s.onSession("feesdue-sendsms_pastdue_students", r -> dueSms(s.db, r));
        FeesReportModule.register(s);
    }

    /** The school's heads; with a class id only the heads assigned to it, at that class's amount. */
    private static JsonObject headList(Db db, ApiServer.Req r) {
        String classId = r.get("class_id").trim();
        boolean all = classId.isEmpty() || classId.equals("null");
        int from = yearFrom(today());
        JsonArray list = new JsonArray();
        for (Db.Row h : db.table("fee_heads").where("school_id", r.school.id())) {
            Db.Row a = all ? null : assignment(db, h.id(), classId);
            if (!all && a == null) continue;
            double received = 0;
            for (Db.Row p : payments(db, r.school.id())) {
                if (p.i("academic_yearfrom") != from) continue;
                for (Db.Row it : items(db, p)) {
                    if (it.s("fees_head_id").equals(h.id())) received += it.d("amount") * Math.max(1, it.i("paid_months_count"));
                }
            }
            int records = 0;
            for (Db.Row p : payments(db, r.school.id())) {
                for (Db.Row it : items(db, p)) {
                    if (it.s("fees_head_id").equals(h.id())) {
                        records++;
                        break;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("fees_head_id", h.id());
            o.addProperty("feeshead_name", h.s("feeshead_name"));
            o.addProperty("due_type", h.s("due_type"));
            o.addProperty("amount", amt(a == null ? h.d("amount") : a.d("amount")));
            o.addProperty("assigned_count", String.valueOf(records));
            o.addProperty("amount_received", dec(received));
            list.add(o);
        }
        JsonObject o = ApiServer.success(list.size() == 0 ? "No fees head found" : "Fees heads");
        addYears(o, from);
        o.add("feeshead_list", list);
        return o;
    }

    /** Checks a head's name, type and amount; null when they are fine. */
    private static String checkHead(Db db, ApiServer.Req r, String name, String type, String amount, String exceptId) {
        if (!isAdmin(r)) return "Only the school admin can manage fees heads";
        if (name.isEmpty()) return "Please enter Fees Head";
        if (name.length() < 3 || name.length() > 50) return "Enter min 3 and max 50 characters in Fees Head";
        if (!type.equals("monthly") && !type.equals("annual") && !type.equals("onetime")) return "Please choose a fee type";
        double a = num(amount);
        if (Double.isNaN(a) || a < 0) return "Please enter valuable Assign Amount";
        if (a != Math.rint(a)) return "Please enter the amount in whole rupees";
        for (Db.Row h : db.table("fee_heads").where("school_id", r.school.id())) {
            if (!h.id().equals(exceptId) && h.s("feeshead_name").equalsIgnoreCase(name)) {
                return "Fees head " + name + " already exists";
            }
        }
        return null;
    }

    private static JsonObject addHead(Db db, ApiServer.Req r) {
        String name = b64(r.get("feeshead_name")).trim();
        String type = r.get("due_type").trim();
        String amount = r.get("amount").trim();
        String problem = checkHead(db, r, name, type, amount, "");
        if (problem != null) return failed(problem);
        Db.Row h = db.table("fee_heads").insert(new Db.Row("school_id", r.school.id(), "feeshead_name", name,
                "due_type", type, "amount", amt(num(amount))));
        JsonObject o = ApiServer.success("Fees head added successfully");
        o.addProperty("fees_head_id", h.id());
        return o;
    }

    /** Changes a head's name, type and default amount; null when done, else the reason. */
    private static String updateHead(Db db, ApiServer.Req r, Db.Row h, String name, String type, String amount) {
        String problem = checkHead(db, r, name, type, amount, h.id());
        if (problem != null) return problem;
        if (!h.s("due_type").equals(type) && itemCount(db, h.id()) > 0) return "You could not change the fee type";
        h.put("feeshead_name", name);
        h.put("due_type", type);
        h.put("amount", amt(num(amount)));
        return null;
    }

    private static JsonObject editHead(Db db, ApiServer.Req r) {
        Db.Row h = head(r, db, r.get("fees_head_id"));
        if (h == null) return failed("Fees head not found");
        String problem = updateHead(db, r, h, b64(r.get("feeshead_name")).trim(), r.get("due_type").trim(),
                r.get("amount").trim());
        return problem != null ? failed(problem) : ApiServer.success("Fees head updated successfully");
    }

    /** A head's details and every class with whether it is assigned, its amount and its payments. */
    private static JsonObject headClasses(Db db, ApiServer.Req r) {
        Db.Row h = head(r, db, r.get("fees_head_id"));
        if (h == null) return failed("Fees head not found");
        JsonObject details = new JsonObject();
        details.addProperty("fees_head_id", h.id());
        details.addProperty("feeshead_name", h.s("feeshead_name"));
        details.addProperty("due_type", h.s("due_type"));
        details.addProperty("amount", amt(h.d("amount")));
        JsonArray classes = new JsonArray();
        int assigned = 0;
        for (Db.Row c : db.table("classes").where("school_id", r.school.id())) {
            Db.Row a = assignment(db, h.id(), c.id());
            if (a == null && !c.s("status").equals("1")) continue;
            List<String> ids = new ArrayList<>();
            for (Db.Row x : db.table("fee_head_classes").where("class_id", c.id())) ids.add(x.s("fees_head_id"));
            int paid = 0;
            for (Db.Row p : db.table("fee_payments").where("class_id", c.id())) {
                for (Db.Row it : items(db, p)) if (it.s("fees_head_id").equals(h.id())) paid++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("class_id", c.id());
            o.addProperty("class_name", className(db, c.id()));
            o.addProperty("class_status", c.s("status"));
            o.addProperty("feeshead_ids", csv(ids));
            o.addProperty("assigned_count", a == null ? "0" : "1");
            o.addProperty("paid_count", String.valueOf(paid));
            o.addProperty("feeshead_amount", a == null ? 0 : (long) a.d("amount"));
            classes.add(o);
            if (a != null) assigned++;
        }
        details.addProperty("assigned_count", String.valueOf(assigned));
        JsonObject o = ApiServer.success("Fees head classes");
        o.addProperty("paid_count", String.valueOf(itemCount(db, h.id())));
        o.add("feeshead_details", details);
        o.add("class_list", classes);
        return o;
    }

    /** Saves the head's name/type/amount and the classes it is assigned to, each with its amount. */
    private static JsonObject assignHead(Db db, ApiServer.Req r) {
        Db.Row h = head(r, db, r.get("fees_head_id"));
        if (h == null) return failed("Fees head not found");
        Map<String, Double> wanted = new LinkedHashMap<>();
        try {
            String text = b64(r.get("assign_classes")).trim();
            JsonArray arr = text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
            for (JsonElement e : arr) {
                JsonObject c = e.getAsJsonObject();
                String classId = c.get("id").getAsString();
                Db.Row cls = db.table("classes").get(classId);
                if (cls == null || !cls.s("school_id").equals(r.school.id())) return failed("Class not found");
                double a = num(c.has("amount") ? c.get("amount").getAsString() : "");
                if (Double.isNaN(a) || a < 0 || a != Math.rint(a)) {
                    return failed("Please enter a valid amount for " + className(db, classId));
                }
                wanted.put(classId, a);
            }
        } catch (RuntimeException e) {
            return failed("The class list could not be read");
        }
        for (Db.Row a : db.table("fee_head_classes").where("fees_head_id", h.id())) {
            if (!wanted.containsKey(a.s("class_id")) && !db.table("fee_payments").where(p -> p.s("class_id").equals(a.s("class_id"))
                    && items(db, p).stream().anyMatch(it -> it.s("fees_head_id").equals(h.id()))).isEmpty()) {
                return failed(className(db, a.s("class_id")) + " has fees records for this head");
            }
        }
        String problem = updateHead(db, r, h, b64(r.get("feeshead_name")).trim(), r.get("due_type").trim(),
                r.get("amount").trim());
        if (problem != null) return failed(problem);
        db.table("fee_head_classes").deleteWhere(a -> a.s("fees_head_id").equals(h.id()) && !wanted.containsKey(a.s("class_id")));
        for (Map.Entry<String, Double> e : wanted.entrySet()) {
            Db.Row a = assignment(db, h.id(), e.getKey());
            if (a == null) {
                db.table("fee_head_classes").insert(new Db.Row("fees_head_id", h.id(), "class_id", e.getKey(),
                        "amount", amt(e.getValue())));
            } else {
                a.put("amount", amt(e.getValue()));
            }
        }
        return ApiServer.success(wanted.isEmpty() ? "Fees head saved; it is not assigned to any class"
                : "Fees head assigned to " + wanted.size() + (wanted.size() == 1 ? " class" : " classes") + " successfully");
    }

    private static JsonObject deleteHead(Db db, ApiServer.Req r) {
        Db.Row h = head(r, db, r.get("fees_head_id"));
        if (h == null) return failed("Fees head not found");
        if (!isAdmin(r)) return failed("Only the school admin can manage fees heads");
        if (itemCount(db, h.id()) > 0) return failed("This fees group has fees records");
        db.table("fee_head_classes").deleteWhere(a -> a.s("fees_head_id").equals(h.id()));
        db.table("fee_head_off").deleteWhere(a -> a.s("fees_head_id").equals(h.id()));
        db.table("fee_heads").delete(h.id());
        return ApiServer.success("Fees head " + h.s("feeshead_name") + " deleted successfully");
    }

    /** Students matching the search (first name, mobile, class id or name, roll number). */
    private static JsonObject studentsList(Db db, ApiServer.Req r) {
        String name = filter(r, "filter_student_name").toLowerCase(Locale.ROOT);
        String mobile = filter(r, "filter_student_mobnumber");
        String cls = filter(r, "filter_student_classname");
        String roll = filter(r, "filter_student_rollnumber");
        JsonArray list = new JsonArray();
        for (Db.Row st : db.table("students").where("school_id", r.school.id())) {
            if (!name.isEmpty() && !st.s("first_name").toLowerCase(Locale.ROOT).startsWith(name)) continue;
            if (!mobile.isEmpty() && !st.s("mobile").contains(mobile)) continue;
            if (!cls.isEmpty() && !st.s("class_id").equals(cls) && !className(db, st.s("class_id")).equalsIgnoreCase(cls)) continue;
            if (!roll.isEmpty() && !st.s("roll_no").equalsIgnoreCase(roll)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("student_id", st.id());
            o.addProperty("first_name", st.s("first_name"));
            o.addProperty("last_name", st.s("last_name"));
            o.addProperty("roll_number", st.s("roll_no"));
            o.addProperty("mobile_number", st.s("mobile"));
            o.addProperty("student_status", st.s("status"));
            o.addProperty("class_name", className(db, st.s("class_id")));
            o.addProperty("student_dob", st.s("dob"));
            o.addProperty("gender", st.s("gender"));
            o.addProperty("email_id", st.s("email"));
            o.addProperty("alternate_phoneno", st.s("alt_mobile"));
            list.add(o);
        }
        JsonObject o = ApiServer.success(list.size() == 0 ? "No student found" : "Students");
        o.add("students_list", list);
        return o;
    }

    /** A filter value; the app sends "null" when it had none. */
    private static String filter(ApiServer.Req r, String key) {
        String v = r.get(key).trim();
        return v.equals("null") ? "" : v;
    }

    /** A student's heads with their amounts, paid months and on/off state, the balance and the next receipt number. */
    private static JsonObject studentHeads(Db db, ApiServer.Req r) {
        Db.Row st = student(r, db, r.get("student_id"));
        if (st == null) {
            JsonObject o = failed("Student not found");
            o.addProperty("feeshead_details", "");
            return o;
        }
        int from = yearFrom(today());
        JsonArray heads = new JsonArray();
        for (Db.Row h : classHeads(db, st.s("class_id"))) {
            List<Db.Row> paid = paidItems(db, st.id(), h, from);
            List<Integer> months = academicOrder(paidMonths(paid));
            JsonObject o = new JsonObject();
            o.addProperty("prev_paid", paid.isEmpty() ? "" : amt(paid.get(paid.size() - 1).d("amount")));
            o.addProperty("fees_head_id", h.id());
            o.addProperty("feeshead_name", h.s("feeshead_name"));
            o.addProperty("due_type", h.s("due_type"));
            o.addProperty("amount", amt(assignment(db, h.id(), st.s("class_id")).d("amount")));
            o.addProperty("paid_count", String.valueOf(paid.size()));
            o.addProperty("paid_months", csv(months));
            o.addProperty("paid_months_display", months.isEmpty() ? (paid.isEmpty() ? "" : "Paid")
                    : "Paid: " + monthNames(months));
            o.addProperty("status", switchedOff(db, st.id(), h.id()) ? "inactive" : "active");
            heads.add(o);
        }
        JsonObject o = ApiServer.success("Student fees heads");
        o.addProperty("receipt_no", nextReceiptNo(db, r.school.id()));
        o.addProperty("accountant_edit_access", isAdmin(r) ? "1" : "0");
        addYears(o, from);
        JsonArray students = new JsonArray();
        students.add(studentJson(db, st));
        o.add("student_details", students);
        if (heads.size() == 0) o.addProperty("feeshead_details", "");
        else o.add("feeshead_details", heads);
        return o;
    }

    static String nextReceiptNo(Db db, String schoolId) {
        long max = 0;
        for (Db.Row p : payments(db, schoolId)) {
            try {
                max = Math.max(max, Long.parseLong(p.s("receipt_number").trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    static boolean receiptTaken(Db db, String schoolId, String number, String exceptPaymentId) {
        for (Db.Row p : payments(db, schoolId)) {
            if (!p.id().equals(exceptPaymentId) && p.s("receipt_number").trim().equalsIgnoreCase(number)) return true;
        }
        return false;
    }

    /** Switches one head off (inactive) or on (active) for one student. */
    private static JsonObject switchHead(Db db, ApiServer.Req r) {
        Db.Row st = student(r, db, r.get("student_id"));
        Db.Row h = head(r, db, r.get("fees_head_id"));
        if (st == null || h == null || assignment(db, h.id(), st.s("class_id")) == null) {
            return failed("Fees head not found for this student");
        }
        String status = r.get("status").trim();
        if (!paidItems(db, st.id(), h, yearFrom(today())).isEmpty()) {
            return failed("This fees head has fees records for this student");
        }
        db.table("fee_head_off").deleteWhere(o -> o.s("student_id").equals(st.id()) && o.s("fees_head_id").equals(h.id()));
        if (status.equals("inactive")) {
            db.table("fee_head_off").insert(new Db.Row("student_id", st.id(), "fees_head_id", h.id()));
        } else if (!status.equals("active")) {
            return failed("Unknown status " + status);
        }
        return ApiServer.success("Status updated successfully");
    }

    /** Per head id the amount typed on the receipt (the last entry of an id wins). */
    static Map<String, String> typedAmounts(String base64) {
        Map<String, String> out = new LinkedHashMap<>();
        String text = b64(base64).trim();
        if (text.isEmpty()) return out;
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            out.put(o.get("id").getAsString(), o.has("amount") ? o.get("amount").getAsString().trim() : "");
        }
        return out;
    }

    /** Records a payment: the heads and months not paid yet, misc, discount, the balance carried. */
    private static JsonObject addPayment(Db db, ApiServer.Req r) {
        Db.Row st = student(r, db, r.get("student_id"));
        if (st == null) return failed("Student not found");
        LocalDate day = today();
        int from = yearFrom(day);
        Map<String, String> typed;
        try {
            typed = typedAmounts(r.get("feeshead_amount"));
        } catch (RuntimeException e) {
            return failed("The fees amounts could not be read");
        }
        Set<Integer> months = monthSet(r.get("payfor_months"));
        List<Db.Row> newItems = new ArrayList<>();
        double subtotal = 0;
        for (String id : new LinkedHashSet<>(parts(r.get("feeshead_ids")))) {
            Db.Row h = head(r, db, id);
            Db.Row a = h == null ? null : assignment(db, h.id(), st.s("class_id"));
            if (a == null) return failed("A fees head is not assigned to this student's class");
            if (switchedOff(db, st.id(), h.id())) return failed(h.s("feeshead_name") + " is inactive for this student");
            String text = typed.getOrDefault(h.id(), "");
            double amount = text.isEmpty() ? a.d("amount") : num(text);
            if (Double.isNaN(amount) || amount < 0) return failed("Please enter valid " + h.s("feeshead_name") + " amount");
            List<Db.Row> paid = paidItems(db, st.id(), h, from);
            List<Integer> due = new ArrayList<>();
            if (h.s("due_type").equals("monthly")) {
                if (months.isEmpty()) return failed("Please select a month");
                Set<Integer> paidMonths = paidMonths(paid);
                for (int m : academicOrder(months)) if (!paidMonths.contains(m)) due.add(m);
                if (due.isEmpty()) continue;
            } else if (!paid.isEmpty()) {
                continue;
            }
            if (amount == 0) return failed("Please enter valid " + h.s("feeshead_name") + " amount");
            int count = Math.max(1, due.size());
            subtotal += amount * count;
            newItems.add(new Db.Row("fees_head_id", h.id(), "feeshead_name", h.s("feeshead_name"),
                    "due_type", h.s("due_type"), "amount", amt(amount), "months", csv(due),
                    "paid_months_count", due.isEmpty() ? "0" : String.valueOf(due.size())));
        }
        double misc = num(r.get("misc_amount"));
        double discount = num(r.get("discount_amount"));
        if (Double.isNaN(misc) || misc < 0) return failed("Please enter a valid MISC amount");
        if (Double.isNaN(discount) || discount < 0) return failed("Please enter a valid less amount");
        double past = carriedBalance(db, st.id());
        double gross = subtotal + past + misc;
        if (newItems.isEmpty() && misc == 0 && past <= 0) return failed("Nothing is due for the selected fees");
        if (discount > gross) return failed("Less amount should not be higher than total amount");
        double total = gross - discount;
        String receivedText = r.get("amount_received").trim();
        double received = num(receivedText);
        if (receivedText.isEmpty()) return failed("Please enter received amount");
        if (Double.isNaN(received) || received < 0) return failed("Please enter valid received amount");
        if (received > total) return failed("Received amount is higher than total amount");
        String receiptNo = r.get("receipt_number").trim();
        if (receiptNo.isEmpty()) return failed("Please enter the receipt number");
        if (receiptTaken(db, r.school.id(), receiptNo, "")) return failed("Receipt number " + receiptNo + " already exists");
        boolean sms = r.get("send_sms").trim().equalsIgnoreCase("yes");
        Db.Row p = db.table("fee_payments").insert(new Db.Row("school_id", r.school.id(), "student_id", st.id(),
                "class_id", st.s("class_id"), "receipt_number", receiptNo, "paid_date", day.toString(),
                "academic_yearfrom", String.valueOf(from), "academic_yearto", String.valueOf(from + 1),
                "past_due_balance", amt(past), "subtotal", amt(subtotal), "misc_amount", amt(misc),
                "misc_remarks", r.get("misc_remarks").trim(), "discount_amount", amt(discount),
                "total_amount", amt(total), "amount_received", amt(received), "balance_amount", amt(total - received),
                "send_sms", sms ? "yes" : "no", "account_id", r.account.id()));
        for (Db.Row it : newItems) {
            it.put("payment_id", p.id());
            db.table("fee_payment_items").insert(it);
        }
        String message = "Fees recorded successfully. Receipt No: " + receiptNo;
        if (sms && !paid(r)) {
            message += ". SMS not sent: your plan has expired";
        } else if (sms && !st.s("mobile").isEmpty()) {
            recordSms(db, r, st, "fees_receipt", "Dear parent, Rs " + amt(received) + " received towards the fees of "
                    + studentName(st) + " (receipt no " + receiptNo + "). Balance: Rs " + amt(total - received) + ". - "
                    + r.school.s("school_name"));
            message += ". SMS sent to the parent";
        }
        return ApiServer.success(message);
    }

    /** Students of a class with fees due up to today: heads, months, paid and not paid amounts. */
    private static JsonObject dueList(Db db, ApiServer.Req r) {
        String classId = r.get("class_id").trim();
        Db.Row cls = db.table("classes").get(classId);
        if (cls == null || !cls.s("school_id").equals(r.school.id())) return failed("Class not found");
        LocalDate day = today();
        int from = yearFrom(day);
        JsonArray list = new JsonArray();
        for (Db.Row st : db.table("students").where("class_id", classId)) {
            if (!st.s("status").equals("1")) continue;
            JsonObject o = dueJson(db, st, day, from);
            if (o != null) list.add(o);
        }
        JsonObject o = ApiServer.success(list.size() == 0 ? "No fees due in this class" : "Fees due");
        o.add("feesdue_list", list);
        return o;
    }

    /** One student's row of the fees-due list, or null when nothing is due. */
    private static JsonObject dueJson(Db db, Db.Row st, LocalDate day, int from) {
        List<Due> dues = dues(db, st, day);
        double balance = carriedBalance(db, st.id());
        if (dues.isEmpty() && balance <= 0) return null;
        List<String> ids = new ArrayList<>(), names = new ArrayList<>(), types = new ArrayList<>(), lines = new ArrayList<>();
        Set<Integer> months = new TreeSet<>();
        double unpaid = Math.max(0, balance), paid = 0;
        LocalDate dueDate = null;
        for (Due d : dues) {
            ids.add(d.head.id());
            names.add(d.head.s("feeshead_name"));
            types.add(d.head.s("due_type"));
            months.addAll(d.months);
            unpaid += d.unpaid;
            lines.add("<b>" + d.head.s("feeshead_name") + "</b>: " + (d.once ? (d.head.s("due_type").equals("annual")
                    ? "Annual" : "One time") : monthNames(d.months)) + " (Rs " + amt(d.unpaid) + ")");
            LocalDate first = d.once ? LocalDate.of(from, 4, 1)
                    : LocalDate.of(d.months.get(0) > 3 ? from : from + 1, d.months.get(0), 1);
            if (dueDate == null || first.isBefore(dueDate)) dueDate = first;
        }
        for (Db.Row p : studentPayments(db, st.id())) {
            if (p.i("academic_yearfrom") == from) paid += p.d("amount_received");
        }
        if (balance > 0) lines.add("<b>Previous balance</b>: Rs " + amt(balance));
        if (dueDate == null) dueDate = LocalDate.parse(latestPayment(db, st.id()).s("paid_date"));
        JsonObject o = new JsonObject();
        o.addProperty("student_id", st.id());
        o.addProperty("student_name", studentName(st));
        o.addProperty("class_id", st.s("class_id"));
        o.addProperty("class_name", className(db, st.s("class_id")));
        o.addProperty("fees_head_id", csv(ids));
        o.addProperty("feeshead_name", String.join(", ", names));
        o.addProperty("due_type", String.join(", ", types));
        o.addProperty("amount", amt(unpaid));
        o.addProperty("due_date", dueDate.toString());
        o.addProperty("display_date", displayDate(dueDate.toString()));
        o.addProperty("feesdue_months", String.join("<br/>", lines));
        o.addProperty("notpaid_month", monthNames(academicOrder(months)));
        o.addProperty("Paidamount", amt(paid));
        o.addProperty("Unpaidamount", amt(unpaid));
        return o;
    }

    /** Records an SMS to the parent of each chosen student who has fees past due. */
    private static JsonObject dueSms(Db db, ApiServer.Req r) {
        List<String> ids = parts(r.get("student_ids"));
        if (ids.isEmpty()) return failed("Please select atleast one student!");
        LocalDate day = today();
        int from = yearFrom(day);
        int sent = 0;
        List<String> skipped = new ArrayList<>();
        if (!paid(r)) {
            for (String id : new LinkedHashSet<>(ids)) {
                Db.Row st = student(r, db, id);
                if (st != null) skipped.add(studentName(st));
            }
            JsonObject o = failed("Your plan has expired. Please make the payment to send alerts.");
            o.addProperty("students", "Your plan does not cover these students: " + String.join(", ", skipped));
            return o;
        }
        for (String id : new LinkedHashSet<>(ids)) {
            Db.Row st = student(r, db, id);
            if (st == null) continue;
            JsonObject due = dueJson(db, st, day, from);
            if (due == null || st.s("mobile").isEmpty()) {
                skipped.add(studentName(st));
                continue;
            }
            recordSms(db, r, st, "fees_due", "Dear parent, fees of Rs " + due.get("Unpaidamount").getAsString()
                    + " are due for " + studentName(st) + (due.get("notpaid_month").getAsString().isEmpty() ? ""
                    : " (" + due.get("notpaid_month").getAsString() + ")") + ". Please pay at the earliest. - "
                    + r.school.s("school_name"));
            sent++;
        }
        if (sent == 0) return failed("None of the selected students has fees past due");
        String message = "SMS sent to the parents of " + sent + (sent == 1 ? " student" : " students");
        if (!skipped.isEmpty()) message += " (not sent: " + String.join(", ", skipped) + ")";
        return ApiServer.success(message);
    }
}
