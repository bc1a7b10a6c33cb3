/*
 * Shows one academic year's fee totals as a grid of twelve months, April through March, and opens
 * a chosen month's payments. On the first view creation, init looks up the widgets and PostMethod
 * posts a Volley request carrying the stored teacher id and session token. GetPaidListTask parses
 * the response off the main thread into monthList and the two academic year strings, then binds
 * the grid, or logs out to Login on a session error. The HomeActivity next button reads the beans
 * whose state is 1 and opens FeesReportByMonthDate, so it only finds months after the task has
 * filled monthList.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.galleren.adapters.FeesReportByMonthAdapter;
import com.galleren.bean.MonthBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesReportByMonth extends SchoolFragment {

    View feesView;
    Resources res;
    ProgressDialog loading;
    Activity thisActivity;
    StringRequest stringRequest;
    TextView lblAcademic;
    GridView grdMonths;
    ArrayList<MonthBean> monthList=new ArrayList<>();
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);
    Bundle bundle;
    /**
     * Index-aligned with monthNumber in April-to-March order: position 0 pairs "APR" with "04",
     * and position 9 pairs "JAN" with "01".
     */
    String[] monthName={"APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC","JAN","FEB","MAR"};
    /**
     * Two-digit month codes used both as keys into the response's amount_list object and as the
     * month_value handed to the next screen.
     */
    String[] monthNumber={"04","05","06","07","08","09","10","11","12","01","02","03"};
    /**
     * Comma-joined codes and short names of the chosen beans, rebuilt from empty on every tap of
     * the next button.
     */
    String selcetedMonth="";
    String selcetedMonthName="";
    /**
     * Set by GetPaidListTask. They stay empty if the keys are absent or parsing fails first, and
     * the label then shows blank years.
     */
    String academic_yearfrom="";
    String academic_yearto="";
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The inflated view is kept for the life of this fragment instance, so init and its
        // request run only once; returning through the back stack reuses the grid already bound.
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_report_by_month, container, false);
            init();
        }

        // The next button is a static HomeActivity control shared between screens, so its listener
        // is set again on every view creation to act on this fragment's monthList.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selcetedMonth="";
                selcetedMonthName="";
                // Collects every bean with state 1. The task creates beans at state 0, or 2 for a
                // zero amount, so only beans whose state became 1 after loading are picked.
                for (MonthBean bean : monthList) {
                    if (bean.state==1)
                    {
                        selcetedMonth=selcetedMonth+bean.monthNumber+",";
                        selcetedMonthName=selcetedMonthName+bean.monthname+",";
                        Utilities.logI("selcetedMonth "+bean.monthNumber);
                    }
                }
                // An empty string means no bean had state 1, which falls through to the alert.
                // Otherwise the trailing comma is cut, e.g. a lone November gives "11," and then
                // "11".
                if (!selcetedMonth.equalsIgnoreCase("")) {
                 selcetedMonth = selcetedMonth.substring(0, selcetedMonth.length() - 1);
                    if (Utilities.haveInternet(thisActivity))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("month_value",selcetedMonth);
                        // April to December belong to the starting year of the academic year
                        if (Integer.parseInt(selcetedMonth)>3){
                            bundle.putString("year",academic_yearfrom);
                        }else{
                            bundle.putString("year",academic_yearto);
                        }
                        // The short names get the same trailing-comma trim, so "NOV," becomes
                        // "NOV".
                        bundle.putString("monthname",selcetedMonthName.substring(0, selcetedMonthName.length() - 1));
                        // Replacing the root container and adding to the back stack lets back
                        // return here, where the cached view skips a second request.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment newFragment = new FeesReportByMonthDate();
                        newFragment.setArguments(bundle);
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, newFragment, "FeesReportByMonthDate");
                        ft.addToBackStack("FeesReportByMonthDate");
                        ft.commit();
                    }
                    else
                    {
                        Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
                    }
                } else {
                    Utilities.showAlert(thisActivity, "Please select a month");
                }
            }
        });
        return feesView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        bundle = this.getArguments();
        lblAcademic=(TextView)feesView.findViewById(R.id.lblAcademic);
        grdMonths=(GridView) feesView.findViewById(R.id.grdMonths);
        // The request starts straight away, so lblAcademic and grdMonths must be looked up first,
        // because the task's completion writes to them.
        PostMethod();
    }

    @Override
    public void onResume() {
        super.onResume();
        String text = "FEES REPORT BY MONTH";
        // Put a space after every character except the last
        text = text.replaceAll(".(?!$)", "$0 ");
        StringBuilder builder = new StringBuilder(text);
        // Uppercases any lowercase character left in the spaced title. For this literal the regex
        // step gives "F E E S   R E P O R T", with three spaces between words, since each space
        // also gets one appended.
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isLowerCase(c)) {
                builder.setCharAt(i, Character.toUpperCase(c));
            }
        }
        HomeActivity.lblTitle.setText(builder);
        // Sets the shared HomeActivity chrome for this screen: light background, back and next
        // controls shown, profile control hidden.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    private void PostMethod() {
        // Dismissed either by the error listener or in GetPaidListTask.onPostExecute, whichever
        // path the request takes.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The command, teacher id and session token all travel in the query string, although the
        // request method is POST.
        String url = res.getString(R.string.API_SERVER_URL)+"www-command=feesreport-month_feesrecords_data&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity);
        // Before logging, everything after session_token= up to the next & is replaced with ***.
        Utilities.logE("url :" + url.replaceAll("session_token=[^&]*", "session_token=***"));

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // Volley delivers responses on the main thread, so the JSON parsing is handed to
                // an AsyncTask.
                new GetPaidListTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any failure, including a timeout after the retries, ends in a dialog whose OK
                // button finishes the whole host activity, not just this fragment.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Any exception while building or showing the dialog is only printed, and the user
                // then sees no message.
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
        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * Parses the summary response in the background. It writes the outer fragment's monthList and
     * academic year fields, which onPostExecute and the next button then read.
     */
    public class GetPaidListTask extends AsyncTask<String, String, String> {
        String strResponse = "";
        String SERVER_URL;
        JSONObject responseObj;
        JSONObject headerObj;
        JSONArray headerArr;
        JSONArray studentArr;
        JSONObject paidListObj;
        int strSNo;

        String error = "";
        String status = "";
        String message = "";
        String display_date="";

        public GetPaidListTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so a repeated response does not
            // append a second set of twelve months.
            monthList.clear();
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

                // fees_records may arrive as an empty string instead of an object; that case skips
                // month building and leaves the grid empty.
                if (responseObj.has("fees_records")) {
                    if (!responseObj.getString("fees_records").equals("")) {
                        headerObj = responseObj.getJSONObject("fees_records");

                        if (headerObj.has("amount_list")) {
                            paidListObj = headerObj.getJSONObject("amount_list");
                            // Builds one bean per month in April-to-March order. getString throws
                            // if a code is missing from amount_list, which jumps to the catch and
                            // keeps only the months already added.
                            for (int i=0;i<monthNumber.length;i++)
                            {
                                MonthBean bean=new MonthBean();
                                bean.monthname=monthName[i];
                                bean.monthNumber=monthNumber[i];
                                bean.monthAmount=paidListObj.getString(monthNumber[i]);
                                // State 2 marks a month whose amount string is exactly "0.00"; any
                                // other amount gets state 0. The next button collects only state
                                // 1.
                                if (bean.monthAmount.equalsIgnoreCase("0.00"))
                                {
                                    bean.state=2;
                                }
                                else
                                {
                                    bean.state=0;
                                }
                                Utilities.logI("paidList "+paidListObj.getString(monthNumber[i]));
                                monthList.add(bean);
                            }
                        }
                    }
                }
                if (responseObj.has("academic_yearfrom"))
                {
                    academic_yearfrom=responseObj.getString("academic_yearfrom");
                    Utilities.logV("academic_yearfrom"+academic_yearfrom);
                }
                if (responseObj.has("academic_yearto"))
                {
                    academic_yearto=responseObj.getString("academic_yearto");
                    Utilities.logV("academic_yearto"+academic_yearto);
                }

                // A session_error key with any non-empty value makes onPostExecute log the user
                // out.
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
            // On a session error it sets Login.session to "1", calls SchoolPreferences.logout and
            // opens the Login screen instead of binding the grid.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                lblAcademic.setText("ACADEMIC YEAR "+academic_yearfrom+" - "+academic_yearto);
                // The adapter gets the same monthList instance that the next button scans, so the
                // state values on those beans are what the button reads.
                FeesReportByMonthAdapter adapter=new FeesReportByMonthAdapter(thisActivity,monthList,academic_yearfrom,academic_yearto,"","","month");
                grdMonths.setAdapter(adapter);
            }
        }
    }
}
