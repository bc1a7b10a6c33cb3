/*
 * Loads a class's students from the school server for the message type in HomeActivity.strFrom,
 * lists them for selection, and passes the chosen ones to a preview screen when the shared Next
 * button is pressed. init reads the class and mode from the fragment arguments, sets which header
 * labels show, then calls PostMethod to send a Volley request. GetStudentsTask parses that
 * response off the main thread. It fills studentList plus the template fields strPreviewMessage
 * and strMessageId, which the Next handler reads later. The fetch runs once per fragment instance
 * because the inflated view is kept and reused.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.galleren.adapters.StudentSelectAdapter1;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectStudentFragment1 extends SchoolFragment {

    /**
     * selectStudentView is created once and kept, so returning from the back stack reuses it with
     * its list and selections instead of reloading.
     */
    View selectStudentView, headView;

    Activity thisActivity;
    Resources res;
    ListView lstStudents;
    TextView lblClassName, lblNoStudentFound,lblClassName1,lbldatepick,lblAbsentCount,lblselectStudent,lblselectDate;
    ImageView imgDateChange;
    ProgressDialog loading;
    StringRequest stringRequest;
    /**
     * Filled by GetStudentsTask and read by the adapter and the Next handler; this class only adds
     * entries and never clears them.
     */
    ArrayList<StudentBean> studentList = new ArrayList<>();
    Bundle b;

    /**
     * strPreviewMessage and strMessageId come from the server's message_details; strClassId,
     * strClassName, select1 and action_name come from the fragment arguments.
     */
    String strClassId = "", strClassName = "", strPreviewMessage = "", selectedMessageId = "",action_name,
            strMessageId = "",select1="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and init, including the network fetch, happen only on the first call; later
        // calls return the kept view.
        if (selectStudentView == null) {
            selectStudentView = inflater.inflate(R.layout.mark_attendance_select_student, container, false);
            init();
        }

        // frmNext belongs to HomeActivity and is shared, so the listener is reattached on every
        // onCreateView to make this fragment the one that handles Next.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<StudentBean> selectedList = new ArrayList<>();
                StudentBean studentBean = new StudentBean();

                // A student counts as chosen when its state equals 1; for example, if three of
                // five rows have state 1, selectedList holds those three in list order.
                for (StudentBean bean : studentList) {
                    if (bean.state == 1) {
                        selectedList.add(bean);
                    }

                    // Appends every row's class_id and a comma, whether the row is chosen or not,
                    // and the field keeps growing across clicks.
                    selectedMessageId = "" + selectedMessageId + bean.class_id + ",";
                }
                // With no chosen student, nothing is sent and an alert asks for a selection.
                if (selectedList.size() > 0) {
                    if (Utilities.haveInternet(thisActivity)) {
                        // Fees and absent messages go to MessagePreviewFragment with the server
                        // template text and id, and general_student goes to
                        // SendMessagePreviewFragment1 with the class id. For any other strFrom
                        // value the click does nothing.
                        if (HomeActivity.strFrom.equalsIgnoreCase("fees")||HomeActivity.strFrom.equalsIgnoreCase("absent")) {
                            MessagePreviewFragment messagePreviewFragment = new MessagePreviewFragment();
                            Bundle b = new Bundle();
                            // ArrayList is Serializable, so the chosen beans can travel in the
                            // Bundle; this also requires StudentBean to be serializable.
                            b.putSerializable("selected", selectedList);
                            b.putString("message", strPreviewMessage);
                            b.putString("messageId", strMessageId);
                            Utilities.logD("message id" + strMessageId);
                            b.putString("classname", strClassName);
                            messagePreviewFragment.setArguments(b);
                            FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction1);
                            transaction1.replace(R.id.frmRoot, messagePreviewFragment, "MessagePreviewFragment");
                            // Adding to the back stack lets Back return to this fragment, where
                            // the kept view restores the list.
                            transaction1.addToBackStack("MessagePreviewFragment");
                            transaction1.commit();
                        } else if (HomeActivity.strFrom.equalsIgnoreCase("general_student")) {
                            Bundle b = new Bundle();

                            b.putString("id", strClassId);
                            Utilities.logI("class id" + strClassId);
                            b.putString("name", strClassName);
                            b.putSerializable("selectedList", selectedList);
                            // The Mode value tells the preview screen which screen opened it.
                            b.putString("Mode", "selectstudentFragment1");
                            SendMessagePreviewFragment1 studentMessagePreviewFragment = new SendMessagePreviewFragment1();
                            studentMessagePreviewFragment.setArguments(b);

                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, studentMessagePreviewFragment, "SendMessagePreviewFragment1");
                            ft.addToBackStack("SendMessagePreviewFragment1");
                            ft.commit();
                        }
                    } else {
                        // Shown when the connectivity check fails; OK only closes the dialog, and
                        // the selection stays.
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Unable to connect server. Please try again later!")
                                .create().show();
                    }
                } else {
                    Utilities.showAlert(thisActivity, "Please select atleast one student");
                }
            }
        });

        return selectStudentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * method to init fragment
     */
    private void init() {
        // The activity and resources are cached for the request, the dialogs and the adapter,
        // which all run after this method returns.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        //get bundle
        b = getArguments();

        //find by id's
        lstStudents = (ListView) selectStudentView.findViewById(R.id.lstStudents);
        lblClassName = (TextView) selectStudentView.findViewById(R.id.lblClassName);
        lblNoStudentFound = (TextView) selectStudentView.findViewById(R.id.lblNoStudentFound);
        lblClassName1 = (TextView) selectStudentView.findViewById(R.id.lblClassName1);
        lbldatepick = (TextView) selectStudentView.findViewById(R.id.lbldatepick);
        lblselectStudent = (TextView) selectStudentView.findViewById(R.id.lblselectStudent);
        lblselectDate = (TextView) selectStudentView.findViewById(R.id.lblselectDate);
        imgDateChange = (ImageView) selectStudentView.findViewById(R.id.btnDatechange);
        lblAbsentCount = (TextView) selectStudentView.findViewById(R.id.lblAbsentCount);
        headView = selectStudentView.findViewById(R.id.headView);
        //get class details and mode from bundle
        if(b!=null){
            strClassId = b.getString("class_id");
            strClassName = b.getString("class_name");
            select1 = b.getString("select1","");
            action_name = b.getString("action_name","");
        }

        //set status visibility
        if(!select1.equalsIgnoreCase("absent")){
            headView.setVisibility(View.GONE);
            lblClassName.setVisibility(View.VISIBLE);
            lblselectStudent.setVisibility(View.VISIBLE);
            lblClassName1.setVisibility(View.GONE);
            lbldatepick.setVisibility(View.GONE);
            lblselectDate.setVisibility(View.GONE);
            lblAbsentCount.setVisibility(View.GONE);
            imgDateChange.setVisibility(View.GONE);
        }else{
            if (action_name.equalsIgnoreCase("button_click")){
                lblClassName.setVisibility(View.VISIBLE);
                lblselectStudent.setVisibility(View.VISIBLE);
                lblClassName1.setVisibility(View.GONE);
                lbldatepick.setVisibility(View.GONE);
                lblselectDate.setVisibility(View.GONE);
                lblAbsentCount.setVisibility(View.GONE);
                imgDateChange.setVisibility(View.GONE);
            }else {
                headView.setVisibility(View.VISIBLE);
                lblClassName.setVisibility(View.GONE);
                lblselectStudent.setVisibility(View.GONE);
                lblClassName1.setVisibility(View.VISIBLE);
                lbldatepick.setVisibility(View.VISIBLE);
                lblselectDate.setVisibility(View.VISIBLE);
                lblAbsentCount.setVisibility(View.VISIBLE);
                imgDateChange.setVisibility(View.VISIBLE);
            }

        }
        //set title
        lblClassName.setText(strClassName);
        // Both titles get the class name because which one is visible depends on the branch above.
        lblClassName1.setText(strClassName);

        //call post method
        PostMethod();

    }

    /**
     * method to call web service
     */
    private void PostMethod() {
        // The progress dialog stays up until the response is parsed or the request fails, and both
        // paths dismiss it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

        // Every parameter goes in the query string even though the method is POST; message_type
        // sends HomeActivity.strFrom so the server can pick the matching template and student
        // data.
        final String URL = res.getString(R.string.API_SERVER_URL) + "www-command=send_alerts-student_datas_loading&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                "&account_type=" + SchoolPreferences.getAccountType(thisActivity) +
                "&class_id=" + strClassId +
                "&message_type=" + HomeActivity.strFrom +
                "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity);

        stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);

                        // Parsing is handed to an AsyncTask so JSON work for a large class does
                        // not run inside the main-thread listener.
                        GetStudentsTask getStudentsTask = new GetStudentsTask(result);
                        getStudentsTask.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        // Cancelling keeps the queue from delivering anything further for this
                        // request.
                        stringRequest.cancel();

                        // Dismissing and showing dialogs touch views, so they run through
                        // runOnUiThread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loading != null && loading.isShowing()) {
                                    loading.dismiss();
                                }

                                // The try guards against showing a dialog while the activity may
                                // be going away.
                                try {
                                    new AlertDialog.Builder(thisActivity)
                                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK closes the whole activity, not just this
                                                    // fragment.
                                                    thisActivity.finish();
                                                }
                                            }).setMessage("Something went wrong! Please restart the app again.")
                                            .create().show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

        );

        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Sets a 10000 ms timeout and one retry, and Volley's default backoff multiplier lengthens
        // the timeout for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Next is made visible whenever this fragment resumes, including on return from a preview
        // screen.
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
    }

    /**
     * class to get students object from received json data
     */
    public class GetStudentsTask extends AsyncTask<String, String, String> {
        /**
         * error stays "" unless the response has session_error, and onPostExecute uses that as the
         * logout signal.
         */
        String strResponse = "", SERVER_URL, error = "";
        JSONObject responseObj;
        JSONArray messageArr;
        JSONArray studentArr;
        /**
         * Serial counter starting at zero; each parsed student gets the next value, so three
         * students get "1", "2" and "3".
         */
        int strSNo;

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


                //template details
                if (responseObj.has("message_details")) {
                    messageArr = responseObj.getJSONArray("message_details");

                    // Only the first element of message_details is read; getJSONObject(0) throws
                    // on an empty array, and the catch below absorbs that before the student list
                    // is parsed.
                    JSONObject messageObj = messageArr.getJSONObject(0);

                    if (messageObj.has("template_message")) {
                        strPreviewMessage = messageObj.getString("template_message");
                    }

                    if (messageObj.has("template_id")) {
                        strMessageId = messageObj.getString("template_id");
                    }
                }

                if (responseObj.has("student_list")) {
                    studentArr = responseObj.getJSONArray("student_list");

                    // Each field is copied only when its key exists, so missing keys leave the
                    // bean's default value.
                    for (int i = 0; i < studentArr.length(); i++) {
                        StudentBean studentBean = new StudentBean();

                        JSONObject studentObj = studentArr.getJSONObject(i);

                        if (studentObj.has("student_id")) {
                            studentBean.student_id = studentObj.getString("student_id");
                        }
                        // Numbering follows the server's order and is set before any field is
                        // read.
                        studentBean.strStudentSNo = "" + (++strSNo);
                        if (studentObj.has("first_name")) {
                            studentBean.first_name = studentObj.getString("first_name");
                        }
                        if (studentObj.has("last_name")) {
                            studentBean.last_name = studentObj.getString("last_name");
                        }
                        if (studentObj.has("roll_number")) {
                            studentBean.roll_number = studentObj.getString("roll_number");
                        }
                        if (studentObj.has("class_id")) {
                            studentBean.class_id = studentObj.getString("class_id");
                        }
                        if (studentObj.has("class_name")) {
                            studentBean.class_name = studentObj.getString("class_name");
                        }
                        if (studentObj.has("dob")) {
                            studentBean.dob = studentObj.getString("dob");
                        }
                        if (studentObj.has("gender")) {
                            studentBean.gender = studentObj.getString("gender");
                        }
                        if (studentObj.has("contact_type")) {
                            studentBean.contact_type = studentObj.getString("contact_type");
                        }
                        if (studentObj.has("father_name")) {
                            studentBean.father_name = studentObj.getString("father_name");
                        }
                        if (studentObj.has("mother_name")) {
                            studentBean.mother_name = studentObj.getString("mother_name");
                        }
                        if (studentObj.has("guardian_name")) {
                            studentBean.guardian_name = studentObj.getString("guardian_name");
                        }
                        if (studentObj.has("mobile_number")) {
                            studentBean.mobile_number = studentObj.getString("mobile_number");
                        }
                        if (studentObj.has("alt_mobile_number")) {
                            studentBean.alt_mobile_number = studentObj.getString("alt_mobile_number");
                        }
                        if (studentObj.has("address")) {
                            studentBean.address = studentObj.getString("address");
                        }
                        if (studentObj.has("student_status")) {
                            studentBean.student_status = studentObj.getString("student_status");
                        }
                        if (studentObj.has("paid_status")) {
                            studentBean.paid_status = studentObj.getString("paid_status");
                        }
                        if (studentObj.has("cico_install")) {
                            studentBean.cico_install = studentObj.getString("cico_install");
                        }

                        // Adds to the fragment's list from the background thread; onPostExecute
                        // reads that list later on the main thread.
                        studentList.add(studentBean);
                    }
                }

                // Any session_error value, whatever its text, is treated as an expired session.
                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception e) {
                // A parse failure is logged and swallowed; students added before the failure stay
                // in the list and are shown.
                e.printStackTrace();
            }

            Utilities.logV("Response  : " + strResponse);

            // The return value is not used; results reach onPostExecute through fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // A non-empty error marks Login.session as "1", logs the user out and opens the login
            // screen instead of showing the list.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                if (studentList.size() > 0) {
                    lstStudents.setVisibility(View.VISIBLE);
                    lblNoStudentFound.setVisibility(View.GONE);
                    // The adapter gets studentList itself, the list the Next handler scans, along
                    // with the "student_select" mode string.
                    StudentSelectAdapter1 studentSelectAdapter = new StudentSelectAdapter1(thisActivity, studentList, "student_select");
                    lstStudents.setAdapter(studentSelectAdapter);

                } else {
                    // An empty student_list, a missing key, or a parse failure before the first
                    // student all end here with the no-students label.
                    lstStudents.setVisibility(View.GONE);
                    lblNoStudentFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
