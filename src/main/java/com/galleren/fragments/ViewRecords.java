/*
 * Builds the screen where a user searches student records by mobile number, first name or class,
 * and where admins reach the add-record, add-class and group screens. When the view is set up, a
 * Volley POST fetches the teacher's current plan. GetStudentFeesTask parses that plan into counts
 * and flags, and from them it sets StudentCheck, which colours the add-record button blue or red.
 * Pressing add-record runs ClassExistTask, which posts through OkHttpHelper, reads StudentCheck,
 * and then opens the record editor, offers payment, or asks the user to add a class. The search
 * flags mob, fname and cname record which criterion was last chosen, so onResume can restore the
 * matching layout, and each screen change replaces frmRoot and goes on the back stack.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener, task and dialog below works on the fields of this fragment, so they share one
 * set of search flags, plan counts and progress dialog.
 */
public class ViewRecords extends SchoolFragment {

    View v;
    Resources res;
    EditText txtMobile, txtFirstName;
    TextView btnClass;
    /**
     * Search values are reset to empty before each search; RecordList sends all four to the
     * contact list, so an unused criterion arrives there as an empty string.
     */
    String mobile = "", firstname = "", classname = "", class_id = "";
    /**
     * At most one flag is true at a time; ResumeSearch checks them in the order mob, fname, cname
     * to pick the layout to restore.
     */
    boolean mob = false, fname = false, cname = false;
    Button btnSearch, btnAddRecord, btnAddClass, btnAddGroup;
    Bundle bundle;
    TextWatcher textWatcher;
    Activity thisActivity;
    StringRequest stringRequest;
    private RequestQueue requestQueue;
    ProgressDialog loading;
    /**
     * Holds "Blue" once the plan allows adding records, or "Red" when it does not; it stays empty
     * until GetStudentFeesTask has finished online, and while it is empty, add-record opens
     * nothing.
     */
    String StudentCheck="";
    /**
     * Both counts are filled from the plan response and compared in
     * GetStudentFeesTask.onPostExecute; a count stays 0 when the response lacks its key.
     */
    public int paid_student_count=0;
    public int active_students_count=0;
    /**
     * Compared case-insensitively with "no"; that value alone lets an online user add records
     * without a count check.
     */
    String plan_expired="";
    public String usertype="";
    String from ="";
    Bundle b;

    /**
     * Records the id of the view that started ClassExistTask.
     */
    int btnView;

    /**
     * Kept on the fragment, so a response without class_exist leaves the value from the previous
     * check in place.
     */
    String class_exist ="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a fragment that comes back from the back stack reuses
        // its layout, activity and resources instead of inflating again.
        if (v == null) {
            v = inflater.inflate(R.layout.view_records, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
        }
        // init runs on every onCreateView, so the plan request is sent again each time the view is
        // recreated.
        init();
        return v;
    }

    private void init() {
        // The plan request goes first: it shows the progress dialog, and the request runs
        // asynchronously while the views are wired below.
        postmethod();
        txtMobile = (EditText) v.findViewById(R.id.txtMobile);
        txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
        btnClass = (TextView) v.findViewById(R.id.btnClass);
        btnSearch = (Button) v.findViewById(R.id.btnSearch);
        btnAddRecord = (Button) v.findViewById(R.id.btnAddRecord);
        btnAddClass = (Button) v.findViewById(R.id.btnAddClass);
        btnAddGroup = (Button) v.findViewById(R.id.btnAddGroup);
        btnSearch.setOnClickListener(new OnClick());
        btnAddRecord.setOnClickListener(new OnClick());
        btnClass.setOnClickListener(new OnClick());
        btnAddClass.setOnClickListener(new OnClick());
        btnAddGroup.setOnClickListener(new OnClick());
        // Search attaches the watchers that show and hide criteria as the user types; it must run
        // after the views above are found.
        Search();
        btnSearch.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
                Color.parseColor("#23598f")));
        btnAddClass.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
                Color.parseColor("#23598f")));
        btnAddGroup.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
                Color.parseColor("#23598f")));
        // Applies the role check last, so admin-only buttons are hidden for non-admins whatever
        // the earlier steps left visible.
        addclass();

    }


    private void addclass() {
        String accountype = SchoolPreferences.getAccountType(thisActivity);
        // Only the account type "admin", in any letter case, sees the add-class, add-record and
        // group buttons; any other value hides all three.
        if (accountype.equalsIgnoreCase("admin")) {
            btnAddClass.setVisibility(View.VISIBLE);
            btnAddRecord.setVisibility(View.VISIBLE);
            btnAddGroup.setVisibility(View.VISIBLE);
        } else {
            btnAddClass.setVisibility(View.GONE);
            btnAddRecord.setVisibility(View.GONE);
            btnAddGroup.setVisibility(View.GONE);
        }
    }

    public void txtclear() {
        // Clears one level per call: first name first, then mobile, and only when both are blank
        // (ignoring spaces) does it leave the screen by popping the back stack.
        if (!txtFirstName.getText().toString().trim().equalsIgnoreCase("")) {
            txtFirstName.setText("");
        } else if (!txtMobile.getText().toString().trim().equalsIgnoreCase("")) {
            txtMobile.setText("");
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        String schoolname1 = SchoolPreferences.getSchoolName(thisActivity);

        // The regex puts a space after every character except the last, so a school name of "Oak"
        // becomes "O a k".
        String s = schoolname1.replaceAll(".(?!$)", "$0 ");

        StringBuilder builder = new StringBuilder(s);
        // Uppercases every lowercase character in place, which turns "O a k" into "O A K" for the
        // title bar.
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isLowerCase(c)) {
                builder.setCharAt(i, Character.toUpperCase(c));
            }
        }
        // These are static views on HomeActivity, so this screen sets the shared title and shows
        // the back and next-back frames each time it resumes.
        HomeActivity.lblTitle.setText(builder);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);

        // Restores the layout for the last search mode before handing on to the superclass.
        ResumeSearch();
        super.onResume();
    }

    private void ResumeSearch() {
        // Mobile mode leaves only the mobile field and the search button; the first-name mode
        // below does the same with the name field.
        if (mob == true) {
            txtMobile.requestFocus();
            txtMobile.setVisibility(View.VISIBLE);
            txtFirstName.setVisibility(View.GONE);
            btnClass.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
            btnAddRecord.setVisibility(View.GONE);
            btnAddClass.setVisibility(View.GONE);
            btnAddGroup.setVisibility(View.GONE);
            Utilities.logD("open");
        } else if (fname == true) {
            txtFirstName.requestFocus();
            txtMobile.setVisibility(View.GONE);
            txtFirstName.setVisibility(View.VISIBLE);
            btnClass.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
            btnAddRecord.setVisibility(View.GONE);
            btnAddClass.setVisibility(View.GONE);
            btnAddGroup.setVisibility(View.GONE);
            Utilities.logD("openf");
        } else if (cname == true) {
            btnClass.requestFocus();
            txtMobile.setVisibility(View.VISIBLE);
            txtFirstName.setVisibility(View.VISIBLE);
            btnClass.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.GONE);
            btnAddRecord.setVisibility(View.VISIBLE);
            btnAddGroup.setVisibility(View.VISIBLE);
            addclass();
            Utilities.logD("openc");
        } else {
            txtMobile.setVisibility(View.VISIBLE);
            txtFirstName.setVisibility(View.VISIBLE);
            btnClass.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.GONE);
            btnAddRecord.setVisibility(View.VISIBLE);
            btnAddGroup.setVisibility(View.VISIBLE);
            addclass();
            Utilities.logD("openclosec");
        }
    }

    public void AddClass() {
        // Clears all search flags before leaving, so coming back shows the full criteria layout
        // rather than a single-field search.
        if (Utilities.haveInternet(thisActivity)) {
            mob = false;
            fname = false;
            cname = false;

            // The same navigation as the btnAddClass click; the Add Class button in
            // ClassExistTask's dialog calls this method.
            AddOrEditClassList addClassFragment = new AddOrEditClassList();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Utilities.setAnimation(ft);
            ft.replace(R.id.frmRoot, addClassFragment, "AddOrEditClassList");
            ft.addToBackStack("AddOrEditClassList");
            ft.commit();

        } else {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
        }
    }

    public void BtnSearch() {
        // Starts from empty values so a criterion from an earlier search cannot leak into this
        // one.
        mobile = "";
        firstname = "";
        classname = "";

        // The visible field picks the criterion, checked in the order mobile, first name, class;
        // the text watchers keep only one field visible while text is entered.
        if (txtMobile.getVisibility() == View.VISIBLE) {
            mob = true;
            fname = false;
            cname = false;
            // Any mobile text of at least one character is accepted as typed, with no trimming.
            if (txtMobile.getText().toString().length() > 0) {
                mobile = txtMobile.getText().toString();
                RecordList();
            } else {
                if (txtMobile.getText().toString().length() == 0) {
                    Utilities.showAlert(thisActivity, "Please enter mobile number");
                    txtMobile.requestFocus();
                }
            }

        } else if (txtFirstName.getVisibility() == View.VISIBLE) {
            mob = false;
            fname = true;
            cname = false;

            // The length is measured before trimming, and the trimmed text is what gets sent; "ab"
            // passes, while "a" shows the alert and keeps focus on the field.
            if (txtFirstName.getText().toString().length() >= 2) {
                firstname = txtFirstName.getText().toString().trim();
                RecordList();
            } else {
                if (txtFirstName.getText().toString().length() < 2) {
                    Utilities.showAlert(thisActivity, "Please enter minimum 2 characters");
                    txtFirstName.requestFocus();
                }
            }


        } else if (btnClass.getVisibility() == View.VISIBLE) {
            mob = false;
            fname = false;
            cname = true;
            // Any non-empty class label is accepted and used as the class name.
            if (btnClass.getText().toString().length() >= 1) {
                classname = btnClass.getText().toString();
                RecordList();
            } else {
                if (btnClass.getText().toString().length() == 0) {
                    Utilities.showAlert(thisActivity, "Please enter minimum 2 characters");
                    btnClass.requestFocus();
                }
            }

        } else {
            // Reached only when all three criteria are hidden.
            Utilities.showAlert(thisActivity, "Please give anyone detail for search");
        }
    }

    private void RecordList() {
        // Refuses to navigate unless at least one of mobile, first name, class name or class id is
        // non-empty.
        if (mobile.equalsIgnoreCase("") && firstname
                .equalsIgnoreCase("") && classname
                .equalsIgnoreCase("") && class_id
                .equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please give anyone detail for search");
        } else {
            // The contact list receives the criteria under the keys mobile, firstname, class and
            // class_id.
            Bundle b = new Bundle();
            b.putString("mobile", mobile);
            b.putString("firstname", firstname);
            b.putString("class", classname);
            b.putString("class_id", class_id);


            // The results screen replaces this one in frmRoot and is added to the back stack, so
            // Back returns here and onResume restores the search mode.
            ViewRecordsContactList con = new ViewRecordsContactList();
            con.setArguments(b);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Utilities.setAnimation(ft);
            ft.replace(R.id.frmRoot, con, "ViewRecordsContactList");
            ft.addToBackStack("ViewRecordsContactList");
            ft.commit();

        }
    }


    private void Search() {
        txtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading space empties the field; setText fires this watcher again with empty
                // text, which restores the full layout.
                if (s.toString().startsWith(" ")) {
                    txtMobile.setText("");
                } else {
                    // Empty mobile text brings back the other criteria and the add buttons, with
                    // addclass enforcing the admin rule. Any text hides them and shows only
                    // search.
                    if (s.length() == 0) {
                        txtFirstName.setVisibility(View.VISIBLE);
                        btnClass.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.GONE);
                        btnAddRecord.setVisibility(View.VISIBLE);
                        btnAddGroup.setVisibility(View.VISIBLE);
                        addclass();

                    } else {
                        // The add-class button is hidden here directly, because addclass runs only
                        // on the empty branch.
                        txtFirstName.setVisibility(View.GONE);
                        btnClass.setVisibility(View.GONE);
                        btnSearch.setVisibility(View.VISIBLE);
                        btnAddRecord.setVisibility(View.GONE);
                        btnAddClass.setVisibility(View.GONE);
                        btnAddGroup.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the mobile watcher for the first-name field, including clearing a
                // leading space.
                if (s.toString().startsWith(" ")) {
                    txtFirstName.setText("");
                } else {
                    if (s.length() == 0) {
                        txtMobile.setVisibility(View.VISIBLE);
                        btnClass.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.GONE);
                        btnAddRecord.setVisibility(View.VISIBLE);
                        btnAddGroup.setVisibility(View.VISIBLE);
                        addclass();
                    } else {
                        txtMobile.setVisibility(View.GONE);
                        btnClass.setVisibility(View.GONE);
                        btnSearch.setVisibility(View.VISIBLE);
                        btnAddRecord.setVisibility(View.GONE);
                        btnAddClass.setVisibility(View.GONE);
                        btnAddGroup.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // The class label is filled from elsewhere, not typed, so this watcher has no
        // leading-space check; it applies the same show and hide rules as the other two.
        btnClass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    txtFirstName.setVisibility(View.VISIBLE);
                    txtMobile.setVisibility(View.VISIBLE);
                    btnSearch.setVisibility(View.GONE);
                    btnAddRecord.setVisibility(View.VISIBLE);
                    btnAddGroup.setVisibility(View.VISIBLE);
                    addclass();
                } else {
                    txtFirstName.setVisibility(View.GONE);
                    txtMobile.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.VISIBLE);
                    btnAddRecord.setVisibility(View.GONE);
                    btnAddClass.setVisibility(View.GONE);
                    btnAddGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        txtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each field hides the soft keyboard when it loses focus.
                if (hasFocus == false) {
                    Utilities.hideKeypad(thisActivity, txtMobile);

                }
            }
        });
        txtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    Utilities.hideKeypad(thisActivity, txtFirstName);

                }
            }
        });
        btnClass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    Utilities.hideKeypad(thisActivity, btnClass);

                }
            }
        });


    }

    public class OnClick implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {

            Bundle bundle;
            // Dispatches on the clicked view's id; one listener class serves all five buttons.
            switch (v.getId()) {

                case R.id.btnSearch:
                    // Searching requires a connection; without one, a dialog whose OK does nothing
                    // is shown and the search is skipped.
                    if (Utilities.haveInternet(thisActivity)) {
                        BtnSearch();
                    } else {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })

                                    .setMessage("Unable to connect server. Please try again later!")


                                    .create()
                                    .show();

                    }
                    break;
                case R.id.btnAddRecord:
                    // Add-record has no connection check here; ClassExistTask shows the progress
                    // dialog and decides the next step once its request finishes.
                    btnView=v.getId();
                    new ClassExistTask().execute();
                    break;
                case R.id.btnClass:
                    if (Utilities.haveInternet(thisActivity)) {
                        bundle=new Bundle();
                        // Logs an analytics event named by the add_class string, with the teacher
                        // id and action as parameters.
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.add_class), bundle);
                        mobile = "";
                        firstname = "";
                        classname = "";
                        // Clearing the typed values and setting class mode means that on return,
                        // onResume restores the full layout with focus on the class label.
                        mob = false;
                        fname = false;
                        cname = true;
                        SelectClassSectionFragment contactslist = new SelectClassSectionFragment();

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, contactslist, "SelectClassSectionFragment");
                        ft.addToBackStack("SelectClassSectionFragment");
                        ft.commit();
                    } else {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })

                                    .setMessage("Unable to connect server. Please try again later!")


                                    .create()
                                    .show();
                    }

                    break;
                case R.id.btnAddClass:
                    if (Utilities.haveInternet(thisActivity)) {
                        // Same navigation as AddClass: flags cleared, then the class editor is
                        // pushed on the back stack.
                        mob = false;
                        fname = false;
                        cname = false;
                        AddOrEditClassList con = new AddOrEditClassList();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, con, "AddOrEditClassList");
                        ft.addToBackStack("AddOrEditClassList");
                        ft.commit();
                    } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }

                    break;

                case R.id.btnAddGroup:

                    if (Utilities.haveInternet(thisActivity)) {
                        bundle=new Bundle();
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        // The group button logs the same add_class event name as the class button
                        // before it opens the group list.
                        HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.add_class), bundle);
                        mob = false;
                        fname = false;
                        cname = false;

                        GroupList addGroup = new GroupList();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, addGroup, "GroupList");
                        ft.addToBackStack("GroupList");
                        ft.commit();

                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;
            }
        }
    }




    public void payment() {
        MakePaymentFragment make_payment = new MakePaymentFragment();
        Bundle bundle = new Bundle();

        // The bundle serves both as the analytics parameters and as the payment fragment's
        // arguments, so the payment screen also receives from = "viewRecords".
        bundle = new Bundle();
        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
        bundle.putString("action_name", "button_click");
        bundle.putString("from","viewRecords");
        HomeActivity.getFireBaseObject().logEvent("MakePaymentFragment", bundle);


        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Utilities.setAnimation(ft);
        make_payment.setArguments(bundle);
        ft.replace(R.id.frmRoot, make_payment, "MakePaymentFragment");
        ft.addToBackStack("MakePaymentFragment");
        ft.commit();
    }

    /**
     * This fetches the teacher's current plan. The progress dialog stays open until
     * GetStudentFeesTask finishes, or until the error handler or the offline branch dismisses it.
     */
    private void postmethod() {
        // Shown before the request is queued; it is dismissed by GetStudentFeesTask, by the
        // offline branch or error handler below, or by onPause and onDestroy.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

        String server = res.getString(R.string.API_SERVER_URL) ;

        // The teacher id and session token go in the URL query string even though the method is
        // POST, and no body parameters are set.
        String url = server + "www-command=payment-teacher_current_plan&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity);
        stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        // Parsing moves to GetStudentFeesTask only when online; that task
                        // dismisses the progress dialog when it finishes.
                        if (Utilities.haveInternet(thisActivity)) {
                            new GetStudentFeesTask(result).execute();

                        } else {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }

                            // Offline after a response: the dialog's OK pops the back stack, which
                            // leaves this screen.
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // Looked up when OK is pressed, not when the dialog is
                                        // built.
                                        public void onClick(DialogInterface dialog, int which) {
                                            FragmentManager fm = getFragmentManager();
                                            fm.popBackStack();
                                        }
                                    })

                                    .setMessage("Unable to connect server. Please try again later!")


                                    .create()
                                    .show();

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Cancels the request so Volley delivers no further callbacks for it, then
                        // closes the progress dialog before the alert.
                        volleyError.printStackTrace();
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }

                        // Building or showing the dialog can throw, for example once the activity
                        // is no longer valid, so any exception is caught and logged.
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On a failed plan request, OK closes the whole
                                            // activity, not just this screen.
                                            thisActivity.finish();

                                        }
                                    })

                                    .setMessage("Something went wrong! Please restart the app again.")

                                    .create()
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // One queue per fragment, created lazily; onDestroy stops it and sets it to null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(thisActivity);
        }
        // The retry policy below sets a 10000 ms timeout per attempt with Volley's default retry
        // count and backoff.
        requestQueue.add(stringRequest);
        //Handling connection error
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the reference to null means later dismiss calls in callbacks that arrive after a
        // pause are skipped by their null checks.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Stopping the queue halts its dispatchers; nulling it means a later init builds a new
        // queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Parses the plan response off the UI thread into the fragment's counts, user type and
     * plan_expired, then on the UI thread sets StudentCheck and the add-record button colour.
     */
    public class GetStudentFeesTask extends AsyncTask<String, String, String> {

        String SERVER_URL;
        JSONObject studentObj;
        JSONArray studentArr;
        String strResponse = "";
        Object check;

        /**
         * The response string comes from the Volley listener; execute is called with no params.
         */
        public GetStudentFeesTask(String result) {
            strResponse = result;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Resets the paid count for this parse, while active_students_count, usertype and
                // plan_expired keep earlier values when their keys are missing.
                paid_student_count = 0;
                // The parsed object is stored in the field studentObj, so the top-level reads
                // below use it even when payment_details is absent.
                if ((studentObj = new JSONObject(strResponse)).has("payment_details")) {
                    check = studentObj.get("payment_details");
                    // An array is read entry by entry; any other value sets the paid count to 5.
                    if (check instanceof JSONArray) {

                        studentArr = studentObj.getJSONArray("payment_details");
                        // Each entry overwrites the same fields, so the last entry that has a key
                        // decides its value; for example, entries with counts "3" and "7" leave 7.
                        for (int i = 0; i < studentArr.length(); i++) {
                            JSONObject studentObj = studentArr.getJSONObject(i);
                            if (studentObj.has("paid_student_count")) {
                                String paid_student = studentObj.getString("paid_student_count");
                                // A count that is not an integer throws NumberFormatException, and
                                // the catch below ends the parse, leaving fields that come later
                                // unchanged.
                                paid_student_count = Integer.parseInt(paid_student);
                            }
                            if (studentObj.has("plan_expired")) {
                                plan_expired = studentObj.getString("plan_expired");

                            }


                        }
                    } else {
                        // Applies when payment_details exists but holds an object, string or other
                        // non-array value.
                        paid_student_count = 5;
                    }
                }
                // Read from the top-level object, outside the payment_details check.
                if (studentObj.has("active_students_count")) {
                    String active_student = studentObj.getString("active_students_count");
                    active_students_count = Integer.parseInt(active_student);

                }
                if (studentObj.has("user_type")) {
                    usertype = studentObj.getString("user_type");


                }

            } catch (Exception e) {
                // A malformed response or a bad number is only logged; fields assigned before the
                // failure keep their new values.
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog opened by postmethod is closed here when parsing succeeds or
            // fails.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // StudentCheck is set only when online, so offline it keeps its previous value and the
            // colour below follows that.
            if (Utilities.haveInternet(thisActivity)) {


                // Manual users are always Blue. Online users are Blue when plan_expired is "no" or
                // when the paid count exceeds the active count; otherwise Red. For example, online
                // with plan_expired "yes", paid 10 and active 8 gives Blue, but paid 8 and active
                // 8 gives Red.
                if (usertype.equalsIgnoreCase("manual")) {
                    StudentCheck = "Blue";

                }else if( (usertype.equalsIgnoreCase("online") && plan_expired.equalsIgnoreCase("no") )  || (paid_student_count > active_students_count && usertype.equalsIgnoreCase("online")))
                    {

                    StudentCheck = "Blue";
                }else {
                    StudentCheck = "Red";
                }

            }
            // While StudentCheck is still empty, the button keeps its current background.
            if (StudentCheck.equalsIgnoreCase("Blue")) {
                btnAddRecord.setBackgroundResource(R.drawable.button_blue);
            } else if (StudentCheck.equalsIgnoreCase("Red")) {
                btnAddRecord.setBackgroundResource(R.drawable.button_red);
            }
        }
    }

    /**
     * Checks on the server whether the teacher has a class before a record can be added, then
     * routes to the editor, the payment prompt or the add-class prompt.
     */
    public class ClassExistTask extends AsyncTask<String, String, String> {
        JSONArray marksArry;
        JSONObject jsonObj;
        String message = "";
        String strResponse= "";
        String status = "";
        String session_expire="";

        public ClassExistTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared loading reference, so whichever callback runs next dismisses
            // this dialog.
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }


        @Override
        protected String doInBackground(String... params) {

            String SERVER_URL = res.getString(R.string.API_SERVER_URL);
            String TEACHER_ID = SchoolPreferences.getTeacherId(thisActivity);
            String SESSION_TOKEN =
                    SchoolPreferences.getSessionToken(thisActivity);

            String command = thisActivity.getResources().getString(R.string.home_class_existance_check);

            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // Drops the last character of the server URL, because the command is sent as a form
            // field rather than appended to the URL.
            url = url.substring(0, url.length() - 1);

            // The command, teacher id and session token are sent as form fields.
            ArrayList<FormDataModel> formData = new ArrayList<>();


            formData.add(new FormDataModel("www-command", command));
            formData.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            formData.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));

            OkHttpHelper okHttpHelper = null;
            ArrayList<FormDataModel> headers = new ArrayList<>();
            // A form-urlencoded header is set, while the body media type below is multipart form;
            // both are handed to OkHttpHelper as they are.
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            okHttpHelper.setApiUrl(url);
            okHttpHelper.setHeaders(headers);
            okHttpHelper.setParameters(formData);
            // Timeouts are 15 for connect, write and read, in whatever unit OkHttpHelper takes.
            okHttpHelper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
            okHttpHelper.setLog(true);
            okHttpHelper.setMethod("post");
            // Blocking call, which is why it runs in doInBackground.
            strResponse = okHttpHelper.execute();
            Utilities.logD("students mark response"+strResponse);

            try {

                // A response that is not JSON leaves status empty, so onPostExecute shows the
                // alert with an empty message.
                jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {

                    status = jsonObj.getString("status");

                }
                if (jsonObj.has("message")) {

                    message = jsonObj.getString("message");

                }
                // Written straight to the fragment field, which onPostExecute reads.
                if (jsonObj.has("class_exist")) {

                    class_exist = jsonObj.getString("class_exist");

                }
                if (jsonObj.has("session_error")) {

                    session_expire = jsonObj.getString("session_error");
                    Utilities.logI("session_error"+session_expire);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // A non-empty session_error logs the user out and opens Login; the status handling
            // below still runs afterward.
            if (!session_expire.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }


            // Only a success status moves on; any other status shows the server's message.
            if (status.equalsIgnoreCase("success")) {


                // Any class_exist value other than "no" counts as having a class, including one
                // kept from an earlier check.
                if (!class_exist.equalsIgnoreCase("no")) {

            Bundle bundle=new Bundle();
            bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
            bundle.putString("action_name", "button_click");
            HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.add_record), bundle);

                    // Blue opens the record editor in add mode if online. Red offers payment. When
                    // StudentCheck is still empty, only the analytics event happens.
                    if (StudentCheck.equalsIgnoreCase("Blue")) {
                        if (Utilities.haveInternet(thisActivity)) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("strFrom", "add");
                            EditContactsFragment record = new EditContactsFragment();
                            record.setArguments(bundle1);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, record, "EditContactsFragment");
                            ft.addToBackStack("EditContactsFragment");
                            ft.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                        }

                    } else if (StudentCheck.equalsIgnoreCase("Red")) {
                        // The button is set red again here and on both dialog buttons, so it stays
                        // red whatever the user chooses.
                        btnAddRecord.setBackgroundResource(R.drawable.button_red);
                        AlertDialog dialog = new AlertDialog.Builder(thisActivity)

                                .setPositiveButton("Payment", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Payment opens MakePaymentFragment on the back stack.
                                        payment();
                                        btnAddRecord.setBackgroundResource(R.drawable.button_red);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        btnAddRecord.setBackgroundResource(R.drawable.button_red);
                                        dialog.cancel();

                                    }
                                })
                                .setMessage(thisActivity.getResources().getString(R.string.paymentdialog))
                                .create();
                        dialog.show();
                    }

                } else {

                    // With no class yet, the user can go straight to the class editor through
                    // AddClass, which checks for a connection first.
                    new AlertDialog.Builder(thisActivity)

                            .setPositiveButton("Add Class", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    AddClass();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setMessage(thisActivity.getResources().getString(R.string.student_add_popup))
                            .create()
                            .show();


                }



            } else {
                // Shows whatever message the server sent; it is empty when the response had none.
                Utilities.showAlert(thisActivity, message);
            }


        }
    }


}
