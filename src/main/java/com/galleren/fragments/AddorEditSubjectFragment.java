/*
 * Adds a new subject or edits an existing one, inside a HomeActivity screen. On view creation the
 * fragment reads its mode and ids from its arguments. It then requests the teacher's class list
 * with Volley and shows the parsed classes in a grid. In edit mode it also fetches the subject's
 * details after a short delay, and fills the name fields and ticked classes. Save checks the name
 * and sends the form, and the reply decides which dialog appears. Selected class ids pass through
 * HomeActivity.selectedClassId as a comma-separated string, and any reply with session_error logs
 * the user out.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views, parsed data and the dialog live in fields because the Volley callbacks and AsyncTasks run
 * after onCreateView returns and still need them. Every path casts the host activity to
 * HomeActivity, so the fragment must be hosted there.
 */
public class AddorEditSubjectFragment extends Fragment {
    Activity thisActivity;
    View rootView;
    Resources res;
    Bundle args;
    TextView lblNoClassFound;
    /**
     * One progress dialog is shared by the class-list load, the edit load and the save. Each
     * completion path dismisses it only while it is still showing, so a second dismiss does
     * nothing.
     */
    ProgressDialog loading;
    /**
     * Holds the most recently built request. PostMethod, SubjectEdit and SubjectCreate each
     * overwrite it, and each error listener cancels whatever it holds at that moment.
     */
    StringRequest stringRequest;
    Button btnSave;
    ImageView imginfo_subject;
    EditText txtSubjectname, txtSubjectShortname;
    /**
     * Classes shown in the grid. GetClassesTask replaces the contents and hands this same list
     * object to the adapter, so state values set here by SubjectEdittask appear after setNewList
     * or when a new adapter is built.
     */
    ArrayList<ClassListBean> classlist = new ArrayList<>();
    GridView grdClassandSections;
    ClassListAdapter subjectClassAdapter;
    /**
     * subjectname and subjectShortname come from the edit reply or from the text fields on Save.
     * assigned_class starts from the arguments and is overwritten by the edit reply. A from_type
     * of "edit" in any case selects edit mode. All of them start empty, so the equalsIgnoreCase
     * checks never see null.
     */
    String subjectname = "", subjectShortname = "", strSelectedClassId = "", subjectId = "", assigned_class = "", from_type = "";

    public AddorEditSubjectFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The inflated view is kept and reused when onCreateView runs again on the same instance.
        // init still runs every time, so listeners are bound again and the class list is requested
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_addor_edit_subject, container, false);
        }
        args = getArguments();
        // subjectId and class_id are read only as a pair. getString with a default returns the
        // default when the key is missing or maps to null, so these fields stay non-null.
        if (args != null) {
            if (args.containsKey("subjectId")) {
                subjectId = args.getString("subjectId", "");
                assigned_class = args.getString("class_id", "");
            }
            if (args.containsKey("from_type")) {
                from_type = args.getString("from_type", "");
            }
        }
        ((HomeActivity) thisActivity).selectedClassId = "";
        init();
        return rootView;
    }

    /**
     * Sets the title by mode, binds views and click handlers, starts the class-list request and,
     * in edit mode, schedules the detail request. It needs rootView, res and from_type already
     * set, as onCreateView does before calling it.
     */
    public void init() {
        if (from_type.equalsIgnoreCase("edit")) {
            ((HomeActivity) thisActivity).lblmainTitle.setText(res.getString(R.string.edit_subject));
        } else {
            ((HomeActivity) thisActivity).lblmainTitle.setText(res.getString(R.string.addnew_subject));
        }
        // When reached from onCreateView, this reads the value that was just cleared there, so it
        // holds an empty string. A null selectedClassId would turn into the text "null" through
        // the concatenation.
        strSelectedClassId = "" + ((HomeActivity) thisActivity).selectedClassId;
        Utilities.logD("Addsubject Ids===>>>" + strSelectedClassId);
        txtSubjectname = (EditText) rootView.findViewById(R.id.txtsubject_name);
        txtSubjectShortname = (EditText) rootView.findViewById(R.id.txtsubject_shrtname);
        lblNoClassFound = (TextView) rootView.findViewById(R.id.lblNoClassFound);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        grdClassandSections = (GridView) rootView.findViewById(R.id.grdClassandSections);
        imginfo_subject = (ImageView) rootView.findViewById(R.id.imginfo_subject);
        // A separate Onclick instance is created for each view. The handler switches on the view
        // id, so both instances share the same logic.
        btnSave.setOnClickListener(new Onclick());
        imginfo_subject.setOnClickListener(new Onclick());
        PostMethod();
        // The edit call is delayed 300 ms so the class list request started just above usually
        // returns first. SubjectEdittask ticks classes in classlist, and if that list is still
        // empty GetClassesTask ticks them from the shared selection when it loads. The delay only
        // makes this order likely and does not guarantee it.
        if (from_type.equalsIgnoreCase("edit")) {
            // A Handler created on the UI thread posts to that thread's looper, so SubjectEdit
            // also runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SubjectEdit();
                }
            }, 300);
        }
    }

    /**
     * Requests the teacher's classes. The progress dialog opened here is closed by GetClassesTask
     * or by the error listener. In edit mode SubjectEdittask may close it first.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=" + "home-teacher_classes"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        Utilities.logE("url :" + url);

        // Volley delivers both callbacks on the main thread. The success path passes the raw text
        // to GetClassesTask so that JSON parsing happens off the UI thread.
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        GetClassesTask classListtask = new GetClassesTask(result);
                        classListtask.execute();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Cancels the request held in the shared field at this moment. After
                        // SubjectEdit or SubjectCreate has run, that can be a later request than
                        // the one that failed.
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Building or showing the dialog can throw if the activity window is no
                        // longer usable, and the catch keeps that from crashing the error path.
                        // Pressing OK finishes the whole host activity, not only this fragment.
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    /**
     * Parses the class-list reply on a background thread into its own parsedClasses list. On the
     * UI thread it then swaps that list into classlist and rebuilds the grid. Classes whose ids
     * appear in HomeActivity.selectedClassId start ticked.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        JSONArray classArr, teacherArr;
        JSONObject classObj, teacherObj;
        String SERVER_URL;
        String strResponse = "", class_list = "", session_expire = "";
        ArrayList<ClassListBean> parsedClasses = new ArrayList<>();

        public GetClassesTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... args) {

            try {
                // Any JSON error jumps to the catch. Beans parsed before the error stay in
                // parsedClasses and are still shown, and a reply that is not JSON leaves the list
                // empty.
                classObj = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);
                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");
                    for (int i = 0; i < classArr.length(); i++) {
                        ClassListBean bean = new ClassListBean();
                        JSONObject objJsonArr = classArr.getJSONObject(i);
                        // A missing key leaves that field as ClassListBean initialises it. An
                        // entry is still added even when class_id is absent.
                        if (objJsonArr.has("class_id")) {
                            bean.class_id = objJsonArr.getString("class_id");
                        }
                        if (objJsonArr.has("class_name")) {
                            bean.class_name = objJsonArr.getString("class_name");
                        }
                        if (objJsonArr.has("class_status")) {
                            bean.class_status = objJsonArr.getString("class_status");
                        }
                        parsedClasses.add(bean);
                    }
                }
                // Read after the class list is parsed. A non-empty value later takes precedence
                // over any classes in onPostExecute.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Results are passed through fields rather than the return value, so onPostExecute
            // receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // The list is replaced on the UI thread once parsing is done. This keeps a reload from
            // appending duplicates to the entries from an earlier load.
            classlist.clear();
            classlist.addAll(parsedClasses);
            // The old adapter still refers to classlist, so it is told about the change before a
            // new adapter replaces it below.
            if (subjectClassAdapter != null) {
                subjectClassAdapter.notifyDataSetChanged();
            }
            // On session expiry classlist has already been replaced, but the grid is left
            // untouched. Login.session is set to "1", the stored login is cleared and the Login
            // screen opens.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // An empty list hides the grid and shows lblNoClassFound. This happens when the
                // reply had no classes and also when it failed to parse.
                if (classlist.size() > 0) {
                    grdClassandSections.setVisibility(View.VISIBLE);
                    Utilities.logI("list has value");
                    lblNoClassFound.setVisibility(View.GONE);
                    // Ids must match exactly. For example, "3,7" splits into ["3","7"], so the
                    // classes with class_id "3" and "7" get state 1. With "3, 7" the second piece
                    // is " 7", so class 7 stays unticked.
                    String selectedIds = "" + ((HomeActivity) thisActivity).selectedClassId;
                    if (!selectedIds.equalsIgnoreCase("")) {
                        List<String> selectedList = Arrays.asList(selectedIds.split(","));
                        for (int i = 0; i < classlist.size(); i++) {
                            if (selectedList.contains(classlist.get(i).class_id)) {
                                classlist.get(i).state = 1;
                            }
                        }
                    }
                    // A new adapter is built on each load. SubjectEdittask checks whether
                    // subjectClassAdapter is set to tell whether the grid exists yet.
                    subjectClassAdapter = new ClassListAdapter(thisActivity, classlist, "subjectClass");
                    grdClassandSections.setAdapter(subjectClassAdapter);
                } else {
                    Utilities.logI("list has no value");
                    grdClassandSections.setVisibility(View.GONE);
                    lblNoClassFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests the details of subjectId for edit mode. It opens no progress dialog of its own, and
     * its task closes loading if the class-list dialog is still showing. On error it behaves like
     * PostMethod, including finishing the activity on OK.
     */
    private void SubjectEdit() {
        String url = res.getString(R.string.API_SERVER_URL) + "www-command="
                + res.getString(R.string.subjects_subjects_edit)
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&subject_id=" + subjectId;
        Utilities.logE("url :" + url);
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        SubjectEdittask classListtask = new SubjectEdittask(result);
                        classListtask.execute();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    /**
     * Parses the subject details off the UI thread. It writes straight into the fragment's fields
     * and into HomeActivity.selectedClassId. On the UI thread it then fills the form and ticks the
     * assigned classes.
     */
    public class SubjectEdittask extends AsyncTask<String, String, String> {

        JSONArray subjectArry;
        JSONObject subjectObj;
        String status = "", message = "", session_expire = "";
        String strResponse = "";

        public SubjectEdittask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                subjectObj = new JSONObject(strResponse);
                if (subjectObj.has("subject_details")) {
                    subjectArry = subjectObj.getJSONArray("subject_details");
                    // When subject_details holds several entries, each one overwrites the same
                    // fields, so the last value present wins.
                    for (int i = 0; i < subjectArry.length(); i++) {
                        JSONObject obj = subjectArry.getJSONObject(i);
                        if (obj.has("subject_name")) {
                            subjectname = obj.getString("subject_name");
                        }
                        if (obj.has("short_name")) {
                            subjectShortname = obj.getString("short_name");
                        }
                        if (obj.has("assigned_class")) {
                            // Copying the ids into the shared selection lets a GetClassesTask that
                            // finishes later tick them. SubjectCreate also reads this value when
                            // Save is pressed.
                            assigned_class = obj.getString("assigned_class");
                            ((HomeActivity) thisActivity).selectedClassId = assigned_class;
                        }
                    }
                }
                Utilities.logI("Response while api call : " + strResponse);
                if (subjectObj.has("status")) {
                    status = subjectObj.getString("status");
                }
                if (subjectObj.has("message")) {
                    message = subjectObj.getString("message");
                }
                if (subjectObj.has("session_error")) {
                    session_expire = subjectObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            // These values overwrite anything the user has already typed. If parsing failed, the
            // fields get the values held before, which start as empty strings.
            txtSubjectname.setText(subjectname);
            txtSubjectShortname.setText(subjectShortname);
            // If the reply had no assigned_class, the class_id from the arguments is used instead,
            // because both feed the same field. The ids are matched exactly, as in GetClassesTask.
            if (!assigned_class.equalsIgnoreCase("")) {
                List<String> assignedIds = Arrays.asList(assigned_class.split(","));
                for (int i = 0; i < classlist.size(); i++) {
                    if (assignedIds.contains(classlist.get(i).class_id)) {
                        classlist.get(i).state = 1;
                    }
                }
                // The adapter exists only once GetClassesTask has finished. If the edit response
                // arrives first, this refresh is skipped and GetClassesTask applies the ticks.
                if (subjectClassAdapter != null && classlist.size() > 0) {
                    subjectClassAdapter.setNewList(classlist);
                }
            }
            // In edit mode this can close the class-list dialog before GetClassesTask has
            // finished.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // Only a status of "failed" shows a dialog. Any other status, or none, leaves the
                // form as it was filled.
                if (!status.equalsIgnoreCase("")) {
                    if (status.equalsIgnoreCase("failed")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                        builder.setTitle(res.getString(R.string.app_name));
                        // On OK the fragment is popped from the back stack only when a connection
                        // is reported. Otherwise a second dialog explains the problem and the form
                        // stays open.
                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        if (Utilities.haveInternet(thisActivity)) {
                                            getFragmentManager().popBackStackImmediate();
                                        } else {
                                            new AlertDialog.Builder(thisActivity)
                                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                                    .setMessage("Unable to connect server. Please try again later!")
                                                    .create().show();
                                        }
                                    }
                                });
                        // The dialog cannot be cancelled, so the OK button is the only way to
                        // close it.
                        builder.setMessage(message)
                                .setCancelable(false).create().show();
                    }
                }
            }
        }
    }


    /**
     * Sends the form to the add-subject command. Name, short name and subjectId are
     * percent-encoded. assigned_class is HomeActivity.selectedClassId as it stands at this moment.
     * subjectId is empty unless the fragment was opened with a subjectId argument.
     */
    private void SubjectCreate() {
        // The Save handler has already trimmed the name. Trimming again here keeps the sent name
        // trimmed whichever path calls this method.
        subjectname = subjectname.trim();
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = res.getString(R.string.API_SERVER_URL) + "www-command="
                + res.getString(R.string.subjects_add_subject)
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&subject_id=" + encodeQueryValue(subjectId) + "&subject_name=" + encodeQueryValue(subjectname)
                + "&short_name=" + encodeQueryValue(subjectShortname) + "&assigned_class=" + ((HomeActivity) thisActivity).selectedClassId;
        Utilities.logE("url :" + url);

        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        SubjectCreatetask subjecttask = new SubjectCreatetask(result);
                        subjecttask.execute();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        stringRequest.cancel();
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        try {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.")
                                    .create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    /**
     * Percent-encodes one query value as UTF-8 and turns URLEncoder's "+" for a space into %20. A
     * literal plus is already %2B before the replace, so it is kept: "Maths & Art+" becomes
     * "Maths%20%26%20Art%2B". Java requires every platform to support UTF-8, so the catch only
     * satisfies the checked exception.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads status, message and session_error from the save reply off the UI thread, then reports
     * the result on the UI thread.
     */
    public class SubjectCreatetask extends AsyncTask<String, String, String> {

        JSONObject classObject;
        String status = "", message = "", session_expire = "";
        String strResponse = "";

        public SubjectCreatetask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                classObject = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);
                if (classObject.has("status")) {
                    status = classObject.getString("status");
                }
                if (classObject.has("message")) {
                    message = classObject.getString("message");
                }
                if (classObject.has("session_error")) {
                    session_expire = classObject.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // An empty status, as after a reply that cannot be parsed, shows nothing and
                // leaves the form open. "success" in any case shows the message and, on OK, pops
                // back if a connection is reported. Any other status shows the message in a plain
                // alert.
                if (!status.equalsIgnoreCase("")) {
                    if (status.equalsIgnoreCase("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                        builder.setTitle(res.getString(R.string.app_name));
                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        if (Utilities.haveInternet(thisActivity)) {
                                            getFragmentManager().popBackStackImmediate();
                                        } else {
                                            new AlertDialog.Builder(thisActivity)
                                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                                    .setMessage("Unable to connect server. Please try again later!")
                                                    .create().show();
                                        }
                                    }
                                });
                        builder.setMessage(message)
                                .setCancelable(false).create().show();
                    } else {
                        Utilities.showAlert(thisActivity, message);
                    }
                }
            }
        }
    }

    /**
     * Handles both the Save button and the info icon, choosing by view id.
     */
    public class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSave:
                    // Both values are trimmed before the checks, so "  ab " becomes "ab" and fails
                    // the length rule, while "Art" with 3 characters passes. The short name is not
                    // checked.
                    subjectname = txtSubjectname.getText().toString().trim();
                    subjectShortname = txtSubjectShortname.getText().toString().trim();
                    if (subjectname.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Enter subject title.");
                    } else if (subjectname.length() < 3) {
                        Utilities.showAlert(thisActivity, "Subject name should have minimum 3 character");
                    } else {
                        SubjectCreate();
                    }
                    break;
                case R.id.imginfo_subject:
                    Utilities.showAlert(thisActivity, getActivity().getResources().getString(R.string.subject_popup_message));
                    break;

            }
        }
    }
}
