/*
 * Lets a user pick the students that belong to one group of a class and sends that choice to the
 * server. When its view is first built, the fragment reads the class and group from its arguments
 * and posts a loading request through the shared Volley queue. The response is parsed by
 * GetStudentsTask off the UI thread, and the list, empty label and submit button are updated on
 * the UI thread. The submit button builds a comma-separated id string and runs AddStudent on a
 * one-thread executor, which posts a multipart form and shows the outcome. Both network paths send
 * the user back to Login when the server reports a session problem.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.galleren.adapters.StudentSelectAdapter;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Arguments are read once, when the view is first built, and all later work runs through the
 * fields below, which the background tasks and the UI-thread callbacks share.
 */
public class GroupSelectStudent extends SchoolFragment {

    View selectStudentView;
    ListView lstStudents;
    TextView lblClassName, lblNoStudentFound, lblGroupHeading;
    Button btnSubmit;
    /**
     * This same list object is handed to the adapter, and AssignStudent reads each bean's state
     * from it, so it is the single source for what is ticked.
     */
    ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();
    Activity thisActivity;
    Resources res;
    Bundle b;
    StringRequest stringRequest;
    ProgressDialog loading;
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * group_students is written by GetStudentsTask's worker thread and read on the UI thread by
     * AssignStudent; selectedStudentId is built on the UI thread and then read by AddStudent on
     * the executor thread.
     */
    String strClassId = "", group_students = "", strClassName = "", strGroupName = "", selectedStudentId = "", strMessageId = "", strPreviewMessage = "";
    String strGroupId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so init and its network request run only once per
        // fragment instance; a later call returns the same view with its list already filled.
        if (selectStudentView == null) {
            selectStudentView = inflater.inflate(R.layout.groupselectstudentlist, container, false);
            init();
        }

        return selectStudentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run after the view is inflated, because every findViewById call below goes through
     * selectStudentView.
     */
    private void init() {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        b = getArguments();
        lstStudents = (ListView) selectStudentView.findViewById(R.id.lstStudents);
        lblClassName = (TextView) selectStudentView.findViewById(R.id.lblClassName);
        lblNoStudentFound = (TextView) selectStudentView.findViewById(R.id.lblNoStudentFound);
        lblGroupHeading = (TextView) selectStudentView.findViewById(R.id.lblGroupHeading);
        btnSubmit = (Button) selectStudentView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssignStudent();
            }
        });
        // The drawable and colour passed here are the pressed-state styling that OnTouchEvent
        // applies to the button.
        btnSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
                Color.parseColor("#23598f")));

        // Without arguments the ids and names stay as empty strings, and the request below is
        // still sent with empty class_id and group_id.
        if (b != null) {
            strClassId = b.getString("class_id");
            strGroupId = b.getString("group_id");
            strClassName = b.getString("class_name");
            strGroupName = b.getString("group_name");
        }

        /** setting text class name and group name **/

        lblClassName.setText(strClassName);
        lblGroupHeading.setText("Group\t\t\t" + strGroupName);

        // Loading starts here, so the list is requested only after the labels and button listeners
        // are in place.
        PostMethod();

    } // end init

    /**
     * Builds the id string the server receives, starting from the server's current group ids and
     * adding each ticked student. For example, group_students "4,7" and ticked students 9 and 12
     * give "4,7,9,12,", each id followed by a comma.
     */
    private void AssignStudent() {
        selectedStudentId = group_students + ",";
        // When the group had no ids, the lone comma is dropped. The empty-selection alert is then
        // shown only if the group was empty and nothing is ticked; a non-empty group_students
        // always proceeds to the upload.
        if (group_students.equalsIgnoreCase(""))
            selectedStudentId = "";
        for (StudentBean bean : studentList) {
            if (bean.state == 1)
                selectedStudentId = selectedStudentId + bean.student_id + ",";
        }
        Utilities.logI("student ids" + selectedStudentId);

        if (selectedStudentId.equalsIgnoreCase(""))
            Utilities.showAlert(thisActivity, "Please select atleast one Student!");
        else {
            AddStudent add = new AddStudent();
            // A one-thread executor runs the upload off the UI thread. shutdown lets the submitted
            // task finish but accepts nothing more, so each click makes and drops its own
            // executor.
            ExecutorService studentService = Executors.newFixedThreadPool(1);
            studentService.submit(add);
            studentService.shutdown();
        }
    }

    /**
     * Shows a progress dialog and queues the load request. The dialog is dismissed either in
     * GetStudentsTask.onPostExecute or in the error listener below.
     */
    private void PostMethod() {

        loading = ProgressDialog.show(thisActivity, "",
                "Loading... Please wait");
        String postUrl = "";
        // All parameters, including message_type taken from HomeActivity.strFrom, are appended to
        // the URL as a query string although the request method is POST. None of the values are
        // URL-encoded here.
        postUrl = res.getString(R.string.API_SERVER_URL)
                + "www-command=send_alerts-student_datas_loading"
                + "&teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity) + "&session_token="
                + SchoolPreferences.getSessionToken(thisActivity)
                + "&account_type="
                + SchoolPreferences.getAccountType(thisActivity)
                + "&class_id=" + strClassId
                + "&message_type=" + HomeActivity.strFrom
                + "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity)
                + "&group_id=" + strGroupId;

        // the session token stays out of the log
        Utilities.logE("url :" + res.getString(R.string.API_SERVER_URL)
                + "www-command=send_alerts-student_datas_loading");

        // Volley delivers both listeners on the main thread, so the success path only hands the
        // raw text to an AsyncTask for parsing.
        stringRequest = new StringRequest(Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logE("result :" + response);
                        GetStudentsTask studentsTask = new GetStudentsTask(response);
                        studentsTask.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // After a failure the request is cancelled and the loading dialog closed,
                        // so no spinner is left on screen behind the alert.
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(
                                            thisActivity.getResources()
                                                    .getString(R.string.app_name))
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Pressing OK closes the whole hosting activity, not
                                                    // just this fragment.
                                                    thisActivity.finish();
                                                }
                                            })
                                    .setMessage(
                                            "Something went wrong! Please restart the app again.")
                                    .create().show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // The timeout is 10000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * doInBackground parses the students, group_students, strPreviewMessage and strMessageId on a
     * worker thread. studentList and views are touched only in onPostExecute, which runs on the UI
     * thread.
     */
    public class GetStudentsTask extends AsyncTask<String, String, String> {
        /**
         * SERVER_URL and strSNo are only per-task scratch fields; parsedStudents is kept apart
         * from studentList until onPostExecute.
         */
        String strResponse, SERVER_URL;
        int strSNo;
        String error = "";
        JSONObject responseObj;
        JSONArray studentArr;
        JSONArray messageArr;
        ArrayList<StudentBean> parsedStudents = new ArrayList<StudentBean>();

        public GetStudentsTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fills parsedStudents, error and group_students from strResponse. Any JSON failure is
         * caught and printed, and null is returned in every case, so onPostExecute decides what to
         * show only from these fields.
         */
        @Override
        protected String doInBackground(String... urls) {
            try {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("message_details")) {

                    messageArr = responseObj.getJSONArray("message_details");

                    // Only the first message entry is read. If message_details is an empty array,
                    // this throws, control jumps to the catch, and student_list, session_error and
                    // group_student_ids are then not read at all.
                    JSONObject messageObj = messageArr.getJSONObject(0);
                    if (messageObj.has("template_message"))
                        strPreviewMessage = messageObj.getString("template_message");
                    if (messageObj.has("template_id"))
                        strMessageId = messageObj.getString("template_id");
                }
                if (responseObj.has("student_list")) {
                    studentArr = responseObj.getJSONArray("student_list");
                    // Each student is added to the parsed list as soon as it is built. If a later
                    // entry fails to parse, the students before it stay in the list and are still
                    // shown.
                    for (int idx = 0; idx < studentArr.length(); idx++) {

                        StudentBean studentsBean = new StudentBean();

                        JSONObject studentObj = studentArr.getJSONObject(idx);
                        if (studentObj.has("student_id"))
                            studentsBean.student_id = studentObj.getString("student_id");

                        // The serial number is 1-based and follows array order; the entry at index
                        // 0 gets "1".
                        strSNo = idx + 1;
                        studentsBean.strStudentSNo = strSNo + "";
                        if (studentObj.has("first_name"))
                            studentsBean.first_name = studentObj.getString("first_name");
                        if (studentObj.has("last_name"))
                            studentsBean.last_name = studentObj.getString("last_name");
                        if (studentObj.has("roll_number"))
                            studentsBean.roll_number = studentObj.getString("roll_number");
                        if (studentObj.has("class_id"))
                            studentsBean.class_id = studentObj.getString("class_id");
                        if (studentObj.has("class_name"))
                            studentsBean.class_name = studentObj.getString("class_name");

                        if (studentObj.has("dob"))
                            studentsBean.dob = studentObj.getString("dob");
                        if (studentObj.has("gender"))
                            studentsBean.gender = studentObj.getString("gender");
                        // "yes" in any letter case marks the student as ticked (state 1), and any
                        // other value clears it. When the key is absent, state keeps whatever
                        // StudentBean starts with.
                        if (studentObj.has("student_exist_in_group")) {
                            String strState = studentObj.getString("student_exist_in_group");
                            if (strState.equalsIgnoreCase("yes"))
                                studentsBean.state = 1;
                            else studentsBean.state = 0;
                        }
                        if (studentObj.has("contact_type"))
                            studentsBean.contact_type = studentObj
                                    .getString("contact_type");
                        if (studentObj.has("father_name"))
                            studentsBean.father_name = studentObj
                                    .getString("father_name");
                        if (studentObj.has("mother_name"))
                            studentsBean.mother_name = studentObj
                                    .getString("mother_name");
                        if (studentObj.has("guardian_name"))
                            studentsBean.guardian_name = studentObj
                                    .getString("guardian_name");
                        if (studentObj.has("mobile_number"))
                            studentsBean.mobile_number = studentObj
                                    .getString("mobile_number");
                        if (studentObj.has("alt_mobile_number"))
                            studentsBean.alt_mobile_number = studentObj
                                    .getString("alt_mobile_number");
                        if (studentObj.has("address"))
                            studentsBean.address = studentObj.getString("address");
                        if (studentObj.has("student_status"))
                            studentsBean.student_status = studentObj
                                    .getString("student_status");
                        parsedStudents.add(studentsBean);
                    }
                }

//                SESSION ERROR TAG
                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
                // The raw id string is kept as sent and is used as the prefix in AssignStudent.
                if (responseObj.has("group_student_ids")){
                    group_students = responseObj.getString("group_student_ids");
                    Utilities.logV("group_student_ids" + group_students);
                }
            } catch (Exception ex) {
                // A parse failure is only printed; whatever was parsed before it is still used by
                // onPostExecute.
                ex.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing())
                loading.dismiss();
            // Parsed students are appended on the UI thread. If this task ran again on the same
            // fragment, the list would grow rather than be replaced.
            studentList.addAll(parsedStudents);
            // A non-empty session_error wins over any students parsed: the user is logged out and
            // Login is opened, and the list is not shown.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else if (studentList.size() > 0) {
                lstStudents.setVisibility(View.VISIBLE);
                lblNoStudentFound.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);

                // A new adapter is made over the shared studentList each time data arrives.
                StudentSelectAdapter bAdapter = new StudentSelectAdapter(thisActivity, studentList, "student_select","");
                lstStudents.setAdapter(bAdapter);
            } else {

                lstStudents.setVisibility(View.GONE);
                lblNoStudentFound.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
            }
        }

    }

    /**
     * HomeActivity.frmNext is a shared static view, so it is hidden on every return to this
     * fragment, not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Hiding next button */
        HomeActivity.frmNext.setVisibility(View.GONE);

    }

    /**
     * Runs on the executor thread created in AssignStudent. It posts the group form with the
     * selected ids, then reports the result on the UI thread.
     */
    private class AddStudent implements Runnable {

        String strMessage = "", strStatus = "", strResponse = "";
        String session_expire = "";
        String session_error = "";

        @Override
        public void run() {
            // Both this show and the later dismiss are posted to the UI thread from this same
            // worker, so the queue runs the show before the dismiss.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {

                    loading = ProgressDialog.show(
                            thisActivity, res.getString(R.string.app_name),
                            "Loading... Please wait");
                }
            });
            try {
                // reqEntity is a field, so a fresh entity is created for each submission before
                // parts are added.
                reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Teacher, session and admin values come from SchoolPreferences; only group_name
                // is encoded explicitly as UTF-8.
                reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
                reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
                reqEntity.addPart("school_admin_id", new StringBody(SchoolPreferences.getAdminId(thisActivity)));
                reqEntity.addPart("group_name", new StringBody(strGroupName, StandardCharsets.UTF_8));
                // The status is always sent as "1" from this screen.
                reqEntity.addPart("rdo_group_status", new StringBody("1"));
                reqEntity.addPart("group_id", new StringBody(strGroupId));
                reqEntity.addPart("selected_student_ids", new StringBody(selectedStudentId));

                Utilities.logV("group_name " + strClassName);
                Utilities.logV("rdo_class_status" + "-->> 1");
                Utilities.logV("group_id" + "-->> " + strGroupId);
                Utilities.logV("selected_student_ids" + "-->> " + selectedStudentId);

                // Blocks this worker thread until the upload returns. The literal string "error"
                // is treated as a failure value, checked below.
                strResponse = Utilities.callPostAPI(
                        thisActivity,
                        res.getString(R.string.add_new_group),
                        reqEntity
                );

                Utilities.logV("UpdateStudent Response ==>> " + strResponse);

                // Any other text must be a JSON object; if it is not, the parse throws and the
                // catch sets the API problem message.
                if (!strResponse.equalsIgnoreCase("error")) {
                    JSONObject resobj = new JSONObject(strResponse);

                    if (resobj.has("status"))
                        strStatus = resobj.getString("status");
                    if (resobj.has("message"))
                        strMessage = resobj.getString("message");

                    // The returned group id is written into static fields of GroupSelectClass and
                    // GroupAddEdit, so it passes to those screens without arguments.
                    if(resobj.has("group_id")) {
                        GroupSelectClass.selectGroupId = resobj.getString("group_id");
                        GroupAddEdit.newGroupId = resobj.getString("group_id");
                    }

                    if (resobj.has("session_expire"))
                        session_expire = resobj.getString("session_expire");
                    // SESSION ERROR TAG
                    if (resobj.has("session_error"))
                        session_error = resobj.getString("session_error");
                    Utilities.logV("strStatus" + strStatus);
                    Utilities.logV("strMessage" + strMessage);
                    Utilities.logV("session_error" + session_error);


                } else {
                    // The resources cached from the activity are read, so this also works when
                    // the fragment is detached.
                    strMessage = res.getString(
                            R.string.API_PROBLEM);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // On any exception strStatus stays empty, so the OK button below does not run the
                // success branch.
                strMessage = res.getString(
                        R.string.API_PROBLEM);
            }

            // Every result reaches the user from here on the UI thread, after the loading dialog
            // is closed.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    // session_expire is checked first, then session_error; either one logs the
                    // user out and opens Login without showing the server message.
                    if (!session_expire.equalsIgnoreCase("")) {
                        Utilities.logI("session expired..");
                        Login.session = "1";
                        SchoolPreferences.logout(thisActivity);
                        Utilities.showActivity(thisActivity, Login.class);

                    } else if (!session_error.equalsIgnoreCase("")) {
                        Utilities.logI("session expired..");
                        Login.session = "1";
                        SchoolPreferences.logout(thisActivity);
                        Utilities.showActivity(thisActivity, Login.class);

                    } else {
                        new AlertDialog.Builder(
                                thisActivity)
                                .setTitle(
                                        res.getString(R.string.app_name))
                                .setCancelable(false)
                                .setMessage(strMessage)
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {

                                                dialog.cancel();
                                                // Only a status of "success", in any letter case,
                                                // marks the group screens as changed and clears the
                                                // fragments up to GroupSelectClass; any other status
                                                // just closes the dialog.
                                                if (strStatus
                                                        .equalsIgnoreCase("success")) {

                                                    GroupList.updated="yes";
                                                    GroupAddEdit.assigned="yes";
                                                    Utilities.fragmentSelectClear(thisActivity,"GroupSelectClass");
                                                }
                                            }
                                        }).create().show();
                    }
                }
            });
        }
    }
}
