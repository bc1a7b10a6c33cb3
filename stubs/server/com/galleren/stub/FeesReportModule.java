/*
 * Part of the school API server replacement (stubs/server): fee reports (by student, month, day and fee
 * head; discount, balance and misc lists), one receipt with its update, and the fee report mail.
 * Every total is summed from the payments FeesModule keeps (fee_payments, fee_payment_items).
 *
 * Table it adds:
 *   mails   school_id, to_email, subject, body, student_id, feesrecord_id, account_id, sent_at
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.galleren.stub.FeesModule.academicOrder;
import static com.galleren.stub.FeesModule.addYears;
import static com.galleren.stub.FeesModule.amt;
import static com.galleren.stub.FeesModule.className;
import static com.galleren.stub.FeesModule.dec;
import static com.galleren.stub.FeesModule.displayDate;
import static com.galleren.stub.FeesModule.failed;
import static com.galleren.stub.FeesModule.items;
import static com.galleren.stub.FeesModule.monthSet;
import static com.galleren.stub.FeesModule.num;
import static com.galleren.stub.FeesModule.studentName;

final class FeesReportModule {

    private FeesReportModule() {
    }

    static void register(ApiServer s) {
        s.onSession("feesreport-student_feesrecords_list", r -> studentRecords(s.db, r));
        s.onSession("feesreport-student_feesrecord_data", r -> receipt(s.db, r));
        s.onSession("feesreport-voucher_update", r -> updateReceipt(s.db, r));
        s.onSession("feesreport-send_email_report", r -> mailReport(s.db, r));
        s.onSession("feesreport-month_feesrecords_data", r -> monthTotals(s.db, r, null));
        s.onSession("feesreport-month_feesrecords_list", r -> monthDays(s.db, r));
        s.onSession("feesreport-date_feesrecords_list", r -> dayPayments(s.db, r, null));
        s.onSession("feesreport-feeshead_month_feesrecords", r -> monthTotals(s.db, r, r.get("fees_head_id").trim()));
        s.onSession("feesreport-feeshead_monthdate_feesrecords", r -> headDays(s.db, r));
        s.onSession("feesreport-feeshead_date_feesrecords", r -> dayPayments(s.db, r, r.get("fees_head_id").trim()));
        s.onSession("feesreport-balance_discount_feesrecords", r -> balanceDiscount(s.db, r));
    }

    /** What one item of a receipt comes to (a month's amount times its months). */
    private static double itemTotal(Db.Row it) {
        return it.d("amount") * Math.max(1, it.i("paid_months_count"));
    }

    /** The part of a payment a report counts: what was received, or one head's share. */
    private static double share(Db db, Db.Row p, String headId) {
        if (headId == null) return p.d("amount_received");
        double sum = 0;
        for (Db.Row it : items(db, p)) if (it.s("fees_head_id").equals(headId)) sum += itemTotal(it);
        return sum;
    }

    private static boolean hasHead(Db db, Db.Row p, String headId) {
        if (headId == null) return true;
        for (Db.Row it : items(db, p)) if (it.s("fees_head_id").equals(headId)) return true;
        return false;
    }

    private static JsonObject recordJson(Db db, Db.Row p, double amount) {
        JsonObject o = new JsonObject();
        o.addProperty("feesrecord_id", p.id());
        o.addProperty("student_id", p.s("student_id"));
        o.addProperty("amount_received", dec(amount));
        o.addProperty("paid_date", p.s("paid_date"));
        o.addProperty("display_date", displayDate(p.s("paid_date")));
        Db.Row st = db.table("students").get(p.s("student_id"));
        o.addProperty("student_name", st == null ? "" : studentName(st));
        o.addProperty("class_name", className(db, p.s("class_id")));
        return o;
    }

    /** The fees_records object, or "" when there are no records. */
    private static void putRecords(JsonObject o, JsonArray records, Double total, String displayDate) {
        if (records.size() == 0) {
            o.addProperty("fees_records", "");
            return;
        }
        JsonObject fr = new JsonObject();
        fr.add("records", records);
        if (displayDate != null) fr.addProperty("display_date", displayDate);
        if (total != null) fr.addProperty("overall_total", dec(total));
        o.add("fees_records", fr);
    }

    /** A student's receipts, newest first. */
    private static JsonObject studentRecords(Db db, ApiServer.Req r) {
        Db.Row st = FeesModule.student(r, db, r.get("student_id"));
        if (st == null) return failed("Student not found");
        List<Db.Row> payments = FeesModule.studentPayments(db, st.id());
        JsonArray records = new JsonArray();
        for (int i = payments.size() - 1; i >= 0; i--) records.add(recordJson(db, payments.get(i), payments.get(i).d("amount_received")));
        JsonObject o = ApiServer.success(records.size() == 0 ? "No fees record found" : "Fees records");
        putRecords(o, records, null, null);
        addYears(o, FeesModule.yearFrom(FeesModule.today()));
        JsonArray students = new JsonArray();
        students.add(FeesModule.studentJson(db, st));
        o.add("student_details", students);
        return o;
    }

    private static Db.Row payment(Db db, ApiServer.Req r) {
        Db.Row p = db.table("fee_payments").get(r.get("feesrecord_id"));
        if (p == null || !p.s("school_id").equals(r.school.id())) return null;
        String st = r.get("student_id").trim();
        return st.isEmpty() || st.equals(p.s("student_id")) ? p : null;
    }

    /** Only a student's latest receipt may be changed: later ones carry its balance. */
    private static boolean editable(Db db, Db.Row p) {
        Db.Row last = FeesModule.latestPayment(db, p.s("student_id"));
        return last != null && last.id().equals(p.id());
    }

    /** "APR 2024", "APR 2024 - JUN 2024" or "" for a receipt without months. */
    private static String monthsDisplay(Db db, Db.Row p) {
        Set<Integer> months = new TreeSet<>();
        for (Db.Row it : items(db, p)) months.addAll(monthSet(it.s("months")));
        List<Integer> order = academicOrder(months);
        if (order.isEmpty()) return "";
        int from = p.i("academic_yearfrom");
        String first = FeesModule.MONTH_NAMES[order.get(0)] + " " + (order.get(0) > 3 ? from : from + 1);
        int lastMonth = order.get(order.size() - 1);
        String last = FeesModule.MONTH_NAMES[lastMonth] + " " + (lastMonth > 3 ? from : from + 1);
        return order.size() == 1 ? first : first + " - " + last;
    }

    /** One receipt: its heads, amounts, balances and whether it may still be edited. */
    private static JsonObject receipt(Db db, ApiServer.Req r) {
        Db.Row p = payment(db, r);
        if (p == null) {
            JsonObject o = failed("Fees record not found");
            o.addProperty("feesrecord_details", "");
            return o;
        }
        JsonArray ids = new JsonArray();
        JsonObject heads = new JsonObject();
        for (Db.Row it : items(db, p)) {
            ids.add(it.s("fees_head_id"));
            JsonObject h = new JsonObject();
            h.addProperty("fees_head_id", it.s("fees_head_id"));
            h.addProperty("feeshead_name", it.s("feeshead_name"));
            h.addProperty("feeshead_amount", amt(it.d("amount")));
            h.addProperty("paid_months_count", it.s("paid_months_count"));
            heads.add(it.s("fees_head_id"), h);
        }
        JsonObject d = new JsonObject();
        d.add("feesheads_ids", ids);
        d.add("feesheads_list", heads);
        d.addProperty("academic_yearfrom", p.s("academic_yearfrom"));
        d.addProperty("academic_yearto", p.s("academic_yearto"));
        d.addProperty("feesrecord_id", p.id());
        d.addProperty("student_id", p.s("student_id"));
        d.addProperty("past_due_balance", dec(p.d("past_due_balance")));
        d.addProperty("discount_amount", p.d("discount_amount") == 0 ? "0.00" : amt(p.d("discount_amount")));
        d.addProperty("total_amount", amt(p.d("total_amount")));
        d.addProperty("amount_received", amt(p.d("amount_received")));
        d.addProperty("balance_amount", amt(p.d("balance_amount")));
        d.addProperty("paid_date", p.s("paid_date"));
        d.addProperty("display_date", displayDate(p.s("paid_date")));
        d.addProperty("formonth_display", monthsDisplay(db, p));
        d.addProperty("receipt_number", p.s("receipt_number"));
        d.addProperty("editable", editable(db, p) ? "yes" : "no");
        d.addProperty("misc_remarks", p.s("misc_remarks"));
        d.addProperty("misc_amount", amt(p.d("misc_amount")));
        JsonObject o = ApiServer.success("Fees record");
        o.addProperty("accountant_edit_access", FeesModule.isAdmin(r) ? "1" : "0");
        o.add("feesrecord_details", d);
        JsonArray students = new JsonArray();
        Db.Row st = db.table("students").get(p.s("student_id"));
        if (st != null) students.add(FeesModule.studentJson(db, st));
        o.add("student_details", students);
        return o;
    }

    /** An admin's change of a receipt: head amounts, misc, discount, received, receipt number. */
    private static JsonObject updateReceipt(Db db, ApiServer.Req r) {
        if (!FeesModule.isAdmin(r)) return failed("Only the school admin can edit a receipt");
        Db.Row p = payment(db, r);
        if (p == null) return failed("Fees record not found");
        if (!editable(db, p)) return failed("Only the latest receipt of a student can be edited");
        Map<String, String> typed;
        try {
            typed = FeesModule.typedAmounts(r.get("feeshead_amount"));
        } catch (RuntimeException e) {
            return failed("The fees amounts could not be read");
        }
        Map<Db.Row, Double> amounts = new LinkedHashMap<>();
        double subtotal = 0;
        for (Db.Row it : items(db, p)) {
            String text = typed.getOrDefault(it.s("fees_head_id"), "");
            double a = text.isEmpty() || text.equalsIgnoreCase("PAID") ? it.d("amount") : num(text);
            if (Double.isNaN(a) || a <= 0) return failed("Please enter valid " + it.s("feeshead_name").toLowerCase() + " amount");
            amounts.put(it, a);
            subtotal += a * Math.max(1, it.i("paid_months_count"));
        }
        double misc = num(r.get("misc_amount"));
        double discount = num(r.get("discount_amount"));
        if (Double.isNaN(misc) || misc < 0) return failed("Please enter a valid MISC amount");
        if (Double.isNaN(discount) || discount < 0) return failed("Please enter a valid less amount");
        double gross = subtotal + p.d("past_due_balance") + misc;
        if (discount > gross) return failed("Less amount should not be higher than total amount");
        double total = gross - discount;
        String receivedText = r.get("amount_received").trim();
        double received = num(receivedText);
        if (receivedText.isEmpty()) return failed("Please enter received amount");
        if (Double.isNaN(received) || received <= 0) return failed("Please enter valid received amount");
        if (received > total) return failed("Received amount is higher than total amount");
        String receiptNo = r.get("receipt_number").trim();
        if (receiptNo.isEmpty()) return failed("Please enter the receipt number");
        if (FeesModule.receiptTaken(db, r.school.id(), receiptNo, p.id())) {
            return failed("Receipt number " + receiptNo + " already exists");
        }
        for (Map.Entry<Db.Row, Double> e : amounts.entrySet()) e.getKey().put("amount", amt(e.getValue()));
        p.put("subtotal", amt(subtotal));
        p.put("misc_amount", amt(misc));
        p.put("misc_remarks", r.get("misc_remarks").trim());
        p.put("discount_amount", amt(discount));
        p.put("total_amount", amt(total));
        p.put("amount_received", amt(received));
        p.put("balance_amount", amt(total - received));
        p.put("receipt_number", receiptNo);
        return ApiServer.success("Fees receipt " + receiptNo + " updated successfully");
    }

    /** Mails the receipt to the student's email, or to the school admin when the student has none. */
    private static JsonObject mailReport(Db db, ApiServer.Req r) {
        Db.Row p = payment(db, r);
        if (p == null) return failed("Fees record not found");
        Db.Row st = db.table("students").get(p.s("student_id"));
        String to = st == null ? "" : st.s("email").trim();
        if (to.isEmpty()) {
            Db.Row admin = db.table("accounts").get(r.school.s("admin_id"));
            to = admin == null ? "" : admin.s("email").trim();
        }
        if (to.isEmpty()) return failed("There is no email address to send the report to");
        StringBuilder body = new StringBuilder();
        body.append(r.school.s("school_fullname")).append("\nFee receipt no ").append(p.s("receipt_number"))
                .append(", ").append(displayDate(p.s("paid_date")))
                .append("\nStudent: ").append(st == null ? "" : studentName(st)).append(" (")
                .append(className(db, p.s("class_id"))).append(")");
        String months = monthsDisplay(db, p);
        if (!months.isEmpty()) body.append("\nFor: ").append(months);
        for (Db.Row it : items(db, p)) {
            body.append("\n").append(it.s("feeshead_name")).append(": Rs ").append(amt(it.d("amount")));
            if (it.i("paid_months_count") > 0) body.append(" x ").append(it.s("paid_months_count"));
        }
        body.append("\nPrevious balance: Rs ").append(amt(p.d("past_due_balance")))
                .append("\nMISC: Rs ").append(amt(p.d("misc_amount")))
                .append("\nLess: Rs ").append(amt(p.d("discount_amount")))
                .append("\nTotal: Rs ").append(amt(p.d("total_amount")))
                .append("\nReceived: Rs ").append(amt(p.d("amount_received")))
                .append("\nBalance: Rs ").append(amt(p.d("balance_amount")));
        db.table("mails").insert(new Db.Row("school_id", r.school.id(), "to_email", to,
                "subject", "Fee report - receipt no " + p.s("receipt_number"), "body", body.toString(),
                "student_id", p.s("student_id"), "feesrecord_id", p.id(), "account_id", r.account.id(),
                "sent_at", LocalDateTime.now().withNano(0).toString()));
        return ApiServer.success("Fees report sent to " + to);
    }

    /** The school's payments of the current academic year that a report counts. */
    private static List<Db.Row> yearPayments(Db db, ApiServer.Req r, String headId) {
        int from = FeesModule.yearFrom(FeesModule.today());
        List<Db.Row> out = new ArrayList<>();
        for (Db.Row p : FeesModule.payments(db, r.school.id())) {
            if (p.i("academic_yearfrom") == from && hasHead(db, p, headId)) out.add(p);
        }
        return out;
    }

    /** Totals per month "01".."12" of the academic year: all received, or one head's share. */
    private static JsonObject monthTotals(Db db, ApiServer.Req r, String headId) {
        if (headId != null && FeesModule.head(r, db, headId) == null) return failed("Fees head not found");
        double[] sums = new double[13];
        for (Db.Row p : yearPayments(db, r, headId)) sums[LocalDate.parse(p.s("paid_date")).getMonthValue()] += share(db, p, headId);
        JsonObject list = new JsonObject();
        for (int m = 1; m <= 12; m++) list.addProperty(String.format("%02d", m), dec(sums[m]));
        JsonObject fr = new JsonObject();
        fr.add("amount_list", list);
        JsonObject o = ApiServer.success("Monthly fees totals");
        o.add("fees_records", fr);
        addYears(o, FeesModule.yearFrom(FeesModule.today()));
        return o;
    }

    /** The calendar month of the academic year that a month number "04" names. */
    private static YearMonth academicMonth(String month) {
        int m;
        try {
            m = Integer.parseInt(month.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (m < 1 || m > 12) return null;
        int from = FeesModule.yearFrom(FeesModule.today());
        return YearMonth.of(m > 3 ? from : from + 1, m);
    }

    /** The days of a month that have payments, with each day's total. */
    private static JsonObject monthDays(Db db, ApiServer.Req r) {
        YearMonth ym = academicMonth(r.get("month_value"));
        if (ym == null) return failed("Please select a month");
        Map<String, Double> days = new TreeMap<>();
        for (Db.Row p : FeesModule.payments(db, r.school.id())) {
            if (YearMonth.from(LocalDate.parse(p.s("paid_date"))).equals(ym)) {
                days.merge(p.s("paid_date"), p.d("amount_received"), Double::sum);
            }
        }
        JsonArray records = new JsonArray();
        double total = 0;
        for (Map.Entry<String, Double> e : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("feesrecord_id", "");
            o.addProperty("student_id", "");
            o.addProperty("amount_received", dec(e.getValue()));
            o.addProperty("paid_date", e.getKey());
            o.addProperty("display_date", displayDate(e.getKey()));
            records.add(o);
            total += e.getValue();
        }
        JsonObject o = ApiServer.success(records.size() == 0 ? "No fees record found" : "Fees records");
        putRecords(o, records, total, null);
        addYears(o, FeesModule.yearFrom(FeesModule.today()));
        return o;
    }

    /** The payments of one day: all of them, or those holding one head (with that head's share). */
    private static JsonObject dayPayments(Db db, ApiServer.Req r, String headId) {
        LocalDate day = FeesModule.parseDate(r.get("date_value"));
        if (day == null) return failed("Please select a date");
        if (headId != null && FeesModule.head(r, db, headId) == null) return failed("Fees head not found");
        JsonArray records = new JsonArray();
        double total = 0;
        for (Db.Row p : FeesModule.payments(db, r.school.id())) {
            if (!p.s("paid_date").equals(day.toString()) || !hasHead(db, p, headId)) continue;
            double amount = share(db, p, headId);
            records.add(recordJson(db, p, amount));
            total += amount;
        }
        JsonObject o = ApiServer.success(records.size() == 0 ? "No fees record found" : "Fees records");
        putRecords(o, records, total, displayDate(day.toString()));
        return o;
    }

    /** One head's total per day "01".."NN" of a month of the academic year. */
    private static JsonObject headDays(Db db, ApiServer.Req r) {
        String headId = r.get("fees_head_id").trim();
        if (FeesModule.head(r, db, headId) == null) return failed("Fees head not found");
        YearMonth ym = academicMonth(r.get("month"));
        if (ym == null) return failed("Please select a month");
        double[] sums = new double[ym.lengthOfMonth() + 1];
        for (Db.Row p : FeesModule.payments(db, r.school.id())) {
            LocalDate d = LocalDate.parse(p.s("paid_date"));
            if (YearMonth.from(d).equals(ym)) sums[d.getDayOfMonth()] += share(db, p, headId);
        }
        JsonObject list = new JsonObject();
        for (int day = 1; day <= ym.lengthOfMonth(); day++) list.addProperty(String.format("%02d", day), dec(sums[day]));
        JsonObject fr = new JsonObject();
        fr.add("amount_list", list);
        JsonObject o = ApiServer.success("Daily fees totals");
        o.add("fees_records", fr);
        return o;
    }

    /**
     * Receipts with a discount, with a misc amount, or each student's latest receipt that leaves a balance
     * (what the student still owes); the amount is that part.
     */
    private static JsonObject balanceDiscount(Db db, ApiServer.Req r) {
        String type = r.get("filter_type").trim();
        if (!type.equals("discount") && !type.equals("balance") && !type.equals("misc")) return failed("Unknown report " + type);
        JsonArray records = new JsonArray();
        double total = 0;
        for (Db.Row p : FeesModule.payments(db, r.school.id())) {
            double amount;
            if (type.equals("discount")) {
                amount = p.d("discount_amount");
            } else if (type.equals("misc")) {
                amount = p.d("misc_amount");
            } else {
                Db.Row last = FeesModule.latestPayment(db, p.s("student_id"));
                amount = last != null && last.id().equals(p.id()) ? p.d("balance_amount") : 0;
            }
            if (amount <= 0) continue;
            JsonObject o = recordJson(db, p, p.d("amount_received"));
            o.addProperty("amount", dec(amount));
            records.add(o);
            total += amount;
        }
        JsonObject o = ApiServer.success(records.size() == 0 ? "No fees record found" : "Fees records");
        putRecords(o, records, total, null);
        return o;
    }
}
