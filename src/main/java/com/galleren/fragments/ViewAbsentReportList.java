/*
 * Runs a student search with the filters passed in from the search form and shows the matches. The
 * mobile, first-name and class values from the arguments go into a Volley POST, and a progress
 * dialog stays up until the request finishes. A successful response is handed to the
 * AbsentReportList task, which parses it on a background thread and then, back on the main thread,
 * fills the shared searchList. It then shows the rows in the RecyclerView, shows the not-found
 * label, or logs the user out. Either the Volley error handler or the task's onPostExecute closes
 * the dialog.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.StudentAbsentListAdapter;
import com.galleren.bean.AbsentReportListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewAbsentReportList extends SchoolFragment{
    RecyclerView rcvlistDetails;
    ProgressDialog loading;
    Activity thisActivity;
    Resources res;
    View v;
    Bundle b;
    StringRequest stringRequest;
    /**
     * Holds the rows the adapter shows. It is only changed on the main thread, in onPostExecute.
     */
    ArrayList<AbsentReportListBean> searchList = new ArrayList<>();
    TextView lblNotFound;

    /**
     * These start empty, so when there are no arguments all three filters are sent as empty
     * parameters.
     */
    String mobile = "", firstname = "", classname = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in v. When the fragment returns from the back stack,
        // onCreateView hands back the same view without calling init, so the search request is not
        // sent again.
        if(v == null) {
            v = inflater.inflate(R.layout.view_absent_report_list_fragment, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            b = getArguments();
            if (b != null) {
                mobile = b.getString("mobile");
                firstname = b.getString("firstname");
                classname = b.getString("class");

                Utilities.logV("AbsentRecord  mobile "+mobile+" firstname "+firstname+" classname "+classname);
            }
            init(v);
        }
        return v;
    }

    private void init(View view) {

        rcvlistDetails = view.findViewById(R.id.rcvlistDetails);
        lblNotFound = view.findViewById(R.id.lblNotFound);

        getAbsentReport();
    }

    private void getAbsentReport() {
        // This dialog is the only progress indicator. It is dismissed either in the error callback
        // or in AbsentReportList.onPostExecute, whichever runs.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The filter values are URL-encoded into the query string. Empty filters are sent as
        // empty parameters. A filter missing from the arguments is sent as the text "null".
        String postURL = res.getString(R.string.API_SERVER_URL) + "www-command=students-students_filtering_app&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity) + "&filter_student_name=" + Uri.encode(firstname) + "&filter_student_mobnumber=" + Uri.encode(mobile) + "&filter_student_classname=" + Uri.encode(classname);
        // the session token is masked before logging
        Utilities.logE("post url" + postURL.replaceAll("session_token=[^&]*", "session_token=***"));

        // Every parameter travels in the URL query string, and no request body is supplied. The
        // response callback runs on the main thread, so parsing is passed to an AsyncTask rather
        // than done here.
        stringRequest = new StringRequest(Request.Method.POST, postURL,
                response -> {
                    Utilities.logI("result :" + response);
                    new AbsentReportList(response).execute();
                },
                error -> {
                    error.printStackTrace();
                    stringRequest.cancel();

                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }

                    // If showing the alert throws, the exception is only printed, so the error
                    // callback itself never throws.
                    try {
                        Utilities.showAlert(thisActivity, "Something went wrong! Please restart the app again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // The timeout is 10000 ms, with Volley's default retry count and backoff multiplier. With
        // the defaults (1 retry, multiplier 1.0), the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the shared HomeActivity navigation frames each time this fragment comes to the
        // front: back is shown and next is hidden.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
    }



    /**
     * Parses the response off the main thread and fills searchList. It then either shows the list,
     * shows the not-found label, or logs the user out when the server reports a session error.
     */
    public class AbsentReportList extends AsyncTask<String, String, String> {

        String SERVER_URL;
        String strResponse = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        String class_list = "";
        String session_expire = "";
        /**
         * Filled only on the background thread and copied into searchList in onPostExecute, so the
         * adapter's list is never touched off the main thread.
         */
        ArrayList<AbsentReportListBean> parsedList = new ArrayList<AbsentReportListBean>();

        public AbsentReportList(String response) {
            strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                // Any parse failure is caught below and parsing stops there. Rows parsed before
                // the failure stay in parsedList; for example, if the third array entry is not an
                // object, the first two rows are still shown.
                classObj = new JSONObject(strResponse);
                if(classObj.has("students_list")) {
                    classArr = classObj.getJSONArray("students_list");

                    for (int i = 0; i < classArr.length(); i++) {
                        AbsentReportListBean bean = new AbsentReportListBean();
                        JSONObject obj = classArr.getJSONObject(i);

                        // Each field is copied only when its key is present. A missing key leaves
                        // that bean field at its default value instead of throwing.
                        if (obj.has("student_id"))
                            bean.student_id = obj.getString("student_id");
                        if (obj.has("first_name"))
                            bean.first_name = obj.getString("first_name");
                        if (obj.has("last_name"))
                            bean.last_name = obj.getString("last_name");
                        if (obj.has("roll_number"))
                            bean.roll_number = obj.getString("roll_number");
                        if (obj.has("mobile_number"))
                            bean.mobile_number = obj.getString("mobile_number");
                        if (obj.has("student_status"))
                            bean.student_status = obj.getString("student_status");
                        if (obj.has("class_name"))
                            bean.class_name = obj.getString("class_name");
                        if (obj.has("student_dob"))
                            bean.dob = obj.getString("student_dob");
                        if (obj.has("gender"))
                            bean.gender = obj.getString("gender");
                        if (obj.has("email_id"))
                            bean.email_id = obj.getString("email_id");

                        if (obj.has("alternate_phoneno"))
                            bean.alternate_mobile_number = obj.getString("alternate_phoneno");

                        if (obj.has("paid_count"))
                            bean.paid_count = obj.getString("paid_count");

                        parsedList.add(bean);
                    }
                }

                // Checked whether or not students_list was present. A non-empty value here makes
                // onPostExecute log out, even if rows were parsed.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);

                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            Utilities.logV("Response while api call : " + strResponse);

            // The task's result is not used; onPostExecute reads parsedList and session_expire
            // directly.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // The list is replaced on the main thread after parsing, so a repeated fetch does not
            // add rows after the old ones.
            searchList.clear();
            searchList.addAll(parsedList);
            // A session error takes priority over the rows. Login.session is set to "1", the
            // stored login is cleared through SchoolPreferences.logout, and the Login screen is
            // opened.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                if (searchList.size() > 0) {
                    rcvlistDetails.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);

                    // Each completed fetch sets a new layout manager and a new adapter over
                    // searchList.
                    rcvlistDetails.setLayoutManager(new LinearLayoutManager(thisActivity));
                    StudentAbsentListAdapter adapter = new StudentAbsentListAdapter(thisActivity, searchList);
                    rcvlistDetails.setAdapter(adapter);
                }else {
                    rcvlistDetails.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                }

            }
        }


    }


}
