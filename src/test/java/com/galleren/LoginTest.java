/*
 * Covers start-up, login, the home menu, logout and session expiry. Each test starts the app with
 * or without a stored session, then checks which activity and fragment show, the texts on screen
 * including the menu tiles, what SchoolPreferences holds, and the sessions rows on the server
 * stub.
 */
package com.galleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galleren.fragments.LoginFragment;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.stub.Db;
import com.galleren.utilities.SchoolPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, the home menu, log out and the session rule, from SplashActivity. */
public class LoginTest extends AppTestBase {

    private List<String> screenTexts() {
        // Every text under the window's decor view, with the menu labels added, so one list
        // answers checks for the school name and for tiles alike.
        List<String> t = texts(current.getWindow().getDecorView());
        t.addAll(menuLabels());
        return t;
    }

    private String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown or the latest one is no longer showing; otherwise its
        // title, where String.valueOf turns a missing title into "null".
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
    }

    @Test
    public void startWithoutSessionShowsTheLoginForm() {
        startApp();
        assertTrue(current instanceof Login);
        assertTrue(fragment() instanceof LoginFragment);
        assertEquals(View.VISIBLE, view(R.id.txtUserName).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtPassword).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnLogin).getVisibility());
    }

    @Test
    public void startWithStoredSessionShowsTheMenuWithoutUpdatePrompt() {
        signInAdmin();
        startApp();
        assertTrue(current instanceof HomeActivity);
        assertTrue(fragment() instanceof MenuScreenFragment);
        List<String> t = screenTexts();
        assertTrue(t.toString(), t.contains("Galleren Public School"));
        assertTrue(t.toString(), t.contains("Report Card"));
        assertTrue(t.toString(), t.contains("Logout"));
        // No prompt appears, but the server log shows the version check was still made.
        assertNull("no update prompt for the current version", dialogTitle());
        assertTrue(server.log.contains("home-app_version_getting"));
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdatePrompt() {
        // A version row the app must treat as newer than its own; its code is then stored in
        // preferences.
        db().table("app_versions").insert(new Db.Row("version_code", "94", "version_name", "2.5.11"));
        signInTeacher();
        startApp();
        assertTrue(current instanceof HomeActivity);
        assertEquals("A New Update is Available", dialogTitle());
        assertEquals("94", SchoolPreferences.getVersionCode(current));
    }

    @Test
    public void adminLogsInToTheMenuWithTheAdminTiles() {
        startApp();
        logIn("admin@galleren.test", "admin123");
        assertTrue(current instanceof HomeActivity);
        List<String> t = screenTexts();
        assertTrue(t.toString(), t.contains("Galleren Public School"));
        assertTrue(t.toString(), t.contains("Manage Subjects"));
        assertTrue(t.toString(), t.contains("Manage Fees"));
        String token = SchoolPreferences.getSessionToken(current);
        Db.Row session = db().table("sessions").first("token", token);
        assertNotNull("the server holds the session the phone stored", session);
        // The stored token must match a server session for account 1; the admin also gets teacher
        // id 1.
        assertEquals("1", session.s("account_id"));
        assertEquals("1", SchoolPreferences.getTeacherId(current));
        assertEquals("1", SchoolPreferences.getAdminId(current));
    }

    @Test
    public void teacherLogsInToTheMenuWithoutTheAdminTiles() {
        startApp();
        logIn("teacher@galleren.test", "teacher123");
        assertTrue(current instanceof HomeActivity);
        List<String> t = screenTexts();
        assertTrue(t.toString(), t.contains("Galleren Public School"));
        assertTrue(t.toString(), t.contains("Report Card"));
        assertFalse(t.toString(), t.contains("Manage Subjects"));
        assertFalse(t.toString(), t.contains("Manage Fees"));
        assertEquals("teacher", SchoolPreferences.getAccountType(current));
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheSession() {
        startApp();
        logIn("admin@galleren.test", "admin123");
        String oldToken = SchoolPreferences.getSessionToken(current);
        click(menuTile("Logout"));
        // Logout asks for confirmation first; only the positive button goes on.
        assertEquals("Are sure want to logout?", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        follow();
        assertTrue(current instanceof Login);
        // Token and teacher id are cleared to empty strings, not removed.
        assertEquals("", SchoolPreferences.getSessionToken(current));
        assertEquals("", SchoolPreferences.getTeacherId(current));

        // The next start shows Login; the next login ends the old session on the server.
        startApp();
        assertTrue(current instanceof Login);
        logIn("admin@galleren.test", "admin123");
        assertTrue(current instanceof HomeActivity);
        // The old token's row is gone, and account 1 holds exactly one session.
        assertNull(db().table("sessions").first("token", oldToken));
        assertEquals(1, db().table("sessions").where("account_id", "1").size());
    }

    // ---- rules and error paths ----

    @Test
    public void loginChecksTheFormAndTheServerRefusesAWrongPassword() {
        startApp();
        // The checks run in order: email, then password, then the server's answer.
        click(view(R.id.btnLogin));
        assertEquals("Please enter the Email Address!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        type(R.id.txtUserName, "admin@galleren.test");
        click(view(R.id.btnLogin));
        assertEquals("Please enter Password!", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        type(R.id.txtPassword, "wrong-password");
        click(view(R.id.btnLogin));
        waitFor("the refusal", () -> "Invalid Email Address or Password!".equals(alertMessage()));
        assertTrue(current instanceof Login);
        // A refused login starts no activity, stores no token and creates no session row.
        assertNull(shadowOf(current).peekNextStartedActivity());
        assertEquals("", SchoolPreferences.getSessionToken(current));
        assertTrue(db().table("sessions").all().isEmpty());
    }

    @Test
    public void sessionErrorReturnsToLoginWithTheExpiredMessage() {
        signInAdmin();
        // The server ends the stored session (as a login elsewhere would).
        db().table("sessions").deleteWhere(r -> true);
        startApp();
        // Home still opens first, because only the stored token is checked at start; the expiry
        // shows once the server answers.
        assertTrue(current instanceof HomeActivity);
        waitFor("the return to Login", () -> shadowOf(current).peekNextStartedActivity() != null);
        Activity login = follow();
        assertTrue(login instanceof Login);
        assertEquals("Your session has been expired. You must login first", alertMessage());
        assertEquals("", SchoolPreferences.getSessionToken(current));
    }
}
