/*
 * Lets a user enter or edit one subject's marks or grades for all students of a class in one exam,
 * taking the class, the exam and their ids from the fragment arguments. init() wires the views and
 * sends two Volley requests: the subject list, parsed by GetSubjectTask, and the class's students,
 * parsed by GetStudentsTask into studentList and the index-aligned lstStudentMarks. A message with
 * what 540 on the shared handler picks a subject. It then either runs StudentMarktask to fill in
 * saved marks or clears the form and reloads the students. The save button checks lstStudentMarks
 * against the mark/grade mode and the maximum mark, turns it into a marks JSON and hands it to
 * StudentAddMarkTask to post. The fragment's fields are shared state that these tasks, listeners
 * and the handler read and overwrite.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.StudentMarkAdapter;
import com.galleren.adapters.SubjectSelectAdapter;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.MarkEnterBean;
import com.galleren.bean.StudentBean;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform android.app.Fragment, so getActivity(), getArguments() and
 * getFragmentManager() are the framework versions. init() casts the activity to HomeActivity, so
 * the host has to be that activity or the cast throws ClassCastException.
 */
public class ReportCardManagemarksFragment extends Fragment
{
    /**
     * Root view, inflated only when it is still null. A later onCreateView returns the same view
     * object, and init() looks up its children and attaches listeners again.
     */
    View v;
    Activity thisActivity;
    Bundle b;
    RecyclerView rcvsubject_list,rcvStudentList;
    TextView lblclass_show,lblExam_name,lblmaxMarks,lblNoRecords;
    /**
     * Rows handed to StudentMarkAdapter. GetStudentsTask fills it in student_list order, and
     * StudentMarktask matches saved marks to it by position, so its order has to match
     * lstStudentMarks.
     */
    ArrayList<StudentBean> studentList=new ArrayList<>();
    /**
     * Subjects from the subject_list response. The handler reads it with msg.arg1 as a position,
     * so the picker adapter's positions have to match this list's order.
     */
    ArrayList<SubjectBean> lstSubjectDetails =new ArrayList<>();
    String class_name ="";
    String exam_name = "";
    public EditText txtSelect_subject;
    /**
     * Starts from the arguments, as does class_id below. StudentMarktask overwrites both with the
     * values in mark_details, so a save after loading saved marks posts the server's ids.
     */
    String exam_id ="";
    String class_id = "";
    RadioGroup radioGroup1;
    RadioButton radio_grade;
    RadioButton radio_mark;
    EditText txtMaxMarks;
    Button btnMarkSave;
    Resources res;
    /**
     * One progress dialog reference shared by SubjectList, StudentMarktask and StudentAddMarkTask.
     * Each show() replaces the reference, so only the most recent dialog can be dismissed through
     * it.
     */
    ProgressDialog loading;
    /**
     * Holds the most recently built Volley request. SubjectList and PostMethod both assign it, one
     * right after the other in init().
     */
    StringRequest stringRequest;
    LinearLayout lnrMain_Exam;
    /**
     * One MarkEnterBean per student, holding its id, first name and typed mark. Gson serialises
     * this list as the marks array on save, so its order and ids are what the server receives.
     */
    ArrayList<MarkEnterBean> lstStudentMarks = new ArrayList<>();
    /**
     * Either "mark" or "grade" as set by the radio listener. StudentMarktask can also set it
     * straight from the server's exam_type, and it is posted as mark_type.
     */
    String mark_grade ="mark";
    /**
     * Trimmed text of txtMaxMarks. The TextWatcher keeps it current, and the save re-reads it
     * before checking. It is posted as text, so a decimal like "50.5" goes out unchanged.
     */
    String maximum_mark = "";
    String subject_name = "";
    /**
     * Null until a students response with at least one student has been shown. It is then replaced
     * on each such response.
     */
    StudentMarkAdapter studentMarkAdapter;
    SubjectSelectAdapter adapter;
    /**
     * Empty until the handler picks a subject. While it is empty, the save button and a tap on
     * frmMax_marks both show the select-subject alert.
     */
    String subject_id = "";
    /**
     * Empty until StudentMarktask finds a mark_id in mark_details. It is then posted with every
     * later save.
     */
    String mark_id ="";
    /**
     * Plain marks JSON of the form {"marks":[...]}. It is built on save or decoded from the
     * server's student_marks, and encoded again with Utilities.base64Encode when posted.
     */
    String students_marks ="";
    String encoded_student_mark ="";
    boolean check =true;
    /**
     * Integer part of the last maximum mark that parsed, e.g. "50.5" leaves 50. When the field is
     * empty on save, the limit falls back to this value, which starts at 0.
     */
    int max_mark = 0;
    /**
     * Copied from the picked subject's marks_saved value and posted back unchanged with the save.
     */
    String marks_saved ="";
    /**
     * The exam_published value from mark_details, passed to the adapter through setNewList.
     */
    String subject_marks_saved ="";
    /**
     * Set on save for teacher accounts only, to marks_incomplete or marks_completed. Other account
     * types post whatever it last held, which starts empty.
     */
    String mark_status ="";
    /**
     * Decides for teacher accounts whether the save request is sent. It becomes true only when at
     * least one student's mark is non-empty.
     */
    boolean mark_check = false;
    FrameLayout frmMax_marks;
    ArrayList<String> List = new ArrayList<>();
    String newValue = "";
    int checkedRadioButtonId;
    /**
     * Reads the arguments before init(), because init() shows class_name and exam_name and its two
     * requests send class_id and exam_id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        res =thisActivity.getResources();

        // Inflates only on the first call. init() still runs on each call, so listeners are
        // attached again and both requests are sent again.
        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_report_card_manage_marks, container, false);
        }
        // If there are no arguments, the four fields keep their current values, which are empty on
        // the first creation.
        b = getArguments();
        if (b != null)
        {
            class_name =b.getString("class_name","");
            exam_name =b.getString("exam_name","");
            exam_id =b.getString("exam_id","");
            class_id =b.getString("class_id","");
        }


        init();
        // HomeActivity.frmBack is a static view on the host. It is made clickable each time this
        // fragment builds its view.
        HomeActivity.frmBack.setClickable(true);

        return v;
    }
    /**
     * Switches the host's header to the titled layout with the enter-marks title, binds the views
     * and attaches listeners, then sends the subject and student requests. SubjectList() opens the
     * progress dialog, and GetStudentsTask's onPostExecute dismisses it, so the two requests share
     * one dialog.
     */
    public void init()
    {
        ((HomeActivity)thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        ((HomeActivity)thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity)thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity)thisActivity).lblmainTitle.setText(res.getString(R.string.enter_marks));

        lblclass_show = v.findViewById(R.id.lblclass_show);
        lblExam_name = v.findViewById(R.id.lblExam_name);
        lblmaxMarks = v.findViewById(R.id.lblmaxMarks);
        lblNoRecords = v.findViewById(R.id.lblNoRecords);
        txtMaxMarks = v.findViewById(R.id.txtMax_marks);
        radioGroup1 = v.findViewById(R.id.radioGroup1);
        btnMarkSave  = v.findViewById(R.id.btnMarkSave);
        txtSelect_subject = v.findViewById(R.id.txtSelect_subject);
        rcvStudentList = v.findViewById(R.id.rcvStudentList);
        rcvsubject_list = v.findViewById(R.id.rcvsubject_list);
        lnrMain_Exam = v.findViewById(R.id.lnrMain_Exam);
        radio_mark = v.findViewById(R.id.radio0);
        radio_grade = v.findViewById(R.id.radio1);
        frmMax_marks = v.findViewById(R.id.frmMax_marks);

        lblclass_show.setText(class_name);
        lblExam_name.setText(exam_name);

        // Each view gets its own OnClick instance. OnClick picks its branch from the view id, so
        // one class serves all four views.
        btnMarkSave.setOnClickListener(new OnClick());
        txtSelect_subject.setOnClickListener(new OnClick());
        lnrMain_Exam.setOnClickListener(new OnClick());
        frmMax_marks.setOnClickListener(new OnClick());
        txtMaxMarks.setOnFocusChangeListener(onFocus);

        // When init() runs again with a subject already chosen, frmMax_marks is hidden. With no
        // subject it stays visible, so a tap on it reaches OnClick and shows the select-subject
        // alert.
        if (subject_id != null && !subject_id.equalsIgnoreCase(""))
        {
            frmMax_marks.setVisibility(View.GONE);
        }
        else
        {
            frmMax_marks.setVisibility(View.VISIBLE);
        }

        // Switches between mark and grade entry. In mark mode the max-mark label and field are
        // shown, and frmMax_marks follows the same subject rule as init(). In grade mode all three
        // are hidden. The adapter, if any, then gets the mode and is redrawn.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioGroup1.check() calls from the handler and from StudentMarktask also reach
                // this listener whenever the checked button actually changes, so mark_grade is set
                // here again after saved marks load.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        mark_grade = "mark";
                        lblmaxMarks.setVisibility(View.VISIBLE);
                        txtMaxMarks.setVisibility(View.VISIBLE);
                        if (subject_id != null && !subject_id.equalsIgnoreCase(""))
                        {
                            frmMax_marks.setVisibility(View.GONE);
                        }
                        else
                        {
                            frmMax_marks.setVisibility(View.VISIBLE);
                        }
                        Utilities.logD("mark_grade========>" + mark_grade);
                        break;
                    case R.id.radio1:
                        lblmaxMarks.setVisibility(View.GONE);
                        txtMaxMarks.setVisibility(View.GONE);
                        mark_grade = "grade";
                        frmMax_marks.setVisibility(View.GONE);
                        Utilities.logD("mark_grade========>" + mark_grade);
                        break;
                }
                if (studentMarkAdapter != null && mark_grade != null)
                {
                    studentMarkAdapter.setMarkorGrade(mark_grade);
                    studentMarkAdapter.notifyDataSetChanged();
                }
            }
        });

        // Only afterTextChanged does any work. It copies the trimmed text into maximum_mark on
        // every edit, including the setText calls made by the handler and StudentMarktask.
        txtMaxMarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                maximum_mark = txtMaxMarks.getText().toString().trim();
                Utilities.logD("maximum_marks" + maximum_mark);
            }
        });
        // Both requests are sent together, and their responses are handled independently in
        // whatever order they arrive.
        SubjectList();
        PostMethod();
    }
    /**
     * Fetches the class's students with a POST whose parameters are all in the query string, so
     * the request body is empty. The response text goes to GetStudentsTask for parsing off the UI
     * thread. init() calls it, and so does the handler when a subject without saved marks is
     * picked, which rebuilds the rows with empty marks.
     */
    private void PostMethod()
    {
        // message_type comes from the host's static HomeActivity.strFrom. The teacher id, session
        // token, account type and admin id come from SchoolPreferences.
        String strUrl = res.getString(R.string.API_SERVER_URL)+"www-command=send_alerts-student_datas_loading&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&account_type="+SchoolPreferences.getAccountType(thisActivity)+"&class_id="+class_id+"&message_type="+ HomeActivity.strFrom+"&school_admin_id="+SchoolPreferences.getAdminId(thisActivity);
        // The regex replaces the session_token value, up to the next & or the end, with *** in the
        // logged copy only. The request itself uses the full URL.
        Utilities.logD("url"+strUrl.replaceAll("session_token=[^&]*", "session_token=***"));
        stringRequest = new StringRequest(Request.Method.POST, strUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :"+result);
                new GetStudentsTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network error the dialog is dismissed and an alert appears whose only OK
                // button finishes the host activity, so the user leaves this screen.
                error.printStackTrace();
                stringRequest.cancel();

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null && loading.isShowing())
                        {
                            loading.dismiss();
                        }

                        // show() throws if the activity's window is already gone. The catch keeps
                        // that from crashing the app.
                        try
                        {
                            AlertDialog alertDialog =  new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    }).setMessage("Something went wrong! Please restart the app again.").create();
                            alertDialog.show();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The app's one request queue takes the request. The retry policy is set after add(), using a
        // 10 s timeout, 1 retry and a backoff multiplier of 1.0.
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
    }
    /**
     * Parses the students response into its own lists in doInBackground, and touches the shared
     * lists only in onPostExecute on the UI thread. Each student gives a StudentBean for display
     * and a MarkEnterBean carrying the same student_id and first_name, added at the same index.
     */
    public class GetStudentsTask extends AsyncTask<String, String, String>
    {
        String SERVER_URL;
        JSONArray messageArr, studentArr;
        JSONObject responseObj;
        String strResponse = "";
        int strSNo;
        String error = "";

        ArrayList<StudentBean> parsedStudents = new ArrayList<>();
        ArrayList<MarkEnterBean> parsedMarks = new ArrayList<>();
        boolean hasStudentList = false;

        public GetStudentsTask(String response)
        {
            this.strResponse = response;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Empties the marks before parsing starts. onPostExecute clears the list again and
            // refills it, so it stays empty while the task runs.
            if (lstStudentMarks.size() > 0)
            {
                lstStudentMarks.clear();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                responseObj = new JSONObject(strResponse);
                // Only the first element of message_details is read. On an empty array,
                // getJSONObject(0) throws, and the catch then skips student_list and
                // session_error.
                if (responseObj.has("message_details"))
                {
                    messageArr = responseObj.getJSONArray("message_details");

                    JSONObject msgObj = messageArr.getJSONObject(0);
                }
                // hasStudentList is set before the loop. An empty student_list therefore still
                // replaces studentList with nothing, while a response without the key leaves the
                // old students in place.
                if (responseObj.has("student_list"))
                {
                    studentArr = responseObj.getJSONArray("student_list");

                    hasStudentList = true;
                    // Serial numbers are 1-based in response order, e.g. the third entry gets
                    // strStudentSNo "3".
                    for (int i = 0; i < studentArr.length(); i++) {
                        StudentBean msgbean = new StudentBean();
                        MarkEnterBean bean = new MarkEnterBean();
                        JSONObject cObj = studentArr.getJSONObject(i);

                        // A missing key leaves the bean's field at its default. getString also
                        // turns numbers into text and a JSON null into the text "null".
                        if (cObj.has("student_id"))
                        {
                            msgbean.student_id = cObj.getString("student_id");
                            // This id is what StudentMarktask compares with each saved entry's id
                            // when it fills in marks.
                            bean.id = cObj.getString("student_id");
                        }
                        strSNo = i+1;
                        msgbean.strStudentSNo = ""+strSNo;
                        if (cObj.has("first_name"))
                        {
                            msgbean.first_name = cObj.getString("first_name");
                            bean.name = cObj.getString("first_name");
                        }
                        if (cObj.has("student_name"))
                        {
                            msgbean.student_name = cObj.getString("student_name");
                        }
                        if (cObj.has("last_name"))
                        {
                            msgbean.last_name = cObj.getString("last_name");
                        }
                        if (cObj.has("roll_number"))
                        {
                            msgbean.roll_number= cObj.getString("roll_number");
                        }
                        if (cObj.has("class_id"))
                        {
                            msgbean.class_id= cObj.getString("class_id");
                        }
                        if (cObj.has("class_name"))
                        {
                            msgbean.class_name= cObj.getString("class_name");
                        }
                        if (cObj.has("dob"))
                        {
                            msgbean.dob= cObj.getString("dob");
                        }
                        if (cObj.has("gender"))
                        {
                            msgbean.gender= cObj.getString("gender");
                        }
                        if (cObj.has("contact_type"))
                        {
                            msgbean.contact_type= cObj.getString("contact_type");
                        }
                        if (cObj.has("father_name"))
                        {
                            msgbean.father_name= cObj.getString("father_name");
                        }
                        if (cObj.has("mother_name"))
                        {
                            msgbean.mother_name= cObj.getString("mother_name");
                        }
                        if (cObj.has("guardian_name"))
                        {
                            msgbean.guardian_name= cObj.getString("guardian_name");
                        }
                        if (cObj.has("mobile_number"))
                        {
                            msgbean.mobile_number= cObj.getString("mobile_number");
                        }
                        if (cObj.has("alt_mobile_number"))
                        {
                            msgbean.alt_mobile_number= cObj.getString("alt_mobile_number");
                        }
                        if (cObj.has("address"))
                        {
                            msgbean.address= cObj.getString("address");
                        }
                        if (cObj.has("student_status"))
                        {
                            msgbean.student_status= cObj.getString("student_status");
                        }
                        if (cObj.has("paid_status"))
                        {
                            msgbean.paid_status= cObj.getString("paid_status");
                        }
                        if (cObj.has("cico_install"))
                        {
                            msgbean.cico_install = cObj.getString("cico_install");
                        }
                        if (cObj.has("absent"))
                        {
                            msgbean.absent = cObj.getString("absent");
                        }
                        // Adding both beans in the same step keeps studentList and lstStudentMarks
                        // at the same positions.
                        parsedStudents.add(msgbean);
                        parsedMarks.add(bean);
                    }
                }
                // Any session_error text sends the user to login in onPostExecute, even when
                // students were parsed.
                if (responseObj.has("session_error"))
                {
                    error =  responseObj.getString("session_error");
                    Utilities.logV("session error" +error);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (loading != null && loading .isShowing())
                loading .dismiss();
            // studentList is replaced only when student_list was present, while lstStudentMarks is
            // replaced in all cases.
            if (hasStudentList)
            {
                studentList.clear();
                studentList.addAll(parsedStudents);
            }
            lstStudentMarks.clear();
            lstStudentMarks.addAll(parsedMarks);
            // The old adapter is told about the change before a new one may replace it below, so
            // it is not left showing cleared lists.
            if (studentMarkAdapter != null)
            {
                studentMarkAdapter.notifyDataSetChanged();
            }

            // A non-empty session_error sets Login.session to "1", clears the stored login through
            // SchoolPreferences.logout and opens Login. The list views are left untouched in that
            // case.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                if (studentList!= null)
                {
                    if (studentList.size() > 0)
                    {
                        rcvStudentList.setVisibility(View.VISIBLE);
                        lblNoRecords.setVisibility(View.GONE);
                        rcvStudentList.setLayoutManager(new LinearLayoutManager(thisActivity));
                        // A new adapter is built for each non-empty response. It receives the same
                        // list objects that the save reads and StudentMarktask updates, together
                        // with the handler and the current mark_grade.
                        studentMarkAdapter = new StudentMarkAdapter(thisActivity, handler, studentList,lstStudentMarks,mark_grade);
                        rcvStudentList.setAdapter(studentMarkAdapter);
                    } else
                    {
                        rcvStudentList.setVisibility(View.GONE);
                        lblNoRecords.setVisibility(View.VISIBLE);
                    }
                } else {
                    rcvStudentList.setVisibility(View.GONE);
                    lblNoRecords.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * One listener for four views, choosing its branch by view id. The save branch does all
     * checking and decides whether a StudentAddMarkTask is started.
     */
    public class OnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btnMarkSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The field is read again here so the check uses the text as it is at the
                    // moment of the tap.
                    maximum_mark = txtMaxMarks.getText().toString().trim();
                    // Decimal text such as "50.5" is accepted. An empty field leaves max_mark at
                    // its previous value, which starts at 0.
                    double maxMarkValue = max_mark;
                    if (!maximum_mark.equalsIgnoreCase(""))
                    {
                        try
                        {
                            // For example, "50.5" gives a limit of 50.5 for the checks below and
                            // sets max_mark to 50. Text like "abc" shows the alert and stops the
                            // save.
                            maxMarkValue = Double.parseDouble(maximum_mark);
                            max_mark = (int) maxMarkValue;
                        }catch(NumberFormatException e)
                        {
                            Utilities.showAlert(thisActivity, "Enter maximum mark.");
                            return;
                        }
                    }
                    // Checks run in this order and stop at the first alert: no subject, no maximum
                    // mark in mark mode, empty subject text, then the per-student entries. With no
                    // student rows, the tap does nothing after these checks.
                    if (subject_id.equalsIgnoreCase(""))
                    {
                        Utilities.showAlert(thisActivity, "Select subject to enter marks.");
                    }
                    else if (maximum_mark.equalsIgnoreCase("") && !mark_grade.equalsIgnoreCase("grade"))
                    {
                        Utilities.showAlert(thisActivity, "Enter maximum mark.");

                    }
                    else if (txtSelect_subject.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        Utilities.showAlert(thisActivity, "Select Subject");
                    }
                    else if (lstStudentMarks.size()>0)
                    {
                        // In mark mode each non-empty entry must be a non-negative number no
                        // larger than the limit, or abs in any letter case. The first bad entry
                        // shows an alert and stops the save. With a limit of 50, "45.5" and "ABS"
                        // pass, while "51", "4a" and "-3" stop it. Empty entries are skipped.
                        if (mark_grade.equalsIgnoreCase("mark"))
                        {
                            MarkEnterBean bean = new MarkEnterBean();
                            for (int i = 0; i < lstStudentMarks.size(); i++)
                            {
                                bean = lstStudentMarks.get(i);
                                if ( !bean.mark.equalsIgnoreCase(""))
                                {
                                    mark_check = true;
                                    if (bean.mark.matches("[a-zA-Z ]+"))
                                    {
                                        Utilities.logD("AlphaRegex ===>> inside");

                                    }
                                    // The pattern accepts digits with an optional fraction that
                                    // has at least one digit after the point, so "007" and "12.5"
                                    // match but "12." and ".5" do not.
                                    if (bean.mark.matches("^[0-9]\\d*(\\.\\d+)?$"))
                                    {
                                        double intMark=0;
                                        try
                                        {
                                            intMark = Double.parseDouble(bean.mark);

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        if(intMark>maxMarkValue)
                                        {
                                            Utilities.showAlert(thisActivity, "Enter mark less than or equal to maximum mark.");
                                            return;
                                        }

                                    }
                                    else{
                                        if(!(bean.mark.equalsIgnoreCase("abs")) )
                                        {
                                            Utilities.showAlert(thisActivity, "Enter only Numbers. For Absent, type ABS.");
                                            return;
                                        }

                                    }
                                }
                            }
                        }
                        else
                        {
                            MarkEnterBean bean = new MarkEnterBean();
                            for (int i = 0; i < lstStudentMarks.size(); i++)
                            {
                                bean = lstStudentMarks.get(i);
                                if ( !bean.mark.equalsIgnoreCase(""))
                                {
                                    mark_check = true;
                                    if (bean.mark.equalsIgnoreCase(""))
                                    {
                                        Utilities.showAlert(thisActivity, "Enter only Alphabets. For Absent, type ABS.");
                                        return;
                                    }
                                }
                            }

                        }
                        // The whole list, empty entries included, becomes {"marks":[...]}, with
                        // each MarkEnterBean field under its Java name as Gson names it by
                        // default.
                        if (lstStudentMarks.size()>0)
                        {
                            Gson gson = new GsonBuilder().create();
                            JsonArray myCustomArray = gson.toJsonTree(lstStudentMarks).getAsJsonArray();
                            JsonObject obj = new JsonObject();
                            obj.add("marks", myCustomArray);
                            Utilities.logD("Student data ===>> " + obj.toString());
                            students_marks = obj.toString();
                        }
                        //set mark_status based on student mark entered.
                        if (lstStudentMarks != null  && lstStudentMarks.size() > 0)
                        {
                            // For teachers, the status is marks_incomplete as soon as one mark is
                            // empty, and otherwise marks_completed. For example, marks "40", "",
                            // "35" stop at the second entry with marks_incomplete. A teacher must
                            // have at least one mark filled in for the request to be sent.
                            if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher"))
                            {
                                for (int i=0;i<lstStudentMarks.size();i++)
                                {
                                    MarkEnterBean bean = lstStudentMarks.get(i);
                                    if (bean.mark.equalsIgnoreCase(""))
                                    {
                                        mark_status = "marks_incomplete";
                                        break;
                                    }
                                    else
                                    {
                                        mark_status = "marks_completed";
                                    }
                                }
                                if (mark_check)
                                {
                                    new StudentAddMarkTask().execute();
                                }
                                else
                                {
                                    if (mark_grade.equalsIgnoreCase("mark"))
                                        Utilities.showAlert(thisActivity, "please enter student mark.");
                                    else
                                        Utilities.showAlert(thisActivity, "please enter student grade.");
                                }
                            }
                            else
                            {
                                mark_check = true;
                                new StudentAddMarkTask().execute();
                            }
                            Utilities.logV("Account Type==>> "+SchoolPreferences.getAccountType(thisActivity));
                        }
                    }
                    break;

                // A tap on the exam area closes the subject picker without choosing anything.
                case R.id.lnrMain_Exam:
                    rcvsubject_list.setVisibility(View.GONE);
                    break;
                // Only prompts. While a subject is chosen, this tap does nothing.
                case R.id.frmMax_marks:
                    if(subject_id != null && subject_id.equalsIgnoreCase(""))
                    {
                        Utilities.showAlert(thisActivity, "Select subject to enter marks.");
                    }
                    break;
                // Opens the subject picker and hides frmMax_marks while the list is on screen.
                case R.id.txtSelect_subject:
                    rcvsubject_list.setVisibility(View.VISIBLE);
                    frmMax_marks.setVisibility(View.GONE);
                    break;
            }
        }
    }
    /**
     * Opens the shared progress dialog and requests the subjects for this class and exam. The
     * response goes to GetSubjectTask. This task leaves the dialog open; GetStudentsTask or an
     * error listener dismisses it. Errors end the same way as in PostMethod, with an alert whose
     * OK finishes the activity.
     */
    private void SubjectList()
    {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The command name comes from the subjects_subjects_list string resource. Unlike
        // PostMethod, this request sends admin_id and exam_id, with no account_type or
        // message_type.
        String strUrl =  res.getString(R.string.API_SERVER_URL)+"www-command="+ res.getString(R.string.subjects_subjects_list)+"&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&admin_id="+ SchoolPreferences.getAdminId(thisActivity)+"&class_id="+class_id+"&exam_id="+exam_id;
        Utilities.logE("url :"+strUrl.replaceAll("session_token=[^&]*", "session_token=***"));
        stringRequest = new StringRequest(Request.Method.POST, strUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :"+result);
                new GetSubjectTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }
                try
                {
                    AlertDialog alertDialog =  new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create();
                    alertDialog.show();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Uses the same shared queue and retry settings as PostMethod.
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
    }

    /**
     * Parses subject_list into SubjectBeans with name, short name, id, assigned count, marks_saved
     * and assigned class. On the UI thread it swaps them into lstSubjectDetails, then either logs
     * out on a session error or builds the picker adapter.
     */
    public class GetSubjectTask extends AsyncTask<String, String, String>
    {
        String SERVER_URL;
        JSONArray messageArr, subjectarr;
        JSONObject responseObj;
        String strResponse = "";
        int strSNo;
        String error = "";
        ArrayList<SubjectBean> parsedSubjects = new ArrayList<>();

        public GetSubjectTask(String response)
        {
            this.strResponse = response;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Subjects are parsed into this task's own list. lstSubjectDetails, which may still
            // back an adapter that was set earlier, is replaced with it in onPostExecute.
            try
            {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("subject_list"))
                {
                    subjectarr = responseObj.getJSONArray("subject_list");
                    // An empty subject_list adds nothing, and onPostExecute then takes the
                    // no-subjects path.
                    if (subjectarr.length() > 0)
                    {
                        for (int i = 0; i < subjectarr.length(); i++)
                        {
                            SubjectBean bean = new SubjectBean();
                            JSONObject cObj = subjectarr.getJSONObject(i);

                            if (cObj.has("subject_name")) {
                                bean.SubjectName = cObj.getString("subject_name");
                            }
                            if (cObj.has("short_name")) {
                                bean.subjectshortName = cObj.getString("short_name");
                            }
                            if (cObj.has("subject_id")) {
                                bean.subjectId = cObj.getString("subject_id");
                            }
                            if (cObj.has("assigned_count")) {
                                bean.assigned_count = cObj.getString("assigned_count");
                            }
                            if (cObj.has("marks_saved")) {
                                bean.marks_saved = cObj.getString("marks_saved");
                            }
                            if (cObj.has("assigned_class")) {
                                bean.assigned_class = cObj.getString("assigned_class");
                            }
                            parsedSubjects.add(bean);
                        }
                    }
                }
                if (responseObj.has("session_error"))
                {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            lstSubjectDetails.clear();
            lstSubjectDetails.addAll(parsedSubjects);
            // The old adapter, which reads this same list, is refreshed before a new one replaces
            // it.
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            if (!error.equalsIgnoreCase(""))
            {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else
            {
                // With no subjects, the picker is hidden, the subject field shows a placeholder
                // and frmMax_marks stays visible. Because subject_id stays empty, save taps keep
                // showing the select-subject alert.
                if (lstSubjectDetails != null)
                {
                    if (lstSubjectDetails.size() > 0)
                    {
                        rcvsubject_list.setHasFixedSize(true);
                        // The picker is built over lstSubjectDetails with the handler that reads
                        // positions from it. Its visibility is not changed here; it shows when
                        // txtSelect_subject is tapped.
                        adapter = new SubjectSelectAdapter(thisActivity, handler, lstSubjectDetails);
                        rcvsubject_list.setLayoutManager(new LinearLayoutManager(thisActivity));
                        rcvsubject_list.setAdapter(adapter);

                    } else
                    {
                        rcvsubject_list.setVisibility(View.GONE);
                        txtSelect_subject.setText("--No subjects---");
                        frmMax_marks.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    rcvsubject_list.setVisibility(View.GONE);
                    txtSelect_subject.setText("--No subjects---");
                    frmMax_marks.setVisibility(View.VISIBLE);
                }
            }
        }
    }
   /**
    * Bound to the looper of the thread that creates the fragment. Two what values are handled, 540
    * and 525, and any other value is ignored.
    */
   Handler handler = new Handler()
   {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 540:
                        // arg1 must be a valid position in lstSubjectDetails, or get() throws
                        // IndexOutOfBoundsException.
                        SubjectBean bean = lstSubjectDetails.get(msg.arg1);
                        txtSelect_subject.setText(bean.SubjectName);
                        subject_name = bean.SubjectName;
                        subject_id = bean.subjectId;
                        rcvsubject_list.setVisibility(View.GONE);
                        marks_saved = bean.marks_saved;
                        frmMax_marks.setVisibility(View.GONE);
                        // A marks_saved value of "yes", in any letter case, loads the stored
                        // marks. Any other value starts a fresh entry for this subject.
                        if (bean.marks_saved.equalsIgnoreCase("yes"))
                        {
                            // call students mark api
                            new StudentMarktask().execute();
                            // When marks already exist, a teacher cannot change the maximum mark
                            // or the mark/grade choice: the field and both radio buttons are made
                            // non-clickable and non-focusable. Other account types keep them
                            // editable.
                            if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher"))
                            {
                                txtMaxMarks.setClickable(false);
                                txtMaxMarks.setFocusable(false);

                                radio_grade.setClickable(false);
                                radio_grade.setFocusable(false);
                                radio_mark.setClickable(false);
                                radio_mark.setFocusable(false);
                                Utilities.logV("Type of account==>> "+SchoolPreferences.getAccountType(thisActivity));
                            }
                            else
                            {
                                txtMaxMarks.setClickable(true);
                                txtMaxMarks.setFocusable(true);

                                radio_grade.setClickable(true);
                                radio_grade.setFocusable(true);
                                radio_mark.setClickable(true);
                                radio_mark.setFocusable(true);
                                Utilities.logV("Type of account=>> "+SchoolPreferences.getAccountType(thisActivity));
                            }
                        }
                        else
                        {
                            txtMaxMarks.setClickable(true);
                            txtMaxMarks.setFocusable(true);
                            txtMaxMarks.setFocusableInTouchMode(true);
                            radio_grade.setClickable(true);
                            radio_grade.setFocusable(true);
                            radio_mark.setClickable(true);
                            radio_mark.setFocusable(true);
                            txtMaxMarks.setText("");
                            radioGroup1.check(R.id.radio0);
                            if (lstStudentMarks.size()>0)
                            {
                                lstStudentMarks.clear();
                            }
                            PostMethod();
                        }
                    break;
                case 525:
                    // This message and the max-mark focus listener are the only places in this
                    // class that make the save button visible.
                    btnMarkSave.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };
    /**
     * Loads the saved marks for the chosen subject with an OkHttpHelper POST in doInBackground. It
     * copies the ids, type and maximum mark from mark_details into the fragment fields, then
     * queues a UI-thread runnable after the last entry that applies them to the form and the rows.
     */
    public class StudentMarktask extends AsyncTask<String, String, String>
    {
        JSONObject marksObj;
        JSONArray marksArry;
        String message = "";
        String strResponse = "";
        String status = "";
        String session_expire = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens a new progress dialog in the shared slot. This task's onPostExecute dismisses
            // it.
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... strings) {
            String pre_API_URL = res.getString(R.string.API_SERVER_URL);
            String teacher_id = SchoolPreferences.getTeacherId(thisActivity);
            String session_token = SchoolPreferences.getSessionToken(thisActivity);
            String strclass_id = class_id;
            String exam_id_strs = exam_id;
            String subject_id_strs = subject_id;

            String strURl = thisActivity.getResources().getString(R.string.exam_students_marks);

            pre_API_URL = pre_API_URL.substring(0, pre_API_URL.length() - 1); // drop the last character
            ArrayList<FormDataModel> listMultiData = new ArrayList<FormDataModel>();
            // Here the command and parameters go as form fields in the request body, not in the
            // query string used by the Volley requests.
            listMultiData.add(new FormDataModel("www-command", strURl));
            listMultiData.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            listMultiData.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
            listMultiData.add(new FormDataModel("exam_id", exam_id));
            listMultiData.add(new FormDataModel("class_id", class_id));
            listMultiData.add(new FormDataModel("subject_id", subject_id));

            ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);

            okHttpHelper.setApiUrl(pre_API_URL);
            okHttpHelper.setHeaders(headers);
            okHttpHelper.setParameters(listMultiData);

            okHttpHelper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
            okHttpHelper.setLog(true);

            okHttpHelper.setMethod("post");
            // execute() returns the response text straight away, so the request completes on this
            // background thread before parsing starts.
            strResponse = okHttpHelper.execute();
            Utilities.logD("students mark response" +strResponse);

            try
            {
                // Text that is not a JSON object throws JSONException, which is caught below.
                // Nothing is applied then, and onPostExecute only dismisses the dialog.
                marksObj = new JSONObject(strResponse);
                if (marksObj.has("status"))
                {
                    status = marksObj.getString("status");
                }
                if (marksObj.has("message"))
                {
                    message = marksObj.getString("message");
                }
                if (marksObj.has("session_error"))
                {
                    session_expire = marksObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
                if (marksObj.has("mark_details"))
                {
                    List.clear();
                    marksArry = marksObj.getJSONArray("mark_details");
                    if (marksArry.length() > 0)
                    {
                        // Each entry writes into the same fragment fields on this background
                        // thread, so the last entry wins. For example, entries with mark_id 7 and
                        // then 9 leave mark_id at 9.
                        for (int i = 0; i < marksArry.length(); i++)
                        {
                            StudentBean bean = new StudentBean();
                            JSONObject jsonobj = marksArry.getJSONObject(i);

                            // exam_id, class_id and subject_id are replaced by the server's
                            // values, and those are what the next save posts.
                            if (jsonobj.has("exam_id"))
                            {
                                exam_id = jsonobj.getString("exam_id");
                            }
                            if (jsonobj.has("mark_id"))
                            {
                                mark_id = jsonobj.getString("mark_id");
                            }
                            if (jsonobj.has("class_id"))
                            {
                                class_id = jsonobj.getString("class_id");
                            }
                            if (jsonobj.has("subject_id"))
                            {
                                subject_id = jsonobj.getString("subject_id");
                            }
                            if (jsonobj.has("student_marks"))
                            {
                                encoded_student_mark = jsonobj.getString("student_marks");
                            }
                            if (jsonobj.has("exam_type"))
                            {
                                // exam_type is stored as is. The runnable then checks the grade
                                // button for "grade" and the mark button for any other value.
                                mark_grade = jsonobj.getString("exam_type");
                            }
                            if (jsonobj.has("maximum_mark"))
                            {
                                maximum_mark = jsonobj.getString("maximum_mark");
                            }
                            if (jsonobj.has("exam_published"))
                            {
                                subject_marks_saved = jsonobj.getString("exam_published");
                            }
                            // The runnable is queued only after the last entry, and it reads the
                            // fragment fields when it runs, so it sees the final entry's values.
                            if (i == marksArry.length() - 1)
                            {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // Only a status of "success" changes the form. Otherwise
                                        // the loaded fields stay set, but the radios, max mark and
                                        // rows are not updated.
                                        if (status.equalsIgnoreCase("success"))
                                        {
                                            if (mark_grade.equalsIgnoreCase("grade"))
                                            {
                                                radioGroup1.check(R.id.radio1);
                                            }
                                            else
                                            {
                                                radioGroup1.check(R.id.radio0);
                                            }
                                            // Setting the text also runs the TextWatcher, which
                                            // copies the value back into maximum_mark.
                                            if (!maximum_mark.equalsIgnoreCase(""))
                                            {
                                                txtMaxMarks.setText(maximum_mark);
                                            }

                                            // An empty student_marks leaves the rows' current
                                            // marks as they are.
                                            if (!encoded_student_mark.equalsIgnoreCase("")) {
                                                students_marks = Utilities.base64Decode(encoded_student_mark);
                                                Utilities.logD("Students Mark===>>>>" +students_marks);
                                                Utilities.logD("lstStudentMarks size===>>>>" + lstStudentMarks.size());
                                                try
                                                {
                                                    // The decoded text must be a JSON object with a
                                                    // marks array. Otherwise the JSONException is caught
                                                    // and the rows are left blank, because the clearing
                                                    // loops run only after the parse succeeds.
                                                    JSONObject jsons = new JSONObject(students_marks);
                                                    JSONArray marks = jsons.getJSONArray("marks");
                                                    // Every mark is blanked first, so a student missing
                                                    // from the saved list ends up with an empty mark
                                                    // instead of one left from before.
                                                    for (int k = 0; k < lstStudentMarks.size(); k++)
                                                    {
                                                        lstStudentMarks.get(k).mark = "";
                                                    }
                                                    for (int k = 0; k < studentList.size(); k++)
                                                    {
                                                        studentList.get(k).mark = "";
                                                    }
                                                    if (marks.length() > 0)
                                                    {
                                                        // Entry i is first tried against the row at position
                                                        // i. On an id mismatch, the whole marks array is
                                                        // searched for that row's id. With rows A, B and
                                                        // saved entries B:40 then A:35, row 0 misses B and
                                                        // the search finds 35, and row 1 misses A and the
                                                        // search finds 40.
                                                        for (int i =0;i<marks.length();i++)
                                                        {
                                                            // When there are more saved entries than rows, fresh
                                                            // beans are used for the extra positions, and the
                                                            // code below appends them to both lists.
                                                            MarkEnterBean serverBean = new MarkEnterBean();
                                                            StudentBean bean  = new StudentBean();
                                                              if (lstStudentMarks.size()>0 && i < lstStudentMarks.size())
                                                                {
                                                                    serverBean = lstStudentMarks.get(i);

                                                                }
                                                            if (studentList.size() > 0 && i < studentList.size())
                                                            {
                                                                bean = studentList.get(i);

                                                            }
                                                            JSONObject jobj = marks.getJSONObject(i);
                                                            // An entry missing either mark or id is skipped,
                                                            // leaving that row's mark blank.
                                                            if (jobj.has("mark") && jobj.has("id"))
                                                            {
                                                                if (jobj.getString("id").equalsIgnoreCase(serverBean.id))
                                                                {
                                                                    serverBean.mark =jobj.getString("mark");
                                                                    bean.mark = jobj.getString("mark");
                                                                }
                                                                else
                                                                {
                                                                    // look up the entry whose id matches this student
                                                                    for (int j=0;j<marks.length();j++)
                                                                    {
                                                                        JSONObject jobjs = marks.getJSONObject(j);
                                                                        if (jobjs.has("mark") && jobjs.has("id"))
                                                                        {
                                                                            if (jobjs.getString("id").equalsIgnoreCase(serverBean.id))
                                                                            {
                                                                                serverBean.mark =jobjs.getString("mark");
                                                                                bean.mark = jobjs.getString("mark");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // For existing rows this puts back the same bean
                                                            // object at its own position, so only extra saved
                                                            // entries make the lists longer.
                                                            if (lstStudentMarks.size()>0)
                                                            {
                                                                if (i < lstStudentMarks.size())
                                                                {
                                                                    lstStudentMarks.set(i , serverBean);

                                                                }
                                                                else
                                                                {
                                                                    lstStudentMarks.add(serverBean);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                lstStudentMarks.add(serverBean);
                                                            }

                                                            if (studentList.size()>0)
                                                            {
                                                                if (i < studentList.size())
                                                                {
                                                                    studentList.set(i ,bean);
                                                                }
                                                                else
                                                                {
                                                                    studentList.add(bean);
                                                                }

                                                            }
                                                            else
                                                            {
                                                                studentList.add(bean);
                                                            }

                                                        }
                                                        //set list to adapter after user select subject
                                                        if (studentMarkAdapter != null )
                                                        {

                                                            // The adapter receives the filled lists and the
                                                            // exam_published value. With no adapter yet, the
                                                            // lists are only updated in place.
                                                            studentMarkAdapter.setNewList(studentList,lstStudentMarks,subject_marks_saved);
                                                        }
                                                    }
                                                } catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            catch (JSONException jsonux)
            {
                jsonux.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the dialog this task opened, or whichever dialog the shared slot holds by
         * then.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loading != null && loading.isShowing())
                loading.dismiss();

        }
    }
    /**
     * Posts the save as form fields: the ids, mark type, mark id, maximum mark, marks_saved,
     * mark_status and the encoded marks JSON. On the UI thread the result branches four ways. A
     * session_error logs the user out. A success status shows the server message with an OK that
     * may leave the screen. Any other status shows the message. A missing status or a failed parse
     * shows a connection alert.
     */
    public class StudentAddMarkTask extends AsyncTask<String, String, String>
    {

        JSONObject studentobj;
        String status = "";
        String message = "";
        String session_expire = "";
        String strResponse = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... strings) {
            String pre_API_URL = res.getString(R.string.API_SERVER_URL);
            String teacher_id = SchoolPreferences.getTeacherId(thisActivity);
            String session_token = SchoolPreferences.getSessionToken(thisActivity);
            String strclass_id = class_id;
            String exam_id_strs = exam_id;
            String subject_id_strs = subject_id;
            String mark_id_strs = mark_id;
            String mark_grade_strs = mark_grade;
            String maximum_mark_strs = maximum_mark;
            String encoded_students_marks = Utilities.base64Encode(students_marks);
            String strURl = thisActivity.getResources().getString(R.string.exam_add_marks);

            pre_API_URL = pre_API_URL.substring(0, pre_API_URL.length() - 1); // drop the last character
            ArrayList<FormDataModel> listMultiData = new ArrayList<FormDataModel>();
            listMultiData.add(new FormDataModel("www-command", strURl));
            listMultiData.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            listMultiData.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
            listMultiData.add(new FormDataModel("exam_id", exam_id));
            listMultiData.add(new FormDataModel("class_id", class_id));
            listMultiData.add(new FormDataModel("subject_id", subject_id));
            // mark_type is "mark" or "grade" from the radios, or whatever exam_type
            // StudentMarktask last loaded.
            listMultiData.add(new FormDataModel("mark_type", mark_grade));
            // Empty for a subject whose marks were never loaded. After StudentMarktask it holds
            // the last mark_id from mark_details.
            listMultiData.add(new FormDataModel("mark_id", mark_id));
            listMultiData.add(new FormDataModel("maximum_mark", maximum_mark));
            listMultiData.add(new FormDataModel("marks_saved", marks_saved));
            listMultiData.add(new FormDataModel("mark_status", mark_status));
            // The JSON built on save, or the one decoded during loading if no save has rebuilt it,
            // goes out through Utilities.base64Encode.
            listMultiData.add(new FormDataModel("student_marks", Utilities.base64Encode(students_marks)));
            ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);

            okHttpHelper.setApiUrl(pre_API_URL);
            okHttpHelper.setHeaders(headers);
            okHttpHelper.setParameters(listMultiData);

            okHttpHelper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
            okHttpHelper.setLog(true);

            okHttpHelper.setMethod("post");
            strResponse = okHttpHelper.execute();
            Utilities.logD("students mark response" +strResponse);

            try
            {
                // The response is parsed here only to read status, message and session_error. A
                // parse failure leaves status empty, which leads to the connection alert.
                studentobj = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);

                if (studentobj.has("status"))
                {
                    status = studentobj.getString("status");
                }
                if (studentobj.has("message"))
                {
                    message = studentobj.getString("message");
                }
                if (studentobj.has("session_error"))
                {
                    session_expire = studentobj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loading != null && loading.isShowing())
                loading.dismiss();
            // A session error is checked before status, so it wins even when the response also
            // reports success.
            if (!session_expire.equalsIgnoreCase(""))
            {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else if (!status.equalsIgnoreCase(""))
            {
                if (status.equalsIgnoreCase("success"))
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);
                    alertDialog.setTitle(res.getString(R.string.app_name));
                    // setCancelable(false) means only OK closes this dialog. When
                    // Utilities.haveInternet returns true, the back stack is popped, leaving this
                    // screen; otherwise a second alert appears and the user stays here.
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Utilities.haveInternet(thisActivity))
                            {
                                getFragmentManager().popBackStackImmediate();
                            }
                            else
                            {
                                AlertDialog alertDialog =  new AlertDialog.Builder(thisActivity)
                                        .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setMessage("Unable to connect server. Please try again later!").create();
                                alertDialog.show();
                            }
                        }
                    }).setMessage(message).setCancelable(false).create().show();
                }
                else
                {
                    Utilities.showAlert(thisActivity, message);
                }
            }
            else
            {
                Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
            }
        }
    }
    /**
     * Runs both when the max-mark field gains focus and when it loses it. Each time, the save
     * button is shown only if lstStudentMarks has rows, and hidden otherwise.
     */
    View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.txtMax_marks)
            {
                if (lstStudentMarks.size() > 0)
                {
                    btnMarkSave.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnMarkSave.setVisibility(View.GONE);
                }
            }
        }
    };
}
