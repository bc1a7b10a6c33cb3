/*
 * Shows the fee payments recorded on one date as a list under a date heading and an overall total,
 * and opens a receipt for a tapped row. The view is inflated once, and init reads date_value from
 * the arguments before PostMethod sends a Volley POST. The response string goes to
 * GetFeesHeaderListTask, which clears and refills the shared feesHeaderList off the main thread.
 * Back on the main thread, the task either logs the user out on a session error or binds the rows
 * to the adapter. The adapter reports taps through handler, which looks the tapped row up by index
 * in that same feesHeaderList.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

public class FeesReportDiscountBalancePaymentList extends  SchoolFragment{

    Activity thisActivity;
    View feesView;
    TextView lblPayment,lblAmount,lblNotFound;
    ProgressDialog loading;
    StringRequest stringRequest;
    Resources res;
    Bundle bundle;
    ExpandableHeightListView lstFeesHeader;
    FeesReportStudentDetailsAdapter adapter;
    /**
     * Rows parsed from the last response; handler indexes into this list with arg1, so its order
     * is the adapter's row order.
     */
    ArrayList<FeesReportBean> feesHeaderList=new ArrayList<>();
    ArrayList<StudentBean> studentList=new ArrayList<>();
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * Filled from the fragment arguments in init; with no arguments both stay empty and the URL
     * ends with an empty date_value.
     */
    String date_value = "",fees_head_id="";

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        thisActivity=getActivity();
        res=thisActivity.getResources();
        // The view is kept in a field, so when the fragment comes back from the back stack the
        // cached view is returned and init, with its request, runs only on first creation.
        if(feesView==null) {
            feesView = inflater.inflate(R.layout.fees_report_bymonth_date, container, false);
            init();
        }
        return feesView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title: school name with its letters spaced out and upper-cased
        StringBuilder str = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        // The lookahead (?!$) adds a space after every character except the last, so "Ab" becomes
        // "A b", and this loop then makes it "A B".
        for(int x=0; x< str.length(); x++){
            char temp = str.charAt(x);
            if(Character.isLowerCase(temp))
                str.setCharAt(x, Character.toUpperCase(temp));
        }
        // HomeActivity exposes its title bar views as static fields, so each screen sets the title
        // and buttons again on resume.
        HomeActivity.lblTitle.setText(str);
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the grey background set in onResume before the next screen shows.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    private void init(){
        bundle=getArguments();
        lblPayment=(TextView)feesView.findViewById(R.id.lblPayment);
        lstFeesHeader=(ExpandableHeightListView)feesView.findViewById(R.id.lstFeesHeader);
        lblAmount=(TextView)feesView.findViewById(R.id.lblAmount);
        lstFeesHeader.setExpanded(true);
        lblNotFound=(TextView)feesView.findViewById(R.id.lblNotFound);
        // Without arguments both fields keep their initial empty strings.
        if(bundle!=null)
        {
            date_value=bundle.getString("date_value");
            fees_head_id=bundle.getString("fees_head_id");
        }
        PostMethod();
    }
    private void PostMethod() {
        // The dialog stays up until onPostExecute or the error listener dismisses it; both check
        // isShowing first.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // All parameters travel in the query string; no body parameters are added to this POST.
        String url = res.getString(
                R.string.API_SERVER_URL)
                + "www-command=feesreport-date_feesrecords_list&teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity) + "&session_token="
                + SchoolPreferences.getSessionToken(thisActivity)
                +"&date_value="+date_value;

        // The session token is left out of the log
        Utilities.logE("url :" + url.substring(0, url.indexOf("&session_token=")));
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logE("result :" + response);
                        // The response string goes in through the constructor rather than
                        // execute's arguments, and the JSON is parsed on a background thread.
                        new GetFeesHeaderListTask(response).execute();
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        // Cancelling the request means Volley delivers no later callback for it.
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Any exception while building or showing the dialog is only printed.
                        try {

                            AlertDialog dialog = new AlertDialog.Builder(
                                    thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // OK closes the whole host activity, not just this
                                                    // fragment.
                                                    thisActivity.finish();

                                                }
                                            })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create();
                            dialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Each try times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Turns the server's JSON into FeesReportBean rows plus the heading values. execute takes no
     * arguments and doInBackground always returns null, so results travel in this task's fields
     * and the outer feesHeaderList.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {

        /**
         * Each string starts empty, so a missing key leaves it as "". onPostExecute reads that as
         * no session error, or shows it as a blank label.
         */
        String strResponse = "",SERVER_URL,error="",status="",message="",display_date="",overall_total="";
        JSONObject responseObj,headerObj;
        JSONArray headerArr,studentArr;
        int strSNo;
        public GetFeesHeaderListTask(String response) {
            strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before parsing means a second response replaces the rows
            // instead of appending to them.
            feesHeaderList.clear();
            studentList.clear();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                responseObj=new JSONObject(strResponse);
                if(responseObj.has("status")){status=responseObj.getString("status");}
                if(responseObj.has("message")){message=responseObj.getString("message");}
                // Expected shape: status, message, and fees_records holding records, display_date
                // and overall_total, plus an optional session_error. A fees_records given as an
                // empty string yields no rows.
                if(responseObj.has("fees_records")){
                    if(!responseObj.getString("fees_records").equals("")) {
                        headerObj = responseObj.getJSONObject("fees_records");
                        if (headerObj.has("records")) {
                            headerArr = headerObj.getJSONArray("records");
                            // Each record becomes one bean; keys absent from a record leave that
                            // bean field at its default.
                            for (int i = 0; i < headerArr.length(); i++) {
                                FeesReportBean bean = new FeesReportBean();
                                JSONObject jsonObject = headerArr.getJSONObject(i);
                                if (jsonObject.has("feesrecord_id")) {
                                    bean.feesrecord_id = jsonObject.getString("feesrecord_id");
                                }
                                if (jsonObject.has("student_id")) {
                                    bean.student_id = jsonObject.getString("student_id");
                                }
                                if (jsonObject.has("amount_received")) {
                                    bean.amount_received = jsonObject.getString("amount_received");
                                }
                                if (jsonObject.has("paid_date")) {
                                    bean.paid_date = jsonObject.getString("paid_date");
                                }
                                if (jsonObject.has("display_date")) {
                                    bean.display_date = jsonObject.getString("display_date");
                                }
                                if (jsonObject.has("student_name")) {
                                    bean.student_name = jsonObject.getString("student_name");
                                }
                                if (jsonObject.has("class_name")) {
                                    bean.class_name = jsonObject.getString("class_name");
                                }
                                feesHeaderList.add(bean);
                            }
                        }
                        // The heading date and total are read from the fees_records object itself,
                        // separately from each row's own display_date.
                        if(headerObj.has("display_date")){
                            display_date=headerObj.getString("display_date");
                        }
                        if(headerObj.has("overall_total")){
                            overall_total=headerObj.getString("overall_total");
                        }
                    }
                }
                // Any non-empty session_error makes onPostExecute log the user out instead of
                // showing rows.
                if(responseObj.has("session_error")){
                    error=responseObj.getString("session_error");
                    Utilities.logV("session error"+error);
                }

            } catch (Exception e) {
                // Rows added before a parse failure stay in the list, and the keys not yet read
                // keep their empty defaults. If parsing fails before session_error is reached,
                // that value stays empty.
                e.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(final String file_url) {
            super.onPostExecute(file_url);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            if(!error.equalsIgnoreCase("")){
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else {
                // Example: an overall_total of "2500" shows "Total Rs 2500" above the rows. With
                // zero rows only the not-found label shows.
                if (feesHeaderList.size() > 0) {
                    lblPayment.setText(display_date);
                    lblAmount.setText("Total Rs "+overall_total);
                    lstFeesHeader.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);
                    // Passing this fragment's handler lets row taps come back here as messages.
                    adapter = new FeesReportStudentDetailsAdapter(thisActivity, feesHeaderList, handler, "studentList");
                    lstFeesHeader.setAdapter(adapter);
                } else {
                    lstFeesHeader.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Opens the receipt of the row the adapter reports in arg1
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages with what 112 are handled. arg1 is used as an index into
            // feesHeaderList, so it must be within the list's size or get throws.
            if (msg.what == 112) {
                if(Utilities.haveInternet(thisActivity)){
                    // Example: arg1 of 2 opens the receipt for the third row.
                    FeesReportBean bean=feesHeaderList.get(msg.arg1);
                    Bundle bundle=new Bundle();
                    // Only the record id and student id are handed to the receipt fragment as its
                    // arguments.
                    bundle.putString("feesrecord_id", bean.feesrecord_id);
                    bundle.putString("student_id", bean.student_id);
                    FeesReportReceipt attendinfo=new FeesReportReceipt();
                    attendinfo.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(fragmentTransaction);
                    fragmentTransaction.replace(R.id.frmRoot, attendinfo, "FeesReportReceipt");
                    // The back-stack entry lets Back return to this list, whose cached view is
                    // reused without a new request.
                    fragmentTransaction.addToBackStack("FeesReportReceipt");
                    fragmentTransaction.commit();
                }
                else{
                    Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
                }
            }
        }
    };


}
