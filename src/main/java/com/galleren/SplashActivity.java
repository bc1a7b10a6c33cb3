/*
 * Displays the splash layout and recolors the system bars with the splash color. After a fixed
 * delay it opens the home screen if a non-empty session token is stored, and the login screen
 * otherwise. Back presses are ignored while the splash is showing.
 */
package com.galleren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class SplashActivity extends SchoolActivity {

    /**
     * The delay, in milliseconds, before leaving the splash screen.
     */
    private long SPLASH_DISPLAY_LENGTH = 3000;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * This field hides SchoolActivity's thisActivity; the base lifecycle methods use the base
     * field.
     */
    Activity thisActivity;
    LinearLayout lnrSplash;
    ImageView imgSplash;
    Resources res;
    ProgressDialog loading;
    StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        thisActivity = this;

        res = getResources();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        init();
    }

    public void init() {
        lnrSplash = (LinearLayout) findViewById(R.id.lnrSplash);
        imgSplash = (ImageView) findViewById(R.id.imgSplash);

        // init runs after SchoolActivity.onCreate, so these colors replace the base class's status
        // bar color on this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.splash));
            window.setNavigationBarColor(getResources().getColor(R.color.splash));
        }


        // The handler is created on the main thread, so the routing code runs there after the
        // delay. Nothing in this class removes the callback once it is posted.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // A null or empty token sends the user to Login, and any other value goes to
                // HomeActivity.
                if (SchoolPreferences.getSessionToken(thisActivity) != null && !SchoolPreferences.getSessionToken(thisActivity).equalsIgnoreCase("")) {
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                } else {
                    Utilities.showActivity(thisActivity, Login.class);
                }

            }
        }, SPLASH_DISPLAY_LENGTH);

    }


    /**
     * The empty body swallows back presses, so the user cannot leave the splash before the delayed
     * routing runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {

        super.onPause();


    }


}
