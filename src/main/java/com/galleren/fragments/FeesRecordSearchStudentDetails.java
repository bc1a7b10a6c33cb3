/*
 * Loads one student's fee heads from the server, lists them, and sends the user on to either a
 * month-selection screen or a receipt screen. The view is inflated once, and `init` then reads
 * `student_id` from the arguments and calls `PostMethod`. `PostMethod` posts a Volley request, and
 * `GetFeesHeaderListTask` parses the reply off the main thread. Its `onPostExecute` copies the
 * parsed rows into `feesHeaderList` and `studentList` and binds them to a
 * `FeesAssignAmountAdapter`. The adapter also gets `handler`, whose message 114 reruns the whole
 * load. On the Next button, heads whose `state` is 1 are turned into comma-separated ids and paid
 * months, which are bundled together with both lists for the next fragment.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galleren.adapters.FeesAssignAmountAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.ExpandableHeightListView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesRecordSearchStudentDetails extends SchoolFragment
{
    Activity activity;
    Resources res;
    TextView lblStudentName, lblClassName, lblRollNo, lblNotFound, lblDue;
    View feesView;
    ExpandableHeightListView lstFeesHeader;
    /**
     * The same list instance is bound to the adapter and put into outgoing bundles, so it is
     * refilled in place on each load and never reassigned.
     */
    ArrayList<FeesViewEditBean> feesHeaderList = new ArrayList<>();
    /**
     * Only the first entry is shown in the header labels, but the whole list is passed on to the
     * next screen.
     */
    ArrayList<StudentBean> studentList = new ArrayList<>();
    /**
     * Months that count as fully paid for every selected monthly head. The list is reused and
     * cleared on each Next click before it is rebuilt.
     */
    ArrayList<String> monthList = new ArrayList<>();
    FeesAssignAmountAdapter adapter;
    MultipartEntity reqEntity;
    StringRequest stringRequest;
    ProgressDialog loading;
    Bundle bundle;
    /**
     * `receipt_no` is written by the background task from the response and later read by both
     * click handlers. `feesHeadId` is rebuilt on every Next click, and the due-label click reuses
     * its last value.
     */
    String studentID = "", feesHeadId = "", receipt_no = "", accountant_edit_access = "";
    /**
     * Set when any selected head has a monthly due type, and reset to false just before the
     * monthly screen is opened.
     */
    boolean monthly = false;

    public FeesRecordSearchStudentDetails()
    {
        reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Only message 114 is handled,
     * and it refetches everything from the server, showing the progress dialog again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 114) {
                Utilities.logV("screen refresh == ");
                PostMethod();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = getActivity();
        res = activity.getResources();
        // The view is cached in a field, so when this fragment returns from the back stack, `init`
        // and the network load are not repeated and the earlier selections stay visible.
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_record_search_student_details, container, false);
            init();
        }

        // `frmNext` is a static button shared through `HomeActivity`, so this fragment claims it
        // again each time its view is created, replacing any earlier listener.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String paid_months;
                int disableCount, selectedCount = 0;
                // Both accumulators start empty on every click, so earlier selections never carry
                // over.
                feesHeadId = "";
                paid_months = "";
                String[] paidArr = new String[0];
                // Example: heads A (monthly, state 1, paid "1,2"), B (monthly, state 1, paid "1")
                // and C (other type, state 1) give feesHeadId "A,B,C,", selectedCount 2 and
                // paid_months "1,2,1,".
                for (FeesViewEditBean beam : feesHeaderList) {
                    if (beam.state == 1) {
                        feesHeadId = feesHeadId + beam.fees_head_id + ",";
                        Utilities.logI("fees_head_id id" + beam.fees_head_id);
                    }
                    if (beam.due_type.equalsIgnoreCase("monthly") && beam.state == 1) {
                        selectedCount++;
                        // Heads with no paid months are skipped so that no empty entries appear
                        // between commas.
                        if (!beam.paid_months.equalsIgnoreCase("")) {
                            paid_months = paid_months + beam.paid_months + ",";
                        }
                        monthly = true;
                    }
                }
                // The bundle is filled before the trailing comma is cut, so the `fees_head_id` it
                // carries keeps the comma, for example "A,B,C,".
                Bundle bundle1 = new Bundle();
                bundle1.putString("fees_head_id", feesHeadId);
                bundle1.putString("receipt_no", receipt_no);
                bundle1.putSerializable("headerList", feesHeaderList);
                bundle1.putSerializable("studentList", studentList);
                // With no selected head, the connectivity check is skipped and the receipt screen
                // opens with an empty id string.
                if (!feesHeadId.equalsIgnoreCase("")) {
                    // Drops the final comma, so "A,B,C," becomes "A,B,C".
                    feesHeadId = feesHeadId.substring(0, feesHeadId.length() - 1);
                    Utilities.logE("feesHeadId " + feesHeadId + " selectedCount " + selectedCount);
                    Utilities.logE(" paidMonths " + paid_months);
                    if (Utilities.haveInternet(activity)) {
                        if (monthly) {
                            monthly = false;
                            if (!paid_months.equalsIgnoreCase("")) {
                                // `String.split` drops trailing empty strings, so "1,2,1," gives
                                // ["1","2","1"].
                                paidArr = paid_months.split(",");
                            }
                            Utilities.logD("paidArr " + paidArr);
                            monthList.clear();
                            // a month is disabled once every selected monthly head has it paid
                            if (paidArr.length > 0) {
                                // Continuing the example with selectedCount 2: month 1 appears
                                // twice, so its count reaches 2 and "1" is added. Month 2 appears
                                // once and is not added, which leaves monthList as ["1"].
                                for (int i = 1; i <= 12; i++) {
                                    disableCount = 0;
                                    for (int j = 0; j < paidArr.length; j++) {
                                        if (paidArr[j].equalsIgnoreCase(String.valueOf(i))) {
                                            disableCount++;
                                            if (disableCount == selectedCount) {
                                                monthList.add(paidArr[j]);
                                                // Resetting the count lets further occurrences of
                                                // the same month be counted again from zero.
                                                disableCount = 0;
                                            }
                                        }
                                    }
                                    Utilities.logD("disablecount " + disableCount + " selectedCount " + selectedCount);
                                }
                            }
                            Utilities.logE("monthList " + monthList);
                            // Passed to the monthly screen under `disableList`.
                            bundle1.putSerializable("disableList", monthList);
                            FeesRecordSearchMonthly feerec = new FeesRecordSearchMonthly();
                            feerec.setArguments(bundle1);
                            // The replacement is added to the back stack, so Back returns to this
                            // fragment and its cached view.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, feerec, "FeesRecordSearchMonthly");
                            transaction.addToBackStack("FeesRecordSearchMonthly");
                            transaction.commit();
                        } else {
                            // Non-monthly selections go straight to the receipt with empty month
                            // values.
                            bundle1.putString("selcetedMonth", "");
                            bundle1.putString("selcetedMonthName", "");
                            FeesRecordReceipt receipt = new FeesRecordReceipt();
                            receipt.setArguments(bundle1);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, receipt, "FeesRecordReceipt");
                            transaction.addToBackStack("FeesRecordReceipt");
                            transaction.commit();
                        }
                    } else {
                        // Without a connection, an alert is shown and no navigation happens.
                        Utilities.showAlert(activity, "Unable to connect server. Please try again later!");
                    }
                }
                else {
                    bundle1.putString("selcetedMonth", "");
                    bundle1.putString("selcetedMonthName", "");
                    FeesRecordReceipt feesRecordReceipt = new FeesRecordReceipt();
                    feesRecordReceipt.setArguments(bundle1);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transaction);
                    transaction.replace(R.id.frmRoot, feesRecordReceipt, "FeesRecordReceipt");
                    transaction.addToBackStack("FeesRecordReceipt");
                    transaction.commit();
                }
            }
        });
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init()
    {
        // When there are no arguments, `studentID` stays "" and the request is sent with an empty
        // `student_id`.
        bundle = this.getArguments();
        lblStudentName = (TextView) feesView.findViewById(R.id.lblStudentName);
        lblClassName = (TextView) feesView.findViewById(R.id.lblClassName);
        lblRollNo = (TextView) feesView.findViewById(R.id.lblRollNo);
        lstFeesHeader = (ExpandableHeightListView) feesView.findViewById(R.id.lstFeesHeader);
        lstFeesHeader.setExpanded(true);
        lblNotFound = (TextView) feesView.findViewById(R.id.lblNotFound);
        lblDue = (TextView) feesView.findViewById(R.id.lblDue);

        if (bundle != null) {
            studentID = bundle.getString("student_id");
        }

        // Starts the first load as soon as the views are bound. The data arrives asynchronously
        // through `GetFeesHeaderListTask`.
        PostMethod();
        // Tapping the due label opens the receipt directly, without checking the selection or the
        // connection. It carries whatever `feesHeadId` the last Next click left, or "" before any
        // click.
        lblDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("fees_head_id", feesHeadId);
                bundle1.putString("receipt_no", receipt_no);
                bundle1.putSerializable("headerList", feesHeaderList);
                bundle1.putSerializable("studentList", studentList);
                bundle1.putString("selcetedMonth", "");
                bundle1.putString("selcetedMonthName", "");
                FeesRecordReceipt feesRecordReceipt = new FeesRecordReceipt();
                feesRecordReceipt.setArguments(bundle1);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Utilities.setAnimation(transaction);
                transaction.replace(R.id.frmRoot, feesRecordReceipt, "FeesRecordReceipt");
                transaction.addToBackStack("FeesRecordReceipt");
                transaction.commit();
            }
        });
    }

    /**
     * Sends a POST whose parameters all travel in the URL query: command, teacher id and session
     * token from preferences, and student id. The dialog assigned to `loading` is dismissed by
     * either the error listener or the task's `onPostExecute`.
     */
    private void PostMethod()
    {
        loading = ProgressDialog.show(activity, "", "Loading... Please wait");
        // The query starts with `www-command=` directly after the configured server URL string.
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=feesrecord-student_feeshead_data&teacher_id=" + SchoolPreferences.getTeacherId(activity) + "&session_token=" + SchoolPreferences.getSessionToken(activity) + "&student_id=" + studentID;

        // the session token is kept out of the log
        Utilities.logE("url :" + url.substring(0, url.indexOf("&session_token=")));
        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                Utilities.logE("result :" + response);
                // Parsing runs off the main thread. The task's onPostExecute replaces the contents
                // of both lists on the main thread.
                new GetFeesHeaderListTask(response).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                // Cancels this request so Volley does no further work on it.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Showing a dialog can throw if the activity's window is no longer valid, so the
                // failure is only printed. The OK button finishes the whole activity, not just
                // this fragment.
                try {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.finish();
                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.")
                            .create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Uses the app-wide request queue from `SchoolApplication`.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(activity);
        requestQueue.add(stringRequest);
        // A 10-second socket timeout, combined with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

    }

    /**
     * Parses the raw response string in `doInBackground` into task-local lists, so the lists the
     * adapter holds are only touched on the main thread. `receipt_no`, `accountant_edit_access`
     * and the preference value are written from the background thread.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {

        String strResponse = "";
        String error = "", status = "", message = "", class_id = "";
        JSONObject responseObj;
        JSONArray studentArr, headerArr;
        ArrayList<FeesViewEditBean> parsedHeaders = new ArrayList<>();
        ArrayList<StudentBean> parsedStudents = new ArrayList<>();
        int strSNo;
        String SERVER_URL;

        public GetFeesHeaderListTask(String strResponse) {
            this.strResponse = strResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            try {
                // Any parse error is caught below. Rows parsed before the error are kept, and
                // `onPostExecute` still runs with them.
                responseObj = new JSONObject(strResponse);
                // A missing key leaves the field at its "" default.
                if (responseObj.has("status"))
                    status = responseObj.getString("status");

                if (responseObj.has("message"))
                    message = responseObj.getString("message");

                if (responseObj.has("receipt_no"))
                    receipt_no = responseObj.getString("receipt_no");

                if (responseObj.has("accountant_edit_access")) {
                    accountant_edit_access = responseObj.getString("accountant_edit_access");
                    Log.i("accountant_edit_access ", accountant_edit_access);
                    // The edit-access flag is stored in `SchoolPreferences`, where other code can
                    // read it.
                    SchoolPreferences.setAccountEditAccess(activity, accountant_edit_access);
                }

                // A first pass over the students only collects `class_id`. With several students,
                // the last one's value wins and is copied onto every fee-head bean.
                if (responseObj.has("student_details")) {
                    studentArr = responseObj.getJSONArray("student_details");
                    for (int i = 0; i < studentArr.length(); i++) {
                        JSONObject obj = studentArr.getJSONObject(i);
                        if (obj.has("class_id"))
                            class_id = obj.getString("class_id");
                    }
                }

                // An empty-string `feeshead_details` is skipped, because `getJSONArray` would
                // throw on a non-array value.
                if (responseObj.has("feeshead_details") && !responseObj.getString("feeshead_details").equals("")) {
                    headerArr = responseObj.getJSONArray("feeshead_details");

                    for (int i = 0; i < headerArr.length(); i++) {
                        FeesViewEditBean dataBean = new FeesViewEditBean();
                        JSONObject headObj = headerArr.getJSONObject(i);
                        if (headObj.has("prev_paid"))
                            dataBean.prev_paid = headObj.getString("prev_paid");

                        if (headObj.has("fees_head_id"))
                            dataBean.fees_head_id = headObj.getString("fees_head_id");

                        if (headObj.has("feeshead_name"))
                            dataBean.feeshead_name = headObj.getString("feeshead_name");

                        if (headObj.has("due_type"))
                            dataBean.due_type = headObj.getString("due_type");

                        if (headObj.has("amount"))
                            dataBean.amount = headObj.getString("amount");

                        if (headObj.has("paid_count"))
                            dataBean.paid_count = headObj.getString("paid_count");

                        if (headObj.has("paid_months"))
                            dataBean.paid_months = headObj.getString("paid_months");

                        if (headObj.has("paid_months_display"))
                            dataBean.paid_months_display = headObj.getString("paid_months_display");

                        if (headObj.has("status"))
                            dataBean.status = headObj.getString("status");

                        dataBean.class_id = class_id;
                        parsedHeaders.add(dataBean);
                    }
                }
                //student_details
                if (responseObj.has("student_details")) {
                    studentArr = responseObj.getJSONArray("student_details");
                    for (int i = 0; i < studentArr.length(); i++) {
                        StudentBean beam = new StudentBean();
                        JSONObject jsonObj = studentArr.getJSONObject(i);

                        // Academic years come from the top-level object and are copied onto each
                        // student bean.
                        if (responseObj.has("academic_yearfrom"))
                            beam.academic_yearfrom = responseObj.getString("academic_yearfrom");

                        if (responseObj.has("academic_yearto"))
                            beam.academic_yearto = responseObj.getString("academic_yearto");

                        if (jsonObj.has("student_id"))
                            beam.student_id = jsonObj.getString("student_id");

                        if (jsonObj.has("class_id")) {
                            beam.class_id = jsonObj.getString("class_id");
                            Utilities.logV("class_id == " + beam.class_id);
                        }


                        // Serial numbers are 1-based, so the first student gets "1".
                        strSNo = i + 1;
                        beam.strStudentSNo = String.valueOf(strSNo);

                        if (jsonObj.has("first_name"))
                            beam.first_name = jsonObj.getString("first_name");

                        if (jsonObj.has("last_name"))
                            beam.last_name = jsonObj.getString("last_name");

                        if (jsonObj.has("roll_number"))
                            beam.roll_number = jsonObj.getString("roll_number");

                        if (jsonObj.has("class_id"))
                            beam.class_id = jsonObj.getString("class_id");

                        if (jsonObj.has("class_name"))
                            beam.class_name = jsonObj.getString("class_name");

                        if (jsonObj.has("dob"))
                            beam.dob = jsonObj.getString("dob");

                        if (jsonObj.has("gender"))
                            beam.gender = jsonObj.getString("gender");

                        if (jsonObj.has("contact_type"))
                            beam.contact_type = jsonObj.getString("contact_type");

                        if (jsonObj.has("father_name"))
                            beam.father_name = jsonObj.getString("father_name");

                        if (jsonObj.has("mother_name"))
                            beam.mother_name = jsonObj.getString("mother_name");

                        if (jsonObj.has("guardian_name"))
                            beam.guardian_name = jsonObj.getString("guardian_name");

                        if (jsonObj.has("mobile_number"))
                            beam.mobile_number = jsonObj.getString("mobile_number");

                        if (jsonObj.has("alt_mobile_number"))
                            beam.alt_mobile_number = jsonObj.getString("alt_mobile_number");

                        if (jsonObj.has("address"))
                            beam.address = jsonObj.getString("address");

                        if (jsonObj.has("email_id"))
                            beam.email_id = jsonObj.getString("email_id");

                        if (jsonObj.has("student_status"))
                            beam.student_status = jsonObj.getString("student_status");

                        if (jsonObj.has("prev_due_balance"))
                            beam.prev_due_balance = jsonObj.getString("prev_due_balance");

                        parsedStudents.add(beam);
                    }
                }

                // A non-empty `session_error` is what makes `onPostExecute` log the user out.
                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            Utilities.logV("Response  : " + strResponse);
            // The result is unused, because all parsed state reaches the main thread through the
            // task's fields.
            return null;
        }

        /**
         * Runs on the main thread once parsing has finished or failed.
         */
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);
            // Clearing before refilling is what stops a refresh through message 114 from
            // appending duplicates to the lists the adapter already holds.
            feesHeaderList.clear();
            feesHeaderList.addAll(parsedHeaders);
            studentList.clear();
            studentList.addAll(parsedStudents);
            // Lets an adapter from an earlier load see the new contents right away. A fresh
            // adapter is still built below when there are headers.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // On a session error, `Login.session` is set to "1", preferences are logged out and
            // the login screen is opened, and none of the labels are filled.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(activity);
                Utilities.showActivity(activity, Login.class);
            } else {
                if (!studentList.isEmpty()) {
                    StudentBean bean = studentList.get(0);
                    lblClassName.setText(bean.class_name);
                    lblRollNo.setText(bean.roll_number);
                    lblStudentName.setText(bean.first_name + " " + bean.last_name);
                    // The balance label is set only when the string is not exactly "0.00", and
                    // otherwise it is left as it was.
                    if (!bean.prev_due_balance.equalsIgnoreCase("0.00")) {
                        lblDue.setText("BAL: " + bean.prev_due_balance);
                    }
                }
                if (feesHeaderList.size() > 0) {
                    lstFeesHeader.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);

                    Utilities.logV("studentID search students ==  " + studentID);
                    // Each successful load binds a new adapter in "fees_assign" mode. The adapter
                    // is given `handler` so it can post message 114 to trigger a reload.
                    adapter = new FeesAssignAmountAdapter(activity, feesHeaderList, studentID, "fees_assign", handler);
                    lstFeesHeader.setAdapter(adapter);

                } else {
                    // An empty header list hides the list and shows the not-found label instead.
                    lstFeesHeader.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);


                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the shared `HomeActivity` chrome on every resume, including after Back from the
        // monthly or receipt screen: back and next are shown, and profile is hidden.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
