package com.galleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleren.stub.AccountModule;
import com.galleren.stub.ApiServer;
import com.galleren.stub.Db;
import com.galleren.utilities.SchoolPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared ground of the job tests: the API server replacement started once in this JVM on the port
 * that API_SERVER_URL names, reset to its seed before each test, and helpers that start the app
 * from SplashActivity, follow the activities it opens and wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server per JVM, shared by every test. Only its data is reset between tests.
     */
    protected static ApiServer server;
    protected Activity current;

    @Before
    public void startServer() throws Exception {
        // Started by the first test. Nothing stops it between tests, so a shutdown hook stops it
        // when the JVM exits.
        if (server == null) {
            server = new ApiServer().startWaiting();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        // Each test starts from the seed data. The alert shadow is reset so a dialog from an
        // earlier test is never read as the latest.
        server.reset();
        ShadowAlertDialog.reset();
    }

    protected Db db() {
        return server.db;
    }

    /** Stores a session for the account with this email, as an earlier login would have. */
    protected Db.Row signIn(String email) {
        // Fails when the email is not seeded. Must run before startApp so the splash finds the
        // stored session.
        Db.Row account = db().table("accounts").first("email", email);
        assertNotNull("no account " + email, account);
        String token = AccountModule.newSession(server, account);
        // The unstarted activity only supplies a context for SchoolPreferences.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        SchoolPreferences.setTeacherId(a, account.id());
        SchoolPreferences.setSessionToken(a, token);
        // The stored admin id is that of the account's school, which for the admin is their own
        // id.
        SchoolPreferences.setAdminId(a, db().table("schools").get(account.s("school_id")).s("admin_id"));
        SchoolPreferences.setAccountType(a, account.s("account_type"));
        return account;
    }

    protected Db.Row signInAdmin() {
        return signIn("admin@galleren.test");
    }

    protected Db.Row signInTeacher() {
        return signIn("teacher@galleren.test");
    }

    /** Starts the app from its launcher activity and returns the screen it lands on. */
    protected Activity startApp() {
        // setup runs the activity through create, start and resume. The looper clock then moves
        // 3.1 s so work the splash posts with a delay runs. follow fails unless the splash has
        // started another activity by then.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        current = splash;
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        follow();
        settle();
        return current;
    }

    /** Opens the activity that the current one started last (Robolectric does not do it by itself). */
    protected Activity follow() {
        // Robolectric only records started intents. This builds the activity the intent names by
        // component class and passes the intent, so its extras reach it.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) fail("no activity was started from " + current.getClass().getSimpleName());
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        settle();
        return current;
    }

    /** Runs the main looper until the server has no request under way and nothing is pending. */
    protected void settle() {
        // Runs for at most 20 s of wall time. It ends after 4 quiet passes in a row, about 160 ms
        // with the 40 ms sleeps. A pass is quiet when no server request is in flight and the
        // looper is idle. Running out of time does not fail the test.
        long end = System.currentTimeMillis() + 20_000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 4) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = server != null && server.inFlight.get() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            // Requests run off the main thread, so real sleeping gives them time to finish and
            // post their answers.
            sleep(40);
        }
        // Then the looper clock moves 600 ms so short delayed posts run, and anything they queued
        // runs too.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running the main looper) until the condition holds. */
    protected void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20_000;
        // The condition is checked before any idling, so one that already holds returns at once.
        // Failure comes after 20 s of wall time and names what was awaited.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks a view and lets the app answer. */
    protected void click(View v) {
        assertNotNull("view to click", v);
        v.performClick();
        // Settling after each click lets any request it started, and the answer's handling, finish
        // before the next assertion.
        settle();
    }

    protected <T extends View> T view(int id) {
        T v = current.findViewById(id);
        assertNotNull("view " + current.getResources().getResourceEntryName(id), v);
        return v;
    }

    protected void type(int id, String text) {
        TextView t = view(id);
        t.setText(text);
    }

    /** The fragment shown in the app's main container (or the login container). */
    protected Fragment fragment() {
        // A fragment just committed is found only after pending transactions run. frmRoot is tried
        // before frmLoginRoot; null when neither holds one.
        current.getFragmentManager().executePendingTransactions();
        Fragment f = current.getFragmentManager().findFragmentById(R.id.frmRoot);
        if (f == null) f = current.getFragmentManager().findFragmentById(R.id.frmLoginRoot);
        return f;
    }

    /** The message of the newest alert dialog still showing, or null. */
    protected String alertMessage() {
        // Only the newest alert is read, so an older one still open under it is not seen.
        // awaitAlert scans every shown dialog instead.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        CharSequence m = shadowOf(d).getMessage();
        return m == null ? null : m.toString();
    }

    /** Presses a button of the newest alert dialog (AlertDialog.BUTTON_POSITIVE ...). */
    protected void pressAlert(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("an alert dialog", d);
        d.getButton(which).performClick();
        settle();
    }

    /** Every visible TextView text under the root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Views not VISIBLE are skipped with their whole subtree, as are empty texts.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The first visible view under the root whose text is this text (ignoring case and spaces). */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Depth first, so the first match in layout order wins. Text is trimmed on both sides and
        // compared without case.
        if (root instanceof TextView
                && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text.trim())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    protected View withText(String text) {
        View v = withText(current.getWindow().getDecorView(), text);
        assertNotNull("a view with text \"" + text + "\" in " + texts(current.getWindow().getDecorView()), v);
        return v;
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home menu's tile at this position, scrolled into view (the grid binds only what fits the screen). */
    private TextView menuTileLabel(int position) {
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.rcvMenuscreen);
        // Only bound holders can be found. The scroll and 50 ms of looper time let layout bind the
        // position; one that still does not bind fails.
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("menu tile " + position, h);
        return h.itemView.findViewById(R.id.lblviewMenu);
    }

    /** The labels of the home menu's tiles, in grid order. */
    protected List<String> menuLabels() {
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.rcvMenuscreen);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(menuTileLabel(i).getText().toString());
        return out;
    }

    /** The home menu tile with this label: the view that takes its tap. */
    protected View menuTile(String label) {
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.rcvMenuscreen);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = menuTileLabel(i);
            if (!((TextView) v).getText().toString().equals(label)) continue;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        fail("no menu tile " + label + " in " + menuLabels());
        // fail always throws; this return only satisfies the compiler.
        return null;
    }

    /** Logs in through the login form shown now and opens the screen the app goes to. */
    protected Activity logIn(String user, String password) {
        type(R.id.txtUserName, user);
        type(R.id.txtPassword, password);
        click(view(R.id.btnLogin));
        // The login answer comes back asynchronously, and follow fails when no activity was
        // started. peek leaves the intent in place for follow to take.
        waitFor("the login answer", () -> shadowOf(current).peekNextStartedActivity() != null);
        return follow();
    }

    /** Lays a list (ListView, GridView, RecyclerView) out tall, so that all its rows are made. */
    protected static void layOutTall(ViewGroup list) {
        // An exact 1080 by 8000 layout makes the list build rows for everything that fits. Rows
        // past 8000 px are still not made.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** A view of the fragment now shown. */
    protected <T extends View> T fv(int id) {
        T v = fragment().getView().findViewById(id);
        assertNotNull("view " + current.getResources().getResourceEntryName(id), v);
        return v;
    }

    /** Taps the row or tile of a list or grid that shows this text. */
    protected void tap(int listId, String text) {
        ViewGroup list = fv(listId);
        layOutTall(list);
        View v = withText(list, text);
        assertNotNull("\"" + text + "\" in " + texts(list), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    /** The row of a list holding a view with this text, or null. */
    protected static View rowWithText(ViewGroup list, String text) {
        layOutTall(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits (running the main looper) until an alert with this message shows, and returns it. */
    protected AlertDialog awaitAlert(String message) {
        long end = System.currentTimeMillis() + 20_000;
        AlertDialog found;
        // Scans every shown dialog, so an alert beneath a newer one is still found. ProgressDialog
        // is an AlertDialog and is excluded.
        while ((found = showingAlert(message)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
        if (found == null) fail("no alert \"" + message + "\"; the newest says: " + alertMessage());
        return found;
    }

    /** Waits for the alert with this message and presses one of its buttons. */
    protected void answerAlert(String message, int which) {
        awaitAlert(message).getButton(which).performClick();
        settle();
    }

    private static AlertDialog showingAlert(String message) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        }
        return null;
    }

    /** Sends one command to the server with the app's stored session, without HTTP; returns the answer. */
    protected String serverCall(String command, String... keyValues) throws Exception {
        // Calls the server's dispatch directly, with no HTTP. The token comes from the app's
        // preferences, so a signIn must come first.
        ApiServer.Req r = new ApiServer.Req();
        r.params.put("www-command", command);
        r.params.put("session_token", SchoolPreferences.getSessionToken(context()));
        // Arguments go in key/value pairs; a trailing key with no value is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) r.params.put(keyValues[i], keyValues[i + 1]);
        return server.dispatch(r);
    }
}
