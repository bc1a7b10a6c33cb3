/*
 * Part of the school API server replacement (stubs/server): log in and sessions, the home settings,
 * school registration, forgot password, the profile commands, feedback and the billing stand-in
 * (current plan, add transaction, payment page).
 *
 * Tables of this module (besides the shared schools, accounts, sessions, students):
 *   app_versions    version_code, version_name         (the newest one is offered to the app)
 *   password_resets account_id, email, token, link     (a reset link "mailed" by forgot password)
 *   feedback        school_id, account_id, message, added_date
 *   plan_prices     monthly_fees, yearly_fees, topup_fees   (per student; the first row counts)
 *   transactions    school_id, account_id, payment_type, plan_type, no_of_months, student_count,
 *                   amount, status ("not paid": this stand-in never takes a payment)
 * Billing: a school is paid only when a test calls ApiServer.markPaid; no command here marks it.
 */
package com.galleren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.UUID;

public final class AccountModule {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private AccountModule() {
    }

    /** Starts a session for an account and returns its token. */
    public static String newSession(ApiServer s, Db.Row account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.db.table("sessions").insert(new Db.Row("token", token, "account_id", account.id()));
        return token;
    }

    /** The settings of the account's school that the app keeps (login and home-app_version_getting). */
    private static void settings(JsonObject o, Db.Row account, Db.Row school) {
        String type = account.s("account_type");
        o.addProperty("account_type", type);
        String edit = account.s("student_edit");
        o.addProperty("student_edit", !edit.isEmpty() ? edit : type.equals("admin") ? "yes" : "no");
        // Fees: the admin has the school's fees access; a teacher only where the account grants it.
        String fees = account.s("fees_access");
        o.addProperty("fees_access", !fees.isEmpty() ? fees : type.equals("admin") ? school.s("fees_access") : "no");
        for (String k : new String[]{"school_name", "school_fullname", "logo", "smslimit",
                "general_sms", "fees_notification", "manage_records"}) {
            o.addProperty(k, school.s(k));
        }
        o.addProperty("videocompression", school.s("videocompression").isEmpty() ? "Y" : school.s("videocompression"));
        o.addProperty("videosizeallowed", school.s("videosizeallowed").isEmpty() ? "20" : school.s("videosizeallowed"));
    }

    private static int activeStudents(ApiServer s, Db.Row school) {
        return s.db.table("students").where(st -> st.s("school_id").equals(school.id())
                && !st.s("status").equals("0")).size();
    }

    private static Db.Row prices(ApiServer s) {
        java.util.List<Db.Row> all = s.db.table("plan_prices").all();
        return all.isEmpty() ? new Db.Row() : all.get(0);
    }

    private static int toInt(String v) {
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static void register(ApiServer s) {

        // Login: user_name is the email address (or a user name where an account has one).
        s.on("home-login", r -> {
            String user = r.get("user_name").trim();
            Db.Row account = null;
            for (Db.Row a : s.db.table("accounts").all()) {
                if (!user.isEmpty() && (a.s("email").equalsIgnoreCase(user) || a.s("user_name").equals(user))) {
                    account = a;
                    break;
                }
            }
            if (account == null || !account.s("password").equals(r.get("password"))) {
                return ApiServer.error("Invalid Email Address or Password!");
            }
            Db.Row school = s.db.table("schools").get(account.s("school_id"));
            // The app tells the server nothing on logout: a new login ends the account's earlier sessions.
            String accountId = account.id();
            s.db.table("sessions").deleteWhere(se -> se.s("account_id").equals(accountId));
            JsonObject o = ApiServer.success("Login successful");
            o.addProperty("teacher_id", account.id());
            o.addProperty("session_token", newSession(s, account));
            o.addProperty("admin_id", school.s("admin_id"));
            settings(o, account, school);
            return o;
        });

        s.onSession("home-app_version_getting", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            settings(o, r.account, r.school);
            // The app keeps the last entry it is given, so only the newest version is sent.
            Db.Row newest = null;
            for (Db.Row v : s.db.table("app_versions").all()) {
                if (newest == null || v.i("version_code") > newest.i("version_code")) newest = v;
            }
            JsonArray versions = new JsonArray();
            if (newest != null) {
                JsonObject jv = new JsonObject();
                jv.addProperty("version_code", newest.s("version_code"));
                jv.addProperty("version_name", newest.s("version_name"));
                versions.add(jv);
            }
            o.add("app_version", versions);
            return o;
        });

        // Register a school: creates the school and its admin account.
        s.on("home-registration", r -> {
            String email = r.get("email_id").trim();
            for (String k : new String[]{"first_name", "last_name", "email_id", "password", "school_name",
                    "school_fullname", "contact_number"}) {
                if (r.get(k).trim().isEmpty()) return ApiServer.error("Please fill in all the details.");
            }
            for (Db.Row a : s.db.table("accounts").all()) {
                if (a.s("email").equalsIgnoreCase(email)) {
                    return ApiServer.error("This Email Address is already registered!");
                }
            }
            Db.Row school = s.db.table("schools").insert(new Db.Row("school_name", r.get("school_name").trim(),
                    "school_fullname", r.get("school_fullname").trim(), "logo", "", "paid", "0", "smslimit", "320",
                    "general_sms", "1", "fees_notification", "1", "manage_records", "1", "fees_access", "yes",
                    "email", email, "mobile", r.get("contact_number").trim(), "address", r.get("address").trim()));
            Db.Row admin = s.db.table("accounts").insert(new Db.Row("school_id", school.id(), "account_type", "admin",
                    "first_name", r.get("first_name").trim(), "last_name", r.get("last_name").trim(), "email", email,
                    "password", r.get("password"), "mobile", r.get("contact_number").trim(),
                    "address", r.get("address").trim(), "status", "1"));
            school.put("admin_id", admin.id());
            return ApiServer.success("Your school " + school.s("school_fullname")
                    + " is registered. Please login with " + email + ".");
        });

        // Forgot password: a known address gets a reset link (kept in password_resets as the mail sent).
        s.on("home-forgot_password_sending", r -> {
            String email = r.get("forgot_emailid").trim();
            Db.Row account = null;
            for (Db.Row a : s.db.table("accounts").all()) {
                if (!email.isEmpty() && a.s("email").equalsIgnoreCase(email)) account = a;
            }
            JsonObject o = new JsonObject();
            if (account == null) {
                o.addProperty("status", "failed");
                o.addProperty("result", "No account has the Email Address " + email + ".");
                o.addProperty("link", "");
                return o;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String link = s.baseUrl() + "reset_password/" + token;
            s.db.table("password_resets").insert(new Db.Row("account_id", account.id(), "email", account.s("email"),
                    "token", token, "link", link));
            o.addProperty("status", "success");
            o.addProperty("result", "A link to reset your password has been sent to " + account.s("email") + ".");
            o.addProperty("link", link);
            return o;
        });

        s.onSession("home-teacher_profile", r -> {
            Db.Row a = r.account, sc = r.school;
            JsonObject p = new JsonObject();
            String sender = sc.s("school_name").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
            p.addProperty("sender_id", sender.length() > 6 ? sender.substring(0, 6) : sender);
            p.addProperty("first_name", a.s("first_name"));
            p.addProperty("last_name", a.s("last_name"));
            p.addProperty("email_id", a.s("email"));
            p.addProperty("school_name", sc.s("school_name"));
            p.addProperty("school_fullname", sc.s("school_fullname"));
            p.addProperty("mobile_number", a.s("mobile"));
            p.addProperty("address", a.s("address"));
            p.addProperty("admin_id", sc.s("admin_id"));
            p.addProperty("logo", sc.s("logo"));
            p.addProperty("voucher_print_field", sc.s("voucher_print_field"));
            p.addProperty("payment_type", sc.s("payment_type").isEmpty() ? "online" : sc.s("payment_type"));
            p.addProperty("active_students_count", String.valueOf(activeStudents(s, sc)));
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.add("teacher_profile", p);
            return o;
        });

        s.onSession("home-update_schooladmin_profile", r -> {
            Db.Row a = r.account, sc = r.school;
            if (!a.s("account_type").equals("admin")) return ApiServer.error("Only the school admin can do this.");
            String newPassword = r.get("edit_new_password");
            if (!newPassword.isEmpty() && !r.get("edit_current_password").equals(a.s("password"))) {
                return ApiServer.error("Current Password is wrong!");
            }
            if (r.get("edit_first_name").trim().isEmpty() || r.get("edit_school_name").trim().isEmpty()) {
                return ApiServer.error("Please fill in all the details.");
            }
            a.put("first_name", r.get("edit_first_name").trim());
            a.put("last_name", r.get("edit_last_name").trim());
            a.put("mobile", r.get("edit_contact_number").trim());
            a.put("address", r.get("edit_address").trim());
            if (!newPassword.isEmpty()) a.put("password", newPassword);
            sc.put("school_name", r.get("edit_school_name").trim());
            if (!r.get("edit_school_fullname").trim().isEmpty()) sc.put("school_fullname", r.get("edit_school_fullname").trim());
            sc.put("address", r.get("edit_address").trim());
            if (r.has("logo")) sc.put("logo", r.get("logo"));
            return ApiServer.success("Profile updated successfully.");
        });

        s.onSession("home-update_schoolteacher_profile", r -> {
            Db.Row a = r.account;
            String newPassword = r.get("teacher_new_password");
            if (!newPassword.isEmpty()) {
                if (!r.get("teacher_current_password").equals(a.s("password"))) {
                    return ApiServer.error("Current Password is wrong!");
                }
                if (!newPassword.equals(r.get("teacher_confirm_password"))) {
                    return ApiServer.error("Password & Confirm Password must be Same");
                }
            }
            if (r.get("teacher_first_name").trim().isEmpty()) return ApiServer.error("Please fill in all the details.");
            a.put("first_name", r.get("teacher_first_name").trim());
            a.put("last_name", r.get("teacher_last_name").trim());
            a.put("mobile", r.get("teacher_contact_number").trim());
            a.put("address", r.get("teacher_address").trim());
            if (!newPassword.isEmpty()) a.put("password", newPassword);
            return ApiServer.success("Profile updated successfully.");
        });

        s.onSession("home-feedback", r -> {
            String message = r.get("message").trim();
            if (message.isEmpty()) return ApiServer.error("Please enter your feedback!");
            s.db.table("feedback").insert(new Db.Row("school_id", r.school.id(), "account_id", r.account.id(),
                    "message", message, "added_date", LocalDate.now().format(DATE)));
            return ApiServer.success("Thank you for your feedback. We will get back to you soon.");
        });

        // Billing stand-in: the plan is "not paid" (expired, 0 paid students) unless a test called markPaid.
        s.onSession("payment-teacher_current_plan", r -> {
            Db.Row sc = r.school, price = prices(s);
            int active = activeStudents(s, sc);
            boolean paid = sc.s("paid").equals("1");
            JsonObject d = new JsonObject();
            if (paid) {
                if (sc.s("paid_date").isEmpty()) {
                    // The first answer after markPaid starts a one-year plan for the active students, at least 50.
                    LocalDate today = LocalDate.now();
                    int count = Math.max(50, (active + 9) / 10 * 10);
                    sc.put("paid_date", today.format(DATE));
                    sc.put("expiry_date", today.plusYears(1).format(DATE));
                    sc.put("paid_student_count", String.valueOf(count));
                }
                LocalDate expiry = LocalDate.parse(sc.s("expiry_date"), DATE);
                long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), expiry));
                d.addProperty("plan_type", "yearly");
                d.addProperty("plan_Name", "Yearly plan");
                d.addProperty("num_of_months", "12");
                d.addProperty("paid_date", sc.s("paid_date"));
                d.addProperty("expiry_date", sc.s("expiry_date"));
                d.addProperty("total", money(sc.i("paid_student_count") * price.d("yearly_fees")));
                d.addProperty("remaining_days", days);
                d.addProperty("plan_expired", days > 0 ? "no" : "yes");
                d.addProperty("payment_message", "Your plan is active until " + sc.s("expiry_date") + ".");
                d.addProperty("paid_student_count", sc.s("paid_student_count"));
            } else {
                d.addProperty("plan_type", "");
                d.addProperty("plan_Name", "No active plan");
                d.addProperty("num_of_months", "0");
                d.addProperty("paid_date", "");
                d.addProperty("expiry_date", "");
                d.addProperty("total", money(0));
                d.addProperty("remaining_days", 0);
                d.addProperty("plan_expired", "yes");
                d.addProperty("payment_message", "Your plan has expired. Please recharge to continue.");
                d.addProperty("paid_student_count", "0");
            }
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject amounts = new JsonObject();
            for (String k : new String[]{"monthly_fees", "yearly_fees", "topup_fees"}) amounts.addProperty(k, price.s(k));
            JsonArray planAmount = new JsonArray();
            planAmount.add(amounts);
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.addProperty("apistatus", "success");
            o.addProperty("message", d.get("payment_message").getAsString());
            o.add("payment_details", details);
            o.addProperty("total_students_count", String.valueOf(s.db.table("students")
                    .where("school_id", sc.id()).size()));
            o.addProperty("active_students_count", String.valueOf(active));
            o.addProperty("user_type", sc.s("payment_type").isEmpty() ? "online" : sc.s("payment_type"));
            o.add("plan_amount", planAmount);
            return o;
        });

        // A checkout: the amount is computed here from the price list; the transaction stays "not paid".
        s.onSession("payment-add_transaction", r -> {
            Db.Row price = prices(s);
            String type = r.get("payment_type"), plan = r.get("plan_type");
            int students = toInt(r.get("student_count"));
            double amount;
            if (type.equals("recharge") && plan.equals("monthly")) {
                amount = toInt(r.get("no_of_months")) * students * price.d("monthly_fees");
            } else if (type.equals("recharge") && plan.equals("yearly")) {
                amount = students * price.d("yearly_fees");
            } else if (type.equals("topup") && r.school.s("paid").equals("1")) {
                long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(),
                        LocalDate.parse(r.school.s("expiry_date"), DATE)));
                amount = students * days * price.d("topup_fees");
            } else {
                return ApiServer.error("Please select a payment type and plan.");
            }
            if (students <= 0 || students % 10 != 0) return ApiServer.error("Please enter number of students in multiples of 10.");
            Db.Row t = s.db.table("transactions").insert(new Db.Row("school_id", r.school.id(),
                    "account_id", r.account.id(), "payment_type", type, "plan_type", plan,
                    "no_of_months", r.get("no_of_months"), "student_count", String.valueOf(students),
                    "amount", money(amount), "status", "not paid"));
            JsonObject o = ApiServer.success("Please complete the payment of Rs. " + t.s("amount") + ".");
            o.addProperty("transaction_id", t.id());
            o.addProperty("payment_url", s.baseUrl() + "api.php?www-command=payment-payment_page&transaction_id=" + t.id());
            return o;
        });

        // The payment page of the billing stand-in: it shows the transaction and takes no payment.
        s.on("payment-payment_page", r -> {
            Db.Row t = s.db.table("transactions").get(r.get("transaction_id"));
            if (t == null) return "<html><body><p>No such payment request.</p></body></html>";
            return "<html><body><h3>Payment request " + t.id() + "</h3><p>" + t.s("student_count")
                    + " students, " + t.s("payment_type") + " " + t.s("plan_type") + ": Rs. " + t.s("amount")
                    + "</p><p>Status: " + t.s("status") + ". This billing stand-in takes no payments.</p></body></html>";
        });
    }
}
