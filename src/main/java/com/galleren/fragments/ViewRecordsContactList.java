/*
 * Shows the students that match a search and lets the user call or edit one of them. Each time the
 * fragment resumes it reads the filter values from its arguments and posts them, with the stored
 * login details, to the server through Volley while a progress dialog shows. The response string
 * goes to GetSearchList, which parses it on a background thread and fills searchList on the main
 * thread. It then shows the list, shows the not-found label, or logs out when the server reports a
 * session error. Row actions come back as Handler messages whose arg1 is a position in searchList.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ViewRecordAdapter;
import com.galleren.bean.SearchListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields hold the cached view, the filter values taken from the arguments, and the row list
 * that the parser, the adapter and the handler all share.
 */
public class ViewRecordsContactList extends SchoolFragment {

    Activity thisActivity;
    View view;
    Resources res;
    /**
     * Shared row list: cleared in onPreExecute, filled in onPostExecute, read by position in the
     * handler, and passed to the adapter both when it is created and on each update.
     */
    ArrayList<SearchListBean> searchList = new ArrayList<SearchListBean>();
    ListView lstDetails;
    TextView lblNotFound;
    ViewRecordAdapter adapter;
    /**
     * The single progress dialog. The error path and the parse path both dismiss it, and a new
     * request dismisses any copy still showing before it opens another.
     */
    ProgressDialog loading;
    StringRequest stringRequest;
    /**
     * Filter values read from the arguments in onResume; a key that is absent leaves the field
     * null.
     */
    String mobile, firstname, classname, class_id;
    private boolean flag = false;
    Bundle args;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a fragment instance returning from the back
        // stack reuses it. thisActivity and res are set only on this first pass, and PostMethod
        // and the parser depend on both.
        if (view == null) {
            view = inflater.inflate(R.layout.view_records_contact_list, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();
        }
        return view;
    }

    private void PostMethod() {
        // Dismissing first keeps repeated resumes from stacking one loading dialog on another.
        if (loading != null && loading.isShowing())
            loading.dismiss();
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

        // Filter values are percent-encoded so that a space (as in a class name) stays in the
        // query; a null argument is appended as the text "null".
        String URL = res.getString(R.string.API_SERVER_URL) + "www-command=" +
                "students-students_filtering_app&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity) +
                "&filter_student_name=" + Uri.encode(firstname) + "&filter_student_mobnumber=" + Uri.encode(mobile) + "&filter_student_classname=" + Uri.encode(classname) + "&student_classid=" + class_id;

        // The full URL carries the session token, so only the command is logged
        Utilities.logE("post url" + res.getString(R.string.API_SERVER_URL) + "www-command=students-students_filtering_app");
        // The views are looked up before the request is queued, so onPostExecute finds them set
        // when it runs later.
        lstDetails = (ListView) view.findViewById(R.id.lstDetails);
        lblNotFound = (TextView) view.findViewById(R.id.lblNotFound);

        stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logI("result :" + response);
                        // Volley delivers this callback on the main thread, and parsing is moved
                        // onto an AsyncTask so a long list does not hold up the UI.
                        new GetSearchList(response).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Cancelling stops Volley from delivering any further callback for this
                        // request.
                        stringRequest.cancel();
                        if (loading != null) {
                            if (loading.isShowing())
                                loading.dismiss();
                        }

                        try {
                            // Pressing OK finishes the whole host activity, not just this
                            // fragment.
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create()
                                    .show();
                        } catch (Exception e) {
                            // Any exception from building or showing the dialog is printed and
                            // swallowed, so only the progress dialog's dismissal is visible.
                            e.printStackTrace();
                        }

                    }
                }
        );

        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        int socketTimeout = 10000; // milliseconds
        // DefaultRetryPolicy grows the timeout by the backoff multiplier on each retry. With
        // Volley's defaults of one retry and a multiplier of 1, the first try waits 10000 ms and
        // the retry waits 10000 + 10000 × 1 = 20000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
    }


    /**
     * Parses one response string into SearchListBean rows off the main thread, then applies the
     * result to the screen. Its fields live only for one execution, and a new task is created for
     * every response.
     */
    public class GetSearchList extends AsyncTask<String, String, String> {
        String SERVER_URL;
        String strResponse = "", class_list = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        String session_expire = "";
        ArrayList<SearchListBean> parsedList = new ArrayList<SearchListBean>();

        public GetSearchList(String paramString) {
            this.strResponse = paramString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing the list and pushing the empty list to the adapter removes the old rows
            // while the new ones are parsed, so the adapter never sees half-filled data.
            if (searchList.size() > 0) searchList.clear();
            if (adapter != null) adapter.update_list(searchList);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A field missing from a row keeps whatever default SearchListBean gives it.
                // Android's getString returns non-string JSON values as their text form.
                classObj = new JSONObject(this.strResponse);
                Utilities.print("classList response ====> " + this.strResponse);
                if (classObj.has("students_list")) {
                    classArr = classObj.getJSONArray("students_list");
                    for (int i = 0; i < classArr.length(); i++) {
                        SearchListBean bean = new SearchListBean();
                        JSONObject jobj = classArr.getJSONObject(i);
                        if (jobj.has("student_id")) bean.student_id = jobj.getString("student_id");
                        if (jobj.has("first_name")) bean.first_name = jobj.getString("first_name");
                        if (jobj.has("last_name")) bean.last_name = jobj.getString("last_name");
                        if (jobj.has("roll_number"))
                            bean.roll_number = jobj.getString("roll_number");
                        if (jobj.has("mobile_number"))
                            bean.mobile_number = jobj.getString("mobile_number");
                        if (jobj.has("student_status"))
                            bean.student_status = jobj.getString("student_status");
                        if (jobj.has("class_name")) bean.class_name = jobj.getString("class_name");
                        if (jobj.has("profile_image"))
                            bean.profile_image = jobj.getString("profile_image");
                        if (jobj.has("aadhar_photo"))
                            bean.aadhar_photo = jobj.getString("aadhar_photo");
                        if (jobj.has("student_dob")) bean.dob = jobj.getString("student_dob");
                        if (jobj.has("gender")) bean.gender = jobj.getString("gender");
                        if (jobj.has("email_id")) bean.email_id = jobj.getString("email_id");
                        if (jobj.has("aadhar_no")) bean.aadhar_no = jobj.getString("aadhar_no");
                        if (jobj.has("alternate_phoneno"))
                            bean.alternate_mobile_number = jobj.getString("alternate_phoneno");
                        if (jobj.has("paid_count")) bean.paid_count = jobj.getString("paid_count");
                        if (jobj.has("admission_no"))
                            bean.admission_no = jobj.getString("admission_no");
                        if (jobj.has("login_account_type"))
                            bean.login_account_type = jobj.getString("login_account_type");
                        if (jobj.has("cico_install"))
                            bean.cico_install = jobj.getString("cico_install");
                        if (jobj.has("father_name")) bean.father_sName = jobj.getString("father_name");
                        if (jobj.has("mother_name")) bean.mother_sName = jobj.getString("mother_name");
                        if (jobj.has("admission_date"))
                            bean.doj = jobj.getString("admission_date");
                        if (jobj.has("category"))
                            bean.category = jobj.getString("category");
                        if (jobj.has("vechile_no"))
                            bean.vehicleNo = jobj.getString("vechile_no");
                        if (jobj.has("vechile_stoppage"))
                            bean.vehicleStoppage = jobj.getString("vechile_stoppage");
                        if (jobj.has("blood_group"))
                            bean.bloodGroup = jobj.getString("blood_group");
                        if (jobj.has("address"))
                            bean.address = jobj.getString("address");
                        // otp is stored on the bean, but the edit bundle built in the handler does
                        // not pass it on.
                        if (jobj.has("otp")) {
                            bean.otp = jobj.getString("otp");
                        }

                        // Rows are collected in this task's own list and copied to the shared
                        // list on the main thread.
                        parsedList.add(bean);
                    }
                }
                // session_error is read only after students_list has been parsed, so an exception
                // there leaves session_expire empty.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }


            } catch (Exception localJSONException) {
                // On malformed input, parsedList keeps the rows read before the failure, and the
                // screen shows those rows or the not-found label.
                localJSONException.printStackTrace();
            }

            Utilities.logV("ResponseFilter  while api call : " + strResponse);

            // The return value is unused; onPostExecute reads the task's own fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The shared list is filled here on the main thread, after onPreExecute emptied it, so
            // the handler and the adapter only ever see it whole.
            searchList.addAll(parsedList);
            if (loading != null) {
                if (loading.isShowing())
                    loading.dismiss();
            }

            // A non-empty session error takes precedence over any rows. It clears the stored login
            // through logout, sets Login.session to "1", and opens the Login activity.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else if (searchList.size() > 0) {
                lstDetails.setVisibility(View.VISIBLE);
                Utilities.logI("list has value");
                lblNotFound.setVisibility(View.GONE);

                // The adapter is built once with this fragment's handler. Later responses reuse it
                // through update_list, so the handler it holds stays the same.
                if (adapter == null) {
                    adapter = new ViewRecordAdapter(thisActivity, searchList, handler);
                    lstDetails.setAdapter(adapter);
                } else adapter.update_list(searchList);
            } else {
                Utilities.logI("list has no value");
                lstDetails.setVisibility(View.GONE);
                lblNotFound.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * A Handler built with no Looper uses the Looper of the thread that creates the fragment. The
     * adapter receives it, and arg1 must be a valid position in searchList, or get throws.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {


                // ACTION_CALL places the call at once rather than opening the dialer, which needs
                // the call-phone permission granted to the app.
                case 105: {
                    //For Student
                    SearchListBean bean = searchList.get(message.arg1);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + bean.mobile_number));
                    startActivity(intent);
                }
                break;

                case 106: //edit
                {
                    // Copies the row into a Bundle for EditContactsFragment. Some keys differ from
                    // the bean's field names: roll_number goes under "roll_no" and
                    // login_account_type under "account_type", and "strFrom" is set to "edit".
                    SearchListBean bean = searchList.get(message.arg1);

                    Bundle bundle = new Bundle();
                    bundle.putString("alternate_mobile_number", bean.alternate_mobile_number);
                    bundle.putString("class_name", bean.class_name);
                    bundle.putString("dob", bean.dob);
                    bundle.putString("email_id", bean.email_id);
                    bundle.putString("aadhar_no", bean.aadhar_no);
                    bundle.putString("first_name", bean.first_name);
                    bundle.putString("gender", bean.gender);
                    bundle.putString("last_name", bean.last_name);
                    bundle.putString("mobile_number", bean.mobile_number);
                    bundle.putString("profile_image", bean.profile_image);
                    bundle.putString("aadhar_photo", bean.aadhar_photo);
                    bundle.putString("student_id", bean.student_id);
                    bundle.putString("roll_no", bean.roll_number);
                    bundle.putString("strFrom", "edit");
                    bundle.putString("paid_count", bean.paid_count);
                    bundle.putString("admission_no", bean.admission_no);
                    bundle.putString("student_status", bean.student_status);
                    bundle.putString("account_type", bean.login_account_type);
                    bundle.putString("father_sName", bean.father_sName);
                    bundle.putString("mother_sName", bean.mother_sName);
                    bundle.putString("vehicleNo", bean.vehicleNo);
                    bundle.putString("vehicleStoppage", bean.vehicleStoppage);
                    bundle.putString("bloodGroup", bean.bloodGroup);
                    bundle.putString("address", bean.address);
                    bundle.putString("category", bean.category);
                    bundle.putString("doj", bean.doj);

                    EditContactsFragment fragment = new EditContactsFragment();
                    fragment.setArguments(bundle);
                    FragmentManager fm = thisActivity.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Utilities.setAnimation(ft);
                    // Replacing frmRoot and adding the transaction to the back stack lets Back
                    // return here, and onResume then runs the search again.
                    ft.replace(R.id.frmRoot, fragment, "EditContactsFragment");
                    ft.addToBackStack("EditContactsFragment");
                    // Committing with state loss allowed avoids the exception a plain commit
                    // throws once the activity has saved its state.
                    ft.commitAllowingStateLoss();
                }
                break;
            }
        }
    };

    @Override
    public void onResume() {
        // Arguments are read again on every resume, so the same filters are sent each time the
        // screen comes back.
        args = getArguments();
        if (args != null) {
            mobile = args.getString("mobile");
            firstname = args.getString("firstname");
            classname = args.getString("class");
            class_id = args.getString("class_id");

            Utilities.logV("mobile " + mobile + " firstname " + firstname + " classname " + classname + "class_id" + class_id);
        }

        // The request runs on every resume, not just the first, which refreshes the list after an
        // edit.
        PostMethod();

        Utilities.logV("ContactList Called: " + "mobile=> " + mobile + "firstname=> " + firstname + "classname=> " + classname);
        String tmp_school_name = SchoolPreferences.getSchoolName(thisActivity);
        // The lookahead matches every character except the last, so "$0 " puts a space after each
        // one. "abc" becomes "a b c", and the loop below turns it into "A B C". "." does not match
        // line terminators, so those get no space.
        tmp_school_name = tmp_school_name.replaceAll(".(?!$)", "$0 ");
        String schoolName = tmp_school_name;
        // Space out the characters and upper-case every letter
        StringBuilder buffer = new StringBuilder(schoolName);
        int i = 0;
        while (i < buffer.length()) {
            char ch = buffer.charAt(i);
            if (Character.isLowerCase(ch)) {
                buffer.setCharAt(i, Character.toUpperCase(ch));
            }
            i++;
        }

        // The title and navigation frames are static views on HomeActivity, which this screen sets
        // directly each time it resumes.
        HomeActivity.lblTitle.setText(buffer);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);

        // super.onResume runs last, after the request has been queued and the title set.
        super.onResume();
    }


    private void init() {
    }


}
