/*
 * Loads the fee payment records for one date for the signed-in teacher and lists them with the
 * date and an overall total. Building the view runs init, which reads the date from the fragment
 * arguments and posts a Volley request. The reply string goes to GetFeesHeaderListTask, which
 * parses it off the main thread into feesHeaderList and then fills the labels and list on the main
 * thread. A tap on a row comes back through the handler, which opens FeesReportReceipt for that
 * record. A session_error in the reply logs the user out instead of showing data.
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

public class FeesReportByMonthStudentList extends SchoolFragment {

    /**
     * Kept after the first inflate and returned again on later view creation, so the list and its
     * rows survive a return from the back stack without a new request.
     */
    View feesView;
    StringRequest stringRequest;
    ProgressDialog loading;
    TextView lblPayment, lblAmount, lblNotFound;


    ExpandableHeightListView lstFeesHeader;

    /**
     * Rows in server order, filled in doInBackground; the adapter shows them and the handler looks
     * them up by position, so a tap index must match this order.
     */
    ArrayList<FeesReportBean> feesHeaderList = new ArrayList<FeesReportBean>();

    ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();


    Activity thisActivity;
    Resources res;

    Bundle bundle;
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    FeesReportStudentDetailsAdapter adapter;

    /**
     * Sent as date_value in the request; stays empty when there are no arguments, and becomes null
     * when the arguments lack the key.
     */
    String date_value = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Refreshed on every view creation, even when the cached view is returned.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // Inflating and loading happen only the first time, so init and the request are not
        // repeated for a reused view.
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_report_bymonth_date, container, false);
            init();
        }
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        bundle = getArguments();

        lblPayment = (TextView) feesView.findViewById(R.id.lblPayment);
        lblAmount = (TextView) feesView.findViewById(R.id.lblAmount);
        lstFeesHeader = (ExpandableHeightListView) feesView.findViewById(R.id.lstFeesHeader);
        lstFeesHeader.setExpanded(true);

        lblNotFound = (TextView) feesView.findViewById(R.id.lblNotFound);


        if (bundle != null) {
            date_value = bundle.getString("date_value");
        }

        // The request starts as soon as the views are bound, so every label and the list must be
        // looked up before this call.
        PostMethod();


    }

    private void PostMethod() {
        // Stays up until either the error listener or onPostExecute dismisses it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = "";
        // Every parameter travels in the query string, none in the POST body, and none is
        // URL-encoded; a date_value of X ends the URL with "&date_value=X".
        url = res.getString(R.string.API_SERVER_URL) + "www-command=feesreport-date_feesrecords_list" + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&date_value=" + date_value;

        // the session token is kept out of the log
        Utilities.logE("url :" + url.replace("&session_token=" + SchoolPreferences.getSessionToken(thisActivity), ""));

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Utilities.logE("result :" + s);
                // Volley calls this listener on the main thread; the JSON parsing is moved to an
                // AsyncTask so it runs off that thread.
                new GetFeesHeaderListTask(s).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On any network or server error the progress dialog closes and an alert offers
                // only OK, which finishes the whole hosting activity, not just this fragment.
                volleyError.printStackTrace();

                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }

                // A failure while building or showing the alert is only printed.
                try {
                    AlertDialog dialog = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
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

        int unusedCertainTime = 10 * 1000;
        // Each attempt waits 10000 ms and one retry is allowed; with a backoff multiplier of 1.0
        // the retry also waits 10000 ms, so an unreachable server reaches the error listener after
        // about 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(unusedCertainTime, 1, 1.0f));

    }


    /**
     * Turns the raw reply into FeesReportBean rows, a display date, a total and a session error,
     * then updates the views. Each instance parses only the string given to its constructor.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {

        /**
         * The "" defaults mean a missing key leaves its label empty and, for error, means no
         * logout.
         */
        String SERVER_URL, strResponse = "", error = "", status = "", message = "", display_date = "", overall_total = "";
        JSONObject responseObj, headerObj;
        JSONArray headerArr, studentArr;
        int strSNo;

        public GetFeesHeaderListTask(String result) {
            strResponse = result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing on the main thread before doInBackground starts means a new load replaces
            // the rows instead of appending to them.
            feesHeaderList.clear();
            studentList.clear();


        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("status")) {
                    status = responseObj.getString("status");
                }
                if (responseObj.has("message")) {
                    message = responseObj.getString("message");
                }

                // A fees_records that is present but an empty string counts as no records. Any
                // other non-object value throws and is caught below, keeping whatever rows were
                // added before the throw.
                if (responseObj.has("fees_records") && !responseObj.getString("fees_records").equals("")) {
                    headerObj = responseObj.getJSONObject("fees_records");

                    if (headerObj.has("records")) {
                        headerArr = headerObj.getJSONArray("records");
                        // One bean per record; a key the record lacks leaves that bean field at
                        // its default.
                        for (int i = 0; i < headerArr.length(); i++) {
                            FeesReportBean itemBean = new FeesReportBean();

                            JSONObject itemObj = headerArr.getJSONObject(i);

                            if (itemObj.has("feesrecord_id")) {
                                itemBean.feesrecord_id = itemObj.getString("feesrecord_id");
                            }

                            if (itemObj.has("student_id")) {
                                itemBean.student_id = itemObj.getString("student_id");
                            }

                            if (itemObj.has("amount_received")) {
                                itemBean.amount_received = itemObj.getString("amount_received");
                            }
                            if (itemObj.has("paid_date")) {
                                itemBean.paid_date = itemObj.getString("paid_date");
                            }

                            if (itemObj.has("display_date")) {
                                itemBean.display_date = itemObj.getString("display_date");
                                // Each record overwrites display_date, so when the header has no
                                // value of its own the label shows the last record's date.
                                display_date = itemBean.display_date;
                            }
                            if (itemObj.has("student_name")) {
                                itemBean.student_name = itemObj.getString("student_name");
                            }
                            if (itemObj.has("class_name")) {
                                itemBean.class_name = itemObj.getString("class_name");
                            }


                            feesHeaderList.add(itemBean);

                        }
                    }

                    // A header-level display_date, when present, replaces the one taken from the
                    // records.
                    if (headerObj.has("display_date")) {
                        display_date = headerObj.getString("display_date");
                    }

                    if (headerObj.has("overall_total")) {
                        overall_total = headerObj.getString("overall_total");
                    }

                }


                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception e) {
                // Any parse failure is printed and swallowed; onPostExecute still runs with
                // whatever was parsed up to that point.
                e.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // A non-empty session_error takes priority over any parsed rows: Login.session is set
            // to "1", SchoolPreferences.logout runs and the login screen is shown.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // With rows, the date and "Total Rs " plus overall_total are shown above the list;
                // with none, only the not-found label is visible.
                if (feesHeaderList.size() > 0) {
                    lblPayment.setText(display_date);
                    lblAmount.setText("Total Rs " + overall_total);
                    lstFeesHeader.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);

                    // The handler is passed in so row taps come back here as messages.
                    adapter = new FeesReportStudentDetailsAdapter(thisActivity, feesHeaderList, handler, "studentList");
                    lstFeesHeader.setAdapter(adapter);


                } else {
                    lstFeesHeader.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);

                }


            }


        }
    }


    /**
     * Acts only on message code 112, taking arg1 as a position in feesHeaderList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 112:

                    // Without connectivity an alert is shown and no navigation happens.
                    if (Utilities.haveInternet(thisActivity)) {
                        FeesReportBean itemBean = feesHeaderList.get(msg.arg1);
                        final Bundle extras = new Bundle();
                        // Only the record id and the student id go to the receipt screen.
                        extras.putString("feesrecord_id", itemBean.feesrecord_id);
                        extras.putString("student_id", itemBean.student_id);


                        FeesReportReceipt studentListFragment = new FeesReportReceipt();
                        studentListFragment.setArguments(extras);

                        // Create new fragment and transaction
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        // Replace whatever is in frmRoot with this fragment
                        // and add the transaction to the back stack
                        transaction.replace(R.id.frmRoot, studentListFragment, "FeesReportReceipt");
                        // The back-stack entry lets Back return to this list, whose cached view is
                        // shown again without a new request.
                        transaction.addToBackStack("FeesReportReceipt");
                        // Commit the transaction
                        transaction.commit();


                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;

            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The regex adds a space after every character except the last, so "FEES REPORT" becomes
        // "F E E S   R E P O R T", with three spaces where there was one.
        StringBuilder string = new StringBuilder("FEES REPORT".replaceAll(".(?!$)", "$0 "));
        // Raises any lowercase letter in the spaced title to uppercase.
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isLowerCase(c)) {
                string.setCharAt(i, Character.toUpperCase(c));
            }
        }
        // HomeActivity's static header views are set on every resume, so coming back to this
        // fragment restores its title, background and buttons after another screen changed them.
        HomeActivity.lblTitle.setText(string);
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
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
