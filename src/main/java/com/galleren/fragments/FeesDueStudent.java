/*
 * Loads the students of one class who have fees due and lets the user send a message to the ones
 * they select. onCreateView inflates the layout once and calls init, which wires the views and a
 * shared click handler, reads the class id and name from the arguments, and reads the app version.
 * PostMethod then posts a Volley request, and its raw reply goes to GetStudentsTask. That task
 * parses rows off the UI thread, then on the UI thread swaps them into feesDueList and shows
 * either the list or the empty label. The send button gathers the ids of rows whose state is 1 and
 * passes them to SendMessageTask, which posts a multipart request and shows the outcome.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galleren.adapters.FeesDueAdapter;
import com.galleren.bean.FeesDueBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesDueStudent extends SchoolFragment {
    Activity thisActivity;
    Resources res;
    View feesView;
    ProgressDialog loading;
    StringRequest stringRequest;
    /**
     * Shared with SendMessageTask, which replaces it with a new entity on every run so parts from
     * an earlier send are not carried over.
     */
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    Bundle bundle;
    /**
     * These stay empty when the fragment has no arguments, so the request then carries an empty
     * class_id and the title label is blank.
     */
    String strClassId="", strClassName="";
    ListView lstStudents;
    /**
     * The same instance is handed to FeesDueAdapter and read by the send handler, which checks
     * each bean's state; GetStudentsTask refills it rather than reassigning it.
     */
    ArrayList<FeesDueBean> feesDueList=new ArrayList<>();
    /**
     * Stays empty if the package lookup in init fails, and is then sent as an empty version
     * parameter.
     */
    String version = "";
    RelativeLayout lblNoStudentFound;
    TextView lblClassName;
    TextView lblGoFeedBack,lblWebLink;
    LinearLayout lnrFeesDueLink;
    Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // When the fragment returns from the back stack, for example after FeedbackFragment,
        // onCreateView runs again; reusing the cached view keeps the loaded list and skips init,
        // so the list is not requested a second time.
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_due_student, container, false);
            init();
        }
        return feesView;
    }


    private void init() {
        bundle=getArguments();
        lstStudents = (ListView) feesView.findViewById(R.id.lstStudents);
        lblNoStudentFound = (RelativeLayout) feesView.findViewById(R.id.lblNoStudentFound);
        lblClassName = (TextView) feesView.findViewById(R.id.lblClassName);
        lblGoFeedBack = (TextView) feesView.findViewById(R.id.lblGoFeedBack);
        lblWebLink = (TextView) feesView.findViewById(R.id.lblWebLink);
        btnSend = (Button) feesView.findViewById(R.id.btnSend);
        lnrFeesDueLink=(LinearLayout)feesView.findViewById(R.id.lnrFeesDueLink);

        // Both link labels are underlined across their whole text so they read as links; their
        // clicks are handled by OnClick.
        SpannableString content = new SpannableString("FEEDBACK");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        lblGoFeedBack.setText(content);

        SpannableString content_1 = new SpannableString("www.campus-portal.example");
        content_1.setSpan(new UnderlineSpan(), 0, content_1.length(), 0);
        lblWebLink.setText(content_1);

        // The version name comes from the installed package and is sent with the list request.
        try {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // One listener serves all four views and dispatches on the clicked view's id.
        final OnClick onClick = new OnClick();
        btnSend.setOnClickListener(onClick);
        lnrFeesDueLink.setOnClickListener(onClick);
        lblGoFeedBack.setOnClickListener(onClick);
        lblWebLink.setOnClickListener(onClick);
        btnSend.setBackground(res.getDrawable(R.drawable.button_blue));
        btnSend.setOnTouchListener(new SchoolFragment.OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));

        // Without arguments the defaults set at the field declarations are kept.
        if (bundle!=null){
            strClassId=bundle.getString("class_id");
            strClassName=bundle.getString("class_name");
        }
        lblClassName.setText(strClassName);
        // Runs once per inflated view, because init only runs when feesView was null.
        PostMethod();

    }

    /**
     * Every parameter goes in the query string of a POST, built from the saved teacher id, session
     * token and admin id plus the class id and version. The loading dialog shown here is dismissed
     * on success or failure, and GetStudentsTask checks isShowing before dismissing it again.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String strServerUrl = res.getString(R.string.API_SERVER_URL) + "www-command=feesdue-feesdue_list" + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)  + "&class_id=" + strClassId+
                "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity) +"&version=" + version;
        // the session token is kept out of the log
        Utilities.logE("url :" + res.getString(R.string.API_SERVER_URL) + "www-command=feesdue-feesdue_list");
        stringRequest = new StringRequest(Request.Method.POST, strServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logE("feesdue-feesdue_list :" + response);
                        (new GetStudentsTask(response)).execute();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On failure the alert's OK button finishes the whole activity, not just this
                // fragment.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Showing a dialog can throw when the activity is no longer in a window; that
                // failure is only logged.
                try {
                    final AlertDialog.Builder alertDialog_1 = new AlertDialog.Builder(
                            thisActivity);

                    alertDialog_1.setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    thisActivity.finish();
                                }
                            });
                    alertDialog_1.setMessage("Something went wrong! Please restart the app again.");
                    AlertDialog alertIUseThis_1 = alertDialog_1.create();
                    alertIUseThis_1.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // DefaultRetryPolicy with a 10000 ms timeout, one retry and a multiplier of 1.0: the first
        // attempt waits 10 s, and the retry's timeout grows by 10000 × 1.0 to 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the back stack, so the home activity's
        // frmNext view stays hidden while this screen is showing.
        HomeActivity.frmNext.setVisibility(View.GONE);
    }

    private void onGoToWebLink() {
        // Opens the fees-due address from resources with whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.FEES_DUE_SERVER_URL)));
        startActivity(intent);
    }

    /**
     * The reply fields start empty, and onPostExecute picks its branch by which of them
     * doInBackground filled.
     */
    class SendMessageTask extends AsyncTask<String, String, String> {
        String selectedStudentsId="",response = "", message = "", status = "", students = "", error="";
        public SendMessageTask(String selectedStudentsId) {
            this.selectedStudentsId=selectedStudentsId;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Utilities.logV("data " + values);
            if (values[0].equals("error")) {
                Toast.makeText(thisActivity, "Connection Busy", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create Progress dailog before post
            loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");
        }

        /**
         * The result is passed through fields, not the return value, which is always null.
         */
        @Override
        protected String doInBackground(String... urls) {
            try {
                reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("www-command", new StringBody("feesdue-sendsms_pastdue_students"));
                reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
                reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
                reqEntity.addPart("student_ids", new StringBody(selectedStudentsId));
                // The literal reply "error" marks a failed call; any other reply is parsed as a
                // JSON object.
                response = Utilities.callPostAPI(thisActivity, "", reqEntity);
                Utilities.logI("response= " + response);
                if (!response.equalsIgnoreCase("error")) {
                    JSONObject jsonObj = new JSONObject(response);
                    // STATUS
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        Utilities.logI("status==>" + status);
                    }
                    // Message
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                        Utilities.logI("message==>" + message);
                    }
                    // Filled only when the server returns a students entry; its text becomes the
                    // alert shown on failure.
                    if (jsonObj.has("students")) {
                        students = jsonObj.getString("students");
                        Utilities.logI("message==>" + message);
                    }
                    // session error
                    if (jsonObj.has("session_error")) {
                        error = jsonObj.getString("session_error");
                        Utilities.logV("session error" + error);
                    }
                } else {
                    message = res.getString(R.string.API_PROBLEM);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = res.getString(R.string.API_PROBLEM);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // Checks run in a fixed order: success, then session error, then students text, then
            // message. For example, a reply of "error" leaves status, error and students empty, so
            // the last branch shows API_PROBLEM.
            if (status.equalsIgnoreCase("success")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);
                alertDialog.setTitle(thisActivity.getResources().getString(R.string.app_name))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.setMessage("" + message);
                AlertDialog alertMsg = alertDialog.create();
                alertMsg.show();
                // The fragment stack is cleared to the tag MenuScreenFragment right after the
                // success dialog is shown.
                Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
            } else {
                // A non-empty session_error logs the user out and opens Login with Login.session
                // set to "1".
                if (!error.equalsIgnoreCase("")) {
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);
                    Utilities.showActivity(thisActivity, Login.class);
                } else if (!students.equalsIgnoreCase("")) {
                    Utilities.showAlert(thisActivity, students);
                } else {
                    Utilities.showAlert(thisActivity, message);
                }
            }
        }
    }

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Replaces frmRoot and adds the change to the back stack, so Back returns here and
                // reuses the cached feesView.
                case R.id.lblGoFeedBack:
                    FeedbackFragment frg = new FeedbackFragment();
                    android.app.FragmentTransaction transactions = getFragmentManager()
                            .beginTransaction();
                    Utilities.setAnimation(transactions);
                    transactions.replace(R.id.frmRoot, frg, "FeedbackFragment");
                    transactions.addToBackStack("FeedbackFragment");
                    transactions.commit();
                    break;
                case R.id.lblWebLink:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.WEb_URL)));
                    startActivity(intent);
                    break;
                case R.id.lnrFeesDueLink:
                    onGoToWebLink();
                    break;
                // The internet check comes first, so with no connection nothing is collected or
                // sent.
                case R.id.btnSend:
                    if (Utilities.haveInternet(thisActivity)) {
                        String selectedStudentsId="";
                        // Builds a comma-separated id list with a trailing comma. For example,
                        // selected rows with ids 12 and 40 give "12,40,".
                        for (FeesDueBean feesDueBean:feesDueList){
                            if (feesDueBean.state==1){
                                selectedStudentsId=selectedStudentsId+feesDueBean.student_id+",";
                            }
                        }
                        Utilities.logI("student ids"+selectedStudentsId);
                        // An empty string means no row has state 1, so no request is made.
                        if (selectedStudentsId.equalsIgnoreCase("")){
                            Utilities.showAlert(thisActivity,"Please select atleast one student!");
                        }else {
                            (new SendMessageTask(selectedStudentsId)).execute();
                        }
                    }else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Receives the reply text from PostMethod's listener rather than fetching anything itself.
     */
    public class GetStudentsTask extends AsyncTask<String, String, String> {
        String SERVER_URL, strResponse = "", error="", message="";
        JSONObject responseObj;
        JSONArray studentArr, messageArr;
        int strSNo;
        ArrayList<FeesDueBean> parsedList = new ArrayList<>();
        public GetStudentsTask(String response) {
            strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rows are parsed into parsedList. feesDueList, which the send button reads, is
            // replaced with it on the UI thread in onPostExecute, so a reload never appends to the
            // old rows.
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("feesdue_list")) {
                    studentArr = responseObj.getJSONArray("feesdue_list");
                    for (int i = 0; i < studentArr.length(); i++) {
                        FeesDueBean feesDueBean = new FeesDueBean();
                        JSONObject student = studentArr.getJSONObject(i);
                        // Serial numbers are 1-based, so the first row (i = 0) gets "1". strSNo
                        // ends up holding the last number assigned.
                        feesDueBean.strStudentSNo=(strSNo=i+1)+"";
                        // A missing key leaves that bean field at its default; only keys that are
                        // present are copied.
                        if (student.has("student_id")) {
                            feesDueBean.student_id = student.getString("student_id");
                        }
                        if (student.has("student_name")) {
                            feesDueBean.student_name = student.getString("student_name");
                        }
                        if (student.has("class_id")) {
                            feesDueBean.class_id = student.getString("class_id");
                        }
                        if (student.has("class_name")) {
                            feesDueBean.class_name = student.getString("class_name");
                        }
                        if (student.has("fees_head_id")) {
                            feesDueBean.fees_head_id = student.getString("fees_head_id");
                        }
                        if (student.has("feeshead_name")) {
                            feesDueBean.feeshead_name = student.getString("feeshead_name");
                        }
                        if (student.has("due_type")) {
                            feesDueBean.due_type = student.getString("due_type");
                        }
                        if (student.has("amount")) {
                            feesDueBean.amount = student.getString("amount");
                        }
                        if (student.has("due_date")) {
                            feesDueBean.due_date = student.getString("due_date");
                        }
                        if (student.has("display_date")) {
                            feesDueBean.display_date = student.getString("display_date");
                        }
                        if (student.has("feesdue_months")) {
                            feesDueBean.feesdue_months = student.getString("feesdue_months");
                        }
                        if (student.has("notpaid_month")) {
                            feesDueBean.notpaid_month = student.getString("notpaid_month");
                        }


                        if (student.has("Paidamount")) {
                            feesDueBean.Paidamount = student.getString("Paidamount");
                        }

                        if (student.has("Unpaidamount")) {
                            feesDueBean.Unpaidamount = student.getString("Unpaidamount");
                        }
                        parsedList.add(feesDueBean);
                    }
                }
                //session error
                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so the send handler never sees a half-filled list.
            feesDueList.clear();
            feesDueList.addAll(parsedList);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // On a session error the user is logged out and sent to Login; the list views are left
            // as they were.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // A new adapter is set on each load. An empty or missing feesdue_list hides the
                // list and the send button and shows the empty label instead.
                if (feesDueList.size()>0){
                    lstStudents.setVisibility(View.VISIBLE);
                    lblNoStudentFound.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                    FeesDueAdapter adapter=new FeesDueAdapter(thisActivity,feesDueList);
                    lstStudents.setAdapter(adapter);
                }else {
                    lstStudents.setVisibility(View.GONE);
                    lblNoStudentFound.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }
        }
    }

}
