/*
 * Loads one class's marks for one exam from the server, shows them in two linked lists, and lets
 * the teacher publish or unpublish that exam's report card. onCreateView inflates the layout once
 * and calls init, which reads the class and exam from the arguments, fills the labels, wires the
 * publish button and starts StudentMarktask. That task parses the report card into
 * lstSubjects_Marks and lstsubjectDetails and builds a "body" and a "header" HeaderAdapter over
 * those same two lists. A click on the publish area runs UnPublishReportCardTask when
 * exam_published is "yes", and otherwise asks for confirmation before running
 * PublishReportCardTask. All three tasks share the loading dialog, and a non-empty session_error
 * in any response logs the teacher out and opens Login.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.HeaderAdapter;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.MarkPublishBean;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCardPublishFragment extends Fragment {
    TextView lblExam_show, lblclass_show, lblMaximum_mark, lblMaxMarks;
    /**
     * exam_published is only written by StudentMarktask, so until that task finishes it stays ""
     * and a click takes the publish path.
     */
    String class_name = "", exam_name = "", maximum_mark = "", exam_published = "";
    Bundle bundle;
    String class_id = "", exam_id = "";
    /**
     * Each task assigns the dialog it opens to this field in onPreExecute and dismisses whatever
     * the field holds in onPostExecute.
     */
    ProgressDialog loading;
    RecyclerView rcvreportcardPublish, rcvreportcardPublish_header;
    /**
     * Assigned twice in StudentMarktask, so after a load it refers to the "header" adapter and the
     * "body" adapter is reached through rcvreportcardPublish.getAdapter().
     */
    HeaderAdapter headerAdapter;
    /**
     * Index 0 is an empty placeholder row for the header and students start at index 1, so a size
     * above 1 means at least one student was returned.
     */
    ArrayList<MarkPublishBean> lstSubjects_Marks = new ArrayList<>();
    TextView lblPublish, lblNoExam;
    RelativeLayout rlyReport_publish;
    Activity thisActivity;
    Resources res;
    View v;
    ScrollView vScroll;
    HorizontalScrollView hScroll;
    /**
     * Parsed from the report_card object and handed to both adapters unchanged.
     */
    int subject_count = 0;
    /**
     * Comma-separated subject text from the server, split into lstsubjectDetails after each load.
     */
    String assigned_subjects = "";
    /**
     * Index 0 is a fixed "Name" column and each later entry is one assigned subject, in server
     * order.
     */
    ArrayList<SubjectBean> lstsubjectDetails = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The resources are cached in res because the background tasks read server strings from
        // them.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is inflated only on the first call; when the fragment's view is recreated, the
        // same hierarchy is returned, but init still runs, so labels are refilled and the marks
        // are fetched again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_report_card_publish, container, false);
        }
        bundle = this.getArguments();
        init();
        return v;
    }

    /**
     * Needs v to be inflated first. Missing bundle keys fall back to "", and every call starts a
     * fresh StudentMarktask.
     */
    public void init() {
        if (bundle != null) {
            class_name = bundle.getString("class_name", "");
            class_id = bundle.getString("class_id", "");
            exam_id = bundle.getString("exam_id", "");
            exam_name = bundle.getString("exam_name", "");
            // The maximum mark from the arguments is only a first value; StudentMarktask may hide
            // it or replace it with the server's figure.
            maximum_mark = bundle.getString("maximum_mark", "");
        }
        lblExam_show = (TextView) v.findViewById(R.id.lblExam_show);
        lblclass_show = (TextView) v.findViewById(R.id.lblclass_show);
        lblMaximum_mark = (TextView) v.findViewById(R.id.lblMaximum_mark);
        lblMaxMarks = (TextView) v.findViewById(R.id.lblMaxMarks);
        lblPublish = (TextView) v.findViewById(R.id.lblPublish);
        lblNoExam = (TextView) v.findViewById(R.id.lblNoExamMark);
        rcvreportcardPublish = (RecyclerView) v.findViewById(R.id.rcvreportcardPublish);
        rcvreportcardPublish_header = (RecyclerView) v.findViewById(R.id.rcvreportcardPublish_header);
        rlyReport_publish = (RelativeLayout) v.findViewById(R.id.rlyReport_publish);
        hScroll = (HorizontalScrollView) v.findViewById(R.id.hScroll);
        rcvreportcardPublish.setNestedScrollingEnabled(true);
        rcvreportcardPublish_header.setNestedScrollingEnabled(true);
        lblExam_show.setText(exam_name);
        lblclass_show.setText(class_name);
        lblMaximum_mark.setText(maximum_mark);
        // Only this container gets the listener, and OnClick checks for its id, so any other view
        // given the same listener would be ignored.
        rlyReport_publish.setOnClickListener(new OnClick());
        // The publish button's label and the lists are not ready until this task's onPostExecute
        // runs on the UI thread.
        new StudentMarktask().execute();
    }

    /**
     * Chooses between publishing and unpublishing from the last exam_published value that
     * StudentMarktask loaded.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rlyReport_publish) {
                // The comparison ignores case, so "YES" also unpublishes. Unpublishing starts at
                // once, with no confirmation.
                if (exam_published.equalsIgnoreCase("yes")) {
                    new UnPublishReportCardTask().execute();
                } else {
                    // Publishing waits for the "Continue" button; "Cancel" only closes the dialog
                    // and sends no request.
                    new AlertDialog.Builder(thisActivity).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new PublishReportCardTask().execute();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setMessage(thisActivity.getResources().getString(R.string.report_publish_message)).create().show();
                }

            }
        }
    }

    /**
     * Sends the publish command for the current class and exam, then reports the server's message
     * and returns to the previous screen on success.
     */
    public class PublishReportCardTask extends AsyncTask<String, String, String> {
        String strResponse = "";
        JSONObject marksObj;
        JSONArray marksArry;
        String status = "", message = "", session_expire = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable by touch, so it stays up until onPostExecute dismisses
            // it.
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... param) {
            String svrUrl = res.getString(R.string.API_SERVER_URL);
            String teacherId = SchoolPreferences.getTeacherId(thisActivity);
            String sessionToken = SchoolPreferences.getSessionToken(thisActivity);
            String class_id = ReportCardPublishFragment.this.class_id;
            String exam_id = ReportCardPublishFragment.this.exam_id;
            String exam_name = ReportCardPublishFragment.this.exam_name;
            // This string is not a path; it is sent as the www-command form field, and the request
            // itself goes to the trimmed server URL.
            String Uri = ReportCardPublishFragment.this.thisActivity.getResources().getString(R.string.exam_publish_report_card);
            String api_server_url = ReportCardPublishFragment.this.thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // drop the last character of the configured server url
            int len = api_server_url.length();
            // An empty configured URL would make this substring(0, -1) call throw; a 30-character
            // value is posted to its first 29 characters.
            api_server_url = api_server_url.substring(0, len - 1);

            ArrayList<FormDataModel> formData = new ArrayList<FormDataModel>();
            formData.add(new FormDataModel("www-command", Uri));
            formData.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            formData.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
            formData.add(new FormDataModel("exam_id", exam_id));
            formData.add(new FormDataModel("class_id", class_id));
            // Unlike the marks request, both publish calls also send the exam name.
            formData.add(new FormDataModel("exam_name", exam_name));
            ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(api_server_url);
            helper.setHeaders(headers);
            helper.setParameters(formData);
            helper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
            helper.setLog(true);
            helper.setMethod("post");
            // The helper call blocks this background thread until the server answers or a timeout
            // is reached, and returns the raw body text.
            strResponse = helper.execute();
            Utilities.logD("students mark response" + strResponse);
            try {
                // A body that is not a JSON object throws here, is caught below, and leaves
                // status, message and session_expire at "", so onPostExecute shows nothing apart
                // from dismissing the dialog.
                marksObj = new JSONObject(strResponse);
                if (marksObj.has("status")) {
                    status = marksObj.getString("status");
                }
                if (marksObj.has("message")) {
                    message = marksObj.getString("message");
                }
                if (marksObj.has("session_error")) {
                    session_expire = marksObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result value is unused; onPostExecute reads the outcome from this task's fields
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The isShowing check keeps dismiss from running on a dialog that is already closed.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // A session error wins over any status, so the teacher is logged out even if the
            // server also reported success.
            if (!session_expire.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);

            } else if (!status.equalsIgnoreCase("")) {
                if (status.equalsIgnoreCase("success")) {

                    // The success dialog cannot be cancelled, so the user must press Ok, which is
                    // where the screen change happens.
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(thisActivity);
                    mBuilder.setTitle(res.getString(R.string.app_name));
                    mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // With a connection the back stack is popped at once, leaving this
                            // fragment; without one a second alert is shown and the fragment
                            // stays.
                            if (Utilities.haveInternet(thisActivity)) {
                                FragmentManager fragmentManager = ReportCardPublishFragment.this.getFragmentManager();
                                fragmentManager.popBackStackImmediate();
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity);
                                alert.setTitle(thisActivity.getResources().getString(R.string.app_name));
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // The OK button only closes the alert.
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alert.setMessage("Unable to connect server. Please try again later!");
                                AlertDialog alert1 = alert.create();
                                alert1.show();
                            }
                        }
                    }).setMessage(message).setCancelable(false).create().show();

                } else {
                    // Any status other than "success" shows the server's message as-is, which may
                    // be "" if the response had none.
                    Utilities.showAlert(thisActivity, message);
                }

            }

        }
    }

    /**
     * Same request and response handling as PublishReportCardTask, but sends the unpublish command
     * and resets the button text on success.
     */
    public class UnPublishReportCardTask extends AsyncTask<String, String, String> {
        String strResponse = "";
        JSONObject marksObj;
        JSONArray marksArry;
        String status = "", message = "", session_expire = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... param) {
            String svrUrl = res.getString(R.string.API_SERVER_URL);
            String teacherId = SchoolPreferences.getTeacherId(thisActivity);
            String sessionToken = SchoolPreferences.getSessionToken(thisActivity);
            String class_id = ReportCardPublishFragment.this.class_id;
            String exam_id = ReportCardPublishFragment.this.exam_id;
            String exam_name = ReportCardPublishFragment.this.exam_name;
            String Uri = ReportCardPublishFragment.this.thisActivity.getResources().
                    getString(R.string.exam_Unpublish_report_card);
            String api_server_url = ReportCardPublishFragment.this.thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // drop the last character of the configured server url
            int len = api_server_url.length();
            api_server_url = api_server_url.substring(0, len - 1);

            ArrayList<FormDataModel> formData = new ArrayList<FormDataModel>();
            formData.add(new FormDataModel("www-command", Uri));
            formData.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            formData.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
            formData.add(new FormDataModel("exam_id", exam_id));
            formData.add(new FormDataModel("class_id", class_id));
            formData.add(new FormDataModel("exam_name", exam_name));
            ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(api_server_url);
            helper.setHeaders(headers);
            helper.setParameters(formData);
            helper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
            helper.setLog(true);
            helper.setMethod("post");
            strResponse = helper.execute();
            Utilities.logD("students mark response" + strResponse);
            try {
                marksObj = new JSONObject(strResponse);
                if (marksObj.has("status")) {
                    status = marksObj.getString("status");
                }
                if (marksObj.has("message")) {
                    message = marksObj.getString("message");
                }
                if (marksObj.has("session_error")) {
                    session_expire = marksObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            if (!session_expire.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);

            } else if (!status.equalsIgnoreCase("")) {
                if (status.equalsIgnoreCase("success")) {
                    // The label switches back to the publish wording before the dialog opens;
                    // exam_published itself is left as it was.
                    lblPublish.setText("PUBLISH to CiCo");
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(thisActivity);
                    mBuilder.setTitle(res.getString(R.string.app_name));
                    mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (Utilities.haveInternet(thisActivity)) {
                                FragmentManager fragmentManager = ReportCardPublishFragment.this.getFragmentManager();
                                fragmentManager.popBackStackImmediate();
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity);
                                alert.setTitle(thisActivity.getResources().getString(R.string.app_name));
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alert.setMessage("Unable to connect server. Please try again later!");
                                AlertDialog alert1 = alert.create();
                                alert1.show();
                            }
                        }
                    }).setMessage(message).setCancelable(false).create().show();
                } else {
                    // Failure responses show the server's message and leave the label unchanged.
                    Utilities.showAlert(thisActivity, message);
                }
            }
        }
    }

    /**
     * Fetches the class's marks for the exam, parses them into rows and subject columns, and sets
     * up the two lists and the publish button.
     */
    public class StudentMarktask extends AsyncTask<String, String, String> {
        String strResponse = "";
        JSONObject marksObj;
        JSONArray marksArry;
        String status = "", message = "", session_expire = "";
        /**
         * Rows are collected here off the UI thread and copied into the shared list only in
         * onPostExecute, so the adapters' list changes only on the UI thread.
         */
        ArrayList<MarkPublishBean> parsedMarks = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... param) {
            String svrUrl = res.getString(R.string.API_SERVER_URL);
            String teacherId = SchoolPreferences.getTeacherId(thisActivity);
            String sessionToken = SchoolPreferences.getSessionToken(thisActivity);
            String class_id = ReportCardPublishFragment.this.class_id;
            String exam_id = ReportCardPublishFragment.this.exam_id;
            String Uri = ReportCardPublishFragment.this.thisActivity.getResources().getString(R.string.exam_students_report_card);
            String api_server_url = ReportCardPublishFragment.this.thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // drop the last character of the configured server url
            int len = api_server_url.length();
            api_server_url = api_server_url.substring(0, len - 1);

            ArrayList<FormDataModel> formData = new ArrayList<FormDataModel>();
            formData.add(new FormDataModel("www-command", Uri));
            formData.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            formData.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
            // Only the exam and class ids identify the request; no exam name is sent.
            formData.add(new FormDataModel("exam_id", exam_id));
            formData.add(new FormDataModel("class_id", class_id));
            ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(api_server_url);
            helper.setHeaders(headers);
            helper.setParameters(formData);
            helper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
            helper.setLog(true);
            helper.setMethod("post");
            strResponse = helper.execute();
            Utilities.logD("students mark response" + strResponse);
            try {
                marksObj = new JSONObject(strResponse);
                if (marksObj.has("status")) {
                    status = marksObj.getString("status");
                }
                if (marksObj.has("message")) {
                    message = marksObj.getString("message");

                }
                if (marksObj.has("session_error")) {
                    session_expire = marksObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
                // Without a report_card object, no row, subject or flag is updated and the list
                // stays empty, which leads to the no-exam view.
                if (marksObj.has("report_card")) {
                    JSONObject marks = marksObj.getJSONObject("report_card");
                    if (marks.has("subject_count")) {
                        // The count is read as text and converted, so a value of "5" gives 5.
                        subject_count = Integer.parseInt(marks.getString("subject_count"));
                        Utilities.logI("subject_count" + subject_count);
                    }
                    if (marks.has("assigned_subjects")) {
                        assigned_subjects = marks.getString("assigned_subjects");
                        Utilities.logI("assigned_subjects" + assigned_subjects);
                    }
                    if (marks.has("maximum_mark")) {
                        // A JSON null read with getString arrives as the text "null", which
                        // onPostExecute treats as no maximum mark and hides both labels.
                        maximum_mark = marks.getString("maximum_mark");
                    }
                    if (marks.has("exam_published")) {
                        exam_published = marks.getString("exam_published");

                    }
                    // The placeholder row is only added when student_marks exists, so an exam with
                    // an empty student array yields a size of 1 and still shows the no-exam view.
                    if (marks.has("student_marks")) {
                        // first entry stands for the header row
                        MarkPublishBean header = new MarkPublishBean();
                        parsedMarks.add(header);
                        marksArry = marks.getJSONArray("student_marks");
                        if (marksArry.length() > 0) {
                            for (int i = 0; i < marksArry.length(); i++) {
                                MarkPublishBean marksBean = new MarkPublishBean();
                                JSONObject studentsObj = marksArry.getJSONObject(i);
                                // Every key of a student object becomes a map entry with its value
                                // read as text, so an object with three keys gives a bean with
                                // three entries and numbers are stored as strings.
                                Iterator<String> iter = studentsObj.keys();
                                while (iter.hasNext()) {
                                    String key_name = iter.next();
                                    String key_value = studentsObj.getString(key_name);
                                    Utilities.logD("Keyvalue===>>" + key_name + "  ValueofKey====>>>" + key_value);
                                    marksBean.map.put(key_name, key_value);
                                }
                                parsedMarks.add(marksBean);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Rows and fields parsed before a failing entry are kept, so a bad record in the
                // middle leaves a partial list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // The rows parsed in the background replace the list both HeaderAdapters hold.
            lstSubjects_Marks.clear();
            lstSubjects_Marks.addAll(parsedMarks);
            // On the first load both adapters are still null and these calls are skipped; on later
            // loads the old adapters are refreshed before new ones replace them below.
            if (rcvreportcardPublish.getAdapter() != null) {
                rcvreportcardPublish.getAdapter().notifyDataSetChanged();
            }
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
            // Three cases: "" keeps the value from the arguments, "null" hides the value and its
            // label, and anything else, for example "100", is shown.
            if (!maximum_mark.equalsIgnoreCase("")) {
                if (maximum_mark.equalsIgnoreCase("null")) {
                    lblMaximum_mark.setVisibility(View.GONE);
                    lblMaxMarks.setVisibility(View.GONE);
                } else {
                    lblMaximum_mark.setVisibility(View.VISIBLE);
                    lblMaxMarks.setVisibility(View.VISIBLE);
                    lblMaximum_mark.setText(maximum_mark);

                }

            }
            // The button text follows the server's flag, and the same flag decides what the next
            // click does.
            if (exam_published.equalsIgnoreCase("yes")) {
                lblPublish.setText("Unpublish From CiCo");
            } else {
                lblPublish.setText("PUBLISH to CiCo");
            }
            // When the server sends no subjects, the previous subject list is kept as it is.
            if (!assigned_subjects.equalsIgnoreCase("")) {
                // Clearing first stops a repeated load from adding a second "Name" column and a
                // second set of subjects.
                if (lstsubjectDetails.size() > 0) {
                    lstsubjectDetails.clear();
                }
                SubjectBean headerBean = new SubjectBean();
                headerBean.subjectshortName = "Name";
                lstsubjectDetails.add(headerBean);
                // For "Maths,Science" this gives "Name", "Maths", "Science", a size of 3; split
                // drops trailing empty parts, so "Maths,Science," gives the same result.
                List<String> subject_ids = Arrays.asList(assigned_subjects.split(","));
                for (int i = 0; i < subject_ids.size(); i++) {
                    SubjectBean subjectBean = new SubjectBean();
                    subjectBean.subjectshortName = subject_ids.get(i);
                    lstsubjectDetails.add(subjectBean);
                }
            }

            // Unlike the publish tasks, this check runs after the labels and lists have been
            // updated, and the visibility changes below still run.
            if (!session_expire.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);

            }
            // Both lists need more than their placeholder: at least one student and at least one
            // subject. Students with no subjects leave every view's visibility as it was.
            if (lstSubjects_Marks.size() > 1) {
                if (lstsubjectDetails.size() > 1) {
                    rcvreportcardPublish.setVisibility(View.VISIBLE);
                    rcvreportcardPublish_header.setVisibility(View.VISIBLE);
                    rlyReport_publish.setVisibility(View.VISIBLE);
                    lblNoExam.setVisibility(View.GONE);
                    // Both adapters wrap the same two lists and differ only in the mode string,
                    // which is how the header and body lists stay in step.
                    headerAdapter = new HeaderAdapter(thisActivity, lstsubjectDetails, lstSubjects_Marks, subject_count, "body");
                    rcvreportcardPublish.setHasFixedSize(true);
                    rcvreportcardPublish.setLayoutManager(new LinearLayoutManager(thisActivity));
                    rcvreportcardPublish.setAdapter(headerAdapter);
                    headerAdapter = new HeaderAdapter(thisActivity, lstsubjectDetails, lstSubjects_Marks, subject_count, "header");
                    rcvreportcardPublish_header.setHasFixedSize(true);
                    rcvreportcardPublish_header.setLayoutManager(new LinearLayoutManager(thisActivity));
                    rcvreportcardPublish_header.setAdapter(headerAdapter);
                }

            } else {
                // The list views and the publish button are hidden, and only the no-exam label
                // stays visible.
                rcvreportcardPublish.setVisibility(View.GONE);
                rcvreportcardPublish_header.setVisibility(View.GONE);
                rlyReport_publish.setVisibility(View.GONE);
                lblNoExam.setVisibility(View.VISIBLE);
            }
        }
    }
}
