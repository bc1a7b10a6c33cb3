/*
 * Shows the students of one class, fetched from the server by a Volley POST whose query string
 * carries the teacher's saved session values, the class id, HomeActivity.strFrom and an optional
 * absence date. GetStudentsTask parses the reply off the main thread into fields: the student
 * list, the preview template, the date and the absent count. Its onPostExecute then updates the
 * views, or logs the user out when the reply holds a session_error. Picking a day in the date
 * dialog rewrites the date label and runs the same request again for that day. The activity's
 * shared Next button collects the ticked students and, by strFrom and the call_from argument,
 * either requests an absent report through Retrofit and opens the calendar screen, or passes the
 * selection to the message preview or message prepare screen.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.StudentSelectAdapter;
import com.galleren.apihelp.ApiConfig;
import com.galleren.apihelp.AppConfig;
import com.galleren.bean.AbsentReportResponse;
import com.galleren.bean.StudentAttendance;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Network callbacks and the UI share state through the fields below rather than through return
 * values, so the order of the load, the parse and the Next press matters. The strings read on Next
 * are the ones left by the most recent parse or tick.
 */
public class SelectStudentFragment extends SchoolFragment {
    /**
     * Inflated layout kept for the life of the fragment, so the views and the loaded list are
     * built once and survive a return from the back stack.
     */
    View selectStudentView;
    TextView lblNoStudentFound,lblselectStudent,lbldatepick,lblselectDate;
    ListView lstStudents;
    TextView lblClassName,lblClassName1,lblAbsentCount;
    Activity thisActivity;
    /**
     * When this argument is "absent", the header uses the date and absent-count layout, unless
     * action_name is "button_click".
     */
    String select1="";
    Resources res;
    ImageView imgDateChange;
    StringRequest stringRequest;
    /**
     * Rows shown by the adapter and scanned on Next; a bean whose state is 1 counts as ticked.
     * onPostExecute replaces the contents in place, so the same list object stays with the adapter
     * between loads.
     */
    ArrayList<StudentBean> studentList = new ArrayList<>();
    /**
     * Shared progress dialog, assigned by PostMethod and by SendAbsentReportTask. Every dismissal
     * checks first that it is non-null and showing, so a second dismissal does nothing.
     */
    ProgressDialog loading;
    Bundle arguments;
    Handler handler;
    /**
     * strClassId and strClassName come from the arguments, and strPreviewMessage and strMessageId
     * from message_details in the reply. strName and strStudentId are taken from the ticked
     * student just before an absent report is requested; the rest start empty.
     */
    String strClassId="",strClassName="",strCallFrom="",strPreviewMessage="",selectedMessageId="",strMessageId="",strName="",strStudentId="";
    /**
     * Filled with today's date only to preset the date picker.
     */
    private int mYear, mMonth, mDay,mHour,mMinute;
    /**
     * date and absentcount hold the reply's search_date and student_absent_count, and search_date
     * follows the date label's text. student_absent_date is the picked day as day-month-year with
     * no padding, sent to the server. It stays empty until the user picks a day.
     */
    String date,date1,absentcount,action_name="",search_date="",student_absent_date="";
    View headView;



    /**
     * Builds the view only on the first call, then binds the static HomeActivity.frmNext button to
     * this fragment's list each time the view is requested. The button belongs to the activity,
     * not to this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (selectStudentView == null) {
            selectStudentView = inflater.inflate(R.layout.mark_attendance_select_student, container, false);
            // The hint shows today as a two-digit day, month and year separated by slashes. Text
            // from the reply's search_date or from a picked day later covers it.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
            Date date = new Date();
            // Must run before the hint is set, because init is where lbldatepick is looked up. It
            // also starts the first load.
            init();
            lbldatepick.setHint(dateFormat.format(date));

        }


        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made unclickable at once so a quick second tap can't start a second navigation
                // or report request. The alert and failure paths below make it clickable again.
                HomeActivity.frmNext.setClickable(false);
                ArrayList<StudentBean> selectedList = new ArrayList<>();
                StudentBean studentBean = new StudentBean();
                // Only beans whose state is 1 go into the selection, in list order.
                for(StudentBean bean:studentList)
                {
                    if(bean.state == 1)
                    {
                        selectedList.add(bean);

                    }

                    selectedMessageId = selectedMessageId + bean.class_id + ",";
                }

                // An empty selection shows an alert and makes the button clickable again without
                // sending any request.
                if(selectedList.size()>0)
                {
                    if(Utilities.haveInternet(thisActivity)) {

                        // A strFrom of fees or absent leads to the absent report or the message
                        // preview. general_student leads to the message prepare screen.
                        if(HomeActivity.strFrom.equalsIgnoreCase("fees") || HomeActivity.strFrom.equalsIgnoreCase("absent"))
                        {
                            // With call_from AbsentReport, the last ticked student in list order
                            // sets strName and strStudentId, which SendAbsentReportTask sends. For
                            // example, if the 2nd and 5th rows are ticked, the 5th student's id is
                            // used.
                            if (strCallFrom.equalsIgnoreCase("AbsentReport"))
                            {
                                for (StudentBean bean : studentList) {
                                    if (bean.state == 1) {

                                        selectedList.add(bean);

                                        selectedMessageId = selectedMessageId + bean.class_id;
                                        strName = bean.first_name + " " + bean.last_name;
                                        strStudentId = bean.student_id;
                                    }
                                }
                                // The task only builds and queues the Retrofit call. The screen
                                // change happens later, in its callback.
                                new SendAbsentReportTask().execute();

                            }
                            else
                            {
                                // The preview gets the selection together with the template text
                                // and id parsed by GetStudentsTask. Both strings stay empty if the
                                // reply had no message_details.
                                MessagePreviewFragment messagePreviewFragment = new MessagePreviewFragment();
                                Bundle args = new Bundle();
                                args.putSerializable("selected", selectedList);
                                args.putString("message", strPreviewMessage);
                                args.putString("messageId", strMessageId);
                                Utilities.logD("message id" + strMessageId);
                                args.putString("classname", strClassName);
                                args.putString("absent","absent");
                                messagePreviewFragment.setArguments(args);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                Utilities.setAnimation(transaction);
                                transaction.replace(R.id.frmRoot, messagePreviewFragment, "MessagePreviewFragment");
                                // Added to the back stack so Back returns here, where the cached
                                // view still holds the loaded list and ticks.
                                transaction.addToBackStack("MessagePreviewFragment");
                                transaction.commit();
                            }
                        }
                        else if(HomeActivity.strFrom.equalsIgnoreCase("general_student")) {

                            // The prepare screen receives the class id, the class name and the
                            // ticked students under the key selectedList.
                            Bundle args = new Bundle();
                            args.putString("id", strClassId);
                            Utilities.logI("class id" + strClassId);
                            args.putString("name", strClassName);
                            args.putSerializable("selectedList", selectedList);
                     /*
                     Moving to MessagePrepareFragment
                      */
                            MessagePrepareFragment messagePrepareFragment = new MessagePrepareFragment();
                            messagePrepareFragment.setArguments(args);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, messagePrepareFragment, "MessagePrepareFragment");
                            transaction.addToBackStack("MessagePrepareFragment");
                            transaction.commit();
                        }
                    }
                        else
                    {
                        // Shown when Utilities.haveInternet reports no connection; its OK button
                        // only closes the dialog.
                        new android.app.AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setMessage("Unable to connect server. Please try again later!").create().show();
                        HomeActivity.frmNext.setClickable(true);
                        }
                }
                else{
                    Utilities.showAlert(thisActivity, "Please select atleast one student");
                    HomeActivity.frmNext.setClickable(true);
                }

            }
        });

        return selectStudentView;
    }

    /**
     * Posts the dismissal to the UI thread through runOnUiThread, so the report task and its
     * callbacks can call it from any thread. It does nothing if no dialog is showing.
     */
    private void closeloading() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstance)
    {
        super.onActivityCreated(savedInstance);
    }


    /**
     * Looks up the views, reads the arguments, chooses the header layout, wires the date controls
     * and starts the first load. select1, call_from and action_name default to empty strings when
     * missing, while class_id and class_name have no default.
     */
    private void init() {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        arguments = getArguments();
        lstStudents = (ListView) selectStudentView.findViewById(R.id.lstStudents);
        lblClassName = (TextView) selectStudentView.findViewById(R.id.lblClassName);
        lblClassName1 = (TextView) selectStudentView.findViewById(R.id.lblClassName1);
        lbldatepick = (TextView) selectStudentView.findViewById(R.id.lbldatepick);
        lblselectStudent = (TextView) selectStudentView.findViewById(R.id.lblselectStudent);
        lblselectDate = (TextView) selectStudentView.findViewById(R.id.lblselectDate);
        lblNoStudentFound = (TextView) selectStudentView.findViewById(R.id.lblNoStudentFound);
        headView = selectStudentView.findViewById(R.id.headView);
        imgDateChange = (ImageView)selectStudentView.findViewById(R.id.btnDatechange);
        lblAbsentCount = (TextView) selectStudentView.findViewById(R.id.lblAbsentCount);
        if (arguments != null) {
            strClassId = arguments.getString("class_id");
            strClassName = arguments.getString("class_name");
            select1 = arguments.getString("select1","");
            strCallFrom = arguments.getString("call_from","");
            action_name = arguments.getString("action_name","");
            Utilities.print("click_fromStudent  strCallFrom ====> " + strCallFrom);

        }

        // There are three header layouts. Absent with button_click shows the class name and the
        // select-student label only. Absent otherwise shows the class name, date label, picker
        // icon and absent count. Any other select1 hides the date controls and leaves headView's
        // visibility as the layout set it.
        if (select1.equalsIgnoreCase("absent"))
        {
           if(action_name.equalsIgnoreCase("button_click"))

            {
                headView.setVisibility(View.VISIBLE);
                lblClassName.setVisibility(View.VISIBLE);
                lblselectStudent.setVisibility(View.VISIBLE);
                lblClassName1.setVisibility(View.GONE);
                lbldatepick.setVisibility(View.GONE);
                lblselectDate.setVisibility(View.GONE);
                lblAbsentCount.setVisibility(View.GONE);
                imgDateChange.setVisibility(View.GONE);

            }

           else {
               headView.setVisibility(View.VISIBLE);
               lblClassName.setVisibility(View.GONE);
               lblselectStudent.setVisibility(View.GONE);
               lblClassName1.setVisibility(View.VISIBLE);
               lbldatepick.setVisibility(View.VISIBLE);
               lblselectDate.setVisibility(View.VISIBLE);
               lblAbsentCount.setVisibility(View.VISIBLE);
               imgDateChange.setVisibility(View.VISIBLE);

            }

        } else {
            lblClassName.setVisibility(View.VISIBLE);
            lblselectStudent.setVisibility(View.VISIBLE);
            lblClassName1.setVisibility(View.GONE);
            lbldatepick.setVisibility(View.GONE);
            lblselectDate.setVisibility(View.GONE);
            lblAbsentCount.setVisibility(View.GONE);
            imgDateChange.setVisibility(View.GONE);
        }
        // Only afterTextChanged acts: it copies the label into search_date whenever the label
        // changes, whether the text came from a picked day or from the server.
        lbldatepick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search_date = lbldatepick.getText().toString();

            }
        });
        // The icon and the label share one OnClick type, which tells them apart by view id and
        // opens the same date picker.
        imgDateChange.setOnClickListener(new OnClick());
        lbldatepick.setOnClickListener(new OnClick());
        lblClassName1.setText(strClassName);
        lblClassName.setText(strClassName);
        PostMethod();
    }

    /**
     * PostMethod to get the student lists
     */
    private void PostMethod()
    {
        // The dialog opens before the request. Either the error listener or
        // GetStudentsTask.onPostExecute closes it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        /*
         Getting Server connection url, from String xml file.
         */
        String SERVER_URL = res.getString(R.string.API_SERVER_URL)
                + "www-command=send_alerts-student_datas_loading&teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token="
                + SchoolPreferences.getSessionToken(thisActivity)
                + "&account_type="
                + SchoolPreferences.getAccountType(thisActivity)
                + "&class_id="
                + strClassId
                + "&message_type="
                + HomeActivity.strFrom
                + "&school_admin_id="
                + SchoolPreferences.getAdminId(thisActivity)
                + "&search_date="+student_absent_date;


        // All parameters travel in the query string of a POST with no body. On the first load
        // student_absent_date is empty, so search_date is sent blank; after a pick it holds the
        // picked day.
        Utilities.logD("url" + res.getString(R.string.API_SERVER_URL));
        stringRequest = new StringRequest(Request.Method.POST, SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utilities.logE("result :" + response);
                        // The raw text goes to an AsyncTask so the JSON parsing runs on a worker
                        // thread, and the views are touched only in its onPostExecute.
                        GetStudentsTask task = new GetStudentsTask(response);
                        task.execute();

                    }
                }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the request is cancelled and the dialog closed. The alert's
                // OK button finishes the host activity rather than retrying.
                error.printStackTrace();
                stringRequest.cancel();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(loading != null && loading.isShowing())
                        {
                            loading.dismiss();
                        }
                        try {
                            new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    }).setMessage("Something went wrong! Please restart the app again.").create().show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        // Every load goes through the one queue that SchoolApplication hands out for this activity
        // context.
        requestQueue.add(stringRequest);
        // DefaultRetryPolicy with a 10,000 ms timeout, one retry and multiplier 1.0 adds timeout ×
        // 1.0 before retrying. The first attempt waits 10,000 ms and the retry waits 20,000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                1, 1.0f));
    }

    /**
     * Shows the shared Next button each time this fragment resumes, including after coming back
     * from a screen pushed on the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
    }

    /**
     * GetStudentsTask to get the student Lists
     */
    public class GetStudentsTask extends AsyncTask<String,String,String>
    {
        /**
         * strResponse is the raw reply and error holds any session_error text. parsedList stays
         * null when the reply has no student_list, which onPostExecute uses to keep the old rows.
         */
        String strResponse = "", SERVER_URL,error="";
        JSONObject responseObj;
        JSONArray studentArr,messageArr;
        ArrayList<StudentBean> parsedList;
        int strSNo;

        /**
         * Takes the reply text from the Volley listener. The task ignores execute parameters.
         */
        public GetStudentsTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fills this task's fields and the fragment's date, absentcount, strPreviewMessage and
         * strMessageId. Any exception is caught and logged, and values parsed before it are kept.
         * The return value is always null, so onPostExecute reads the fields instead.
         */
        @Override
        protected String doInBackground(String... params) {

            try
            {
                /*
                 Parsing Success Response .
                 */
                responseObj = new JSONObject(strResponse);

                if(responseObj.has("search_date"))
                {
                    date = responseObj.getString("search_date");

                }
                if(responseObj.has("student_absent_count"))
                {
                    absentcount = responseObj.getString("student_absent_count");
                }

                // Only the first message_details entry is read. If the array is empty,
                // getJSONObject(0) throws and the catch skips the rest of the parse, student_list
                // and session_error included.
                if (responseObj.has("message_details")) {
                    messageArr = responseObj.getJSONArray("message_details");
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
                    parsedList = new ArrayList<>();
                    // One StudentBean per entry, in reply order. A missing key leaves that bean
                    // field at its default, and getString turns numbers into text.
                    for (int i = 0; i < studentArr.length(); i++) {
                        StudentBean studentBean = new StudentBean();
                        JSONObject studentObj = studentArr.getJSONObject(i);
                        if (studentObj.has("student_id")) {


                            studentBean.student_id = studentObj.getString("student_id");
                        }
                        // The serial number is the 1-based position in the reply, whatever the
                        // roll_number is. For example, the third entry gets "3".
                        strSNo = i+1;

                        studentBean.strStudentSNo = ""+strSNo;
                        if (studentObj.has("first_name")) {


                            studentBean.first_name = studentObj.getString("first_name");
                        }
                        if (studentObj.has("student_name")) {


                            studentBean.student_name = studentObj.getString("student_name");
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
                        if (studentObj.has("absent")) {


                            studentBean.absent = studentObj.getString("absent");
                        }
                        parsedList.add(studentBean);
                    }
                }

                // A non-empty session_error makes onPostExecute log the user out instead of
                // showing the list.
                if (responseObj.has("session_error"))
                {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }





        } catch (Exception e) {
            e.printStackTrace();
        }

            Utilities.logV("Response  : " + strResponse);

            return null;
        }


        /**
         * Runs on the UI thread. It closes the dialog, swaps in the new rows, updates the date and
         * count labels, and then either logs out or shows the list or the empty-state label.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(loading != null && loading.isShowing())
            {
                loading.dismiss();
            }

            // With no student_list in the reply, or a parse that failed before it, the previous
            // rows stay as they were.
            if (parsedList != null) {
                studentList.clear();
                studentList.addAll(parsedList);
            }

            // The server's search_date replaces the label text, and through the text watcher it
            // also updates search_date.
            if(date!=null && !date.equalsIgnoreCase(""))
            {
                lbldatepick.setText(date);
            }
            // An empty or missing count leaves the label unchanged. The text "null", which
            // getString produces for a JSON null, is shown as 0.
            if(absentcount!=null && !absentcount.equalsIgnoreCase(""))
            {
                if (absentcount.equalsIgnoreCase("null"))
                {
                    lblAbsentCount.setText("0");

                }
               else
                {
                    lblAbsentCount.setText(absentcount);
                }

            }

            // The session error path sets Login.session to "1", clears the saved login through
            // SchoolPreferences.logout and opens the Login activity.
            if(!error.equalsIgnoreCase(""))
            {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else {
                if (studentList.size() > 0) {
                    lstStudents.setVisibility(View.VISIBLE);
                    lblNoStudentFound.setVisibility(View.GONE);

                    // A new adapter is made on each load, passing the "student_select" mode and
                    // call_from so it can shape the rows.
                    StudentSelectAdapter studentSelectAdapter = new StudentSelectAdapter(thisActivity, studentList, "student_select",strCallFrom);
                    lstStudents.setAdapter(studentSelectAdapter);
                } else {
                    lstStudents.setVisibility(View.GONE);
                    lblNoStudentFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*
     AsyncTask that requests the absent report of the selected student
     */
    class SendAbsentReportTask extends AsyncTask<String,String,String>
    {
        /**
         * Shows the progress dialog before the request. Every outcome handled below closes it
         * through closeloading.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                }
            });
        }

        /**
         * Only builds the multipart form and queues the call asynchronously, so it returns at once
         * and the result arrives in the callback. The form carries the command name from
         * resources, the teacher id and session token, the chosen student's id and an empty date.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {

                String command = thisActivity.getResources().getString(R.string.view_absent_report_api);

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("www-command", command);
                builder.addFormDataPart("teacher_id",SchoolPreferences.getTeacherId(thisActivity));
                builder.addFormDataPart("session_token",SchoolPreferences.getSessionToken(thisActivity));
                builder.addFormDataPart("student_id",strStudentId);
                builder.addFormDataPart("date","");
                MultipartBody body = builder.build();

                // Status success opens the calendar screen in Absent mode with data from the first
                // student_attendance entry. Status failed opens it in NoAbsent mode without
                // counts. Any other status only makes Next clickable again and stays on this
                // screen.
                AppConfig.getRetrofit().create(ApiConfig.class).sendAbsentReport(body).enqueue(new Callback<AbsentReportResponse>() {
                    @Override
                    public void onResponse(Call<AbsentReportResponse> call, retrofit2.Response<AbsentReportResponse> response) {
                        // Retrofit returns a null body for non-success HTTP codes, which leads to
                        // the error alert below.
                        AbsentReportResponse absentReportResponse = response.body();
                        Gson gson = new Gson();
                        Utilities.print("StudentList onResponse Gson response ====> " + gson.toJson(response.body()));

                        if (absentReportResponse != null) {
                            if (absentReportResponse.getStatus() != null) {
                                try {
                                        closeloading();
                                        if (absentReportResponse.getStatus().equalsIgnoreCase("success"))
                                        {
                                            Bundle args = new Bundle();
                                            args.putString("mode", "Absent");
                                            args.putString("mode", "Absent");


                                            args.putString("name", strName);
                                            args.putString("studentId", strStudentId);
                                            args.putString("className", strClassName);
                                            // Only element 0 of student_attendance is read. An
                                            // empty list throws here and ends up in the catch.
                                            args.putString("absent_date", absentReportResponse.getStudent_attendance().get(0).getAbsent_date());
                                            args.putString("month_absent_count", absentReportResponse.getStudent_attendance().get(0).getMonth_absent_count());
                                            args.putString("year_absent_count", absentReportResponse.getStudent_attendance().get(0).getYear_absent_count());
                                            AbsentReportCalenderViewFragment absentReportCalenderViewFragment = new AbsentReportCalenderViewFragment();
                                            absentReportCalenderViewFragment.setArguments(args);
                                            // Uses the activity's fragment manager, so the
                                            // transaction doesn't depend on this fragment still
                                            // being attached.
                                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                            Utilities.setAnimation(transaction);
                                            transaction.replace(R.id.frmRoot, absentReportCalenderViewFragment, "AbsentReportCalenderViewFragment");
                                            transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                            transaction.commit();
                                        }

                                    else if (absentReportResponse.getStatus().equalsIgnoreCase("failed"))
                                        {
                                            Bundle args = new Bundle();
                                            args.putString("mode", "NoAbsent");
                                            args.putString("name", strName);
                                            args.putString("studentId", strStudentId);
                                            args.putString("className", strClassName);
                                            AbsentReportCalenderViewFragment absentReportCalenderViewFragment = new AbsentReportCalenderViewFragment();
                                            absentReportCalenderViewFragment.setArguments(args);
                                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                            Utilities.setAnimation(transaction);
                                            transaction.replace(R.id.frmRoot, absentReportCalenderViewFragment, "AbsentReportCalenderViewFragment");
                                            transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                            transaction.commit();
                                        }
                                        else
                                        {
                                            // A status other than success or failed makes Next
                                            // clickable again and shows nothing.
                                            HomeActivity.frmNext.setClickable(true);
                                        }

                                    }
                                    catch (Exception e) {
                                        // Reached when building the next screen throws, for
                                        // example on an empty student_attendance list. The dialog
                                        // closes and Next becomes clickable, with no screen
                                        // change.
                                        closeloading();
                                        HomeActivity.frmNext.setClickable(true);
                                        e.printStackTrace();
                                    }

                            } else {
                               closeloading();
                                HomeActivity.frmNext.setClickable(true);
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }

                        } else {
                            // A missing body or a missing status gives the same alert and makes
                            // Next clickable again.
                            closeloading();
                            HomeActivity.frmNext.setClickable(true);
                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }
                    }

                    // Reached on a network failure or when Retrofit can't convert the reply. It
                    // shows the API_PROBLEM string from resources.
                    @Override
                    public void onFailure(Call<AbsentReportResponse> call, Throwable t) {
                        closeloading();
                        HomeActivity.frmNext.setClickable(true);
                        Utilities.showAlert(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });
            }
            catch (Exception e) {
                // Catches failures while building or queuing the request. Making the button
                // clickable again is posted to the UI thread because this runs in doInBackground.
                closeloading();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.frmNext.setClickable(true);
                    }
                });
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


   /*
   Runnable that requests the absent report of the selected student
    */
    public class SendAbsentReport implements Runnable
    {
        /**
         * Sends the same form and opens the same screens as SendAbsentReportTask, but on its own
         * thread. It neither opens nor closes the progress dialog, never touches the Next button,
         * and does nothing when the status is neither success nor failed.
         */
        @Override
        public void run() {
            try
            {
                String command = thisActivity.getResources().getString(R.string.view_absent_report_api);

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("www-command", command);
                builder.addFormDataPart("teacher_id",SchoolPreferences.getTeacherId(thisActivity));
                builder.addFormDataPart("session_token",SchoolPreferences.getSessionToken(thisActivity));
                builder.addFormDataPart("student_id",strStudentId);
                builder.addFormDataPart("date","");
                MultipartBody body = builder.build();

                AppConfig.getRetrofit().create(ApiConfig.class).sendAbsentReport(body).enqueue(new Callback<AbsentReportResponse>() {
                    @Override
                    public void onResponse(Call<AbsentReportResponse> call, retrofit2.Response<AbsentReportResponse> response) {
                        AbsentReportResponse absentReportResponse = response.body();
                        Gson gson = new Gson();
                        Utilities.print("StudentList onResponse Gson response ====> " + gson.toJson(response.body()));

                        if (absentReportResponse != null) {
                            if (absentReportResponse.getStatus() != null) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });

                                try {
                                        // The branches match the task version: success passes the
                                        // first attendance entry's date and counts, and failed
                                        // opens NoAbsent mode.
                                        if (absentReportResponse.getStatus().equalsIgnoreCase("success")) {
                                            Bundle args = new Bundle();
                                            args.putString("mode", "Absent");
                                            args.putString("name", strName);
                                            args.putString("studentId", strStudentId);
                                            args.putString("className", strClassName);
                                            args.putString("absent_date", absentReportResponse.getStudent_attendance().get(0).getAbsent_date());
                                            args.putString("month_absent_count", absentReportResponse.getStudent_attendance().get(0).getMonth_absent_count());
                                            args.putString("year_absent_count", absentReportResponse.getStudent_attendance().get(0).getYear_absent_count());
                                            AbsentReportCalenderViewFragment absentReportCalenderViewFragment = new AbsentReportCalenderViewFragment();
                                            absentReportCalenderViewFragment.setArguments(args);
                                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                            Utilities.setAnimation(transaction);
                                            transaction.replace(R.id.frmRoot, absentReportCalenderViewFragment, "AbsentReportCalenderViewFragment");
                                            transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                            transaction.commit();
                                        }
                                        else if (absentReportResponse.getStatus().equalsIgnoreCase("failed")) {

                                            Bundle args = new Bundle();
                                            args.putString("mode", "NoAbsent");
                                            args.putString("name", strName);
                                            args.putString("studentId", strStudentId);
                                            args.putString("className", strClassName);
                                            AbsentReportCalenderViewFragment absentReportCalenderViewFragment = new AbsentReportCalenderViewFragment();
                                            absentReportCalenderViewFragment.setArguments(args);
                                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                            Utilities.setAnimation(transaction);
                                            transaction.replace(R.id.frmRoot, absentReportCalenderViewFragment, "AbsentReportCalenderViewFragment");
                                            transaction.addToBackStack("AbsentReportCalenderViewFragment");
                                            transaction.commit();

                                        }

                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }

                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                                // A missing status only shows an alert, and the current screen
                                // stays.
                                Utilities.showAlert(thisActivity, "Error occurs,try again...");
                            }

                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            Utilities.showAlert(thisActivity, "Error occurs,try again...");
                        }
                    }

                    @Override
                    public void onFailure(Call<AbsentReportResponse> call, Throwable t) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        // A transport or conversion failure shows the API_PROBLEM text from
                        // resources.
                        Utilities.showAlert(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both date controls open the same picker. Clicks from views with any other id are ignored.
     */
    public class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btnDatechange:

                  showCalendarOption();
                    break;
                case R.id.lbldatepick:

                   showCalendarOption();
                    break;
            }
        }
    }




    /**
     * The picker opens on today and can't go past it. Choosing a day updates the label, records
     * the day for the request and reloads the list.
     */
    private void showCalendarOption()
    {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(thisActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The label shows day/month/year minus 2000 with no zero padding. For
                        // example, dayOfMonth 7 with the zero-based monthOfYear 2 in 2024 gives
                        // 7/3/24, unlike the padded hint format.
                        lbldatepick.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/"
                                + (year-2000));
                        // The same day goes to the server as day-month-full year, so the example
                        // above becomes 7-3-2024.
                        student_absent_date = dayOfMonth+"-"+(monthOfYear + 1)+"-"+year;
                        // Reloads with the picked day. PostMethod opens a new progress dialog and
                        // puts it in loading.
                        PostMethod();

                    }
                }, mYear, mMonth, mDay);
        // The upper bound is the current time, so future days can't be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
}
