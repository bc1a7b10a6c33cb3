/*
 * Loads a teacher's exam list from the server and opens class selection for a chosen exam.
 * onCreateView inflates the layout once and calls init, which sets up the HomeActivity header and
 * starts a Volley POST built from the stored teacher, session and admin ids. A successful response
 * goes to GetExamListTask, which parses it off the UI thread and, back on the UI thread, fills
 * lstExamDetails and either logs out on a session error or shows the list. The adapter is given
 * handler, and a message with what 545 and a position in arg1 replaces this fragment with
 * SelectExamClassFragment for that exam.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ManageReportCardAdapter;
import com.galleren.bean.ExamBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageReportCardFragment extends Fragment
{

    Activity thisActivity;
    Resources res;
    TextView lblExamList, lblNoExamfound;
    RecyclerView rcvExamList;
    ProgressDialog loading;
    StringRequest stringRequest;
    /**
     * The inflated view is cached across onCreateView calls. Coming back from the back stack
     * reuses it, so init and the request run only once per fragment instance.
     */
    View v;
    /**
     * The same list instance is passed to the adapter and read by handler. onPostExecute clears
     * and refills it in place, so neither needs the reference swapped.
     */
    ArrayList<ExamBean> lstExamDetails=new ArrayList<>();
    ManageReportCardAdapter manageReportCardAdapter;
    /**
     * strClassId is sent as the class_id parameter. This class never assigns it after its initial
     * value.
     */
    String strClassId = "",assigned_class_names="",assigned_class_ids="";

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {


        // The activity and resources are re-read on every call, even when the cached view is
        // returned.
        thisActivity=getActivity();
        res=thisActivity.getResources();

        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_manage_report_card,container,false);
            init();
        }

        return v;
    }
    
    /**
     * The host activity must be a HomeActivity, since every cast here and later would otherwise
     * throw. The views are looked up before PostMethod because its asynchronous result writes to
     * rcvExamList and lblNoExamfound.
     */
    public void init()
    {
        ((HomeActivity)thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        ((HomeActivity)thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity)thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity)thisActivity).lblmainTitle.setText(res.getString(R.string.manage_report_heading));

        rcvExamList = (RecyclerView) v.findViewById(R.id.rcvfinal_examlist);

        lblExamList = (TextView) v.findViewById(R.id.lblExamList);
        lblNoExamfound = (TextView) v.findViewById(R.id.lblNoExamfound);
        PostMethod();

        
    }
    /**
     * All parameters go in the query string of a POST and are joined without URL encoding. The
     * progress dialog opened here is closed either by the error listener or by
     * GetExamListTask.onPostExecute.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity,"","Loading... Please wait");
        String upload_URL = res.getString(R.string.API_SERVER_URL) +
                "www-command=" + res.getString(R.string.exam_exam_list) +
                "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                "&admin_id=" + SchoolPreferences.getAdminId(thisActivity) +
                "&class_id=" + strClassId;

        // the session token is left out of the log
        Utilities.logE("url :" + res.getString(R.string.API_SERVER_URL) +
                "www-command=" + res.getString(R.string.exam_exam_list));

        stringRequest = new StringRequest(Request.Method.POST, upload_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);

                        // Parsing is handed to a background task rather than done in this
                        // callback.
                        GetExamListTask task = new GetExamListTask(result);
                        task.execute();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure the request is cancelled and the dialog dismissed. Pressing
                        // OK then finishes the whole host activity, not just this fragment.
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Showing the dialog is wrapped in a try, so an exception there, such as
                        // one thrown while the activity is going away, is only printed.
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The request queue comes from SchoolApplication and is not created per fragment.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // With a 10000 ms timeout, one retry and a backoff multiplier of 1.0, Volley waits up to
        // 10 s on the first try and 10000 + 10000 × 1.0 = 20 s on the retry before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    }

    /**
     * The task takes the raw response in its constructor and ignores the execute parameters. It
     * keeps its results in its own fields until onPostExecute.
     */
    public class GetExamListTask extends AsyncTask<String, String, String> {

        /**
         * A non-empty value means the server reported a session error, and onPostExecute then
         * sends the user to Login instead of showing exams.
         */
        String error = "";
        String strResponse = "", SERVER_URL;
        JSONObject responseObj;
        int strSNo;
        JSONArray messageArr, examArry;
        ArrayList<ExamBean> lstParsed = new ArrayList<>();

        public GetExamListTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Exams are parsed into this task's own list; the list the adapter holds is replaced
            // with it on the UI thread in onPostExecute.
            // Any parse failure is swallowed; the list stays as far as it got and error stays
            // empty, so bad JSON shows as a partial list or "no exam found".
            try {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("exam_list")) {
                    examArry = responseObj
                            .getJSONArray("exam_list");
                    if (examArry.length() > 0) {
                        for (int i = 0; i < examArry.length(); i++) {
                            ExamBean objExamBean = new ExamBean();
                            JSONObject jobject = examArry.getJSONObject(i);
                            // Each field is copied only when its key is present. A missing key
                            // leaves that ExamBean field at its default.
                            if (jobject.has("exam_name")) {
                                objExamBean.exam_name = jobject.getString("exam_name");
                            }
                            if (jobject.has("exam_id")) {
                                objExamBean.exam_id = jobject.getString("exam_id");
                            }
                            if (jobject.has("exam_fromdate")) {
                                objExamBean.from_date = jobject.getString("exam_fromdate");
                            }
                            if (jobject.has("exam_todate")) {
                                objExamBean.to_date = jobject.getString("exam_todate");
                            }
                            if (jobject.has("assigned_count")) {
                                objExamBean.assigned_count = jobject.getString("assigned_count");
                            }
                            if (jobject.has("assigned_class_ids")) {
                                objExamBean.assigned_class_ids = jobject.getString("assigned_class_ids");
                            }
                            if (jobject.has("assigned_class_names")) {
                                objExamBean.assigned_class_names = jobject.getString("assigned_class_names");
                            }

                            lstParsed.add(objExamBean);
                        }

                    }

                }
                // session_error is checked whether or not exam_list was present, so a response can
                // carry both exams and a session error.
                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);

            // The return value is unused; onPostExecute reads only the task's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // Copying into the shared list happens on the UI thread, so the adapter never sees the
            // list while it is half-parsed.
            lstExamDetails.clear();
            lstExamDetails.addAll(lstParsed);
            // An adapter exists only if an earlier task in this fragment found exams. Here it is
            // notified of the refill before the branch below may replace it.
            if (manageReportCardAdapter != null) {
                manageReportCardAdapter.notifyDataSetChanged();
            }

            if (!error.equalsIgnoreCase("")) {
                // On a session error, the session flag is set on Login, stored preferences are
                // cleared through logout, and the Login activity is started. The list is not
                // shown.
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
                return;
            } else {
                if (lstExamDetails.size() > 0) {
                    rcvExamList.setVisibility(View.VISIBLE);
                    lblNoExamfound.setVisibility(View.GONE);
                    // A new layout manager and adapter are attached on every non-empty result. The
                    // adapter gets handler so the list can report a chosen position back to this
                    // fragment.
                    rcvExamList.setHasFixedSize(true);
                    rcvExamList.setLayoutManager(new LinearLayoutManager(thisActivity));
                    manageReportCardAdapter = new ManageReportCardAdapter(thisActivity, handler,lstExamDetails);
                    rcvExamList.setAdapter(manageReportCardAdapter);

                }
                else
                {
                    // An empty result, which includes a parse failure before any exam was added,
                    // shows only the "no exam found" label.
                    rcvExamList.setVisibility(View.GONE);
                    lblNoExamfound.setVisibility(View.VISIBLE);

                }

            }
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages with what equal to 545 are handled; any others are ignored.
            if (msg.what == 545) {
                // Navigation needs a connection; without one an alert is shown and the fragment
                // stays put.
                if (Utilities.haveInternet(thisActivity)) {
                    Bundle bundle = new Bundle();
                    // arg1 is used directly as an index into lstExamDetails, so the sender must
                    // pass a position inside the current list.
                    int position = msg.arg1;

                    ExamBean objExamBean = lstExamDetails.get(position);
                    bundle.putString("exam_id",objExamBean.exam_id);
                    bundle.putString("exam_name",objExamBean.exam_name);
                    // org.json's getString returns the text "null" for a JSON null value. Such an
                    // exam is forwarded with empty class ids and names instead of that text.
                    if (objExamBean.assigned_class_ids.equalsIgnoreCase("null")) {
                        bundle.putString("assigned_class_ids","");
                        bundle.putString("assigned_class_names","");
                    } else {
                        bundle.putString("assigned_class_ids", objExamBean.assigned_class_ids);
                        bundle.putString("assigned_class_names", objExamBean.assigned_class_names);
                    }

                    // The next fragment replaces the frmRoot content and is added to the back
                    // stack. Back then returns here with the cached view and the list already
                    // loaded.
                    SelectExamClassFragment selectExamClassFragment = new SelectExamClassFragment();
                    FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager()
                            .beginTransaction();
                    selectExamClassFragment.setArguments(bundle);
                    Utilities.setAnimation(fragmentTransaction);
                    fragmentTransaction.replace(R.id.frmRoot,
                            selectExamClassFragment, "SelectExamClassFragment");
                    fragmentTransaction.addToBackStack("SelectExamClassFragment");
                    fragmentTransaction.commit();

                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                }
            }
        }

    };
}
