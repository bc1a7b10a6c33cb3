/*
 * Robolectric tests that drive the general-message and fee-reminder screens from the home menu and
 * then check what the in-test server wrote to its messages and sms tables. Each test seeds the
 * database, marks school 1 paid or leaves it unpaid, signs in, starts the app and walks menu tile,
 * picker, composer and preview with Next and taps before pressing Send. The private helpers share
 * that flow: openGeneralMessage waits for the plan gate to colour the buttons, compose fills the
 * body between two Next presses, and okAlert waits for each confirmation or refusal. The last test
 * skips the app and calls the server command directly.
 */
package com.galleren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galleren.fragments.GeneralMessageselection;
import com.galleren.fragments.GroupGeneralMessagePrepare;
import com.galleren.fragments.GroupGeneralMessagePreview;
import com.galleren.fragments.GroupSelectClass;
import com.galleren.fragments.MakePaymentFragment;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.fragments.MessagePrepareFragment;
import com.galleren.fragments.MessagePreviewFragment;
import com.galleren.fragments.SelectClassSectionFragment;
import com.galleren.fragments.SelectStudentFragment;
import com.galleren.fragments.SendMessagePreviewFragment;
import com.galleren.fragments.SendMessageSelectClass;
import com.galleren.stub.ApiServer;
import com.galleren.stub.Db;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** General messages to parents (classes, chosen students, groups), the fee reminder and the plan gate. */
public class GeneralMessageTest extends AppTestBase {

    /** A message body long enough for the 49-character minimum. */
    private static final String BODY = "The school will stay closed on Monday for the local festival.";

    /** Waits (up to a minute: the machine may be busy) for the alert with this message and presses OK. */
    private void okAlert(String message) {
        // The alert may show only after background work, so this polls with settle() against a
        // one-minute wall-clock deadline and fails with the last alert text it saw.
        long end = System.currentTimeMillis() + 60_000;
        while (!message.equals(alertMessage())) {
            if (System.currentTimeMillis() > end) fail("expected the alert \"" + message + "\", saw " + alertMessage());
            settle();
        }
        // Reached only once the showing alert's message matches exactly, so an earlier, different
        // alert is never the one answered.
        pressAlert(DialogInterface.BUTTON_POSITIVE);
    }

    private void next() {
        // Every Next step in these tests goes through this one click, both on the pickers and in
        // the composer.
        click(HomeActivity.frmNext);
    }

    private int background(int id) {
        // Robolectric's shadow reports the drawable resource the background was inflated from,
        // which lets the tests read a button's colour as an R.drawable id.
        return shadowOf(fv(id).getBackground()).getCreatedFromResId();
    }

    /** Home menu → Send General Message, with the plan answered. */
    private void openGeneralMessage(String colour) {
        click(menuTile("Send General Message"));
        assertTrue(fragment() instanceof GeneralMessageselection);
        // Any colour other than "red" is taken as blue.
        int drawable = colour.equals("red") ? R.drawable.button_red : R.drawable.button_blue;
        // The plan answer arrives after the screen opens, so only the first button is waited for;
        // the other two are then expected to have already taken the same drawable.
        waitFor("the plan gate to turn the buttons " + colour, () -> background(R.id.btnSelectClass) == drawable);
        assertEquals(drawable, background(R.id.btnSelectStudent));
        assertEquals(drawable, background(R.id.btnSelectGroup));
    }

    /** The composer: Principal writes to Parents; Next opens the body, the body is typed, Next goes on. */
    private void compose(String body) {
        assertTrue(fragment() instanceof MessagePrepareFragment || fragment() instanceof GroupGeneralMessagePrepare);
        // On the composer the first Next reveals the body section and the second moves on to the
        // preview.
        next();
        assertEquals(View.VISIBLE, fv(R.id.lnrBody).getVisibility());
        ((TextView) fv(R.id.txtBody)).setText(body);
        next();
    }

    private Db.Row lastMessage() {
        // The newest row is last; with no stored message this fails with an index error instead of
        // returning null.
        List<Db.Row> all = db().table("messages").all();
        return all.get(all.size() - 1);
    }

    private String smsTo(String kind) {
        // Each student id is followed by a comma, so students 4 and 6 give "4,6," and no matching
        // rows give an empty string.
        StringBuilder out = new StringBuilder();
        for (Db.Row sms : db().table("sms").where("kind", kind)) out.append(sms.s("student_id")).append(",");
        return out.toString();
    }

    @Test
    public void unpaidPlanTurnsTheButtonsRedAndOffersPaymentUntilMarkedPaid() {
        signInAdmin();
        startApp();
        openGeneralMessage("red");
        click(fv(R.id.btnSelectClass));
        waitFor("the payment dialog", () -> current.getString(R.string.generalPayment).equals(alertMessage()));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fragment() instanceof MakePaymentFragment);

        // Paying while on the payment screen, then going back, makes the selection screen ask
        // again; waitFor covers that second answer before the class button is tried.
        server.markPaid("1");
        current.onBackPressed();
        settle();
        assertTrue(fragment() instanceof GeneralMessageselection);
        waitFor("blue buttons", () -> background(R.id.btnSelectClass) == R.drawable.button_blue);
        click(fv(R.id.btnSelectClass));
        assertTrue(fragment() instanceof SendMessageSelectClass);
        assertTrue(db().table("messages").all().isEmpty());
    }

    @Test
    public void sendToClasses() {
        server.markPaid("1");
        signInAdmin();
        startApp();
        openGeneralMessage("blue");
        click(fv(R.id.btnSelectClass));
        assertTrue(fragment() instanceof SendMessageSelectClass);
        tap(R.id.grdClassandSections, "Class 1-A");
        tap(R.id.grdClassandSections, "Class 2-B");
        // The first Next leaves the class picker, the second opens the body, so Back can be
        // checked to return to the pickers and hide the body again.
        next();
        next();
        assertEquals(View.VISIBLE, fv(R.id.lnrBody).getVisibility());
        current.onBackPressed();
        settle();
        assertTrue("back from the body returns to the pickers", fragment() instanceof MessagePrepareFragment);
        assertEquals(View.GONE, fv(R.id.lnrBody).getVisibility());
        assertEquals(View.VISIBLE, fv(R.id.lnrToParent).getVisibility());
        compose(BODY);
        assertTrue(fragment() instanceof SendMessagePreviewFragment);
        assertEquals("Selected: 2", ((TextView) fv(R.id.lblCount)).getText().toString());
        assertEquals(BODY, ((TextView) fv(R.id.lblMessage)).getText().toString());
        // Tapping a class on the preview deselects it: the count drops from 2 to 1 and only Class
        // 1-A's three students (1, 2, 3) receive the message.
        tap(R.id.gridView, "Class 2-B");
        assertEquals("Selected: 1", ((TextView) fv(R.id.lblCount)).getText().toString());
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 3 students.");
        assertTrue(fragment() instanceof MenuScreenFragment);

        Db.Row m = lastMessage();
        assertEquals("1", m.s("class_ids"));
        assertEquals("1,2,3", m.s("recipients"));
        // The stored text wraps the typed body in the chosen greeting and sign-off, joined with
        // CRLF line breaks.
        assertEquals("Dear Parents,\r\n" + BODY + "\r\nRegards,\r\nPrincipal\r\nGPS", m.s("message"));
        assertEquals("1,2,3,", smsTo("general"));
    }

    @Test
    public void sendToChosenStudentsOfOneClass() {
        server.markPaid("1");
        // Signed in as a teacher, so the stored message carries that account's id, 2.
        signInTeacher();
        startApp();
        openGeneralMessage("blue");
        click(fv(R.id.btnSelectStudent));
        assertTrue(fragment() instanceof SelectClassSectionFragment);
        tap(R.id.grdClassandSections, "Class 2-B");
        assertTrue(fragment() instanceof SelectStudentFragment);
        next();
        // Next with no student ticked is refused before the two ticks are made.
        okAlert("Please select atleast one student");
        tap(R.id.lstStudents, "1. Dev Menon");
        tap(R.id.lstStudents, "3. Farid Khan");
        next();
        assertTrue(fragment() instanceof MessagePrepareFragment);
        // These two taps switch the sender to Teacher and the addressee to students, which turns
        // the greeting into "Dear Student" and the sign-off into "Teacher".
        click(fv(R.id.lblTeacher));
        click(fv(R.id.lblToStudents));
        compose(BODY);
        assertTrue(fragment() instanceof SendMessagePreviewFragment);
        assertEquals("Selected: 2", ((TextView) fv(R.id.lblCount)).getText().toString());
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 2 students.");
        assertTrue(fragment() instanceof MenuScreenFragment);

        Db.Row m = lastMessage();
        assertEquals("4,6", m.s("recipients"));
        assertEquals("2", m.s("account_id"));
        assertEquals("Dear Student,\r\n" + BODY + "\r\nRegards,\r\nTeacher\r\nGPS", m.s("message"));
        assertEquals("4,6,", smsTo("general"));
    }

    @Test
    public void sendToGroups() {
        server.markPaid("1");
        // Choir gets students 2 and 5; Chess has no members and is never picked, so only Choir's
        // two students are expected.
        Db.Row g = db().table("groups").insert(new Db.Row("school_id", "1", "group_name", "Choir", "status", "1"));
        db().table("group_members").insert(new Db.Row("group_id", g.id(), "student_id", "2"));
        db().table("group_members").insert(new Db.Row("group_id", g.id(), "student_id", "5"));
        db().table("groups").insert(new Db.Row("school_id", "1", "group_name", "Chess", "status", "1"));
        signInAdmin();
        startApp();
        openGeneralMessage("blue");
        click(fv(R.id.btnSelectGroup));
        assertTrue(fragment() instanceof GroupSelectClass);
        next();
        okAlert("Please select atleast one group");
        tap(R.id.grdGroups, "Choir");
        next();
        compose(BODY);
        assertTrue(fragment() instanceof GroupGeneralMessagePreview);
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 2 students.");
        assertTrue(fragment() instanceof MenuScreenFragment);

        Db.Row m = lastMessage();
        assertEquals(g.id(), m.s("group_ids"));
        assertEquals("2,5", m.s("recipients"));
        assertEquals("2,5,", smsTo("general"));
    }

    @Test
    public void feeReminderGoesToTheTickedStudents() {
        // The fee reminder has no composer: the preview shows the school's fees_template as is,
        // and the stored message equals it with no greeting or sign-off added.
        server.markPaid("1");
        signInAdmin();
        startApp();
        click(menuTile("Fees Notification"));
        assertTrue(fragment() instanceof SelectClassSectionFragment);
        tap(R.id.grdClassandSections, "Class 1-A");
        assertTrue(fragment() instanceof SelectStudentFragment);
        tap(R.id.lstStudents, "2. Bina Das");
        next();
        assertTrue(fragment() instanceof MessagePreviewFragment);
        String template = db().table("schools").get("1").s("fees_template");
        assertEquals(template, ((TextView) fv(R.id.lblMessage)).getText().toString());
        click(fv(R.id.btnSend));
        okAlert("Message sent successfully to 1 student.");
        assertTrue(fragment() instanceof MenuScreenFragment);

        Db.Row m = lastMessage();
        assertEquals("fees", m.s("kind"));
        assertEquals("2", m.s("recipients"));
        assertEquals(template, m.s("message"));
        // Reminders are logged with sms kind "fees_reminder", not "general".
        assertEquals("2,", smsTo("fees_reminder"));
    }

    @Test
    public void aSchoolWithoutAFeeTemplateIsToldToAskForIt() {
        server.markPaid("1");
        // With the school's fee template cleared, the preview must refuse: an alert, a grey Send
        // button and a click that neither moves on nor stores anything.
        db().table("schools").get("1").put("fees_template", "");
        signInAdmin();
        startApp();
        click(menuTile("Fees Notification"));
        tap(R.id.grdClassandSections, "Class 1-A");
        tap(R.id.lstStudents, "1. Arun Kumar");
        next();
        assertTrue(fragment() instanceof MessagePreviewFragment);
        okAlert("To activate this, Please send a request through FEEDBACK option.");
        assertEquals(R.drawable.button_grey, background(R.id.btnSend));
        click(fv(R.id.btnSend));
        assertTrue(fragment() instanceof MessagePreviewFragment);
        assertNull(alertMessage());
        assertTrue(db().table("messages").all().isEmpty());
    }

    @Test
    public void composerChecksSelectionEmptyShortAndLongMessages() {
        server.markPaid("1");
        // A 160-character SMS limit makes the counter and the cut-off in this test predictable.
        db().table("schools").get("1").put("smslimit", "160");
        signInAdmin();
        startApp();
        openGeneralMessage("blue");
        click(fv(R.id.btnSelectClass));
        next();
        // Next with no class chosen is refused and the picker stays open.
        okAlert("Please select atleast one class");
        assertTrue(fragment() instanceof SendMessageSelectClass);
        tap(R.id.grdClassandSections, "Class 1-A");
        next();
        assertTrue(fragment() instanceof MessagePrepareFragment);

        next();
        // "GPS" + 21 fixed characters, "Principal" + 8: 41 of the school's 160 are taken.
        assertEquals("Characters 119 left of 160", ((TextView) fv(R.id.lblCharCount)).getText().toString());
        // An empty body is refused first, then a short one against the 49-character minimum.
        next();
        okAlert("Please enter your message");
        ((TextView) fv(R.id.txtBody)).setText("See you");
        next();
        okAlert("You should enter minimum 49 characters");
        // The phrase is 14 characters, so 11 repeats give 154, more than the 119 the field allows
        // after the 41 reserved characters.
        StringBuilder longBody = new StringBuilder();
        while (longBody.length() < 150) longBody.append("Fees are due. ");
        ((TextView) fv(R.id.txtBody)).setText(longBody);
        // Setting the long text alone raises the limit alert; the field keeps only 119 characters
        // and the counter reaches 0 of 160.
        okAlert("You have reached 160 characters");
        assertEquals(119, ((TextView) fv(R.id.txtBody)).getText().length());
        assertEquals("Characters 0 left of 160", ((TextView) fv(R.id.lblCharCount)).getText().toString());
        next();
        assertTrue(fragment() instanceof SendMessagePreviewFragment);

        // Deselecting the only class on the preview leaves 0 selected; Send is then refused with
        // its own alert, which ends in "!" unlike the picker's.
        tap(R.id.gridView, "Class 1-A");
        assertEquals("Selected: 0", ((TextView) fv(R.id.lblCount)).getText().toString());
        click(fv(R.id.btnSend));
        okAlert("Please select atleast one class!");
        assertTrue(db().table("messages").all().isEmpty());
    }

    @Test
    public void theServerRefusesGeneralMessagesOfAnUnpaidSchool() throws Exception {
        // Only signed in, never marked paid, so the server's plan check must reject the call.
        Db.Row admin = signInAdmin();
        ApiServer.Req r = new ApiServer.Req();
        r.params.put("www-command", "send_alerts-mobile_general_msg_sending");
        // The command needs a live session, so the token is read from the sessions row created for
        // the admin's sign-in.
        r.params.put("session_token", db().table("sessions").first("account_id", admin.id()).s("token"));
        r.params.put("selected_class_ids", "1,");
        r.params.put("general_message", "Dear Parents,\r\n" + BODY);
        // The refusal is compared as the exact JSON text, and neither the messages nor the sms
        // table may gain a row.
        assertEquals("{\"status\":\"failed\",\"message\":\"Your plan has expired. Please make a payment to send messages.\"}",
                server.dispatch(r));
        assertTrue(db().table("messages").all().isEmpty());
        assertTrue(db().table("sms").all().isEmpty());
    }
}
