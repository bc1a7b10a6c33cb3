/*
 * Hosts the teacher home screen. onCreate wires the header views and places MenuScreenFragment in
 * frmRoot as the base screen, and each onResume sends a POST request for account settings and the
 * latest version info. The response listener writes each returned field into SchoolPreferences,
 * refreshes the menu's school logo and posts versionUpdate to the UI thread, which may open a
 * non-cancelable update dialog. onBackPressed checks a chain of screen-specific cases before
 * popping the fragment back stack, and exits on a second press within two seconds when the stack
 * is empty. A 15-minute CountDownTimer is restarted on resume, on user interaction and on stop
 * while a teacher id is stored.
 */
package com.galleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galleren.bean.SubjectBean;
import com.galleren.fragments.EditContactsFragment;
import com.galleren.fragments.MenuScreenFragment;
import com.galleren.fragments.MessagePrepareFragment;
import com.galleren.fragments.SchoolFragment;
import com.galleren.fragments.ViewRecords;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends SchoolActivity {
    /**
     * Header views are kept in public static fields so other classes can reach them without the
     * activity instance; init reassigns them, so they refer to the views of the most recently
     * created HomeActivity.
     */
    public static FrameLayout frmBack = null;
    public static FrameLayout frmMessageBack = null;
    public static FrameLayout frmNext = null;
    public static FrameLayout frmNextBack = null;
    public static FrameLayout frmProfile = null;
    public static ImageView imgBack = null;
    public static ImageView imgCicoDownload = null;
    public static ImageView imgCicoShare = null;
    public static ImageView imgNext = null;
    public static TextView lblTitle = null;
    public static LinearLayout lnrRoot = null;
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Cleared to "" each time onBackPressed pops a fragment from the back stack.
     */
    public static String naviation = "";
    public static String strFeeReport = "";
    /**
     * Selects the onBackPressed branch: "list" or "root" (case-insensitive) empties the whole back
     * stack in one press, while the default value matches neither, so back pops one entry.
     */
    public static String strFrom = "AddOrEditHomeworkFragment";
    /**
     * While non-empty, versionUpdate shows no update dialog; it is reset to "" when the activity
     * exits through the double-back path.
     */
    public static String strUpdate = "";
    public String[] SubjectArrayTemplst;
    public String[] SubjectFullNameArrayTemplst;
    public String[] SubjectIdArrayTemplst;
    /**
     * Read only by onBackPressed, which hides its Frm_aadhar_profile panel before any other back
     * handling.
     */
    public EditContactsFragment fragment;
    public TextView lblmainTitle;
    public LinearLayout lnrMainTitle;
    ProgressDialog loading;
    MenuScreenFragment menuScreenFragment;
    /**
     * Holds either "gone" or "visible"; showUpdateDialog opens a dialog only in "gone", so
     * repeated versionUpdate calls cannot stack dialogs.
     */
    String popupState = "gone";
    Resources res;
    public RelativeLayout rlyCicoHeader;
    public RelativeLayout rlyCicoHeaderMain;
    public int selectedPosition = -1;
    public String selectedClassId = "";
    public String selectedExamClassId = "";
    private Activity thisActivity;
    public boolean text_change = false;
    StringRequest stringRequest;
    /**
     * Installed version name filled by init and sent as the version query parameter.
     */
    String version = "";
    public ArrayList<SubjectBean> lstExtraSubject = new ArrayList<>();
    /**
     * Seconds elapsed on the current countdown: onTick adds one per second and each restart sets
     * it back to 0, so it runs from 0 to about 900.
     */
    int i = 0;
    // 15-minute timer, restarted on resume and on every user interaction
    private CountDownTimer mCountDown = new CountDownTimer(900000, 1000) {
        public void onTick(long millisUntilFinished) {
            HomeActivity.this.i++;
        }

        // At the end of the countdown the timer is only cancelled; i keeps its last count until
        // the next restart.
        public void onFinish() {
            mCountDown.cancel();
        }
    };

    /**
     * requestWindowFeature must come before setContentView, because the platform rejects window
     * features once content is set. The Analytics instance is stored statically for
     * getFireBaseObject before init wires the views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        this.thisActivity = this;
        this.res = getResources();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.thisActivity);
        init();
    }

    /**
     * Looks up the views, shows the header rows, and puts MenuScreenFragment in frmRoot without
     * adding it to the back stack. The menu is therefore the bottom screen, and a back press there
     * reaches the exit branch of onBackPressed.
     */
    private void init() {
        try {
            // If the package lookup throws, version keeps its "" default and postmethod sends an
            // empty version.
            this.version = this.thisActivity.getPackageManager().getPackageInfo(this.thisActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lnrRoot = (LinearLayout) findViewById(R.id.lnrRoot);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        frmNextBack = (FrameLayout) findViewById(R.id.frmNextBack);
        frmBack = (FrameLayout) findViewById(R.id.frmBack);
        frmNext = (FrameLayout) findViewById(R.id.frmNext);
        frmProfile = (FrameLayout) findViewById(R.id.frmProfile);
        frmMessageBack = (FrameLayout) findViewById(R.id.frmMessageBack);
        imgCicoDownload = (ImageView) findViewById(R.id.imgCicoDownload);
        imgCicoShare = (ImageView) findViewById(R.id.imgCicoShare);
        this.rlyCicoHeader = (RelativeLayout) findViewById(R.id.rlyCicoHeader);
        this.rlyCicoHeaderMain = (RelativeLayout) findViewById(R.id.rlyCicoHeaderMain);
        this.lnrMainTitle = (LinearLayout) findViewById(R.id.lnrMainTitle);
        this.lblmainTitle = (TextView) findViewById(R.id.lblmainTitle);
        this.rlyCicoHeader.setVisibility(View.VISIBLE);
        this.rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        this.lnrMainTitle.setVisibility(View.GONE);
        Utilities.fragmentTrancationClear(this.thisActivity, "MenuScreenFragment");
        this.menuScreenFragment = new MenuScreenFragment();
        FragmentTransaction FT = getFragmentManager().beginTransaction();
        FT.replace(R.id.frmRoot, this.menuScreenFragment, "MenuScreenFragment");
        FT.commit();
        // Opens a store listing through ACTION_VIEW; the share button below sends the same link as
        // plain text through a chooser.
        imgCicoDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cico&hl=en"));
                HomeActivity.this.startActivity(intent);
            }
        });
        imgCicoShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra("android.intent.extra.SUBJECT", "Here is the Cico App URL");
                sharingIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.cico&hl=en \nTeam Brightdesk");
                HomeActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share App URL"));
            }
        });
        // The keyboard is hidden first so it does not stay open over the screen that back returns
        // to.
        frmBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Utilities.hideSoftKeyboard(HomeActivity.this.thisActivity);
                HomeActivity.this.onBackPressed();
            }
        });
        new SchoolFragment();
        lblTitle.setText("Get Cico App for Parents");
    }

    /**
     * The dialog is non-cancelable and has only an Update button, so popupState returns to "gone"
     * only after the user taps Update, which opens the app's market page.
     */
    private void showUpdateDialog() {
        if (this.popupState.equals("gone")) {
            this.popupState = "visible";
            AlertDialog.Builder builder = new AlertDialog.Builder(this.thisActivity).setTitle(this.thisActivity.getResources().getString(R.string.app_name));
            builder.setTitle("A New Update is Available");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    HomeActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.galleren")));
                    HomeActivity.this.popupState = "gone";
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Compares the installed versionCode with the code last stored from the server. For example,
     * installed 93 and stored "95" gives 93 < 95, so with an empty strUpdate the dialog opens; a
     * stored "93" opens nothing. Integer.parseInt throws NumberFormatException on a stored value
     * that is empty or not numeric.
     */
    public void versionUpdate() {
        PackageManager pm = this.thisActivity.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(this.thisActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;
        int verCode = pinfo.versionCode;
        Utilities.logD("Ver name " + versionName + " ver code " + verCode);
        Utilities.logD("SchoolPreferences getVersionCode " + SchoolPreferences.getVersionCode(this.thisActivity));
        if (verCode < Integer.parseInt(SchoolPreferences.getVersionCode(this.thisActivity)) && strUpdate.equalsIgnoreCase("")) {
            showUpdateDialog();
        }
    }

    /**
     * Builds and queues the request on a background thread through AsyncTask.execute, with every
     * parameter carried in the URL query string of a POST; the listeners pass UI work to
     * runOnUiThread.
     */
    private void postmethod() {
        AsyncTask.execute(new Runnable() {
            public void run() {
                // The query carries the teacher id and session token from SchoolPreferences and
                // the version name read in init.
                String url = HomeActivity.this.res.getString(R.string.API_SERVER_URL) + ("www-command=home-app_version_getting&teacher_id=" + SchoolPreferences.getTeacherId(HomeActivity.this.thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(HomeActivity.this.thisActivity) + "&version=" + HomeActivity.this.version);
                HomeActivity.this.stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        // Connectivity is checked only after a response has arrived. Without it
                        // the response is not parsed, and a dialog offers OK, which pops one
                        // back-stack entry.
                        if (Utilities.haveInternet(HomeActivity.this.thisActivity)) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // accountType defaults to "" and is written even when the key is
                                // absent, replacing any type stored earlier.
                                String accountType = "";
                                if (obj.has("account_type")) {
                                    accountType = obj.getString("account_type");
                                    Utilities.logI("result==>" + accountType);
                                }
                                // A session error logs out and opens Login on the UI thread, but
                                // parsing goes on, so the remaining fields are still stored.
                                if (obj.has("session_error")) {
                                    final String session_expire = obj.getString("session_error");
                                    Login.session = "1";
                                    SchoolPreferences.logout(HomeActivity.this.thisActivity);
                                    HomeActivity.this.thisActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Utilities.showActivity(HomeActivity.this.thisActivity, Login.class);
                                            Utilities.logI("session expired.." + session_expire);
                                        }
                                    });
                                }
                                SchoolPreferences.setAccountType(HomeActivity.this.thisActivity, accountType);
                                String access;
                                if (obj.has("student_edit")) {
                                    access = obj.getString("student_edit");
                                    SchoolPreferences.setStudentAccess(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("setStudentAccess==>" + access);
                                }
                                if (obj.has("fees_access")) {
                                    access = obj.getString("fees_access");
                                    SchoolPreferences.setFeesAccess(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("fees_access==>" + access);
                                }
                                if (obj.has("logo")) {
                                    access = obj.getString("logo");
                                    SchoolPreferences.setLogo(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("fees_access==>" + access);
                                }
                                String schoolfullname = "";
                                if (obj.has("school_fullname")) {
                                    schoolfullname = obj.getString("school_fullname");
                                    SchoolPreferences.setSchooFulllName(HomeActivity.this.thisActivity, schoolfullname);
                                    Utilities.logI("school_name==>" + schoolfullname);
                                }
                                if (obj.has("school_name")) {
                                    access = obj.getString("school_name");
                                    SchoolPreferences.setSchoolName(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("school_name==>" + access);
                                }
                                // Falls back to the short school name when no full name came back.
                                // For example, a response with only school_name "ABC" stores "ABC"
                                // as the full name; if neither key is present, the school name
                                // stored earlier is copied.
                                if (schoolfullname == null || schoolfullname.equalsIgnoreCase("")) {
                                    SchoolPreferences.setSchooFulllName(HomeActivity.this.thisActivity, SchoolPreferences.getSchoolName(HomeActivity.this.thisActivity));
                                } else {
                                    SchoolPreferences.setSchooFulllName(HomeActivity.this.thisActivity, schoolfullname);
                                }
                                if (obj.has("smslimit")) {
                                    access = obj.getString("smslimit");
                                    SchoolPreferences.setsmslimit(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("setsmslimit==>" + access);
                                }
                                if (obj.has("general_sms")) {
                                    access = obj.getString("general_sms");
                                    SchoolPreferences.setgeneral_sms(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("general_sms_home==>" + access);
                                }
                                if (obj.has("fees_notification")) {
                                    access = obj.getString("fees_notification");
                                    SchoolPreferences.setfees_notification(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("fees_notification==>" + access);
                                }
                                if (obj.has("manage_records")) {
                                    access = obj.getString("manage_records");
                                    SchoolPreferences.setmanage_records(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("manage_records==>" + access);
                                }
                                if (obj.has("videocompression")) {
                                    access = obj.getString("videocompression");
                                    SchoolPreferences.setvideocompression(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("videocompression==>" + access);
                                }
                                if (obj.has("videosizeallowed")) {
                                    access = obj.getString("videosizeallowed");
                                    SchoolPreferences.setvideosizeallowed(HomeActivity.this.thisActivity, access);
                                    Utilities.logI("videosizeallowed==>" + access);
                                }
                                // The logo was stored just above, so the menu refresh reads the
                                // new value.
                                if (HomeActivity.this.menuScreenFragment != null) {
                                    HomeActivity.this.menuScreenFragment.setSchoolLogo();
                                }
                                // Each array element stores its version code and name and posts
                                // one versionUpdate call. The posted calls run later and read
                                // whichever code was stored last, and popupState limits them to a
                                // single dialog.
                                if (obj.has("app_version") && (obj.get("app_version") instanceof JSONArray)) {
                                    JSONArray jObj = obj.getJSONArray("app_version");
                                    for (int i = 0; i < jObj.length(); i++) {
                                        JSONObject subobj = jObj.getJSONObject(i);
                                        if (subobj.has("version_code")) {
                                            SchoolPreferences.setVersionCode(HomeActivity.this.thisActivity, subobj.getString("version_code"));
                                            Utilities.logI("version name==>" + subobj.getString("version_code"));
                                        }
                                        if (subobj.has("version_name")) {
                                            SchoolPreferences.setVersionName(HomeActivity.this.thisActivity, subobj.getString("version_name"));
                                            Utilities.logI("version name==>" + subobj.getString("version_name"));
                                        }
                                        HomeActivity.this.thisActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                HomeActivity.this.versionUpdate();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed response stops parsing at the failing key; values
                                // stored before it stay stored.
                                e.printStackTrace();
                            }
                            // Returning here skips the connection-error dialog below.
                            return;
                        }
                        new AlertDialog.Builder(HomeActivity.this.thisActivity).setTitle(HomeActivity.this.thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HomeActivity.this.getFragmentManager().popBackStack();
                            }
                        }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                }, new Response.ErrorListener() {
                    // On a request error the request is cancelled and a dialog is shown whose OK
                    // finishes the activity.
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        HomeActivity.this.stringRequest.cancel();
                        try {
                            HomeActivity.this.thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(HomeActivity.this.thisActivity).setTitle(HomeActivity.this.thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            HomeActivity.this.thisActivity.finish();
                                        }
                                    }).setMessage("Something went wrong! Please restart the app again.").create().show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The app's one request queue takes the request.
                SchoolApplication.getRequestQueue(HomeActivity.this.thisActivity).add(HomeActivity.this.stringRequest);
                // Sets a 10-second timeout, one retry and a backoff multiplier of 1.0.
                HomeActivity.this.stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            }
        });
    }

    /**
     * Returns the instance set in onCreate; it is null until the first HomeActivity has been
     * created.
     */
    public static FirebaseAnalytics getFireBaseObject() {
        return mFirebaseAnalytics;
    }

    /**
     * Restarts the timer so the 15 minutes count from now, then refreshes settings and version
     * from the server, so each return to this screen sends one request.
     */
    protected void onResume() {
        super.onResume();
        this.mCountDown.cancel();
        this.mCountDown.start();
        this.i = 0;
        Utilities.logI("on resume home");
        postmethod();
    }

    public void onBackPressed() {
        // A visible ViewRecords handles the back press itself through txtclear, and nothing else
        // happens.
        ViewRecords myFragment = (ViewRecords) getFragmentManager().findFragmentByTag("ViewRecords");
        if (myFragment == null || !myFragment.isVisible()) {
            int i;
            // fragment is only set when EditContactsFragment is open, hence the null check.
            if (this.fragment != null && this.fragment.Frm_aadhar_profile.getVisibility() == View.VISIBLE) {
                // Only the panel is hidden; the fragment stays on the back stack.
                this.fragment.Frm_aadhar_profile.setVisibility(View.GONE);
            } else if (strFrom.equalsIgnoreCase("list")) {
                String admin = SchoolPreferences.getAdminId(this.thisActivity);
                String teacher_id = SchoolPreferences.getTeacherId(this.thisActivity);
                Utilities.logD("admin---->" + admin);
                Utilities.logD("teacher---->" + teacher_id);
                try {
                    FragmentManager fm = getFragmentManager();
                    // The count is read once because each popBackStackImmediate shrinks the stack.
                    // With 3 entries the loop pops three times and leaves the menu showing.
                    int cnt = fm.getBackStackEntryCount();
                    for (i = 0; i < cnt; i++) {
                        fm.popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (strFrom.equalsIgnoreCase("root")) {
                try {
                    FragmentManager fm2 = getFragmentManager();
                    // Same full clear as the "list" branch, without logging the ids.
                    int cnt2 = fm2.getBackStackEntryCount();
                    for (i = 0; i < cnt2; i++) {
                        fm2.popBackStackImmediate();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (getFragmentManager().getBackStackEntryCount() > 0) {
                naviation = "";
                // The back-stack name of the top entry decides the special cases below.
                String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                Utilities.logV("Home Fragment Name==>> " + tag);
                // The message screen has two panels; back first returns from the body to the
                // recipient pickers, and only a later press pops the fragment.
                if (tag.equalsIgnoreCase("MessagePrepareFragment") && MessagePrepareFragment.lnrBody.getVisibility() == View.VISIBLE) {
                    MessagePrepareFragment.lnrBody.setVisibility(View.GONE);
                    MessagePrepareFragment.lnrFromParent.setVisibility(View.VISIBLE);
                    MessagePrepareFragment.lnrToParent.setVisibility(View.VISIBLE);
                    return;
                }
                // Leaving ChatFragment also calls fragmentTrancationClear with the menu tag before
                // the pop.
                if (tag.equalsIgnoreCase("ChatFragment")) {
                    Utilities.setAnimation(getFragmentManager().beginTransaction());
                    Utilities.fragmentTrancationClear(this.thisActivity, "MenuScreenFragment");
                }
                getFragmentManager().popBackStack();
            } else {
                // With an empty back stack, the first press only shows the exit hint and sets
                // doubleclick for 2000 ms. A second press inside that window finishes the activity
                // and clears strUpdate.
                Toast toast = Toast.makeText(this.thisActivity, "", Toast.LENGTH_SHORT);
                if (doubleclick && toast != null) {
                    toast.cancel();
                    finish();
                    strUpdate = "";
                }
                toast.setText("Click again to Exit");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                Utilities.logV("on Back pressed after: " + getFragmentManager().getBackStackEntryCount());
                doubleclick = true;
                // The handler resets doubleclick after 2 seconds, so a press 3 seconds later shows
                // the hint again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        HomeActivity.this.doubleclick = false;
                    }
                }, 2000);
            }
        } else {
            myFragment.txtclear();
        }
    }

    /**
     * Each touch or key press restarts the 15-minute countdown and zeroes i, so the timer measures
     * idle time.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        Utilities.logE("user interaction");
        this.mCountDown.cancel();
        this.mCountDown.start();
        this.i = 0;
    }

    protected void onPause() {
        super.onPause();
        Utilities.logE("paused time");
    }

    /**
     * With no teacher id stored the timer just stops. Otherwise it restarts and keeps counting
     * while the activity is in the background.
     */
    public void onStop() {
        super.onStop();
        Utilities.logE("Stop time");
        if (SchoolPreferences.getTeacherId(this.thisActivity).equalsIgnoreCase("")) {
            this.mCountDown.cancel();
            return;
        }
        this.mCountDown.cancel();
        this.mCountDown.start();
        this.i = 0;
    }

    public void onStart() {
        super.onStart();
    }
}
