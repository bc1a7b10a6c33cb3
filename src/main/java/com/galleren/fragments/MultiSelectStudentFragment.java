/*
 * Shows the students of one class as a checkable list and returns the chosen ones to the fragment
 * that opened it. init reads the class, the already-assigned students and a Communicator from the
 * arguments, then PostMethod asks the server for the class's students with Volley. GetStudentsTask
 * parses the response off the UI thread, and its onPostExecute fills studentList, which the
 * adapter shows and whose state flags the Next button later reads. A session error in the response
 * logs the user out instead, and a network error shows a dialog that closes the activity.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.galleren.bean.ClassListBean;
import com.galleren.bean.StudentBean;
import com.galleren.interfaces.Communicator;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiSelectStudentFragment extends SchoolFragment {

    /**
     * Inflated once and kept across onCreateView calls; non-null means init has already run and
     * the student request was already sent.
     */
    View selectStudentView;
    Bundle b;
    TextView lblClassName;
    TextView lblNoStudentFound;
    ListView lstStudents;
    Button btnNext;
    Button btnExit;
    Activity thisActivity;
    Resources res;
    Communicator prevFragCommunicator;
    ClassListBean classListBean;
    /**
     * Shared between GetStudentsTask, which appends the parsed students on the UI thread, and the
     * Next handler, which keeps those whose state is 1.
     */
    ArrayList<StudentBean> studentList = new ArrayList<>();
    String strPreviewMessage = "";
    String selectedMessageId = "";
    String strMessageId = "";
    /**
     * assigned_students holds a JSON object keyed by class id; current_class_students is the
     * comma-separated id string stored under this class's id, for example "12,15".
     */
    String assigned_students = "",current_class_students = "";
    ProgressDialog loading;
    StringRequest stringRequest;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view when the fragment returns from the back stack keeps init from
        // running again, so the list is not requested and appended a second time.
        if (selectStudentView == null)
        {
            selectStudentView = inflater.inflate(R.layout.fragment_multi_select_student, container, false);
            init();
        }
        return selectStudentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init()
    {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        b = getArguments();
        lstStudents = (ListView) selectStudentView.findViewById(R.id.lstStudents);
        lblClassName = (TextView) selectStudentView.findViewById(R.id.lblClassName);
        lblNoStudentFound = (TextView) selectStudentView.findViewById(R.id.lblNoStudentFound);
        btnNext = (Button) selectStudentView.findViewById(R.id.btnNext);
        btnExit = (Button) selectStudentView.findViewById(R.id.btnExit);
        // One OnClick instance type serves both buttons and branches on the clicked view's id.
        btnNext.setOnClickListener(new OnClick());
        btnExit.setOnClickListener(new OnClick());
        if(b!=null)
        {
            classListBean = (ClassListBean) b.getSerializable("classListBean");
            assigned_students = b.getString("assigned_students");
            // The Communicator arrives as a Parcelable and is the only route by which the
            // selection gets back to the previous fragment.
            prevFragCommunicator = (Communicator) b.getParcelable("thisCommunicator");
            // If assigned_students is missing, is not JSON or has no key for this class, the
            // exception is only logged and current_class_students keeps its initial value.
            try{
                JSONObject obj = new JSONObject(assigned_students);
                current_class_students = obj.getString(classListBean.class_id);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs after the arguments block, so classListBean must have been supplied under
        // "classListBean" for the label and the request URL.
        lblClassName.setText(classListBean.class_name);
        PostMethod();
    }

    /**
     * Sends one request for this class's students and shows a progress dialog that either the
     * parser task or the error handler dismisses.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // All request parameters, including the teacher id, session token and class id from the
        // preferences and classListBean, travel in the query string appended to the server base
        // URL; message_type comes from HomeActivity.strFrom.
        String URL = res.getString(R.string.API_SERVER_URL) + "www-command=send_alerts-student_datas_loading&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                "&account_type=" + SchoolPreferences.getAccountType(thisActivity) +
                "&class_id=" + classListBean.class_id +
                "&message_type=" + HomeActivity.strFrom +
                "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity);

        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                Utilities.logE("result :" + result);
                // Parsing runs off the UI thread; onPostExecute appends the parsed students to
                // studentList and hands it to the adapter.
                new GetStudentsTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Cancels the request, then runs on the UI thread to drop the progress dialog and
                // show the error dialog.
                stringRequest.cancel();
                thisActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                            loading.dismiss();
                        // Any exception while building or showing the dialog is only logged;
                        // pressing OK finishes the whole activity, not just this fragment.
                        try {

                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.").create().show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Ten-second timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnExit:
                    // Leaves this screen by popping one back-stack entry without reporting
                    // anything to the caller.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.btnNext:
                    ArrayList<StudentBean> selectedStudents = new ArrayList<>();
                    StudentBean studentBean = new StudentBean();
                    // Walks the whole list and keeps each student whose state is 1, whether set by
                    // the pre-check in GetStudentsTask or through the list.
                    for (Iterator<StudentBean> iterator = studentList.iterator(); iterator.hasNext(); ) {
                        studentBean = iterator.next();
                        if (studentBean.state == 1) {
                            selectedStudents.add(studentBean);
                        }
                        selectedMessageId += studentBean.class_id + ",";
                    }
                    // Only a non-empty selection is reported back; the bundle carries the chosen
                    // students, this single class as a one-item list and assign_all_students set
                    // to "no".
                    if(selectedStudents.size()>0) {
                        Bundle b = new Bundle();
                        ArrayList<ClassListBean> selectedClasses = new ArrayList<>();
                        selectedClasses.add(classListBean);
                        b.putSerializable("selectedStudentList", selectedStudents);
                        b.putSerializable("selectedList", selectedClasses);
                        b.putString("assign_all_students","no");
                        prevFragCommunicator.onReceiveMessage(b);
                        // Two pops remove this fragment and the entry beneath it, so the user
                        // lands two screens back after the Communicator has received the bundle.
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                    }else{
                        Utilities.showAlert(thisActivity,"Please select atleast one student");
                    }

                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the shared Next frame held by HomeActivity each time this fragment resumes.
        HomeActivity.frmNext.setVisibility(View.GONE);
    }

    /**
     * Takes the raw response through its constructor rather than through execute parameters;
     * parsing happens in doInBackground and the student list reaches the fragment only in
     * onPostExecute.
     */
    public class GetStudentsTask extends AsyncTask<String, String, String> {
        String strResponse = "";
        String error = "";
        JSONObject responseObj;
        JSONArray messageArr, studentArr;
        int strSNo;
        String SERVER_URL;
        /**
         * Built on the background thread and merged into studentList only on the UI thread.
         */
        ArrayList<StudentBean> parsedStudents = new ArrayList<>();

        public GetStudentsTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("message_details")) {
                    messageArr = responseObj.getJSONArray("message_details");
                    // Only the first entry of message_details is read, and its template text and
                    // id are written straight into the fragment's fields; an empty array throws
                    // here, and the catch below then skips the student list as well.
                    JSONObject tempObj = messageArr.getJSONObject(0);
                    if (tempObj.has("template_message")) {
                        strPreviewMessage = tempObj.getString("template_message");
                    }
                    if (tempObj.has("template_id")) {
                        strMessageId = tempObj.getString("template_id");
                    }
                }

                if (responseObj.has("student_list")) {
                    studentArr = responseObj.getJSONArray("student_list");
                    for (int i = 0; i < studentArr.length(); i++) {
                        StudentBean studentBean = new StudentBean();
                        JSONObject tempObj = studentArr.getJSONObject(i);
                        if (tempObj.has("student_id")) {
                            studentBean.student_id = tempObj.getString("student_id");
                        }
                        // Serial numbers are 1-based in response order, so the third entry gets
                        // "3".
                        strSNo = i + 1;
                        studentBean.strStudentSNo = "" + strSNo;
                        if (tempObj.has("first_name")) {
                            studentBean.first_name = tempObj.getString("first_name");
                        }
                        if (tempObj.has("last_name")) {
                            studentBean.last_name = tempObj.getString("last_name");
                        }
                        if (tempObj.has("roll_number")) {
                            studentBean.roll_number = tempObj.getString("roll_number");
                        }
                        if (tempObj.has("class_id")) {
                            studentBean.class_id = tempObj.getString("class_id");
                        }
                        if (tempObj.has("class_name")) {
                            studentBean.class_name = tempObj.getString("class_name");
                        }
                        if (tempObj.has("dob")) {
                            studentBean.dob = tempObj.getString("dob");
                        }
                        if (tempObj.has("gender")) {
                            studentBean.gender = tempObj.getString("gender");
                        }
                        if (tempObj.has("contact_type")) {
                            studentBean.contact_type = tempObj.getString("contact_type");
                        }
                        if (tempObj.has("father_name")) {
                            studentBean.father_name = tempObj.getString("father_name");
                        }
                        if (tempObj.has("mother_name")) {
                            studentBean.mother_name = tempObj.getString("mother_name");
                        }
                        if (tempObj.has("guardian_name")) {
                            studentBean.guardian_name = tempObj.getString("guardian_name");
                        }
                        if (tempObj.has("mobile_number")) {
                            studentBean.mobile_number = tempObj.getString("mobile_number");
                        }
                        if (tempObj.has("alt_mobile_number")) {
                            studentBean.alt_mobile_number = tempObj.getString("alt_mobile_number");
                        }
                        if (tempObj.has("address")) {
                            studentBean.address = tempObj.getString("address");
                        }
                        if (tempObj.has("student_status")) {
                            studentBean.student_status = tempObj.getString("student_status");
                        }
                        if(tempObj.has("cico_install")) {
                            studentBean.cico_install = tempObj.getString("cico_install");
                        }
                        // Pre-check students already assigned for this class
                        String[] current_students = current_class_students.split(",");
                        // Example: with current_class_students "12,15" the ids are ["12","15"],
                        // and a student whose id is "15", compared ignoring case, starts with
                        // state 1.
                        for(int k=0;k<current_students.length;k++) {
                            if (studentBean.student_id.equalsIgnoreCase(current_students[k]))
                                studentBean.state = 1;
                        }
                        // Each student is added as soon as it is parsed, so if a later entry
                        // throws, the ones before it are still shown.
                        parsedStudents.add(studentBean);
                    }
                }
                // The session_error value is kept in error; a non-empty one makes onPostExecute
                // log the user out.
                if(responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response  : " +strResponse);

            // The return value is unused; results travel through the task's fields and the
            // fragment's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // Appends rather than replaces; the view caching in onCreateView keeps this to one
            // load per fragment instance.
            studentList.addAll(parsedStudents);
            // A session error wins over the data: preferences are cleared, Login.session is set to
            // "1" and the Login screen is opened, leaving the list without an adapter.
            if (!error.equalsIgnoreCase("")) {
                Login.session= "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity,Login.class);
            }else {

                // With students, the list is shown through a StudentSelectAdapter in its
                // student_select, multi_select mode; otherwise the no-students label takes the
                // list's place.
                if (studentList.size() > 0) {
                    lstStudents.setVisibility(View.VISIBLE);
                    lblNoStudentFound.setVisibility(View.GONE);
                    StudentSelectAdapter studentSelectAdapter = new StudentSelectAdapter(thisActivity, studentList,"student_select","multi_select");
                    lstStudents.setAdapter(studentSelectAdapter);
                } else {
                    lstStudents.setVisibility(View.GONE);
                    lblNoStudentFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
