/*
 * The start command's launcher (README: "Start"): starts the school API server replacement on the
 * port that API_SERVER_URL names, launches SplashActivity in Robolectric as the launcher would,
 * follows it to the screen it opens and prints what that screen holds. Run through surefire
 * (-Dtest=Launch), since Robolectric needs its test runner to host the app.
 */
package com.galleren.stub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer().startWaiting();
        System.out.println("API server replacement on " + server.baseUrl()
                + " (logins: admin@galleren.test / admin123, teacher@galleren.test / teacher123)");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            show(screen);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity a) {
        System.out.println("=== " + a.getClass().getSimpleName() + " ===");
        dump(a.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = "";
        if (v instanceof EditText) {
            text = " [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText();
        } else if (v instanceof TextView) {
            text = " \"" + ((TextView) v).getText() + "\"";
        }
        if (!id.isEmpty() || !text.trim().isEmpty() && !text.equals(" \"\"")) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
