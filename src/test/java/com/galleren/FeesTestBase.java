package com.galleren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.fragments.Fees;
import com.galleren.stub.AccountModule;
import com.galleren.stub.ApiServer;
import com.galleren.stub.Db;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the fee job tests: the way into the fee screens and fee data made as earlier jobs would. */
public abstract class FeesTestBase extends AppTestBase {

    /** Logs in as the seeded admin, starts the app and opens Manage Fees. */
    protected void openFeesAsAdmin() {
        signInAdmin();
        startApp();
        assertTrue(current instanceof HomeActivity);
        openFeesFromMenu();
    }

    /** Taps the menu's Manage Fees tile. */
    protected void openFeesFromMenu() {
        click(menuTile("Manage Fees"));
        assertTrue(fragment() instanceof Fees);
    }

    /** First year of the academic year (April to March) we are in. */
    protected static int academicYearFrom() {
        // Read from the machine's clock in the default time zone, so the result changes with the
        // day the tests run.
        java.time.LocalDate d = java.time.LocalDate.now();
        // April (month 4) to December belong to the academic year that starts this calendar year.
        // January to March belong to the one that started the April before, hence year minus one.
        return d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1;
    }

    protected void ftype(int id, String text) {
        TextView t = fv(id);
        t.setText(text);
    }

    /** The text of the screen's own view with this id (not one inside a list row that shares the id). */
    protected String ownText(int id) {
        View v = own(fragment().getView(), id);
        assertNotNull("view " + current.getResources().getResourceEntryName(id), v);
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first search: the root is checked first, then children in order, and the first match
     * wins.
     */
    private static View own(View v, int id) {
        if (v.getId() == id) return v;
        // List and grid views are ViewGroups too, so they are excluded before the cast. Rows
        // inside them that reuse the id are never returned.
        if (v instanceof android.widget.AbsListView || !(v instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View f = own(g.getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    protected String ftext(int id) {
        return ((TextView) fv(id)).getText().toString();
    }

    /** Waits for an alert with this message and presses its OK (positive) button. */
    protected void okAlert(String message) {
        answerAlert(message, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for a showing alert with this message (a progress dialog may have opened after it) and presses a button. */
    protected void answerAlert(String message, int which) {
        AlertDialog[] found = new AlertDialog[1];
        // The one-element array lets the lambda hand back the dialog it matched, because a lambda
        // cannot assign a local variable.
        waitFor("the alert \"" + message + "\" (showing: " + alertMessages() + ")", () -> (found[0] = shownAlert(message)) != null);
        found[0].getButton(which).performClick();
        settle();
    }

    private static AlertDialog shownAlert(String message) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded by name. Otherwise a progress
            // dialog could be picked up as the alert.
            if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
                CharSequence m = shadowOf((AlertDialog) d).getMessage();
                // The whole message must match exactly, case included.
                if (m != null && message.equals(m.toString())) return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The messages of the alerts showing now. */
    protected static java.util.List<String> alertMessages() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
                out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return out;
    }

    /** Picks the item with this text in the single-choice dialog shown now. */
    protected void pickItem(String text) {
        // Only the most recently shown alert is searched. A dialog opened after the choice dialog
        // hides it from this method.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a choice dialog", d);
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Case is ignored and the first matching item wins.
            if (String.valueOf(items.getAdapter().getItem(i)).equalsIgnoreCase(text)) {
                shadowOf(d).clickOnItem(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the view that takes taps for the text shown under root (a grid tile, a list row). */
    protected View tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("\"" + text + "\" in " + texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
        return v;
    }

    /** The texts of every row of a list or grid (also the rows not laid out on the small screen). */
    protected static java.util.List<String> listTexts(android.widget.AbsListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return out;
        // Each row is built afresh from the adapter with no view to reuse, so rows that are not
        // laid out are read too. A hidden list, or one with no adapter, gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** The laid-out row of a list or grid whose texts include this text (scrolled into view). */
    protected View row(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                // getChildAt counts only laid-out rows. The row is scrolled into view first, then
                // found at its position minus the first visible position.
                list.setSelection(i);
                settle();
                View v = list.getChildAt(i - list.getFirstVisiblePosition());
                assertNotNull("row " + i + " laid out", v);
                return v;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + listTexts(list));
    }

    /** A fee head as the masters screens make it, assigned to classes: classId, amount, classId, amount ... */
    protected Db.Row seedHead(String name, String type, int amount, Object... classAmounts) {
        Db.Row h = db().table("fee_heads").insert(new Db.Row("school_id", "1", "feeshead_name", name,
                "due_type", type, "amount", String.valueOf(amount)));
        // Arguments go in pairs. For example, (1, 500, 2, 600) gives class 1 an amount of 500 and
        // class 2 an amount of 600. A trailing odd argument is ignored.
        for (int i = 0; i + 1 < classAmounts.length; i += 2) {
            db().table("fee_head_classes").insert(new Db.Row("fees_head_id", h.id(),
                    "class_id", String.valueOf(classAmounts[i]), "amount", String.valueOf(classAmounts[i + 1])));
        }
        return h;
    }

    /** A payment recorded through the server's collect command, as the collect screens send it. */
    protected Db.Row pay(String studentId, String headIds, String months, String amountsJson, int received,
                         int discount, int misc) throws Exception {
        ApiServer.Req r = new ApiServer.Req();
        Db.Row admin = db().table("accounts").first("email", "admin@galleren.test");
        r.params.put("www-command", "feesrecord-add_feesrecord");
        r.params.put("session_token", AccountModule.newSession(server, admin));
        r.params.put("student_id", studentId);
        r.params.put("feeshead_ids", headIds);
        r.params.put("payfor_months", months);
        // The per-head amounts travel as Base64 of the UTF-8 JSON text, not as raw JSON.
        r.params.put("feeshead_amount", Base64.getEncoder().encodeToString(amountsJson.getBytes(StandardCharsets.UTF_8)));
        r.params.put("amount_received", String.valueOf(received));
        // A zero discount or misc amount is sent as an empty string, not "0".
        r.params.put("discount_amount", discount == 0 ? "" : String.valueOf(discount));
        r.params.put("misc_amount", misc == 0 ? "" : String.valueOf(misc));
        // Evaluated left to right: with two payments stored, 2 + 1 is added as numbers first,
        // giving "3", not "21".
        r.params.put("receipt_number", db().table("fee_payments").all().size() + 1 + "");
        r.params.put("send_sms", "no");
        String answer = server.dispatch(r);
        assertTrue(answer, answer.contains("\"success\""));
        java.util.List<Db.Row> all = db().table("fee_payments").all();
        // The newest row is taken to be the payment just recorded.
        return all.get(all.size() - 1);
    }

    protected static void assertRow(Db.Row row, String... keyValues) {
        // Arguments are key/expected pairs, and the key doubles as the assertion message. A
        // trailing odd argument is ignored.
        for (int i = 0; i + 1 < keyValues.length; i += 2) assertEquals(keyValues[i], keyValues[i + 1], row.s(keyValues[i]));
    }
}
