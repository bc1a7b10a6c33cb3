/*
 * Shows the twelve months of an academic year, April through March, in a grid with the amount the
 * server returns for each month under one fee head, and opens the date-level report for the month
 * the user picks. init reads the year range and fee head from the arguments, seeds the month list
 * and starts a Volley POST. GetPaidListTask parses the reply off the main thread, rebuilds the
 * shared monthList and hands it to the grid adapter. The Next button in HomeActivity scans
 * monthList for the picked month and passes it, its year and its amount on in a new Bundle.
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
import com.galleren.adapters.FeesAssignAmountAdapter;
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

public class FeesReportByGroupMonth extends SchoolFragment{
    View feesView;
    Resources res;
    Activity thisActivity;
    Bundle bundle;
    StringRequest stringRequest;
    ProgressDialog loading;

    GridView grdMonths;
    TextView lblAcademic;

    ArrayList<MonthBean> monthList = new ArrayList<>();
    FeesAssignAmountAdapter adapter;
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    /**
     * The two arrays run in parallel, index for index, in academic-year order starting at April;
     * the month number strings are also the keys read from the server's amount_list object.
     */
    String monthName [] = {"APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC","JAN","FEB","MAR"};
    String monthNumber [] = {"04","05","06","07","08","09","10","11","12","01","02","03"};

    /**
     * These are set by the Next button from the picked month and sent on as arguments, while the
     * years and fee head below come from this fragment's own arguments.
     */
    String selcetedMonth = "",selcetedMonthName = "";
    String selectMonthAmount = "";
    String academic_yearfrom = "",academic_yearto = "";
    String feeshead_name = "",fees_head_id = "";


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is inflated and init runs only on the first call, so when the fragment comes
        // back from the back stack the same view is returned and no new request is made.
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_report_by_month, container, false);  init();
        }

        // frmNext is a static view of HomeActivity, so this fragment sets its own listener every
        // time its view is created.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selcetedMonth = "";
                selcetedMonthName = "";

                // state 1 marks the month picked in the grid
                for (MonthBean bean:monthList){
                    // The loop does not stop at the first match, so if more than one bean has
                    // state 1 the last one in April-to-March order wins.
                    if (bean.state == 1){
                        selcetedMonth = bean.monthNumber;
                        selcetedMonthName = bean.monthname;
                        selectMonthAmount = bean.monthAmount;
                        Utilities.logI("selcetedMonthName "+bean.monthNumber);
                    }
                }

                // If no bean has state 1, selcetedMonth stays empty and only the "Please select a
                // month" alert is shown.
                if (!selcetedMonth.equalsIgnoreCase("")) {
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle bundle = new Bundle();

                        // April to December (04 to 12) fall in the first calendar year of the
                        // academic year and January to March (01 to 03) in the second; for example
                        // "11" gives 11 > 3 and sends academic_yearfrom, while "02" sends
                        // academic_yearto.
                        if (Integer.parseInt(selcetedMonth) > 3)
                            bundle.putString("year_value",academic_yearfrom);
                        else
                            bundle.putString("year_value",academic_yearto);

                        bundle.putString("month_value",selcetedMonth);
                        bundle.putString("month_name",selcetedMonthName);
                        bundle.putString("month_amount",selectMonthAmount);
                        bundle.putString("feeshead_name",feeshead_name);
                        bundle.putString("fees_head_id",fees_head_id);

                        FeesReportByGroupDate fragment = new FeesReportByGroupDate();
                        fragment.setArguments(bundle);

                        // replace puts the date report into the frmRoot container, and
                        // addToBackStack lets Back return to this fragment with its cached view.
                        FragmentTransaction ft= getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, fragment, "FeesReportByGroupDate");
                        ft.addToBackStack("FeesReportByGroupDate");
                        ft.commit();
                    }
                    else
                    {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                }
                else
                    Utilities.showAlert(thisActivity, "Please select a month");
            }
        });
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void init()
    {
        bundle = getArguments();

        lblAcademic = feesView.findViewById(R.id.lblAcademic);
        grdMonths = feesView.findViewById(R.id.grdMonths);

        // These beans have no amounts yet; GetPaidListTask.onPreExecute clears them before the
        // adapter is first attached, so only the rebuilt list ever reaches the grid.
        for (int i = 0; i < monthName.length;i++){
            MonthBean bean = new MonthBean();
            bean.monthname = monthName[i];
            bean.monthNumber = monthNumber[i];

            monthList.add(bean);
        }

        // Without arguments the years and fee head stay empty strings, so the label reads
        // "ACADEMIC YEAR -" and the request goes out with an empty fees_head_id.
        if (bundle != null){
            academic_yearfrom = bundle.getString("academic_yearfrom");
            academic_yearto = bundle.getString("academic_yearto");
            feeshead_name = bundle.getString("feeshead_name");
            fees_head_id = bundle.getString("fees_head_id");
        }

        lblAcademic.setText("ACADEMIC YEAR "+academic_yearfrom+"-"+academic_yearto);

        PostMethod();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each fragment sets the shared HomeActivity header when it resumes; here Back, Next and
        // NextBack are shown and Profile is hidden, since this screen moves on through Next.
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

    //-----------------------------------
    //  Get Paid List
    //-----------------------------------
    private void PostMethod()
    {
        loading = ProgressDialog.show(thisActivity,"","Loading... Please wait");
        // The command, teacher id, session token and fee head id are all sent in the query string
        // of this POST.
        final String SERVER_URL = res.getString(R.string.API_SERVER_URL) + "www-command=feesreport-feeshead_month_feesrecords&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&fees_head_id="+fees_head_id;

        // The session token is replaced with *** before the URL is logged.
        Utilities.logE("url :" + SERVER_URL.replace("&session_token="+SchoolPreferences.getSessionToken(thisActivity), "&session_token=***"));

        stringRequest = new StringRequest(Request.Method.POST, SERVER_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {
                Utilities.logE("result :" + result);
                // Parsing moves into GetPaidListTask, and the progress dialog stays up until that
                // task's onPostExecute.
                new GetPaidListTask(result).execute();
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                volleyError.printStackTrace();
                // On failure the dialog is closed and the user is asked to restart; pressing OK
                // finishes the whole host activity, not just this fragment.
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }

                // Any exception thrown while building or showing the alert is only printed.
                try {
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
                }catch (Exception e){e.printStackTrace();}
            }
        });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // The timeout is 10 000 ms with one retry and a backoff multiplier of 1; Volley adds
        // timeout × multiplier on a retry, so the second attempt waits 20 000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));

    }

    /**
     * Parses the fee-head month response off the main thread, then either logs the user out on a
     * session error or binds the rebuilt month list to the grid.
     */
    public class GetPaidListTask extends AsyncTask<String, String, String>
    {
        JSONObject responseObj,headerObj,paidListObj;
        JSONArray headerArr,studentArr;
        String strResponse="", SERVER_URL;
        String error="",status="",message = "";
        int strSNo;
        String display_date = "",overall_total = "";

        public GetPaidListTask(String response)
        {
            strResponse = response;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

            // This runs on the main thread before doInBackground, so the placeholder months from
            // init are gone before the new ones are added.
            monthList.clear();
        }

        protected String doInBackground(String... params)
        {
            try
            {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("status"))
                    status = responseObj.getString("status");
                if (responseObj.has("message"))
                    message = responseObj.getString("message");
                if (responseObj.has("fees_records")) {
                    // fees_records may arrive as an empty string instead of an object; in that
                    // case, as when amount_list is absent, monthList stays empty.
                    if (!responseObj.getString("fees_records").equals("")) {

                        headerObj = responseObj.getJSONObject("fees_records");

                        if (headerObj.has("amount_list"))
                        {
                            paidListObj = headerObj.getJSONObject("amount_list");

                            for (int i = 0; i < monthNumber.length;i++){
                                MonthBean bean = new MonthBean();
                                bean.monthname = monthName[i];
                                bean.monthNumber = monthNumber[i];
                                // getString throws when a month key is missing from amount_list;
                                // the outer catch then ends parsing, and the grid shows only the
                                // months added before it.
                                bean.monthAmount = paidListObj.getString(monthNumber[i]);

                                // months without any amount get state 2, the rest start unselected
                                if (bean.monthAmount.equalsIgnoreCase("0.00"))
                                    bean.state = 2;
                                else
                                    bean.state = 0;

                                Utilities.logI("paidList "+paidListObj.getString(monthNumber[i]));

                                monthList.add(bean);
                            }
                        }
                    }
                }
                // session_error is read even after a successful parse, unless an earlier exception
                // skipped this step; any non-empty value sends onPostExecute down the logout path.
                if (responseObj.has("session_error"))
                {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error"+error);
                }
            } catch (Exception e) {e.printStackTrace();}

            Utilities.logV("Response  : "+strResponse);
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // On a session error, Login.session is set to "1", the stored login is cleared through
            // SchoolPreferences.logout, and the Login screen opens instead of the grid.
            if(!error.equalsIgnoreCase(""))
            {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);// logout
                Utilities.showActivity(thisActivity, Login.class);
            }
            else
            {
                // The adapter also gets the years and fee head and is tagged "groupmonth"; it is
                // given monthList, the list the Next button later scans for state 1.
                FeesReportByMonthAdapter adapter = new FeesReportByMonthAdapter(thisActivity,monthList,academic_yearfrom,academic_yearto,fees_head_id,feeshead_name,"groupmonth");
                grdMonths.setAdapter(adapter);
            }
        }
    }
}
