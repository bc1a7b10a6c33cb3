/*
 * Lists the fee payments recorded for one month and opens the students behind a chosen payment.
 * init reads month_value, monthname and year from the arguments set by the month grid, writes a
 * heading of the full month name and year, and PostMethod posts a Volley request with the teacher
 * id, session token and month_value. GetFeesHeaderListTask parses the response into feesHeaderList
 * off the main thread, then shows the rows with an overall total, a not-found label when there are
 * none, or logs out on a session error. Row taps arrive at the handler as message 112 with the row
 * position.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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

public class FeesReportByMonthDate extends SchoolFragment {

    View feesView;
    Resources res;
    ProgressDialog loading;
    Activity thisActivity;
    StringRequest stringRequest;
    Bundle bundle;

    ExpandableHeightListView lstFeesHeader;
    /**
     * Parsed payment rows in server order. The adapter and the handler both index into this list,
     * so a row position maps straight to a bean here.
     */
    ArrayList<FeesReportBean> feesHeaderList=new ArrayList<>();
    ArrayList<StudentBean> studentList=new ArrayList<>();
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);
    FeesReportStudentDetailsAdapter adapter;

    TextView lblNotFound;
    TextView lblPayment;
    TextView lblAmount;

    String month_value="";
    String monthname="";
    String year="";

    /**
     * Full names indexed by calendar month minus one, so "01" maps to index 0, JANUARY, and "12"
     * to index 11, DECEMBER.
     */
    String[] monthName={"JANUARY","FEBRUARY" ,"MARCH","APRIL","MAY","JUNE","JULY","AUGUST","SEPTEMBER","OCTOBER","NOVEMBER","DECEMBER"};

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The view and its data are built once per fragment instance; coming back through the back
        // stack reuses them without a new request.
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
        bundle = this.getArguments();

        lblPayment=(TextView)feesView.findViewById(R.id.lblPayment);
        lblAmount=(TextView)feesView.findViewById(R.id.lblAmount);

        lstFeesHeader = (ExpandableHeightListView)feesView.findViewById(R.id.lstFeesHeader);
        lstFeesHeader.setExpanded(true);
        lblNotFound=(TextView)feesView.findViewById(R.id.lblNotFound);

        // Without arguments the three strings stay empty.
        if (bundle!=null)
        {
            month_value=bundle.getString("month_value");
            monthname=bundle.getString("monthname");
            year=bundle.getString("year");
        }
        // month_value must parse to a number from 1 to 12, or parsing or indexing throws here.
        // "04" parses to 4 and picks index 3, APRIL, followed by the year.
        lblPayment.setText(monthName[Integer.parseInt(month_value)-1]+" "+year);
        PostMethod();
    }

    private void PostMethod() {
        // Dismissed either by the error listener or by GetFeesHeaderListTask.onPostExecute.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // Same query-string pattern as the month summary, with a different command and the
        // selected month code appended; the year is not sent.
        String url = res.getString(R.string.API_SERVER_URL)+"www-command=feesreport-month_feesrecords_list&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&month_value="+month_value;
        // The token value is masked with *** before the URL is logged.
        Utilities.logE("url :" + url.replaceAll("session_token=[^&]*", "session_token=***"));

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // The response arrives on the main thread and its parsing moves to an AsyncTask.
                new GetFeesHeaderListTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any failure ends in a dialog whose OK button finishes the host activity.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Any exception from building or showing the dialog is only printed.
                try {
                    AlertDialog.Builder a = new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            thisActivity.finish();
                        }
                    });
                    a.setMessage("Something went wrong! Please restart the app again.").create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Each attempt times out after 10000 ms, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the month grid, this screen hides the next button, because moving on happens by
        // tapping a row; back stays visible.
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

    /**
     * Parses one month's payment records in the background. It fills feesHeaderList and
     * overall_total, which onPostExecute uses to choose between the list and the not-found label.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {
        String strResponse = "";
        String SERVER_URL;
        JSONObject responseObj;
        JSONObject headerObj;
        JSONArray headerArr;
        int strSNo;

        String error = "";
        String status = "";
        String message = "";
        JSONArray studentArr;
        String overall_total="";

        public GetFeesHeaderListTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are cleared on the main thread before parsing, so a repeated response
            // does not duplicate rows.
            feesHeaderList.clear();
            studentList.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                responseObj = new JSONObject(strResponse);

                if (responseObj.has("status")) {
                    status = responseObj.getString("status");
                }

                if (responseObj.has("message")) {
                    message = responseObj.getString("message");
                }

                if (responseObj.has("fees_records")) {
                    // An empty string for fees_records leaves the list empty, so the not-found
                    // label is shown.
                    if (!responseObj.getString("fees_records").equals("")) {
                        headerObj = responseObj.getJSONObject("fees_records");

                        if (headerObj.has("records")) {
                            headerArr = headerObj.getJSONArray("records");

                            // Each record becomes one bean. A missing key leaves that field unset
                            // by this loop, so the record still gets a row.
                            for (int i = 0; i < headerArr.length(); i++) {
                                FeesReportBean bean=new FeesReportBean();
                                JSONObject jsonObject = headerArr.getJSONObject(i);

                                if (jsonObject.has("feesrecord_id"))
                                {
                                    bean.feesrecord_id=jsonObject.getString("feesrecord_id");
                                }
                                if (jsonObject.has("student_id"))
                                {
                                    bean.student_id=jsonObject.getString("student_id");
                                }
                                if (jsonObject.has("amount_received"))
                                {
                                    bean.amount_received=jsonObject.getString("amount_received");
                                }
                                if (jsonObject.has("paid_date"))
                                {
                                    bean.paid_date=jsonObject.getString("paid_date");
                                }
                                if (jsonObject.has("display_date"))
                                {
                                    bean.display_date=jsonObject.getString("display_date");
                                }
                                feesHeaderList.add(bean);
                            }
                        }
                        // Read only after the records loop. If a record throws, the catch skips
                        // this read and the list may hold partial rows.
                        if (headerObj.has("overall_total"))
                        {
                            overall_total=headerObj.getString("overall_total");
                        }
                    }
                }
                StudentBean studentBean=new StudentBean();
                if (responseObj.has("academic_yearfrom"))
                {
                    studentBean.academic_yearfrom=responseObj.getString("academic_yearfrom");
                }
                if (responseObj.has("academic_yearto"))
                {
                    studentBean.academic_yearto=responseObj.getString("academic_yearto");
                }
                // Any non-empty session_error value leads to logout in onPostExecute.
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
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // On a session error it sets Login.session, calls SchoolPreferences.logout and opens
            // Login, leaving the list untouched.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // The total label is written only when at least one row exists. Otherwise the list
                // is hidden and the not-found label takes its place.
                if (feesHeaderList.size()>0)
                {
                    lstFeesHeader.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);
                    // The handler passed in is the one that opens the student list on message 112,
                    // taking the row position from arg1.
                    adapter =new FeesReportStudentDetailsAdapter(thisActivity, feesHeaderList,handler,"monthDate");
                    lstFeesHeader.setAdapter(adapter);
                    lblAmount.setText("Total Rs "+overall_total);
                }
                else
                {
                    lstFeesHeader.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    // Opens the student list for the fees record whose row was tapped (arg1 is the row position)
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 112 is acted on, and any other what value is ignored.
            switch (msg.what) {
                case 112:
                    if(Utilities.haveInternet(thisActivity))
                    {
                        // arg1 must be a valid index into feesHeaderList as it stands now; the
                        // list changes only when a new task starts.
                        FeesReportBean bean = feesHeaderList.get(msg.arg1);

                        Bundle bundle=new Bundle();
                        bundle.putString("feesrecord_id", bean.feesrecord_id);
                        // The next fragment gets the record id and the payment date, the date
                        // under the key date_value.
                        bundle.putString("date_value", bean.paid_date);

                        // Added to the back stack so back returns here, where the cached view is
                        // shown again without a new request.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment newFragment = new FeesReportByMonthStudentList();
                        newFragment.setArguments(bundle);
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, newFragment, "FeesReportByMonthStudentList");
                        ft.addToBackStack("FeesReportByMonthStudentList");
                        ft.commit();
                    }
                    else
                    {
                        // When offline, no transaction is made and only the internet_problem
                        // message is shown.
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
