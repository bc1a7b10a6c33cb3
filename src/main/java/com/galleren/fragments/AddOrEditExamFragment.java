/*
 * Runs a chain of Volley calls. On open it fetches the teacher's classes, parses them in a
 * background task and ticks those in the shared selection. Only in edit mode does it then fetch
 * the exam to fill the form. Saving validates the fields and sends everything in one query string.
 * The ticked class ids live in HomeActivity.selectedExamClassId, which the grid's adapter also
 * writes. The arguments seed it, the exam load replaces it and the save reads it. Each reply is
 * parsed off the main thread and checked first for session_error, which logs the user out.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.galleren.adapters.ClassListAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.ExpandableHeightGridView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form to add an exam or edit one: name, from and to dates and the classes it is assigned to.
 * ExamListFragment opens it with from_type "addNew" (plus user_id) or "edit" (plus examid and
 * assigned_class). Dates are kept and sent as "dd/MM/yyyy"; the classes are ticked in a grid of
 * the teacher's classes (ClassListAdapter in "ExamList" mode writes the ticked ids to
 * HomeActivity.selectedExamClassId, e.g. "3,7,").
 */
public class AddOrEditExamFragment extends SchoolFragment {

    View rootView;
    Activity thisActivity;
    Resources res;
    Bundle args;
    ProgressDialog loading;
    /**
     * Only the latest request is held, so the error handler cancels whichever call was sent last.
     */
    StringRequest stringRequest;
    EditText txtExamName;
    TextView txtFromDate, txtToDate, lblNoClassFound;
    Button btnSave;
    ExpandableHeightGridView grdClassandSections;
    /**
     * Refilled in place after each class load; the adapter is given this same list object.
     */
    ArrayList<ClassListBean> classlist = new ArrayList<>();
    ClassListAdapter examClassAdapter;
    /**
     * fromDate and toDate start empty, so init shows blank dates until the user picks one or the
     * exam load fills them.
     */
    String examId = "", examName = "", fromDate = "", toDate = "", assigned_class = "", from_type = "";

    /**
     * SimpleDateFormat is not thread-safe; this instance is used only on the main thread, in the
     * picker, parseDate and the save checks. Parsing is lenient by default, so a day 31 in a
     * 30-day month rolls into the next month instead of failing.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        rootView = inflater.inflate(R.layout.fragment_add_or_edit_exam, container, false);
        // In add mode examId stays empty, and ExamCreate sends that as an empty exam_id for a new
        // exam. assigned_class also stays empty, so no class starts ticked.
        args = getArguments();
        if (args != null) {
            from_type = args.getString("from_type", "");
            if (from_type.equalsIgnoreCase("edit")) {
                examId = args.getString("examid", "");
                assigned_class = args.getString("assigned_class", "");
            }
        }
        ((HomeActivity) thisActivity).selectedExamClassId = assigned_class == null ? "" : assigned_class;
        init();
        return rootView;
    }

    public void init() {
        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        // from_type picks the header title. Any value other than "edit", including an empty one,
        // counts as adding.
        if (from_type.equalsIgnoreCase("edit")) {
            ((HomeActivity) thisActivity).lblmainTitle.setText("Edit Exam");
        } else {
            ((HomeActivity) thisActivity).lblmainTitle.setText("Add Exam");
        }

        Utilities.setupUI(rootView.findViewById(R.id.root), thisActivity);
        txtExamName = (EditText) rootView.findViewById(R.id.txtExamName);
        txtFromDate = (TextView) rootView.findViewById(R.id.txtFromDate);
        txtToDate = (TextView) rootView.findViewById(R.id.txtToDate);
        lblNoClassFound = (TextView) rootView.findViewById(R.id.lblNoClassFound);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        grdClassandSections = (ExpandableHeightGridView) rootView.findViewById(R.id.grdClassandSections);
        grdClassandSections.setExpanded(true);

        // These fields are still empty here. The edit load later writes the views directly, not
        // these fields.
        txtFromDate.setText(fromDate);
        txtToDate.setText(toDate);

        // One listener class serves all three views and tells them apart by view id.
        btnSave.setOnClickListener(new Onclick());
        txtFromDate.setOnClickListener(new Onclick());
        txtToDate.setOnClickListener(new Onclick());

        // The exam is loaded only after the classes, so its classes can be ticked in the grid.
        PostMethod();
    }

    /**
     * Opens a date picker on the field's date (today when empty) and writes the pick as
     * "dd/MM/yyyy".
     */
    private void showCalendarOption(final TextView target) {
        // The calendar starts on today and moves to the field's date only when the field's text
        // parses.
        final Calendar c = Calendar.getInstance();
        Date current = parseDate(target.getText().toString());
        if (current != null) {
            c.setTime(current);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(thisActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // DatePicker and Calendar both count months from 0, so monthOfYear is
                        // passed on unchanged. The time of day stays the current one, which the
                        // format ignores.
                        picked.set(year, monthOfYear, dayOfMonth);
                        // For example, day 5 with monthOfYear 2 is written as "05/03/" followed by
                        // the four-digit year.
                        target.setText(dateFormat.format(picked.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Returns null for null, blank or unparseable text, which the save checks turn into "Select
     * ..." alerts. DateFormat.parse reads from the start and ignores any text after a full date.
     */
    private Date parseDate(String text) {
        if (text == null || text.trim().equalsIgnoreCase("")) {
            return null;
        }
        try {
            return dateFormat.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtFromDate:
                    showCalendarOption(txtFromDate);
                    break;
                case R.id.txtToDate:
                    showCalendarOption(txtToDate);
                    break;
                case R.id.btnSave:
                    // The values are stored in fields because ExamCreate reads them from there,
                    // not from the views.
                    examName = txtExamName.getText().toString().trim();
                    fromDate = txtFromDate.getText().toString().trim();
                    toDate = txtToDate.getText().toString().trim();
                    Date from = parseDate(fromDate);
                    Date to = parseDate(toDate);
                    // The checks run in order and show only the first failure. to.before(from) is
                    // false for the same day, so a one-day exam passes.
                    if (examName.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Enter exam name.");
                    } else if (from == null) {
                        Utilities.showAlert(thisActivity, "Select exam from date.");
                    } else if (to == null) {
                        Utilities.showAlert(thisActivity, "Select exam to date.");
                    } else if (to.before(from)) {
                        Utilities.showAlert(thisActivity, "Exam to date should not be before from date.");
                    } else if (Utilities.haveInternet(thisActivity)) {
                        ExamCreate();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;
            }
        }
    }

    /**
     * Shows the "Something went wrong" dialog of the Volley siblings; OK finishes the activity.
     */
    private void showVolleyError(VolleyError error) {
        // The failed request is cancelled so nothing more is delivered for it. Any open progress
        // dialog is closed before the alert appears.
        error.printStackTrace();
        stringRequest.cancel();
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Any exception from building or showing the dialog is only logged. OK calls finish on the
        // whole hosting activity, not just this form.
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

    private void sendRequest(String url, Response.Listener<String> listener) {
        // The request is a POST with no body, because every parameter is already in the URL.
        // Volley calls the listener on the main thread.
        stringRequest = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVolleyError(error);
                    }
                });
        // The queue comes from SchoolApplication.getRequestQueue and is the same one the other
        // calls in this fragment use.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Each attempt may take 10 seconds, with Volley's default retry count and backoff
        // multiplier. After the last failure showVolleyError runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the teacher's classes into the grid.
     */
    private void PostMethod() {
        // The dialog is kept in loading so that GetClassesTask, or showVolleyError, can dismiss
        // it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // API_SERVER_URL ends with '?', so www-command becomes the first query parameter. The
        // stored preference values are appended without encoding.
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=" + "home-teacher_classes"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&account_type=" + SchoolPreferences.getAccountType(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        Utilities.logE("url : home-teacher_classes");
        sendRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // Parsing happens in doInBackground; the task touches views only in onPostExecute.
                new GetClassesTask(result).execute();
            }
        });
    }

    /**
     * Parses the class list, shows the grid (or "no class found") and then, in edit mode, loads the
     * exam itself.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        /**
         * An empty session_expire means the reply had no session_error key.
         */
        String strResponse = "", session_expire = "";
        /**
         * Beans are gathered here in the background and copied into classlist only on the main
         * thread, so the adapter's list is never changed off that thread.
         */
        ArrayList<ClassListBean> parsed = new ArrayList<>();

        public GetClassesTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected String doInBackground(String... params) {
            // A JSON error is only logged and keeps whatever was parsed before it. A broken reply
            // therefore gives an empty or partial class list rather than an alert.
            try {
                JSONObject classObj = new JSONObject(strResponse);
                if (classObj.has("class_list")) {
                    JSONArray classArr = classObj.getJSONArray("class_list");
                    for (int i = 0; i < classArr.length(); i++) {
                        ClassListBean bean = new ClassListBean();
                        JSONObject objJsonArr = classArr.getJSONObject(i);
                        // A key missing from an entry leaves that bean field at its default.
                        if (objJsonArr.has("class_id")) {
                            bean.class_id = objJsonArr.getString("class_id");
                        }
                        if (objJsonArr.has("class_name")) {
                            bean.class_name = objJsonArr.getString("class_name");
                        }
                        if (objJsonArr.has("class_status")) {
                            bean.class_status = objJsonArr.getString("class_status");
                        }
                        parsed.add(bean);
                    }
                }
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // The session check comes before anything else, and the return leaves the grid and the
            // edit load untouched.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
                return;
            }
            // clear then addAll keeps the same list object the adapter was given.
            classlist.clear();
            classlist.addAll(parsed);
            // Classes are ticked before the adapter is built, so the first drawing of the grid
            // already shows them.
            markAssignedClasses();
            if (classlist.size() > 0) {
                grdClassandSections.setVisibility(View.VISIBLE);
                lblNoClassFound.setVisibility(View.GONE);
                // "ExamList" mode is what makes the adapter write ticks into
                // HomeActivity.selectedExamClassId.
                examClassAdapter = new ClassListAdapter(thisActivity, classlist, "ExamList");
                grdClassandSections.setAdapter(examClassAdapter);
            } else {
                grdClassandSections.setVisibility(View.GONE);
                lblNoClassFound.setVisibility(View.VISIBLE);
            }
            // This call ends the chain in edit mode. With an empty examId, or in add mode, nothing
            // further is loaded.
            if (from_type.equalsIgnoreCase("edit") && !examId.equalsIgnoreCase("")) {
                ExamEdit();
            }
        }
    }

    /**
     * Ticks (state 1) every class whose id is in the comma list HomeActivity.selectedExamClassId.
     */
    private void markAssignedClasses() {
        // The selection is read on every call, so it reflects the seed from the arguments, the
        // exam load or the adapter's latest ticks.
        String selected = ((HomeActivity) thisActivity).selectedExamClassId;
        // Spaces are removed, then split drops trailing empty parts. "3, 7," becomes ["3","7"], so
        // classes 3 and 7 get state 1 and all others 0. An empty string gives [""], which matches
        // only a class with an empty id.
        List<String> assignedIds = Arrays.asList(selected.replace(" ", "").split(","));
        for (int i = 0; i < classlist.size(); i++) {
            classlist.get(i).state = assignedIds.contains(classlist.get(i).class_id) ? 1 : 0;
        }
    }

    /**
     * Loads the exam being edited: name, dates and assigned classes.
     */
    private void ExamEdit() {
        // The progress dialog replaces the reference the class load used; ExamEdittask dismisses
        // it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // Only exam_id is encoded, since it is the one value taken from the arguments.
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=" + "exam-exam_edit"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity)
                + "&exam_id=" + encodeQueryValue(examId);
        Utilities.logE("url : exam-exam_edit exam_id=" + examId);
        sendRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                new ExamEdittask(result).execute();
            }
        });
    }

    public class ExamEdittask extends AsyncTask<String, String, String> {

        String strResponse = "", status = "", message = "", session_expire = "";
        /**
         * classes stays null when the reply has no assigned_class, so the ticks from the arguments
         * are kept. An empty string instead clears every tick.
         */
        String name = "", from = "", to = "", classes = null;

        public ExamEdittask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject examObj = new JSONObject(strResponse);
                if (examObj.has("exam_details")) {
                    JSONArray examArry = examObj.getJSONArray("exam_details");
                    // If exam_details holds several entries, each field keeps the last entry's
                    // value.
                    for (int i = 0; i < examArry.length(); i++) {
                        JSONObject obj = examArry.getJSONObject(i);
                        if (obj.has("exam_name")) {
                            name = obj.getString("exam_name");
                        }
                        if (obj.has("exam_fromdate")) {
                            from = obj.getString("exam_fromdate");
                        }
                        if (obj.has("exam_todate")) {
                            to = obj.getString("exam_todate");
                        }
                        if (obj.has("assigned_class")) {
                            classes = obj.getString("assigned_class");
                        }
                    }
                }
                // status, message and session_error are read even when exam_details is missing, so
                // a failed reply still reaches the failed branch.
                if (examObj.has("status")) {
                    status = examObj.getString("status");
                }
                if (examObj.has("message")) {
                    message = examObj.getString("message");
                }
                if (examObj.has("session_error")) {
                    session_expire = examObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // A session error wins over every other result. The app logs out and opens Login
            // without touching the form.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else if (status.equalsIgnoreCase("failed")) {
                // The exam is gone or not this school's: say so and go back to the list.
                new AlertDialog.Builder(thisActivity)
                        .setTitle(res.getString(R.string.app_name))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getFragmentManager().popBackStackImmediate();
                            }
                        })
                        .setMessage(message)
                        .setCancelable(false).create().show();
            } else {
                // The dates are shown exactly as received. They must be in dd/MM/yyyy form for the
                // picker and the save checks to parse them.
                txtExamName.setText(name);
                txtFromDate.setText(from);
                txtToDate.setText(to);
                // The shared selection is replaced before marking, so later adapter ticks and the
                // save start from the exam's own classes.
                if (classes != null) {
                    ((HomeActivity) thisActivity).selectedExamClassId = classes;
                    markAssignedClasses();
                    if (examClassAdapter != null) {
                        // There is no adapter when the class list came back empty, so the grid is
                        // hidden and there is nothing to refresh.
                        examClassAdapter.setNewList(classlist);
                    }
                }
            }
        }
    }

    /**
     * Saves a new exam (exam_id "") or the edited one, with the ticked class ids.
     */
    private void ExamCreate() {
        // assigned_class is read from the shared selection at send time, so it holds the adapter's
        // current ticks, not only those from the exam load.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=" + "exam-add_exam"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity)
                + "&exam_id=" + encodeQueryValue(examId)
                + "&exam_name=" + encodeQueryValue(examName)
                + "&exam_fromdate=" + encodeQueryValue(fromDate)
                + "&exam_todate=" + encodeQueryValue(toDate)
                + "&assigned_class=" + encodeQueryValue(((HomeActivity) thisActivity).selectedExamClassId);
        Utilities.logE("url : exam-add_exam exam_id=" + examId);
        sendRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                new ExamCreatetask(result).execute();
            }
        });
    }

    /**
     * Percent-encodes one query value as UTF-8, with spaces as "%20" (as AddorEditSubjectFragment
     * does).
     */
    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so the replace touches
            // only spaces. For example, "a b&c" becomes "a%20b%26c".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * "success" shows the message and goes back to the list (which reloads itself); any other
     * non-empty status only shows the message.
     */
    public class ExamCreatetask extends AsyncTask<String, String, String> {

        /**
         * All four strings start empty, so a reply without status falls through to the last branch
         * in onPostExecute.
         */
        String strResponse = "", status = "", message = "", session_expire = "";

        public ExamCreatetask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject examObj = new JSONObject(strResponse);
                if (examObj.has("status")) {
                    status = examObj.getString("status");
                }
                if (examObj.has("message")) {
                    message = examObj.getString("message");
                }
                if (examObj.has("session_error")) {
                    session_expire = examObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that is not JSON leaves status empty and sets the API_PROBLEM text,
                // which the last branch of onPostExecute shows.
                message = res.getString(R.string.API_PROBLEM);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // A session error is handled first, as in the other two tasks, and no save message is
            // shown.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else if (status.equalsIgnoreCase("success")) {
                new AlertDialog.Builder(thisActivity)
                        .setTitle(res.getString(R.string.app_name))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Popping the back stack returns to the list; the dialog cannot be
                                // dismissed without pressing Ok.
                                getFragmentManager().popBackStackImmediate();
                            }
                        })
                        .setMessage(message)
                        .setCancelable(false).create().show();
            } else {
                // This covers "failed", any other status and an empty status, and leaves the form
                // open so the user can correct it and save again.
                Utilities.showAlert(thisActivity, message);
            }
        }
    }
}
