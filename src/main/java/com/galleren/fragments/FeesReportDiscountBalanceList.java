/*
 * Fetches fee records filtered by the type held in HomeActivity.strFrom and lists them under a
 * matching heading with an overall total. init binds the views and posts a Volley request.
 * GetSearchList parses the reply into searchList in the background, then sets the heading, total
 * and adapter on the main thread. Row taps come back through the handler, which opens
 * FeesReportReceipt for the chosen record. strFrom is read both when building the request and when
 * picking the heading, so it must not change while the request is in flight.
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
import android.widget.ListView;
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
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeesReportDiscountBalanceList extends SchoolFragment {
    /**
     * Kept after the first inflate and returned on later view creation; thisActivity and res are
     * set only together with it, on that first call.
     */
    View v;
    Activity thisActivity;
    Resources res;
    Bundle b;

    StringRequest stringRequest;
    ProgressDialog loading;
    TextView lblHeader, lblAmount, lblNotFound;

    ListView lstDetails;

    /**
     * Rows in server order; the handler looks them up by the position the adapter reports.
     */
    ArrayList<FeesReportBean> searchList = new ArrayList<FeesReportBean>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating and loading happen only once, so returning from the receipt screen shows the
        // same rows without a new request.
        if (v == null) {
            v = inflater.inflate(R.layout.fees_record_search_list, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();

        }


        return v;
    }

    private void init() {
        b = getArguments();

        lstDetails = (ListView) v.findViewById(R.id.lstDetails);

        lblNotFound = (TextView) v.findViewById(R.id.lblNotFound);
        lblAmount = (TextView) v.findViewById(R.id.lblAmount);
        lblHeader = (TextView) v.findViewById(R.id.lblHeader);


        // The request starts as soon as the views are bound, so every view must be looked up
        // before this call.
        PostMethod();


    }


    private void PostMethod() {
        // Stays up until either the error listener or onPostExecute dismisses it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = "";
        // filter_type is HomeActivity.strFrom as it stands now, sent unencoded in the query
        // string; with strFrom "balance" the URL ends in "&filter_type=balance".
        url = res.getString(R.string.API_SERVER_URL) + "www-command=feesreport-balance_discount_feesrecords" + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&filter_type=" + HomeActivity.strFrom;

        // the session token is kept out of the log
        Utilities.logE("post url" + url.replace("&session_token=" + SchoolPreferences.getSessionToken(thisActivity), ""));

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Utilities.logI("result :" + s);
                // Volley calls this listener on the main thread; parsing is moved to an AsyncTask
                // so the JSON work runs off that thread.
                new GetSearchList(s).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On any network or server error the progress dialog closes and an alert offers
                // only OK, which finishes the hosting activity, not just this fragment.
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


        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);

        int unusedCertainTime = 10 * 1000;
        // Each attempt waits 10000 ms and one retry is allowed; with a multiplier of 1.0 the retry
        // also waits 10000 ms, about 20 seconds before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(unusedCertainTime, 1, 1.0f));

    }


    /**
     * Turns the raw reply into FeesReportBean rows, a total and a session error, then updates the
     * views; each instance parses only the string given to its constructor.
     */
    public class GetSearchList extends AsyncTask<String, String, String> {

        /**
         * session_expire stays "" unless the reply carries session_error, and only a non-empty
         * value triggers the logout.
         */
        String strResponse = "", error = "", session_expire = "", status = "", message = "";
        String SERVER_URL, overall_total = "";
        JSONObject responseObj, headerObj;
        JSONArray headerArr, classArr;


        public GetSearchList(String result) {
            strResponse = result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before parsing, so a new load replaces the rows instead of
            // appending.
            if (searchList.size() > 0)
                searchList.clear();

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

                // A fees_records that is present but an empty string counts as no records; any
                // other non-object value throws and is caught below.
                if (responseObj.has("fees_records") && !responseObj.getString("fees_records").equals("")) {
                    headerObj = responseObj.getJSONObject("fees_records");
                    if (headerObj.has("records")) {
                        headerArr = headerObj.getJSONArray("records");
                        // One bean per record; a key the record lacks leaves that field at its
                        // default.
                        for (int i = 0; i < headerArr.length(); i++) {
                            FeesReportBean itemBean = new FeesReportBean();

                            JSONObject itemObj = headerArr.getJSONObject(i);
                            if (itemObj.has("feesrecord_id")) {
                                itemBean.feesrecord_id = itemObj.getString("feesrecord_id");
                            }
                            if (itemObj.has("student_id")) {
                                itemBean.student_id = itemObj.getString("student_id");
                            }
                            if (itemObj.has("student_name")) {
                                itemBean.student_name = itemObj.getString("student_name");
                            }

                            if (itemObj.has("class_name")) {
                                itemBean.class_name = itemObj.getString("class_name");
                            }

                            if (itemObj.has("amount_received")) {
                                itemBean.amount_received = itemObj.getString("amount_received");
                            }
                            // "amount" wins when both keys are present, so records using either
                            // key land in the same field; with amount_received "100" and amount
                            // "50" the row shows 50.
                            if (itemObj.has("amount")) {
                                itemBean.amount_received = itemObj.getString("amount");
                            }


                            if (itemObj.has("paid_date")) {
                                itemBean.paid_date = itemObj.getString("paid_date");
                            }
                            if (itemObj.has("display_date")) {
                                itemBean.display_date = itemObj.getString("display_date");
                            }


                            searchList.add(itemBean);

                        }
                    }

                    // Read once from the header, not summed from the rows.
                    if (headerObj.has("overall_total")) {
                        overall_total = headerObj.getString("overall_total");
                    }
                }



                if (responseObj.has("session_error")) {
                    session_expire = responseObj.getString("session_error");
                    Utilities.logV("session error" + session_expire);
                }
            } catch (Exception e) {
                // Any parse failure is printed and swallowed; onPostExecute still runs with
                // whatever rows were added before it.
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }


            // A session error takes priority over any rows: Login.session is set to "1",
            // SchoolPreferences.logout runs and the login screen is shown.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);

            } else {
                if (searchList.size() > 0) {

                    // Matching ignores case, so "Discount" also gives "Discount List"; any value
                    // other than discount or balance gives "MISC List".
                    if (HomeActivity.strFrom.equalsIgnoreCase("discount")) {
                        lblHeader.setText("Discount List");
                    } else if (HomeActivity.strFrom.equalsIgnoreCase("balance")) {
                        lblHeader.setText("Balance List");

                    } else {
                        lblHeader.setText("MISC List");

                    }


                    lblAmount.setText("Total Rs " + overall_total);
                    lstDetails.setVisibility(View.VISIBLE);
                    Utilities.logI("list has value");
                    lblNotFound.setVisibility(View.GONE);
                    // A new adapter over the same searchList is built on each load; the handler is
                    // passed so taps come back as messages.
                    FeesReportStudentDetailsAdapter adapter = new FeesReportStudentDetailsAdapter(thisActivity, searchList, handler, "studentList");
                    lstDetails.setAdapter(adapter);
                } else {
                    Utilities.logI("list has no value");
                    lstDetails.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message code 112 is acted on, with arg1 taken as a position in searchList.
                case 112:
                    // Without connectivity an alert is shown and no navigation happens.
                    if (Utilities.haveInternet(thisActivity)) {
                        FeesReportBean itemBean = searchList.get(msg.arg1);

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
                        // The back-stack entry lets Back return to this list and its cached view.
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
        // The regex adds a space after every character except the last, so "FEES" would become "F
        // E E S"; each existing space also gains one, widening the gaps around the slashes to
        // three spaces.
        StringBuilder string = new StringBuilder("DISCOUNT / BALANCE / MISC".replaceAll(".(?!$)", "$0 "));
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isLowerCase(c)) {
                string.setCharAt(i, Character.toUpperCase(c));
            }
        }
        // HomeActivity's static header views are set on every resume, so returning here restores
        // this title and the back buttons after another screen changed them.
        HomeActivity.lblTitle.setText(string);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);


        super.onResume();
    }
}
