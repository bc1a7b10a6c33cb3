/*
 * Builds a menu home screen: it fills a list of menu entries from stored preferences, shows them
 * in a three-column grid, and wires click handlers to a set of layout rows. Each grid tile
 * forwards its tap to the row whose label matches, and each row's handler replaces the fragment in
 * frmRoot and adds it to the back stack, often after a connectivity check and an analytics event.
 * menuscreenlist must fill the list before init builds the adapter, and init must look up the
 * views before setSchoolLogo touches them. One background request checks the app version and
 * session and logs the user out on a session error. Another request path parses a payment plan in
 * an AsyncTask and opens a records screen with a computed flag. Header views and static fields of
 * HomeActivity are shown, hidden or reset as the fragment resumes, pauses and destroys its view.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.bean.HomeMenubean;
import com.galleren.dialogue.TutorialsPopup;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by HomeActivity; several methods cast the host to HomeActivity or use its static
 * views, so it works only inside that activity.
 */
public class MenuScreenFragment extends SchoolFragment {
    /**
     * Host activity, cached in onActivityCreated and used by every method and inner class for
     * resources, preferences and dialogs.
     */
    Activity thisActivity;
    Context thisContext;
    Resources res;
    View menuView;
    /**
     * Layout rows that own the navigation logic; grid tiles reach them only through performClick,
     * so each row must be looked up in init before the grid is tapped.
     */
    LinearLayout lnrMarkAttendance, lnrHomeWorks, lnrReportCard, lnrSendMessage, lnrFeeNotification, lnrViewRecords, lnrFeedback, lnrFees, lnrMakePayment, lnrWelcome, lnrSubjects, lnrlogout, lnrTimeTable, lnrmainScreen,lnrUpload;

    /**
     * Passed to every MenuScreeAdapter built here as its set value.
     */
    String setcolor="YES";
    TextView btnUpload, lblSchoolName, lblMakePayment,txt_general_sms,txtFeesNotification,txtManageRecords;
    ImageView imgLogo, imgFaq, imgKnow, imgTime,imgGeneralSMS,imgFeesNotification,imgManageRecords;
    String logo = "";
    WebView webView;
    TutorialsPopup tutorialsPopup;
    RelativeLayout rlyTour;
    /**
     * Progress dialog shown by postmethod and dismissed either on the error path or in
     * GetStudentFeesTask.onPostExecute.
     */
    ProgressDialog loading;
    /**
     * Shared by postmethod and postmethodnew; each assigns it, and its error listener cancels
     * whichever request the field holds at that moment.
     */
    StringRequest stringRequest;
    /**
     * Result flag passed to ViewRecords; it is only reassigned for the "online" and "manual" user
     * types, so otherwise it keeps its last value, initially empty.
     */
    String StudentCheck = "";
    /**
     * Written on the AsyncTask background thread in doInBackground and read in onPostExecute on
     * the UI thread.
     */
    public int paid_student_count = 0;
    public int active_students_count = 0;
    public String usertype = "";
    /**
     * Stored feature flags; the value "0" greys out the matching menu entry and row, any other
     * value including null or empty leaves it enabled.
     */
    public String  general_sms="";
    public String manage_records="";
    public String fees_notification="";
    RecyclerView rcvMenuscreen;
    MenuScreeAdapter menuScreeAdapter;
    /**
     * The same list object is handed to the adapter, so clearing and refilling it in
     * menuscreenlist changes what the adapter shows until the adapter is replaced.
     */
    public ArrayList<HomeMenubean> lstMenuscreen = new ArrayList<>();
    /**
     * Installed version name, read in init and appended to the version check request.
     */
    String version = "";

    /**
     * Only inflates the layout; all view lookups happen later in init, after the activity exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuView = inflater.inflate(R.layout.menu_screen, container, false);
        return menuView;
    }

    /**
     * Runs the setup once the host activity is available, since the menu labels and preferences
     * need it as a context.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisContext = getActivity();
        res = thisActivity.getResources();
        // Fills lstMenuscreen before init so the adapter created there starts with the entries.
        menuscreenlist();
        init();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets up the whole screen: starts the version and session check, shows the HomeActivity
     * header, builds the grid, looks up every row and icon, applies the preference-driven states
     * through setSchoolLogo, schedules the tutorial and attaches click listeners.
     */
    private void init() {
        // Started first; the request is built on a worker thread, so the screen setup below goes
        // on without waiting for it.
        postmethodnew();
        general_sms =  SchoolPreferences.getgeneral_sms(thisActivity);
        fees_notification =  SchoolPreferences.getfees_notification(thisActivity);
        manage_records =  SchoolPreferences.getmanage_records(thisActivity);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        // The upload row has no visible menu role of its own; its listener is reached through the
        // first grid tile.
        lnrUpload=menuView.findViewById(R.id.lnrUpload);
        rlyTour = (RelativeLayout) menuView.findViewById(R.id.rlyTour);

        rcvMenuscreen = (RecyclerView) menuView.findViewById(R.id.rcvMenuscreen);
        // Three columns: with the ten entries a non-admin account without fees access gets, the
        // grid has four rows and the last row holds one tile.
        rcvMenuscreen.setLayoutManager(new GridLayoutManager(thisActivity, 3));
        menuScreeAdapter = new MenuScreeAdapter(thisActivity, lstMenuscreen,setcolor);
        rcvMenuscreen.setAdapter(menuScreeAdapter);
        // A missing package only prints the trace; version then stays empty and is still sent with
        // later requests.
        try {
            version = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lblSchoolName = (TextView) menuView.findViewById(R.id.lblSchoolName);
        txt_general_sms = (TextView) menuView.findViewById(R.id.txt_general_sms);
        txtManageRecords = (TextView) menuView.findViewById(R.id.txtManageRecords);
        txtFeesNotification = (TextView) menuView.findViewById(R.id.txtFeesNotification);
        lnrMarkAttendance = (LinearLayout) menuView.findViewById(R.id.lnrMarkAttendance);
        lnrSendMessage = (LinearLayout) menuView.findViewById(R.id.lnrSendMessage);
        lnrmainScreen = (LinearLayout) menuView.findViewById(R.id.lnrmainScreen);
        lnrFeeNotification = (LinearLayout) menuView.findViewById(R.id.lnrFeesNotification);
        lnrViewRecords = (LinearLayout) menuView.findViewById(R.id.lnrViewRecords);
        lnrFeedback = (LinearLayout) menuView.findViewById(R.id.lnrFeedback);
        lnrHomeWorks = (LinearLayout) menuView.findViewById(R.id.lnrHomeWorks);
        lblMakePayment = (TextView) menuView.findViewById(R.id.lblMakePayment);
        lnrFees = (LinearLayout) menuView.findViewById(R.id.lnrFees);
        lnrlogout = (LinearLayout) menuView.findViewById(R.id.lnrlogout);

        lnrSubjects = (LinearLayout) menuView.findViewById(R.id.lnrSubjects);
        lnrReportCard = (LinearLayout) menuView.findViewById(R.id.lnrReportCard);
        lnrTimeTable = (LinearLayout) menuView.findViewById(R.id.lnrTimeTable);
        imgFaq = (ImageView) menuView.findViewById(R.id.imgFaq);
        imgKnow = (ImageView) menuView.findViewById(R.id.imgKnow);
        imgTime = (ImageView) menuView.findViewById(R.id.imgTime);
        imgLogo = (ImageView) menuView.findViewById(R.id.imgLogo);
        imgGeneralSMS = (ImageView) menuView.findViewById(R.id.imgGeneralSMS);
        imgFeesNotification = (ImageView) menuView.findViewById(R.id.imgFeesNotification);
        imgManageRecords = (ImageView) menuView.findViewById(R.id.imgManageRecords);
        // The subjects row is shown only for an "admin" account type, matching the subjects entry
        // that menuscreenlist adds only for that type.
        if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
            lnrSubjects.setVisibility(View.VISIBLE);
        }
        else
        {
            lnrSubjects.setVisibility(View.GONE);
        }

        // Runs after all the view lookups above because it writes to the icon, text and row views
        // found here.
        setSchoolLogo();

        lnrWelcome = (LinearLayout) menuView.findViewById(R.id.lnrWelcome);
        lblSchoolName.setText(SchoolPreferences.getSchoolFullName(thisActivity));

        // Fees row visibility follows the same "yes" preference that decides whether
        // menuscreenlist adds the fees entry.
        if (SchoolPreferences.getFeesAccess(thisActivity).equalsIgnoreCase("yes")) {
            lnrFees.setVisibility(View.VISIBLE);
        } else {
            lnrFees.setVisibility(View.GONE);
        }

        Utilities.print("GetTutorial=========>" + SchoolPreferences.getTutorial(thisContext));
        // The tutorial popup appears 3000 ms after setup, only while the stored tutorial flag is
        // true.
        if (SchoolPreferences.getTutorial(thisContext)) {

            // The handler is created on the UI thread in onActivityCreated, so the delayed
            // runnable runs on that thread.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the popup when the activity is already finishing, as a
                                    // dialog shown on a closing window cannot be attached.
                                    if (thisActivity.isFinishing()) {
                                        return;
                                    }
                                    tutorialsPopup = new TutorialsPopup(thisContext, thisActivity, R.style.TutorialsDialogue);
                                    tutorialsPopup.show();
                                }
                            });
                        }
                    },
                    3000);

        }

        // Each row gets its own OnClick instance, but all share one switch on the view id;
        // lnrSendMessage is not wired here, only in setSchoolLogo when its flag allows it.
        lnrMarkAttendance.setOnClickListener(new OnClick());
        lnrFeeNotification.setOnClickListener(new OnClick());
        lnrViewRecords.setOnClickListener(new OnClick());
        lnrFeedback.setOnClickListener(new OnClick());
        lnrHomeWorks.setOnClickListener(new OnClick());
        rlyTour.setOnClickListener(new OnClick());
        lblMakePayment.setOnClickListener(new OnClick());
        lnrFees.setOnClickListener(new OnClick());
        lnrlogout.setOnClickListener(new OnClick());
        lnrUpload.setOnClickListener(new OnClick());
        lnrSubjects.setOnClickListener(new OnClick());
        lnrTimeTable.setOnClickListener(new OnClick());
        lnrReportCard.setOnClickListener(new OnClick());
        imgFaq.setOnClickListener(new OnClick());
        imgKnow.setOnClickListener(new OnClick());
        imgTime.setOnClickListener(new OnClick());
    }
    /**
     * Rebuilds the grid entries from scratch each call so repeated calls from onActivityCreated
     * and setSchoolLogo never duplicate entries.
     */
    private void menuscreenlist() {
        // Clearing keeps the same list object, which the current adapter still references.
        if (lstMenuscreen.size() > 0)
            lstMenuscreen.clear();

        // The first three entries are always present, in this order, and pass -1 where the flagged
        // entries pass R.drawable.sm1.
        HomeMenubean homeMenubean1 = new HomeMenubean(R.drawable.cico_icon, thisActivity.getResources().getString(R.string.text_photo_video_doc),-1, false);
        lstMenuscreen.add(homeMenubean1);

        HomeMenubean homeMenubean2 = new HomeMenubean(R.drawable.cico_icon, thisActivity.getResources().getString(R.string.manage_home_work_new),-1, false);
        lstMenuscreen.add(homeMenubean2);

        HomeMenubean homeMenubean7 = new HomeMenubean(R.drawable.cico_icon, thisActivity.getResources().getString(R.string.manage_class_time_table),-1, false);
        lstMenuscreen.add(homeMenubean7);
        // Flags are reread here rather than taken from the fields, since this method runs before
        // init has set them.
        general_sms =  SchoolPreferences.getgeneral_sms(thisActivity);
        fees_notification =  SchoolPreferences.getfees_notification(thisActivity);
        manage_records =  SchoolPreferences.getmanage_records(thisActivity);
        // Only an exact "0" chooses the grey icon and a true grey flag; null, empty, "1" or any
        // other text falls to the coloured branch.
        if(general_sms != null && !general_sms.equalsIgnoreCase("") && general_sms.equalsIgnoreCase("0")){
            HomeMenubean homeMenubean3 = new HomeMenubean(R.drawable.generalsms_gray, thisActivity.getResources().getString(R.string.send_general),R.drawable.sm1, true);
            lstMenuscreen.add(homeMenubean3);
        }
        else
        {
            HomeMenubean homeMenubean3 = new HomeMenubean(R.drawable.generalsms, thisActivity.getResources().getString(R.string.send_general),R.drawable.sm1, false);
            lstMenuscreen.add(homeMenubean3);
        }

        // Same rule as general_sms: "0" gives the grey fees notification entry, anything else the
        // coloured one.
        if(fees_notification != null && !fees_notification.equalsIgnoreCase("") && fees_notification.equalsIgnoreCase("0")){
            HomeMenubean homeMenubean4 = new HomeMenubean(R.drawable.fees_notification_gray, thisActivity.getResources().getString(R.string.fees_notification),R.drawable.sm1, true);
            lstMenuscreen.add(homeMenubean4);
        }
        else
        {
            HomeMenubean homeMenubean4 = new HomeMenubean(R.drawable.fees_reminders, thisActivity.getResources().getString(R.string.fees_notification),R.drawable.sm1, false);
            lstMenuscreen.add(homeMenubean4);
        }

        // Attendance is always listed and has no preference gate.
        HomeMenubean homeMenubean5 = new HomeMenubean(R.drawable.absent_student, thisActivity.getResources().getString(R.string.manage_attendence),R.drawable.sm1, false);
        lstMenuscreen.add(homeMenubean5);

        // Records entry follows the same "0" rule but passes -1 instead of R.drawable.sm1.
        if(manage_records != null && !manage_records.equalsIgnoreCase("") && manage_records.equalsIgnoreCase("0")){
            HomeMenubean homeMenubean6 = new HomeMenubean(R.drawable.manage_records_gray, thisActivity.getResources().getString(R.string.manage_records),-1, true);
            lstMenuscreen.add(homeMenubean6);
        }
        else
        {
            HomeMenubean homeMenubean6 = new HomeMenubean(R.drawable.manage_records, thisActivity.getResources().getString(R.string.manage_records),-1, false);
            lstMenuscreen.add(homeMenubean6);
        }
        // Optional entries: fees only with access "yes", subjects only for "admin", so the list
        // holds 10 to 12 entries.
        if (SchoolPreferences.getFeesAccess(thisActivity).equalsIgnoreCase("yes")) {
            HomeMenubean homeMenubeanFees = new HomeMenubean(R.drawable.manage_fees1, thisActivity.getResources().getString(R.string.menu_manage_fees),-1, false);
            lstMenuscreen.add(homeMenubeanFees);
        }
        if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
            HomeMenubean homeMenubean8 = new HomeMenubean(R.drawable.subject, thisActivity.getResources().getString(R.string.manage_subjects),-1, false);
            lstMenuscreen.add(homeMenubean8);
        }
        // The last three entries are always present; logout is always the final tile.
        HomeMenubean homeMenubean9 = new HomeMenubean(R.drawable.reportcard, thisActivity.getResources().getString(R.string.report_card),-1, false);
        lstMenuscreen.add(homeMenubean9);
        HomeMenubean homeMenubean10 = new HomeMenubean(R.drawable.feedback, thisActivity.getResources().getString(R.string.feedback1),-1, false);
        lstMenuscreen.add(homeMenubean10);
        HomeMenubean homeMenubean11 = new HomeMenubean(R.drawable.logout, thisActivity.getResources().getString(R.string.logout1),-1, false);
        lstMenuscreen.add(homeMenubean11);

    }
    /**
     * Public refresh of the preference-driven state: rebuilds the list and a new adapter, then
     * recolours the three flagged rows, sets fees visibility, school name and logo; it needs
     * init's view lookups to have run.
     */
    public void setSchoolLogo() {
        menuscreenlist();
        // A new layout manager and adapter replace the ones set in init, so the grid rebinds from
        // the freshly built list.
        rcvMenuscreen.setLayoutManager(new GridLayoutManager(thisActivity, 3));
        menuScreeAdapter = new MenuScreeAdapter(thisActivity, lstMenuscreen,setcolor);
        rcvMenuscreen.setAdapter(menuScreeAdapter);
        general_sms =  SchoolPreferences.getgeneral_sms(thisActivity);
        fees_notification =  SchoolPreferences.getfees_notification(thisActivity);
        manage_records =  SchoolPreferences.getmanage_records(thisActivity);
        // Flag "0" greys the icon, sets #a6a6a6 text and makes the row unclickable; any other
        // value restores the coloured icon, white text and a listener.
        if(general_sms != null && !general_sms.equalsIgnoreCase("") && general_sms.equalsIgnoreCase("0")){
            imgGeneralSMS.setBackgroundResource(R.drawable.generalsms_gray);
            txt_general_sms.setTextColor(Color.parseColor("#a6a6a6"));
            lnrSendMessage.setClickable(false);
        }
        else
        {
            imgGeneralSMS.setBackgroundResource(R.drawable.generalsms);
            txt_general_sms.setTextColor(Color.parseColor("#ffffff"));
            lnrSendMessage.setClickable(true);
            // lnrSendMessage gets its listener only on this enabled path.
            lnrSendMessage.setOnClickListener(new OnClick());
        }
        if(fees_notification != null && !fees_notification.equalsIgnoreCase("") && fees_notification.equalsIgnoreCase("0")){
            imgFeesNotification.setBackgroundResource(R.drawable.fees_notification_gray);
            txtFeesNotification.setTextColor(Color.parseColor("#a6a6a6"));
            lnrFeeNotification.setClickable(false);
        }
        else
        {
            imgFeesNotification.setBackgroundResource(R.drawable.fees_reminders);
            txtFeesNotification.setTextColor(Color.parseColor("#ffffff"));
            lnrFeeNotification.setClickable(true);
            lnrFeeNotification.setOnClickListener(new OnClick());
        }
        if(manage_records != null && !manage_records.equalsIgnoreCase("") && manage_records.equalsIgnoreCase("0")){
            imgManageRecords.setBackgroundResource(R.drawable.manage_records_gray);
            txtManageRecords.setTextColor(Color.parseColor("#a6a6a6"));
            lnrViewRecords.setClickable(false);
        }
        else
        {
            imgManageRecords.setBackgroundResource(R.drawable.manage_records);
            txtManageRecords.setTextColor(Color.parseColor("#ffffff"));
            lnrViewRecords.setClickable(true);
            lnrViewRecords.setOnClickListener(new OnClick());
        }
        if (SchoolPreferences.getFeesAccess(thisActivity).equalsIgnoreCase("yes")) {
            lnrFees.setVisibility(View.VISIBLE);
        } else {
            lnrFees.setVisibility(View.GONE);
        }
        lblSchoolName.setText(SchoolPreferences.getSchoolFullName(thisActivity));
        Utilities.logD("lblSchoolName" + lblSchoolName);
        // The logo string is passed to Picasso as a load path; empty or null hides the image view
        // instead.
        logo = SchoolPreferences.getLogo(thisActivity);

        if (logo != null && !logo.equalsIgnoreCase("")) {
            imgLogo.setVisibility(View.VISIBLE);
            // Loading is posted to the image view's queue, and the runnable reads the logo field
            // when it runs, not when it was posted.
            imgLogo.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(thisActivity).load(logo).into(imgLogo);
                }
            });
            Utilities.logE("imgLogo" + logo);
        } else {
            imgLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Blocking update prompt: not cancelable, so the only way out is the Update button, which
     * opens the market details URI for the app's package and dismisses the dialog.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name));
        // Replaces the app-name title set on the builder line above.
        builder.setTitle("A New Update is Available");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galleren")));
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Restores HomeActivity's shared header each time this screen returns to the front, since
     * other screens change these static views.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing strFrom means no earlier screen's origin tag carries over; the row handlers set
        // it again before navigating.
        HomeActivity.strFrom = "";
        HomeActivity.lblTitle.setText("Get Cico App for Parents");
        // Light grey background while the menu is shown; onPause sets it back to white.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.GONE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.GONE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }


    /**
     * Compares the installed versionCode with the stored required code and shows the update dialog
     * when the installed one is lower and HomeActivity.strUpdate is empty.
     */
    public void versionUpdate() {
        PackageManager manager = thisActivity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(thisActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = info.versionName;
        int versionCode = info.versionCode;
        Utilities.logD("Ver name " + versionName + " ver code " + versionCode);
        Utilities.logD("SchoolPreferences getVersionCode " + SchoolPreferences.getVersionCode(thisActivity));
        // The stored code is parsed with Integer.parseInt, so a non-numeric preference throws
        // NumberFormatException; e.g. installed 12 with stored "15" gives 12 < 15 and the dialog.
        if (versionCode < Integer.parseInt(SchoolPreferences.getVersionCode(thisActivity))) {
            if (HomeActivity.strUpdate.equalsIgnoreCase(""))
                showUpdateDialog();
        }
    }

    /**
     * Undoes the onResume background and hides the profile frame when another screen takes over.
     */
    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Single click handler for all rows and icons, dispatched on the clicked view's id; grid tiles
     * reach it through performClick.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Most navigation cases follow one shape: optional connectivity check, optional
            // analytics event, then replace frmRoot with a new fragment and add it to the back
            // stack under its tag.
            switch (v.getId()) {

                // Sets strFrom to "absent" so the next screens know they were opened from
                // attendance.
                case R.id.lnrMarkAttendance:
                    if (Utilities.haveInternet(thisActivity)) {
                        HomeActivity.strFrom = "absent";
                        AttendenceTypeSelectFragment fragment = new AttendenceTypeSelectFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, fragment, "AttendenceTypeSelectFragment");
                        transaction.addToBackStack("AttendenceTypeSelectFragment");
                        transaction.commit();
                    } else {
                        // This case alone uses Utilities.showAlert; the others build an
                        // AlertDialog with an OK button that does nothing but close it.
                        Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");

                    }
                    break;
                case R.id.lnrSubjects:
                    if (Utilities.haveInternet(thisActivity)) {
                        SubjectMasterFragment fragment = new SubjectMasterFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, fragment, "SubjectMaster");
                        transaction.addToBackStack("SubjectMaster");
                        transaction.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                case R.id.lnrTimeTable:
                    if (Utilities.haveInternet(thisActivity)) {
                        TimeTableFragment fragment = new TimeTableFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, fragment, "TimeTable");
                        transaction.addToBackStack("TimeTable");
                        transaction.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                case R.id.lnrReportCard:
                    if (Utilities.haveInternet(thisActivity)) {
                        ReportCardSelection fragment = new ReportCardSelection();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, fragment, "ReportCard");
                        transaction.addToBackStack("ReportCard");
                        transaction.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                // Marks the flow with strFrom "fees" before opening the class and section picker.
                case R.id.lnrFeesNotification:
                    if (Utilities.haveInternet(thisActivity)) {
                        HomeActivity.strFrom = "fees";
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        // Logged under the same event name that the send message case uses.
                        HomeActivity.getFireBaseObject().logEvent("SEND_GENERAL_MESSAGE", bundle);

                        SelectClassSectionFragment genFragment1 = new SelectClassSectionFragment();
                        FragmentTransaction transaction11 =
                                getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction11);
                        transaction11.replace(R.id.frmRoot, genFragment1, "SelectClassSectionFragment");
                        transaction11.addToBackStack("SelectClassSectionFragment");
                        transaction11.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                // Passes the analytics bundle, including from "sendMessage", to the next fragment
                // as its arguments.
                case R.id.lnrSendMessage:
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        bundle.putString("from", "sendMessage");
                        HomeActivity.getFireBaseObject().logEvent("SEND_GENERAL_MESSAGE", bundle);
                        HomeActivity.strFrom = "general";
                        GeneralMessageselection genFragment = new GeneralMessageselection();
                        FragmentTransaction transaction1 =
                                getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction1);
                        genFragment.setArguments(bundle);
                        transaction1.replace(R.id.frmRoot, genFragment, "GeneralMessage");
                        transaction1.addToBackStack("GeneralMessage");
                        transaction1.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                // Admin accounts go to single class selection after a connectivity check; other
                // accounts open homework management directly without one.
                case R.id.lnrHomeWorks:
                    if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                        if (Utilities.haveInternet(thisActivity)) {
                            // strFrom "general_student" tells the class selection screen which
                            // flow opened it.
                            HomeActivity.strFrom = "general_student";
                            SingleClassSelectionFragment claFrag = new SingleClassSelectionFragment();
                            FragmentTransaction transactionmain =
                                    getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transactionmain);
                            transactionmain.replace(R.id.frmRoot, claFrag, "SingleClassSelectionFragment");
                            transactionmain.addToBackStack("SingleClassSelectionFragment");
                            transactionmain.commit();
                        } else {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setMessage("Unable to connect server. Please try again later!").create().show();
                        }
                    } else {
                        ManageHomeworkFragment mhf = new ManageHomeworkFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent("MANAGE_HOMEWORK", bundle);
                        FragmentTransaction transactionmain = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transactionmain);
                        transactionmain.replace(R.id.frmRoot, mhf, "ManageHomeworkFragment");
                        transactionmain.addToBackStack("ManageHomeworkFragment");
                        transactionmain.commit();
                    }
                    break;
                // Clears strFrom before opening the records screen directly.
                case R.id.lnrViewRecords:
                    if (Utilities.haveInternet(thisActivity)) {
                        HomeActivity.strFrom = "";
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        // The event name comes from a string resource rather than a literal.
                        HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.add_group), bundle);
                        ViewRecords fmhFrag = new ViewRecords();
                        FragmentTransaction ylTra = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ylTra);
                        ylTra.replace(R.id.frmRoot, fmhFrag, "ViewRecords");
                        ylTra.addToBackStack("ViewRecords");
                        ylTra.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                // Fees, feedback, upload and payment open their fragments without a connectivity
                // check.
                case R.id.lnrFees:
                    Fees fees = new Fees();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                    bundle.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("MANAGE_FEES", bundle);
                    FragmentTransaction transactionmain = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transactionmain);
                    transactionmain.replace(R.id.frmRoot, fees, "Fees");
                    transactionmain.addToBackStack("Fees");
                    transactionmain.commit();
                    break;

                case R.id.lnrFeedback:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                    bundle1.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("FEEDBACK", bundle1);
                    FeedbackFragment feedFragment = new FeedbackFragment();
                    FragmentTransaction transactionmain2 = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transactionmain2);
                    transactionmain2.replace(R.id.frmRoot, feedFragment, "FeedbackFragment");
                    transactionmain2.addToBackStack("FeedbackFragment");
                    transactionmain2.commit();
                    break;
                // Asks for confirmation first; OK starts Login, clears the stored preferences,
                // resets HomeActivity.strUpdate and logs the event.
                case R.id.lnrlogout:

                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Utilities.showActivity(thisActivity, Login.class);
                                    SchoolPreferences.logout(thisActivity);
                                    HomeActivity.strUpdate = "";
                                    Bundle bundle = new Bundle();
                                    // The teacher id is read after SchoolPreferences.logout has
                                    // run.
                                    bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                                    bundle.putString("action_name", "button_click");
                                    HomeActivity.getFireBaseObject().logEvent("LOGOUT", bundle);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setMessage("Are sure want to logout?").create().show();
                    break;
                case R.id.lnrUpload:
                    ChatFragment claFrag = new ChatFragment();
                    FragmentTransaction transactionUpload =
                            getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transactionUpload);
                    transactionUpload.replace(R.id.frmRoot, claFrag, "ChatFragment");
                    transactionUpload.addToBackStack("ChatFragment");
                    transactionUpload.commit();
                    break;
                // The tour row uses the two-argument TutorialsPopup constructor, unlike the
                // delayed popup in init that also passes the activity.
                case R.id.rlyTour:
                    tutorialsPopup = new TutorialsPopup(thisContext, R.style.TutorialsDialogue);
                    tutorialsPopup.show();
                    break;
                case R.id.imgFaq:
                    // Opens the FAQ page through an ACTION_VIEW intent, handled by whatever app
                    // claims the URI.
                    Intent wintent = new Intent(Intent.ACTION_VIEW);
                    wintent.setData(Uri.parse("http://www.school-app.example/faq/"));
                    startActivity(wintent);
                    break;
                case R.id.imgKnow:
                    // Opens a PDF brochure through ACTION_VIEW in the same way.
                    Intent wintent1 = new Intent(Intent.ACTION_VIEW);
                    wintent1.setData(Uri.parse("http://www.school-app.example/wp-content/uploads/2019/03/brochure.pdf"));
                    startActivity(wintent1);
                    break;
                case R.id.imgTime:
                    if (Utilities.haveInternet(thisActivity)) {
                    } else {

                    }
                    break;
                // The payment label opens the payment fragment after logging an event.
                case R.id.lblMakePayment:
                    MakePaymentFragment makePaymentFragment = new MakePaymentFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                    bundle2.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("MakePaymentFragment", bundle2);
                    FragmentTransaction transactionm1 = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transactionm1);
                    transactionm1.replace(R.id.frmRoot, makePaymentFragment, "MakePaymentFragment");
                    transactionm1.addToBackStack("MakePaymentFragment");
                    transactionm1.commit();
                    break;
            }
        }

    }

    /**
     * Static helper that configures any WebView for fitted, zoomable pages: scale 1 with overview
     * mode and wide viewport fits the page to the width, zoom is enabled with on-screen controls
     * hidden, and the cache is bypassed.
     */
    public static void WebviewSettingsTemplates(WebView wbv) {
        wbv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wbv.setInitialScale(1);
        wbv.getSettings().setJavaScriptEnabled(true);
        wbv.getSettings().setSupportZoom(true);
        wbv.getSettings().setBuiltInZoomControls(true);
        wbv.getSettings().setDisplayZoomControls(false);
        // File access, DOM storage and JavaScript are all switched on for the given view.
        wbv.getSettings().setAllowFileAccess(true);
        wbv.getSettings().setLoadWithOverviewMode(true);
        wbv.getSettings().setUseWideViewPort(true);
        wbv.getSettings().setDomStorageEnabled(true);
        wbv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Text zoom 100 keeps page text at its own size whatever the system font scale.
        if (Build.VERSION.SDK_INT >= 14) {
            wbv.getSettings().setTextZoom(100);
        }
    }

    /**
     * Parses a payment plan response off the UI thread, then on the UI thread decides the
     * StudentCheck flag and opens ViewRecords with it.
     */
    public class GetStudentFeesTask extends AsyncTask<String, String, String> {
        String SERVER_URL;
        String strResponse = "";
        JSONArray studentArr;
        JSONObject studentObj;
        Object check;

        /**
         * The response text is passed in whole; the task ignores its execute parameters.
         */
        public GetStudentFeesTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fills the outer fragment fields; any JSON or number format error is caught and printed,
         * leaving the fields as far as they were set before the error.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Reset first so a response without payment_details leaves 0.
                paid_student_count = 0;
                studentObj = new JSONObject(strResponse);
                if (studentObj.has("payment_details")) {
                    check = studentObj.get("payment_details");
                    // For an array, each element that has paid_student_count overwrites the value,
                    // so the last such element wins; e.g. values "10" then "25" give 25.
                    if (check instanceof JSONArray) {
                        studentArr = studentObj.getJSONArray("payment_details");
                        for (int a = 0; a < studentArr.length(); a++) {
                            JSONObject object = studentArr.getJSONObject(a);
                            if (object.has("paid_student_count")) {
                                paid_student_count = Integer.parseInt(object.getString("paid_student_count"));

                            }
                        }
                    } else {
                        // A payment_details value that is present but not an array sets the count
                        // to 5.
                        paid_student_count = 5;
                    }
                }
                if (studentObj.has("active_students_count")) {
                    // Parsed from a string, so a non-numeric value throws and is caught above,
                    // keeping the previous active count.
                    active_students_count = Integer.parseInt(studentObj.getString("active_students_count"));
                }
                // usertype persists across runs; a response without user_type keeps the last
                // value.
                if (studentObj.has("user_type")) {
                    usertype = studentObj.getString("user_type");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String strFinalResult) {
            super.onPostExecute(strFinalResult);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            HomeActivity.strFrom = "";
            Bundle bundle = new Bundle();
            bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
            bundle.putString("action_name", "button_click");
            HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.add_group), bundle);
            ViewRecords fmhFrag = new ViewRecords();
            // Without a connection StudentCheck is not updated and keeps its earlier value.
            if (Utilities.haveInternet(thisActivity)) {
                if (usertype.equalsIgnoreCase("online")) {
                    // Online plans compare paid to active counts: 30 paid of 32 active gives
                    // "Red", 32 of 32 or more gives "Blue".
                    if (paid_student_count >= active_students_count) {
                        StudentCheck = "Blue";
                    } else {
                        StudentCheck = "Red";
                    }
                } else if (usertype.equalsIgnoreCase("manual")) {
                    StudentCheck = "Blue";
                }
            }
            // The flag travels with the analytics fields in the same bundle, which becomes
            // ViewRecords' arguments.
            bundle.putString("StudentCheck", StudentCheck);
            fmhFrag.setArguments(bundle);
            FragmentTransaction ylTra = getFragmentManager().beginTransaction();
            Utilities.setAnimation(ylTra);
            ylTra.replace(R.id.frmRoot, fmhFrag, "ViewRecords");
            ylTra.addToBackStack("ViewRecords");
            ylTra.commit();
        }
    }


    /**
     * Hides the HomeActivity header views that init made visible, so other screens start without
     * them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.GONE);
    }

    /**
     * Sends the payment plan request and hands a successful body to GetStudentFeesTask.
     */
    private void postmethod() {
        // The progress dialog stays up until GetStudentFeesTask finishes or the request fails; on
        // success with no connection it is dismissed before the alert.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // All parameters go in the URL query string although the method is POST; the command,
        // teacher id and session token come from resources and stored preferences.
        String url = res.getString(R.string.API_SERVER_URL) +
                "www-command=payment-teacher_current_plan" +
                "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                "&session_token=" + SchoolPreferences.getSessionToken(thisActivity);

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // Connectivity is checked again on response; a lost connection dismisses the
                // dialog and shows an alert whose OK pops the back stack.
                if (Utilities.haveInternet(thisActivity)) {
                    new GetStudentFeesTask(result).execute();
                } else {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getFragmentManager().popBackStack();
                                }
                            }).setMessage("Unable to connect server. Please try again later!").create().show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Cancels the request held in the shared field, then shows an alert whose OK
                // finishes the whole activity.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Showing the alert is wrapped so an exception from building or showing the dialog
                // is only printed.
                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Queued on the shared application queue returned by SchoolApplication.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // 10000 ms timeout per attempt with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Background version and session check: builds the request on an AsyncTask pool thread and
     * reacts only to a session_error key or a failure.
     */
    private void postmethodnew() {
        AsyncTask.execute(new Runnable() {
            public void run() {
                // Reads version when the runnable runs, so it sends whatever the field holds at
                // that moment.
                String url = res.getString(R.string.API_SERVER_URL) +
                        "www-command=home-app_version_getting" +
                        "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                        "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                        "&version=" + version;
                stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        if (Utilities.haveInternet(thisActivity)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Any response with a session_error key marks Login.session as
                                // "1", clears stored preferences and shows the login screen; other
                                // responses are ignored.
                                if (object.has("session_error")) {
                                    String session_expire = object.getString("session_error");
                                    Login.session = "1";
                                    SchoolPreferences.logout(thisActivity);
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.showActivity(thisActivity, Login.class);
                                            Utilities.logI("session expired.." + session_expire);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON is only printed and leaves the user
                                // logged in.
                                e.printStackTrace();
                            }
                        } else {
                            // Without a connection at response time an alert is shown whose OK
                            // pops the back stack.
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }).setMessage("Unable to connect server. Please try again later!").create().show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        stringRequest.cancel();

                        try {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the dialog when the activity is already closing.
                                    if (thisActivity.isFinishing()) {
                                        return;
                                    }
                                    new AlertDialog.Builder(thisActivity)
                                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    thisActivity.finish();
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
                RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
                requestQueue.add(stringRequest);
                // Same 10000 ms timeout and default retry settings as postmethod.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        });

    }

    /**
     * Grid adapter that draws each HomeMenubean as a tile and turns taps into clicks on the
     * fragment's matching layout row.
     */
    public class MenuScreeAdapter extends RecyclerView.Adapter<MenuScreeAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        Activity aActivity;
        /**
         * Holds the list passed by the constructor, which for both adapters built in this fragment
         * is the fragment's own list.
         */
        public ArrayList<HomeMenubean> lstMenuscreen = new ArrayList<>();
        /**
         * Overwritten on each bind; click handling looks the entry up by position instead of using
         * this field.
         */
        HomeMenubean mod;
        String set = "";

        MenuScreeAdapter(Context context, ArrayList<HomeMenubean> widgetBeans,String setcolor) {
            this.mInflater = LayoutInflater.from(context);
            // The cast requires a context that is an Activity.
            aActivity = (Activity) context;
            this.lstMenuscreen = widgetBeans;
            this.set = setcolor;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.inflate_menu_screen_new, parent, false);
            MenuScreeAdapter.ViewHolder viewHolder = new MenuScreeAdapter.ViewHolder(view);
            return viewHolder;
        }

        /**
         * Swaps in a different list and rebinds every tile; after this the adapter no longer
         * follows the fragment's list.
         */
        public void setNewList(final ArrayList<HomeMenubean> lst) {
            this.lstMenuscreen = lst;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int pos) {
            mod = lstMenuscreen.get(pos);
            holder.lblviewMenu.setText(mod.lblviewMenu);
            holder.imgMenu.setImageResource(mod.imgMenu);
            holder.imgsmsMenu.setImageResource(mod.imgsmsMenu);

            if(mod.iscolor_gray)
            {
                holder.lblviewMenu.setTextColor(thisActivity.getResources().getColor(R.color.GRAY_NEW));
            }
            else
            {
                holder.lblviewMenu.setTextColor(thisActivity.getResources().getColor(R.color.white));
            }

            // The position is stored as the tile's tag so the shared click logic knows which entry
            // was tapped.
            holder.lnrMenu.setTag(pos);

            // A grid tile forwards the tap to the layout of the same menu entry, matched by its label
            holder.lnrMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Walks every entry but acts only on the one at the tagged position.
                    int iPos = (int) view.getTag();
                    for (int i=0;i<lstMenuscreen.size();i++)
                    {
                        HomeMenubean homeMenubeann = lstMenuscreen.get(i);

                        if(i == iPos)
                        {
                            // Labels are matched case-insensitively against string resources, so
                            // two resources with the same text would both route to the first
                            // matching branch.
                            if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.text_photo_video_doc)))
                            {
                                lnrUpload.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.manage_home_work_new)))
                            {
                                lnrHomeWorks.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.manage_class_time_table)))
                            {
                                lnrTimeTable.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.send_general)))
                            {
                                // Flagged entries reread their preference on each tap and forward
                                // only when it is exactly "1"; an empty or other value shows a
                                // white tile that does nothing.
                                general_sms =  SchoolPreferences.getgeneral_sms(thisActivity);
                                if(general_sms != null && !general_sms.equalsIgnoreCase("") && general_sms.equalsIgnoreCase("1")){
                                    lnrSendMessage.performClick();
                                }
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.fees_notification)))
                            {
                                fees_notification =  SchoolPreferences.getfees_notification(thisActivity);
                                if(fees_notification != null && !fees_notification.equalsIgnoreCase("") && fees_notification.equalsIgnoreCase("1")){
                                    lnrFeeNotification.performClick();
                                }
                            }


                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.manage_attendence)))
                            {
                                lnrMarkAttendance.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.manage_records)))
                            {
                                manage_records =  SchoolPreferences.getmanage_records(thisActivity);
                                if(manage_records != null && !manage_records.equalsIgnoreCase("") && manage_records.equalsIgnoreCase("1")){
                                    lnrViewRecords.performClick();
                                }
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.menu_manage_fees)))
                            {
                                lnrFees.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.manage_subjects)))
                            {
                                lnrSubjects.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.report_card)))
                            {
                                lnrReportCard.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.feedback1)))
                            {
                                lnrFeedback.performClick();
                            }
                            else if(homeMenubeann.lblviewMenu.equalsIgnoreCase(thisActivity.getResources().getString(R.string.logout1)))
                            {
                                lnrlogout.performClick();
                            }
                        }

                        // Writes back the same object it read, so the list is unchanged.
                        lstMenuscreen.set(i, homeMenubeann);
                    }

                    // Rebinds every tile after a tap, which also refreshes their tags.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return lstMenuscreen.size();
        }

        /**
         * Caches the four views of one tile layout so rebinding does not search the view tree
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder  {
            TextView lblviewMenu;
            ImageView imgsmsMenu,imgMenu;
            LinearLayout lnrMenu;

            ViewHolder(View itemView) {
                super(itemView);
                lblviewMenu = itemView.findViewById(R.id.lblviewMenu);
                imgsmsMenu = itemView.findViewById(R.id.imgsmsMenu);
                imgMenu = itemView.findViewById(R.id.imgMenu);
                lnrMenu = itemView.findViewById(R.id.lnrMenu);

            }


        }
    }

}
