/*
 * Fetches and shows one student's fee payment records. On first view creation it reads
 * "student_id" from the arguments and posts a Volley request carrying the teacher id, session
 * token and student id. GetFeesHeaderListTask parses the response on a background thread into
 * feesHeaderList and studentList. Its onPostExecute then fills the name, class and roll labels
 * from the first student and shows either the record list or the not-found label. A
 * "session_error" in the response logs the user out instead. The adapter is given the handler,
 * which takes message 112 with arg1 as an index into feesHeaderList and opens FeesReportReceipt
 * for that record.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.FeesReportStudentDetailsAdapter;
import com.galleren.bean.FeesReportBean;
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

public class FeesReportSearchStudentDetails extends SchoolFragment {

    Activity thisActivity;
    View feesView;
    Resources res;

    TextView lblStudentName,lblClassName,lblRollNo,lblNotFound;
    ExpandableHeightListView lstFeesHeader;
    FeesReportStudentDetailsAdapter adapter;
    /**
     * Cleared by the task's onPreExecute on the UI thread, filled in doInBackground, then read by
     * the adapter and by the handler through msg.arg1, so its order is the order of the rows.
     */
    ArrayList<FeesReportBean> feesHeaderList =new ArrayList<>();
    ArrayList<StudentBean> studentList = new ArrayList<>();
    StringRequest stringRequest;
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * Shown by PostMethod and dismissed either by the error listener or by onPostExecute,
     * whichever runs; both check isShowing first.
     */
    ProgressDialog loading;
    /**
     * Stays "" when the fragment has no arguments, so the request is then sent with an empty
     * student_id.
     */
    String studentID = "";
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The inflated view is kept in a field, so coming back from the back stack reuses it and
        // skips init, meaning no second request is made.
        if(feesView ==null){
            feesView = inflater.inflate(R.layout.fees_record_search_student_details, container, false);
            init();
        }
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(){

        bundle = getArguments();

        lblStudentName = (TextView)feesView.findViewById(R.id.lblStudentName);
        lblClassName = (TextView)feesView.findViewById(R.id.lblClassName);
        lblRollNo = (TextView)feesView.findViewById(R.id.lblRollNo);

        lstFeesHeader = (ExpandableHeightListView)feesView.findViewById(R.id.lstFeesHeader);lstFeesHeader.setExpanded(true);
        lblNotFound = (TextView)feesView.findViewById(R.id.lblNotFound);

        if (bundle != null) {
            studentID = bundle.getString("student_id");
        }
        // Runs after every view lookup, so the labels and list exist before any response can
        // arrive and touch them.
        PostMethod();
    }

    private void PostMethod(){
        loading = ProgressDialog.show(thisActivity,"","Loading... Please wait");

        // All parameters ride in the query string although the method is POST; the request has no
        // body.
        String URL_CALL = res.getString(R.string.API_SERVER_URL)+"www-command=feesreport-"+"student_feesrecords_list&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity)+
                "&session_token="+ SchoolPreferences.getSessionToken(thisActivity)+"&student_id="+studentID;

        // the session token is kept out of the log
        Utilities.logE("url :"+res.getString(R.string.API_SERVER_URL)+"www-command=feesreport-student_feesrecords_list&student_id="+studentID);
        // Volley delivers this callback on the main thread, so the parsing is handed to an
        // AsyncTask instead of running here.
        stringRequest = new StringRequest(StringRequest.Method.POST, URL_CALL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :"+result);

                // A fresh task per response is needed because an AsyncTask instance can be
                // executed only once.
                GetFeesHeaderListTask task = new GetFeesHeaderListTask(result);
                task.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Cancelling stops Volley from delivering anything more for this request after the
                // failure.
                stringRequest.cancel();
                // loading dismiss
                if(loading != null && loading.isShowing())
                    loading.dismiss();

                try {
                    // The dialog's only button finishes the host activity, so a failed load leaves
                    // the whole screen, not just this fragment.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.");
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Ten-second first timeout, one retry, backoff multiplier 1: Volley grows the timeout by
        // timeout × multiplier, so the retry waits 10000 + 10000 × 1 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

    }

    /**
     * Only message 112 is acted on; arg1 must be a valid position in feesHeaderList, as built by
     * the last parse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 112){
                // Without a connection the receipt screen is never opened and an alert is shown
                // instead.
                if (Utilities.haveInternet(thisActivity)) {
                    FeesReportBean bean = feesHeaderList.get(msg.arg1);

                    Bundle bundle = new Bundle();
                    bundle.putString("feesrecord_id", bean.feesrecord_id);
                    // The record's own student_id is passed on, not the one this fragment was
                    // given.
                    bundle.putString("student_id", bean.student_id);

                    FeesReportReceipt fragobj = new FeesReportReceipt();
                    fragobj.setArguments(bundle);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(ft);

                    // Replacing inside frmRoot and adding to the back stack means Back returns to
                    // this fragment, which then reuses its kept view.
                    ft.replace(R.id.frmRoot, fragobj, "FeesReportReceipt");
                    ft.addToBackStack("FeesReportReceipt");
                    ft.commit();

                } else {
                    Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
                }

            }
        }
    };

    public  class GetFeesHeaderListTask extends AsyncTask<String, String, String> {
        String SERVER_URL;
        JSONObject responseObj,headerObj;
        JSONArray headerArr,studentArr;
        /**
         * Holds the raw response text; it is logged after parsing whether or not parsing
         * succeeded.
         */
        String strResponse = "";
        int strSNo;
        /**
         * error stays "" unless the response has "session_error", and onPostExecute treats any
         * non-empty value as an expired session.
         */
        String error = "",status = "",message = "";

        public GetFeesHeaderListTask(String strResponse){
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing here, before the background fill, keeps a later run from appending
            // duplicates to rows already listed.
            feesHeaderList.clear();
            studentList.clear();
        }

        @Override
        protected String doInBackground(String... param) {
            try {

                // Any JSON exception from here on jumps to the catch, so the lists keep whatever
                // was added before the failure and onPostExecute shows that partial result.
                responseObj = new JSONObject(strResponse);

                if(responseObj.has("status")){
                    status = responseObj.getString("status");
                }

                if(responseObj.has("message")){
                    message = responseObj.getString("message");
                }

                if(responseObj.has("fees_records")){

                    // "fees_records" can come back as an empty string rather than an object;
                    // checking it as a string first avoids getJSONObject throwing on it.
                    if(!responseObj.getString("fees_records").equals("")) {

                        headerObj = responseObj.getJSONObject("fees_records");


                        if (headerObj.has("records")) {

                            headerArr = headerObj.getJSONArray("records");
                            // Each record becomes one bean; any key missing from a record leaves
                            // that bean field at its default.
                            for (int i = 0; i < headerArr.length(); i++) {
                                FeesReportBean bean = new FeesReportBean();

                                JSONObject obj = headerArr.getJSONObject(i);

                                if (obj.has("feesrecord_id")) {
                                    bean.feesrecord_id = obj.getString("feesrecord_id");
                                }
                                if (obj.has("student_id")) {
                                    bean.student_id = obj.getString("student_id");
                                }
                                if (obj.has("amount_received")) {
                                    bean.amount_received = obj.getString("amount_received");
                                }
                                if (obj.has("paid_date")) {
                                    bean.paid_date = obj.getString("paid_date");
                                }
                                if (obj.has("display_date")) {
                                    bean.display_date = obj.getString("display_date");
                                }

                                feesHeaderList.add(bean);
                            }
                        }
                    }
                }

                StudentBean bean = new StudentBean();
                if(responseObj.has("academic_yearfrom")){
                    bean.academic_yearfrom = responseObj.getString("academic_yearfrom");
                }
                if(responseObj.has("academic_yearto")){
                    bean.academic_yearto = responseObj.getString("academic_yearto");
                }

                if(responseObj.has("student_details")){

                    studentArr = responseObj.getJSONArray("student_details");
                    for(int i=0;i<studentArr.length();i++){

                        StudentBean studentBean = new StudentBean();

                        JSONObject jsonobject = studentArr.getJSONObject(i);

                        if (jsonobject.has("student_id")) {
                            studentBean.student_id = jsonobject.getString("student_id");
                        }

                        // Serial numbers are 1-based: the first entry, i = 0, gets "1".
                        strSNo = i+1;
                        studentBean.strStudentSNo = strSNo+"";

                        if (jsonobject.has("first_name")) {
                            studentBean.first_name = jsonobject.getString("first_name");
                        }
                        if (jsonobject.has("last_name")) {
                            studentBean.last_name = jsonobject.getString("last_name");
                        }
                        if (jsonobject.has("roll_number")) {
                            studentBean.roll_number = jsonobject.getString("roll_number");
                        }

                        if (jsonobject.has("class_id")) {
                            studentBean.class_id = jsonobject.getString("class_id");
                        }
                        if (jsonobject.has("class_name")) {
                            studentBean.class_name = jsonobject.getString("class_name");
                        }

                        if (jsonobject.has("dob")) {
                            studentBean.dob = jsonobject.getString("dob");
                        }

                        if (jsonobject.has("gender")) {
                            studentBean.gender = jsonobject.getString("gender");
                        }
                        if (jsonobject.has("contact_type")) {
                            studentBean.contact_type = jsonobject.getString("contact_type");
                        }
                        if (jsonobject.has("father_name")) {
                            studentBean.father_name = jsonobject.getString("father_name");
                        }
                        if (jsonobject.has("mother_name")) {
                            studentBean.mother_name = jsonobject.getString("mother_name");
                        }
                        if (jsonobject.has("guardian_name")) {
                            studentBean.guardian_name = jsonobject.getString("guardian_name");
                        }
                        if (jsonobject.has("mobile_number")) {
                            studentBean.mobile_number = jsonobject.getString("mobile_number");
                        }
                        if (jsonobject.has("alt_mobile_number")) {
                            studentBean.alt_mobile_number = jsonobject.getString("alt_mobile_number");
                        }
                        if (jsonobject.has("address")) {
                            studentBean.address = jsonobject.getString("address");
                        }
                        if (jsonobject.has("email_id")) {
                            studentBean.email_id = jsonobject.getString("email_id");
                        }
                        if (jsonobject.has("student_status")) {
                            studentBean.student_status = jsonobject.getString("student_status");
                        }
                        if (jsonobject.has("prev_due_balance")) {
                            studentBean.prev_due_balance = jsonobject.getString("prev_due_balance");
                        }

                        // Every student in the array is kept, but onPostExecute reads only the
                        // first.
                        studentList.add(studentBean);
                    }
                }

                // check for session error
                if (responseObj.has("session_error")) {
                    // This key is read last, so a parse failure earlier in the response means it
                    // is never seen and error stays "".
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Utilities.logV("Response  : "+ strResponse);

            // The result is unused; onPostExecute works from the fields filled above.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // loading dismiss
            if (loading != null && loading.isShowing())
                loading.dismiss();

            // A non-empty session error marks the login screen's session flag, clears stored login
            // data and opens Login, and none of the labels or list are filled.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {

                if (studentList.size() > 0) {
                    // Only the first student's class, roll number and name are shown; with no
                    // students the labels keep their layout text.
                    StudentBean bean = studentList.get(0);

                    lblClassName.setText(bean.class_name);
                    lblRollNo.setText(bean.roll_number);
                    lblStudentName.setText(bean.first_name +" " + bean.last_name);
                }

                // The list and the not-found label are toggled as a pair, so exactly one of them
                // is visible after a parse.
                if (feesHeaderList.size() > 0) {

                    lstFeesHeader.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);

                    // The handler goes to the adapter so rows can post message 112 back to this
                    // fragment with their position.
                    adapter = new FeesReportStudentDetailsAdapter(thisActivity, feesHeaderList, handler,"monthDate");
                    lstFeesHeader.setAdapter(adapter);

                } else {
                    lstFeesHeader.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The shared HomeActivity toolbar frames are set on each resume because other screens
        // change them: back and nextBack shown, next and profile hidden.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
