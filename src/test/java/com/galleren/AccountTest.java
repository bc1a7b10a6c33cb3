/*
 * End-to-end Robolectric tests of the account screens, each driving the real app from startApp
 * against the test server and its Db. A step types straight into fields with ftype, clicks, and
 * then uses okAlert to wait for the exact alert text and dismiss it, so the next step runs on the
 * screen underneath. After each flow the test checks the fragment now shown and the rows the
 * server wrote in db(), so the UI and the stored data are proved together. Some tests sign in
 * first through signInAdmin or signInTeacher before startApp, and the rest log in through the
 * login screen.
 */
package com.galleren;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galleren.dialogue.TutorialsPopup;
import com.galleren.fragments.FeedbackFragment;
import com.galleren.fragments.ForgotPassword;
import com.galleren.fragments.LoginFragment;
import com.galleren.fragments.MakePaymentFragment;
import com.galleren.fragments.MakePaymentWebViewFragment;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.fragments.Register;
import com.galleren.fragments.TermsAndConditions;
import com.galleren.stub.Db;
import com.galleren.utilities.SchoolPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens (register, forgot password, terms, my account and plan, feedback, tutorial, links). */
public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly on the TextView, with no click or key events, and overwrites whatever
     * the field held before.
     */
    private void ftype(int id, String text) {
        TextView t = fv(id);
        t.setText(text);
    }

    /**
     * Waits until the alert shows exactly this message, then presses its positive button; the
     * alert must be dismissed or the next click would land on the dialog instead of the screen.
     */
    private void okAlert(String message) {
        try {
            waitFor("the alert \"" + message + "\"", () -> message.equals(alertMessage()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + alertMessage() + "; server: " + server.log);
        }
        pressAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads a field back as a String so that it can be compared with expected text or polled
     * inside waitFor.
     */
    private String text(int id) {
        return ((TextView) fv(id)).getText().toString();
    }

    @Test
    public void registerASchoolAndLogInAsItsAdmin() {
        startApp();
        click(view(R.id.lblRegister));
        assertTrue(fragment() instanceof Register);
        ftype(R.id.txtFirstName, "Ra");
        ftype(R.id.txtLastName, "Verma");
        ftype(R.id.txtEmailId, "ravi@sunrise.test");
        ftype(R.id.txtPassword, "sunrise1");
        ftype(R.id.txtConfirmPassword, "sunrise2");
        ftype(R.id.txtSchoolName, "SRS");
        ftype(R.id.txtSchoolFullName, "Sunrise School");
        ftype(R.id.txtMobileNumber, "9876543210");
        ftype(R.id.txtAddress, "7 Hill Road");
        // The form is checked one rule at a time: "Ra" (2 letters) fails the 3-letter minimum
        // first, even though the passwords also differ, so each error is fixed and the form is
        // submitted again.
        click(fv(R.id.lblSubmit));
        okAlert("First name should be minimum 3 characters!");
        ftype(R.id.txtFirstName, "Ravi");
        click(fv(R.id.lblSubmit));
        okAlert("Password & Confirm Password must be Same");
        ftype(R.id.txtConfirmPassword, "sunrise1");
        click(fv(R.id.lblSubmit));
        okAlert("Your school Sunrise School is registered. Please login with ravi@sunrise.test.");
        assertTrue(fragment() instanceof LoginFragment);

        // The server must create the admin account and the school and link them both ways: the
        // account points to the school and the school's admin_id is the account's id.
        Db.Row admin = db().table("accounts").first("email", "ravi@sunrise.test");
        assertNotNull(admin);
        assertEquals("admin", admin.s("account_type"));
        Db.Row school = db().table("schools").get(admin.s("school_id"));
        assertEquals("Sunrise School", school.s("school_fullname"));
        assertEquals(admin.id(), school.s("admin_id"));

        // Logging in with the new credentials proves the password was stored, and the home screen
        // must show the school's full name.
        logIn("ravi@sunrise.test", "sunrise1");
        assertTrue(current instanceof HomeActivity);
        assertNotNull(withText("Sunrise School"));
    }

    @Test
    public void forgotPasswordSendsALinkForAKnownEmail() throws Exception {
        startApp();
        // An empty email is refused in the app before any request is sent.
        click(view(R.id.lblForgotPassword));
        okAlert("Please enter the Email Address!");

        type(R.id.txtUserName, "teacher@galleren.test");
        click(view(R.id.lblForgotPassword));
        okAlert("A link to reset your password has been sent to teacher@galleren.test.");
        assertTrue(fragment() instanceof LoginFragment);
        // Account "2" is the seeded teacher whose email was typed; exactly one reset row with a
        // non-empty link must exist for it.
        Db.Row reset = db().table("password_resets").first("account_id", "2");
        assertNotNull(reset);
        assertFalse(reset.s("link").isEmpty());

        ((TextView) view(R.id.txtUserName)).setText("nobody@galleren.test");
        click(view(R.id.lblForgotPassword));
        okAlert("Please give Existing Email");
        assertTrue(fragment() instanceof LoginFragment);
        // The unknown email adds no reset row, so the count stays at the one row created above.
        assertEquals(1, db().table("password_resets").all().size());

        // leaving before the answer comes back (the server answers once the screen has gone)
        synchronized (server) {
            // The click and the pop happen while the server object's monitor is held, so the
            // screen is gone before the reply can come back.
            view(R.id.lblForgotPassword).performClick();
            assertTrue(fragment() instanceof ForgotPassword);
            // popBackStackImmediate removes ForgotPassword at once rather than on a later looper
            // pass, so the pending request's screen no longer exists.
            current.getFragmentManager().popBackStackImmediate();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Once the block ends, settle lets the late reply be handled; the login screen must still
        // be the one shown.
        settle();
        assertTrue(fragment() instanceof LoginFragment);

        // a server that can't be reached is not an unknown email
        server.stop();
        try {
            click(view(R.id.lblForgotPassword));
            // With the server stopped the app must show its generic API problem text, not "Please
            // give Existing Email".
            okAlert(current.getString(R.string.API_PROBLEM));
        } finally {
            // Restarting in finally keeps the server up for the remaining steps even when the
            // assertion above fails.
            server.startWaiting();
        }
    }

    @Test
    public void termsAndPrivacyShowTheTextAskedFor() {
        startApp();
        click(view(R.id.lblTermsAndConditions));
        assertTrue(fragment() instanceof TermsAndConditions);
        // One TermsAndConditions fragment serves both links and shows only the label for the link
        // that opened it.
        assertEquals(View.VISIBLE, fv(R.id.lblTermsAndConditions).getVisibility());
        assertEquals(View.GONE, fv(R.id.lblPrivacyPolicy).getVisibility());
        current.onBackPressed();
        settle();
        assertTrue(fragment() instanceof LoginFragment);
        click(fv(R.id.lblPrivacyPolicy));
        assertTrue(fragment() instanceof TermsAndConditions);
        assertEquals(View.GONE, fv(R.id.lblTermsAndConditions).getVisibility());
        assertEquals(View.VISIBLE, fv(R.id.lblPrivacyPolicy).getVisibility());
    }

    @Test
    public void myAccountSavesTheProfileAndTheNewPassword() {
        startApp();
        logIn("admin@galleren.test", "admin123");
        // For the admin this tile opens the profile screen, whose fields are filled from the
        // server later, hence the wait for the first name.
        click(view(R.id.lblMakePayment));
        assertTrue(fragment() instanceof MakePaymentFragment);
        waitFor("the profile", () -> "Asha".equals(text(R.id.txtFirstName)));
        assertEquals("admin@galleren.test", text(R.id.lblEmail));
        assertEquals("Galleren Public School", text(R.id.txtSchoolFullName));

        ftype(R.id.txtFirstName, "Ashalata");
        ftype(R.id.txtLastName, "Rao");
        ftype(R.id.txtMobileNumber, "9811122233");
        ftype(R.id.txtAddress, "5 New Road");
        ftype(R.id.txtSchoolShortName, "GPS2");
        ftype(R.id.txtSchoolFullName, "Galleren Public School Two");
        // The change-password button reveals the password fields; its submit button (lblSubmit1)
        // saves the profile and the password together.
        click(fv(R.id.lblChangePassword));
        ftype(R.id.txtcurrentPassword, "admin123");
        ftype(R.id.txtnewPassword, "abc");
        ftype(R.id.txtconfirmPassword, "abc");
        click(fv(R.id.lblSubmit1));
        // "abc" has 3 characters, under the 6-character minimum.
        okAlert("new Password should be minimum 6 characters!");
        ftype(R.id.txtnewPassword, "newpass1");
        ftype(R.id.txtconfirmPassword, "Newpass1");
        click(fv(R.id.lblSubmit1));
        // "Newpass1" and "newpass1" differ only in case, so the match is case-sensitive.
        okAlert("Password & Confirm Password must be Same");
        ftype(R.id.txtconfirmPassword, "newpass1");
        click(fv(R.id.lblSubmit1));
        okAlert("Profile updated successfully.");
        assertTrue(fragment() instanceof MenuScreenFragment);

        // Account "1" and school "1" are the seeded admin and the admin's school; every edited
        // field must have reached the server.
        Db.Row admin = db().table("accounts").get("1");
        assertEquals("Ashalata", admin.s("first_name"));
        assertEquals("Rao", admin.s("last_name"));
        assertEquals("9811122233", admin.s("mobile"));
        assertEquals("5 New Road", admin.s("address"));
        assertEquals("newpass1", admin.s("password"));
        Db.Row school = db().table("schools").get("1");
        assertEquals("GPS2", school.s("school_name"));
        assertEquals("Galleren Public School Two", school.s("school_fullname"));

        // Logging out and back in with "newpass1" proves the new password was saved, and the home
        // screen shows the renamed school.
        click(menuTile("Logout"));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        follow();
        logIn("admin@galleren.test", "newpass1");
        assertTrue(current instanceof HomeActivity);
        assertNotNull(withText("Galleren Public School Two"));
    }

    @Test
    public void planAndPaymentChecksThenGetsAnUnpaidPaymentPage() {
        signInAdmin();
        startApp();
        click(view(R.id.lblMakePayment));
        assertTrue(fragment() instanceof MakePaymentFragment);
        // The plan section appears only after the current plan has loaded from the server.
        waitFor("the current plan", () -> "No active plan".equals(text(R.id.lblCurrentPlanResult)));
        assertEquals(View.VISIBLE, fv(R.id.frmPlan).getVisibility());

        // Checkout checks in order: payment type, plan type, then the student count (at least 50,
        // and a multiple of 10).
        click(fv(R.id.btnCheckout));
        okAlert("Please select any Payment type");
        click(fv(R.id.lnrRecharge));
        click(fv(R.id.btnCheckout));
        okAlert("Please select any Plan type");
        click(fv(R.id.lnrMonthly));
        ftype(R.id.txtStudents, "40");
        click(fv(R.id.btnCheckout));
        // 40 fails the minimum of 50; 55 passes that but fails the multiple-of-10 rule; 60 passes
        // both.
        okAlert("Please enter number of students with minimum of 50.");
        ftype(R.id.txtStudents, "55");
        click(fv(R.id.btnCheckout));
        okAlert("Please enter number of students in multiples of 10.");
        ftype(R.id.txtStudents, "60");
        // One month for 60 students at the server's monthly price of 1.50.
        assertEquals("90.0", text(R.id.txtAmount));
        click(fv(R.id.btnCheckout));
        // Checkout creates the transaction on the server and then opens the payment web page.
        waitFor("the payment page", () -> fragment() instanceof MakePaymentWebViewFragment);

        Db.Row t = db().table("transactions").get("1");
        assertNotNull(t);
        assertEquals("60", t.s("student_count"));
        // The server keeps the amount with two decimals ("90.00") while the field shows "90.0",
        // and the transaction stays unpaid and the school unpaid until a payment completes.
        assertEquals("90.00", t.s("amount"));
        assertEquals("not paid", t.s("status"));
        assertEquals("0", db().table("schools").get("1").s("paid"));
        WebView web = fv(R.id.wvMakePayment);
        assertEquals(server.baseUrl() + "api.php?www-command=payment-payment_page&transaction_id=1",
                shadowOf(web).getLastLoadedUrl());

        // the app goes to the background here: its saved state is written out
        Bundle state = new Bundle();
        // Writing the saved state into a Parcel fails if anything the screens saved cannot be
        // parcelled, so the test proves the payment screen survives going to the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(current, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel is only a check and is returned to the pool at once.
        parcel.recycle();
    }

    @Test
    public void feedbackIsCheckedAndKeptByTheServer() {
        signInTeacher();
        startApp();
        click(menuTile("Feedback"));
        assertTrue(fragment() instanceof FeedbackFragment);
        // An empty message is refused before any request is sent.
        click(fv(R.id.lblSubmit));
        okAlert("Please enter your feedback!");
        ftype(R.id.txtMessage, "Please add a Hindi keyboard.");
        click(fv(R.id.lblSubmit));
        okAlert("Thank you for your feedback. We will get back to you soon.");
        assertTrue(fragment() instanceof MenuScreenFragment);
        // Account "2" is the signed-in teacher, so the feedback row must carry that account id and
        // the exact text typed.
        Db.Row f = db().table("feedback").first("account_id", "2");
        assertNotNull(f);
        assertEquals("Please add a Hindi keyboard.", f.s("message"));
    }

    @Test
    public void tutorialShowsOnFirstUseAndStepsThroughItsPanels() {
        signInAdmin();
        startApp();
        // The tutorial is posted with a delay after start, so the main looper clock is advanced
        // 3.1 seconds before looking for the dialog.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TutorialsPopup);
        assertTrue(d.isShowing());
        // While the popup shows for the first time, the tutorial preference is still false.
        assertFalse(SchoolPreferences.getTutorial(current));
        assertEquals(View.VISIBLE, d.findViewById(R.id.lnrFirstTutorial).getVisibility());
        // Each pair is a button and the panel it opens; the panels run second, seventh, third and
        // fourth, so the order is not the panels' numbers.
        int[][] steps = {{R.id.imgHowitWorks, R.id.lnrSecondTutorial}, {R.id.imgFirstNext, R.id.lnrSeventhTutorial},
                {R.id.imgFirstNext7, R.id.lnrThirdTutorial}, {R.id.imgSecondNext, R.id.lnrFourthTutorial}};
        for (int[] step : steps) {
            // One panel at a time: the button is on the shown panel, the next panel is not shown yet.
            assertTrue(d.findViewById(step[0]).isShown());
            assertFalse(d.findViewById(step[1]).isShown());
            d.findViewById(step[0]).performClick();
            assertTrue(d.findViewById(step[1]).isShown());
        }
        // Skip on the fourth panel closes the whole dialog.
        d.findViewById(R.id.imgThirdSkip).performClick();
        assertFalse(d.isShowing());

        // "Take a tour" opens it again.
        click(view(R.id.rlyTour));
        Dialog again = ShadowDialog.getLatestDialog();
        // The tour builds a new TutorialsPopup rather than showing the closed one again.
        assertTrue(again instanceof TutorialsPopup && again != d && again.isShowing());
        again.findViewById(R.id.imgMainSkip).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void faqBrochureAndParentsAppLinksOpenTheirPages() {
        signInTeacher();
        startApp();
        click(view(R.id.imgFaq));
        // Each link starts an activity, and the intents are read back in the order they were
        // started.
        Intent faq = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://www.school-app.example/faq/", faq.getDataString());
        click(view(R.id.imgKnow));
        assertTrue(shadowOf(current).getNextStartedActivity().getDataString().endsWith("brochure.pdf"));
        click(view(R.id.imgCicoDownload));
        assertEquals("https://play.google.com/store/apps/details?id=com.cico&hl=en",
                shadowOf(current).getNextStartedActivity().getDataString());
        click(view(R.id.imgCicoShare));
        // Sharing wraps an ACTION_SEND intent in a chooser; the shared text must carry the store
        // id.
        Intent chooser = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cico"));
    }

    // ---- rules and error paths ----

    @Test
    public void teacherPasswordChangeWithAWrongCurrentPasswordIsRefused() {
        signInTeacher();
        startApp();
        click(view(R.id.lblMakePayment));
        waitFor("the profile", () -> "Tara".equals(text(R.id.txtFirstName)));
        click(fv(R.id.lblChangePassword));
        ftype(R.id.txtcurrentPassword, "not-my-password");
        ftype(R.id.txtnewPassword, "teacher456");
        ftype(R.id.txtconfirmPassword, "teacher456");
        // For a teacher the submit button is lblSubmit, not lblSubmit1 as on the admin's screen.
        click(fv(R.id.lblSubmit));
        okAlert("Current Password is wrong!");
        assertTrue(fragment() instanceof MakePaymentFragment);
        // The refused change leaves the screen open and the stored password unchanged.
        assertEquals("teacher123", db().table("accounts").get("2").s("password"));
    }
}
