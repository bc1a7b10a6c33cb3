/*
 * Shows a teacher's classes in a picker, lists the exams of the chosen class, and opens the
 * marks-entry screen for a tapped exam. Loading starts in init. A Volley POST fetches the classes,
 * GetClassesTask parses them off the UI thread into classMap and classArray, and the OnClick
 * picker reads both to turn the chosen name into strClassId. PostMethod then fetches the exams for
 * that id, and GetExamListTask fills lstExamDetails, the list behind the ExamListAdapter. The
 * adapter reports taps through handler, which checks the exam's start date before replacing the
 * screen with ReportCardManagemarksFragment.
 */
package com.galleren.fragments;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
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
import com.galleren.adapters.ExamListAdapter;
import com.galleren.bean.ExamBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment is responsible for manage Marks
 *
 */
public  class EnterMarksFragment extends Fragment {

    /**
     * Maps class name to class id in server order. GetClassesTask.onPostExecute replaces its whole
     * contents, and the picker reads it to turn a chosen name back into an id.
     */
    private  LinkedHashMap<String, String> classMap = new LinkedHashMap<String, String>();
    /**
     * Shared by both requests. Each request shows a new dialog into this field, and every dismiss
     * path checks isShowing first, so a dialog that is already closed is not dismissed again.
     */
    ProgressDialog loading;

    /**
     * Names offered by the class picker, in the same order as classMap. It is null until the first
     * class response has been parsed.
     */
    private String[] classArray;

    /**
     * A copy of the parsed class names, refreshed together with classMap on the UI thread.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();

    private  int mYear,mMonth,mDay;
    /**
     * Index of the checked row in the picker. The value -1 opens it with nothing checked, and it
     * is kept so that reopening the picker shows the last choice.
     */
    int class_selected_pos = -1;

    TextView lblNoExam;
    Activity thisActivity;
    EditText txtSelectClass;
    View v;
    Resources res;

    StringRequest stringRequest;
    /**
     * Name and id of the chosen class. The picker resolves the id from classMap, a class reload
     * resolves it again, and PostMethod sends it as class_id.
     */
    String strClassId, strClassName;
ExamListAdapter examListAdapter;
    TextView lblExamList;
    RecyclerView rcvExamList;
    View viewExam;

    /**
     * Backing list of examListAdapter. Only its contents are replaced, never the list object, so
     * the adapter and the positions that handler receives keep referring to the same list.
     */
    ArrayList<ExamBean> lstExamDetails = new ArrayList<>();


    SimpleDateFormat sdf;
    String from_date = "";
    String check = "";

    Date strcheckDate = null;
    Date strfromDate = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the request callbacks and tasks use it for dialogs, preferences
        // and navigation after this method has returned.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is inflated once per fragment instance and reused whenever the fragment's view
        // is created again, for example after returning from the back stack. init still runs every
        // time, so the class list is fetched again.
        if(v==null){
            v=inflater.inflate(R.layout.fragment_enter_marks, container, false);
        }
        init();
        return v;
    }

    /**
     * Switches the HomeActivity header to its plain title mode, binds the views and starts the
     * class request. The casts mean this fragment works only inside HomeActivity.
     */
    public void init() {
        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);

        ((HomeActivity) thisActivity).lblmainTitle.setText(res.getString(R.string.manage_marks_heading));

        txtSelectClass = (EditText) v.findViewById(R.id.txtSelectClass);
        lblNoExam = (TextView) v.findViewById(R.id.lblNoExam);
        lblExamList = (TextView) v.findViewById(R.id.lblExamList);

        viewExam = v.findViewById(R.id.viewExam);
        rcvExamList = (RecyclerView) v.findViewById(R.id.rcvExamlist);
        txtSelectClass.setOnClickListener(new OnClick());
        ClasslistMethod();
    }


    /**
     * Requests the teacher's classes. The account and session values from SchoolPreferences are
     * sent as URL query parameters of a POST that has no body.
     */
    private void ClasslistMethod() {
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
            String url = res.getString(R.string.API_SERVER_URL) + "www-command="
                    + "home-teacher_classes"
                    + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                    + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                    + "&account_type=" + SchoolPreferences.getAccountType(thisActivity)
                    + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
            stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    // The dialog closes before parsing starts, so the picker can be opened while
                    // GetClassesTask is still running, and it then shows the previous classArray.
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    Utilities.logE("result :" + result);
                    // A response has already arrived, but the task starts only when the device
                    // reports a connection. Otherwise the user is told to retry, and OK pops this
                    // fragment off the back stack.
                    if(Utilities.haveInternet(thisActivity)){
                        GetClassesTask getClassesTask = new GetClassesTask(result);
                        getClassesTask.execute();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        getFragmentManager().popBackStack();
                                    }
                                })
                                .setMessage("Unable to connect server. Please try again later!");
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Volley reaches this point only after its retry attempts are used up. The OK
                    // button finishes the whole activity, not just this fragment.
                    error.printStackTrace();
                    stringRequest.cancel();
                    //Dismissing the progress dialog
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        thisActivity.finish();
                                    }
                                })
                                .setMessage("Something went wrong! Please restart the app again.");
                        AlertDialog alert = builder.create();
                        alert.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The app's one request queue takes the request.
            RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
            requestQueue.add(stringRequest);
            // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Parses the teacher_classes response off the main thread into classMap (name to id) and
     * classArray (the names shown in the picker). onPostExecute only swaps in classMap, so the
     * picker shows whatever is present when it is next opened.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        String strResponse = "";
        String SERVER_URL;
        JSONObject teacherObj, classObj;
        JSONArray teacherArr, classArr;
        /**
         * These are kept across loop iterations, so an entry that lacks class_id or class_name
         * reuses the value from the entry before it.
         */
        String strClass_id = "", strClass_name = "";
        /**
         * Only logged. A session error on this request does not log the user out, unlike a session
         * error on the exam list request.
         */
        String session_expire = "";
        ArrayList<String> parsedNames = new ArrayList<String>();
        LinkedHashMap<String, String> parsedMap = new LinkedHashMap<String, String>();

        public GetClassesTask(String strResponse) {
            this.strResponse = strResponse;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            // Classes are parsed into this task's own lists, and the shared ones are replaced with
            // them on the UI thread, so each response replaces the previous class list instead of
            // adding to it.


            try {
                // Any JSON error jumps to the catch. parsedMap then holds the entries read so far,
                // classArray keeps its old value, and onPostExecute still applies parsedMap.
                classObj = new JSONObject(strResponse);

                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");

                    for (int k = 0; k < classArr.length(); k++) {
                        JSONObject class_list = classArr.getJSONObject(k);
                        if (class_list.has("class_id")) {
                            strClass_id = class_list.getString("class_id");
                        }

                        if (class_list.has("class_name")) {
                            strClass_name = class_list.getString("class_name");
                        }

                        if (class_list.has("class_status")) {
                        }
                  // Keyed by name, so a repeated name keeps its first position but takes the later
                  // id. For example, the entries (Maths, 4) and then (Maths, 9) give one Maths row
                  // that maps to 9.
                  parsedMap.put(strClass_name, strClass_id);
                    }
                }

                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }


                // Rebuilds the picker names in map order. If a class was already chosen, it also
                // refreshes strClassId for that name, ignoring case, so a reload keeps PostMethod
                // sending the current id.
                for (Map.Entry me : parsedMap.entrySet()) {
                    parsedNames.add(me.getKey().toString());
                    if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                        Utilities.logV("me.getValue()==>> " + me.getValue());
                        strClassId = me.getValue().toString();
                        Utilities.logV("GetClass strClassId==>> " + strClassId);
                    }
                }
                // Assigned here on the background thread, so the picker sees the new names as soon
                // as this runs, before onPostExecute updates classMap.
                classArray = parsedNames.toArray(new String[parsedNames.size()]);


            } catch (Exception e) {
                e.printStackTrace();
            }

            Utilities.logV("Response while api call : " + strResponse);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            arrayList.clear();
            arrayList.addAll(parsedNames);
            classMap.clear();
            classMap.putAll(parsedMap);
        }

    }
    /**
     * Requests the exams of the class in strClassId. The loading dialog shown here stays up until
     * GetExamListTask finishes, whereas the class request closes it as soon as the response
     * arrives.
     */
    private void PostMethod() {
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
            String url = res.getString(R.string.API_SERVER_URL) + "www-command=" + res.getString(R.string.exam_exam_list) +
                    "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                    "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                    "&admin_id=" +SchoolPreferences.getAdminId(thisActivity) +
                    "&class_id=" +strClassId;

            stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Utilities.logE("result :" + result);
// There is no connectivity check here, unlike the class request. The task handles both the parsed
// rows and any session error.
GetExamListTask task = new GetExamListTask(result);
                    task.execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // As with the class request, OK finishes the activity once Volley has used up
                    // its retries.
                    stringRequest.cancel();

                    //Dismissing the progress dialog
                    if (loading != null && loading.isShowing())
                        loading.dismiss();

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        thisActivity.finish();
                                    }
                                })
                                .setMessage("Something went wrong! Please restart the app again.");
                        AlertDialog alert = builder.create();
                        alert.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
            requestQueue.add(stringRequest);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * Parses the exam_list response into ExamBean rows off the UI thread. On the UI thread it then
     * either logs the user out on a session error, shows the rows, or shows the no-exam label when
     * there are none.
     */
    public class GetExamListTask extends AsyncTask<String, String, String> {

        String strResponse = "";
        String SERVER_URL;
        JSONObject responseObj;
        JSONArray examArry, messageArr;
        int strSNo;
        String error = "";
        ArrayList<ExamBean> lstParsed = new ArrayList<>();
        public GetExamListTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // lstExamDetails is the adapter's backing list, so rows are parsed into this task's
            // own list and lstExamDetails is replaced with it on the UI thread.
                try {
                    responseObj = new JSONObject(strResponse);
                    if (responseObj.has("exam_list")) {
                        examArry = responseObj.getJSONArray("exam_list");
                        if (examArry.length() > 0) {
                            for (int i = 0; i < examArry.length(); i++) {
                                // A key missing from an entry leaves that bean field at its
                                // default. fromdate_validation is the field the handler later
                                // parses as the start date.
                                ExamBean  examBean = new ExamBean();
                                JSONObject ExamAry = examArry.getJSONObject(i);

                                if (ExamAry.has("exam_name")) {
                                    examBean.exam_name = ExamAry.getString("exam_name");

                                }
                                if (ExamAry.has("exam_id")) {
                                    examBean.exam_id = ExamAry.getString("exam_id");
                                }

                                if (ExamAry.has("exam_fromdate")) {
                                    examBean.from_date = ExamAry.getString("exam_fromdate");
                                }
                                if (ExamAry.has("fromdate_validation")) {
                                    examBean.fromdate_validation = ExamAry.getString("fromdate_validation");
                                }


                                if (ExamAry.has("exam_todate")) {
                                    examBean.to_date = ExamAry.getString("exam_todate");
                                }
                                if (ExamAry.has("assigned_count")) {
                                    examBean.assigned_count = ExamAry.getString("assigned_count");
                                }
                                lstParsed.add(examBean);

                            }
                        }
                    }
                    if (responseObj.has("session_error")) {
                        // A non-empty session_error makes onPostExecute log the user out, even if
                        // exam rows were parsed.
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
            // The rows are swapped in before the session check, so they replace the old rows in
            // both branches.
            lstExamDetails.clear();
            lstExamDetails.addAll(lstParsed);
            if (examListAdapter != null) {
                examListAdapter.notifyDataSetChanged();
            }
            // Any non-empty session_error text is treated as an expired session. Login.session is
            // set, SchoolPreferences.logout runs and the Login screen is opened.
            if (!error.equalsIgnoreCase(""))
            {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // A new adapter, given handler for reporting taps, is built for every non-empty
                // response. An existing adapter is only notified above.
                if (lstExamDetails.size() > 0) {
                    rcvExamList.setVisibility(View.VISIBLE);
                    lblExamList.setVisibility(View.VISIBLE);

                    viewExam.setVisibility(View.VISIBLE);
                    lblNoExam.setVisibility(View.GONE);
                    rcvExamList.setHasFixedSize(true);
                    examListAdapter = new ExamListAdapter(thisActivity,handler, lstExamDetails,"Managemarks");

                    rcvExamList.setLayoutManager(new LinearLayoutManager(thisActivity));
                    rcvExamList.setAdapter(examListAdapter);
                    examListAdapter.notifyDataSetChanged();
                } else {

                    // An empty response, or one that failed to parse, shows only the no-exam
                    // label.
                    rcvExamList.setVisibility(View.GONE);
                    lblExamList.setVisibility(View.GONE);

                    viewExam.setVisibility(View.GONE);
                    lblNoExam.setVisibility(View.VISIBLE);
                }
            }
            // Dismissed last so that the dialog shown by PostMethod closes on every outcome of a
            // successful response.
            if (loading != null && loading.isShowing())
                loading.dismiss();
        }

    }
    /**
     * Receives exam taps from ExamListAdapter. For what 520, arg1 is the row index in
     * lstExamDetails, which must match the list the adapter is showing.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 520:
                // Arguments for ReportCardManagemarksFragment: the chosen class id and name, plus
                // the tapped exam's name and id.
                Bundle bundle = new Bundle();
                ExamBean e = lstExamDetails.get(msg.arg1);
                bundle.putString("class_id", strClassId);
                // The concatenation turns a null name into the text null rather than a null
                // argument.
                bundle.putString("class_name", ""+strClassName);
                bundle.putString("exam_name", e.exam_name);
                bundle.putString("exam_id", e.exam_id);

                // The default SimpleDateFormat is lenient and uses the device time zone, so the
                // parsed value is local midnight at the start of the given day.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy");


                Date exam_fromdate2 = null;
                try {
                    // A null or badly formatted fromdate_validation leaves exam_fromdate2 null.
                    // The start check below is then skipped and the tap goes through.
                    exam_fromdate2 = simpleDateFormat.parse(e.fromdate_validation);
                } catch (ParseException | NullPointerException e1) {

                    e1.printStackTrace();
                }
                // Marks can only be entered once the exam has started
                if (exam_fromdate2 != null && System.currentTimeMillis() < exam_fromdate2.getTime()){
                    Utilities.showAlert(thisActivity, "Please enter the marks after" +
                            " the exam has been started.");
                }else
                 if (Utilities.haveInternet(thisActivity)) {

                    ReportCardManagemarksFragment classDescriptiveFragment = new ReportCardManagemarksFragment();
                    android.app.FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Utilities.setAnimation(fragmentTransaction);
                    classDescriptiveFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frmRoot, classDescriptiveFragment, "ReportCardManagemarksFragment");
                    fragmentTransaction.addToBackStack("ReportCardManagemarksFragment");
                    fragmentTransaction.commit();
                    HomeActivity.frmNext.setClickable(false);
                } else {
                    // OK only closes the dialog and leaves the list in place for another tap.
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setMessage("Unable to connect server. Please try again later!");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
              break;
            }

        }
    };
    /**
     * Click handler for the class field. Only txtSelectClass is handled, and it opens a
     * single-choice picker over classArray with class_selected_pos checked.
     */
    public class OnClick implements View.OnClickListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                case R.id.txtSelectClass:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            thisActivity).setTitle("Class Name")
                            .setIcon(thisActivity.getResources().getDrawable(R.drawable.ic_launcher))
                            .setSingleChoiceItems(classArray, class_selected_pos,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // Picking a row closes the dialog at once, so the
                                            // picker needs no confirm button.
                                            dialog.cancel();
                                            class_selected_pos = which;
                                            strClassName = classArray[which].toString();
                                            txtSelectClass.setText(strClassName);
                                            // Cleared first so that a name missing from classMap
                                            // leaves an empty id rather than the previous class's
                                            // id. The loop keeps the last match, ignoring case.
                                            strClassId = "";
                                            for (Map.Entry me : classMap.entrySet()) {
                                                Utilities.logV("me.getKey()==>> " + me.getKey().toString());
                                                if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                                                    Utilities.logV("me.getValue()==>> " + me.getValue());
                                                    strClassId = me.getValue().toString();
                                                }
                                            }
                                            // Every pick, including picking the same class again,
                                            // sends a fresh exam request.
                                            PostMethod();
                                        }
                                    });
                    alertDialog.show();
                    break;


            }
        }
    }
}
