/*
 * Loads the teacher's classes from the server, lists them, and lets the user add, edit or delete a
 * class. onCreateView inflates the layout once, and init starts PostMethod, a Volley POST request.
 * GetClassesTask parses the response off the main thread into parsedList, then copies it into
 * classList and binds the adapter or shows the empty label. If the server reports a session error,
 * it logs the user out instead. The adapter posts edit and delete taps to handler. A confirmed
 * delete runs deleteclass and DeleteClassesTask, which reload the list on success.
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
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galleren.adapters.AddOrEditClassAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddOrEditClassList extends SchoolFragment {
    View addClassView;
    Resources res;
    ListView lstClassandSections;
    ArrayList<ClassListBean> classList = new ArrayList<>();
    AddOrEditClassAdapter adapter;
    Activity thisActivity;
    ProgressDialog loading;
    TextView lblNoClassFound;
    Button imgAddClass;
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    StringRequest stringRequest;
    /**
     * Set from the tapped row in the delete branch of handler and read by deleteclass when it
     * builds its URL, so it must be assigned before deleteclass runs.
     */
    String delete_class_id;
    String delete_student_count;
    /**
     * These fields are copied from the tapped row in the edit branch of handler and passed on as
     * fragment arguments. edit_group_id carries the row's class_id under the key edit_class_id.
     */
    String edit_class_number;
    String edit_class_section;
    String edit_class_status;
    String edit_group_id;
    /**
     * Static flag shared by every instance. onResume reloads the list only when it equals "yes",
     * ignoring case, and then resets it to "no".
     */
    public static String updated = "no";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in addClassView. When this fragment comes back from the back
        // stack, the same view is returned and init does not run again.
        if (addClassView == null) {
            addClassView = inflater.inflate(R.layout.addoreditclasslist, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();
        }

        return addClassView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        lstClassandSections = (ListView) addClassView.findViewById(R.id.lstClassandSections);
        lblNoClassFound = (TextView) addClassView.findViewById(R.id.lblNoClassFound);
        imgAddClass = (Button) addClassView.findViewById(R.id.imgAddClass);
        // Starts the first load. The result arrives later on the main thread through the Volley
        // listener, so the list fills in after the button is already wired.
        PostMethod();
        imgAddClass.setOnClickListener(new OnClick());
    }

    /**
     * A progress dialog is shown here. It is dismissed in the offline branch, in the error
     * listener or in GetClassesTask.onPostExecute.
     */
    private void PostMethod() {
        // The dialog is stored in the field so that whichever callback ends the request can
        // dismiss it. A later call replaces the stored reference.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // All parameters travel in the query string of the POST URL. They are read from
        // SchoolPreferences at call time, so each reload uses the current session token.
        String SERVER_URL = res.getString(R.string.API_SERVER_URL) + "www-command=school_classes-list_all_classes" + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" +
                SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        stringRequest = new StringRequest(Request.Method.POST, SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // Connectivity is checked again after a response arrives. When offline, the dialog
                // is dismissed here and OK pops this fragment off the back stack instead of
                // parsing.
                if (Utilities.haveInternet(thisActivity))
                    new GetClassesTask(result).execute();
                else {
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getFragmentManager().popBackStack();
                                }
                            }).setMessage("Unable to connect server. Please try again later!").create().show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a request failure, the OK button finishes the whole host activity, not just
                // this fragment.
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                    loading.dismiss();
                // Any exception from building or showing the alert is printed and dropped.
                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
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
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        // Volley retry settings: a 10000 ms initial timeout and one retry. With a backoff
        // multiplier of 1.0, Volley adds the current timeout times 1.0, so the retry waits 20000
        // ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The regex matches each character that is not at the end of the string and appends a
        // space after it. The loop then upper-cases the letters, so "Oak" becomes "O a k" and then
        // "O A K".
        StringBuilder text = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLowerCase(c))
                text.setCharAt(i, Character.toUpperCase(c));
        }

        // The title and navigation frames are static views on HomeActivity, and they are set again
        // each time this fragment resumes.
        HomeActivity.lblTitle.setText(text);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        // The reload happens here rather than in onCreateView because the cached view skips init
        // when the fragment is shown again.
        if (updated.equalsIgnoreCase("yes")) {
            PostMethod();
            updated = "no";
        }
    }

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgAddClass) {
                if (Utilities.haveInternet(thisActivity)) {
                    // Opening AddOrEditClassView with no arguments is the add path. The edit path
                    // in handler passes a bundle instead.
                    AddOrEditClassView addClassView = new AddOrEditClassView();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transaction);
                    transaction.replace(R.id.frmRoot, addClassView, "AddOrEditClassView");
                    // Adding the transaction to the back stack lets Back return to this fragment,
                    // which then reuses its cached view.
                    transaction.addToBackStack("AddOrEditClassView");
                    transaction.commit();
                } else
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
            }
        }
    }

    /**
     * Receives row actions from AddOrEditClassAdapter, which gets this handler in
     * GetClassesTask.onPostExecute. msg.arg1 indexes classList, so it must be a valid position in
     * the current list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 107: edit clicked, 108: delete clicked; arg1 is the row position
            switch (msg.what) {
                case 107:
                    ClassListBean itemInfo = classList.get(msg.arg1);
                    Utilities.logE("msg.arg1 " + msg.arg1);
                    edit_group_id = itemInfo.class_id;
                    edit_class_number = itemInfo.class_number;
                    edit_class_section = itemInfo.class_section;
                    edit_class_status = itemInfo.class_status;
                    Utilities.logE("edit_class_id " + edit_group_id);
                    Utilities.logE("edit_class_number " + edit_class_number);
                    Utilities.logE("edit_group_id " + edit_class_section);
                    Utilities.logE("edit_class_number " + edit_class_status);
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("edit_class_id", edit_group_id);
                        bundle.putString("edit_class_number", edit_class_number);
                        bundle.putString("edit_class_section", edit_class_section);
                        bundle.putString("edit_class_status", edit_class_status);
                        AddOrEditClassView history = new AddOrEditClassView();
                        history.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, history, "AddOrEditClassView");
                        transaction.addToBackStack("AddOrEditClassView");
                        transaction.commit();
                    } else
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    break;
                case 108:
                    ClassListBean itemInfo1 = classList.get(msg.arg1);
                    Utilities.logE("msg.arg1 " + msg.arg1);
                    delete_class_id = itemInfo1.class_id;
                    delete_student_count = itemInfo1.student_count;
                    Utilities.logE("delete class id " + delete_class_id);
                    Utilities.logE("delete_student_count " + delete_student_count);
                    if (Utilities.haveInternet(thisActivity)) {
                        // Deletion is offered only when both counts equal "0". A row with
                        // student_count "3" or fees_paid_count "1" gets the refusal alert, and no
                        // request is sent.
                        if (itemInfo1.student_count.equalsIgnoreCase("0") && itemInfo1.fees_paid_count.equalsIgnoreCase("0")) {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // deleteclass reads delete_class_id, which was set
                                            // above for this row, so the confirmed row is the one
                                            // deleted.
                                            deleteclass();
                                            arg0.cancel();
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                }

                            }).setMessage("Do you want to delete this class?").create().show();
                        } else {
                            Utilities.showAlert(thisActivity, "Class has active Students or Students having fees records. Cannot Delete");
                        }

                    } else
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    break;
            }
        }
    };

    /**
     * Parses the list JSON off the main thread and applies it to the views in onPostExecute.
     * execute is called with no arguments, so the response reaches the task only through the
     * constructor.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {
        String SERVER_URL, strResponse = "", class_list = "", session_expire = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;

        ArrayList<ClassListBean> parsedList = new ArrayList<>();

        public GetClassesTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing classList and notifying the adapter leaves the visible list empty until
            // onPostExecute fills it. It also keeps repeated loads from appending duplicate rows.
            if (classList.size() > 0)
                classList.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                classObj = new JSONObject(strResponse);
                // A response without classes_list leaves parsedList empty. That shows the no-class
                // label unless session_error is present.
                if (classObj.has("classes_list")) {
                    classArr = classObj.getJSONArray("classes_list");
                    for (int i = 0; i < classArr.length(); i++) {
                        ClassListBean classlistbean = new ClassListBean();
                        JSONObject obj = classArr.getJSONObject(i);
                        // Each key is copied only if present, so an absent key leaves that bean
                        // field at its default.
                        if (obj.has("class_id"))
                            classlistbean.class_id = obj.getString("class_id");
                        if (obj.has("student_count"))
                            classlistbean.student_count = obj.getString("student_count");
                        if (obj.has("class_number"))
                            classlistbean.class_number = obj.getString("class_number");
                        if (obj.has("class_section"))
                            classlistbean.class_section = obj.getString("class_section");
                        if (obj.has("class_name"))
                            classlistbean.class_name = obj.getString("class_name");
                        if (obj.has("class_status"))
                            classlistbean.class_status = obj.getString("class_status");
                        if (obj.has("fees_paid_count"))
                            classlistbean.fees_paid_count = obj.getString("fees_paid_count");
                        // Rows are collected on the background thread and copied into classList
                        // in onPostExecute, where the adapter is notified.
                        parsedList.add(classlistbean);
                    }
                }
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing())
                loading.dismiss();
            classList.addAll(parsedList);
            // Any non-empty session_error value logs the user out. Login.session is set to "1",
            // SchoolPreferences.logout is called and Login is shown, while the list views are left
            // as they were.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                if (classList.size() > 0) {
                    lstClassandSections.setVisibility(View.VISIBLE);
                    Utilities.logI("list has value " + adapter);
                    lblNoClassFound.setVisibility(View.GONE);
                    // The adapter is created once and keeps a reference to handler. Later loads
                    // hand it the same classList object through setNewlist and then notify it.
                    if (adapter == null) {
                        Utilities.logI("adapter " + adapter);
                        adapter = new AddOrEditClassAdapter(thisActivity, classList, handler);
                        lstClassandSections.setAdapter(adapter);
                    } else {
                        Utilities.logI("adapter " + adapter);
                        adapter.setNewlist(classList);
                        adapter.notifyDataSetChanged();
                    }
                    // This listener only logs the position. Edit and delete reach the fragment
                    // through handler messages instead.
                    lstClassandSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Utilities.logE("Item position: " + position);
                        }
                    });
                } else {
                    Utilities.logI("list has no value");
                    // With no rows, the list is hidden and lblNoClassFound is shown in its place.
                    lstClassandSections.setVisibility(View.GONE);
                    lblNoClassFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Follows the same request pattern as PostMethod, but uses the delete command and appends the
     * confirmed row's class_id. The progress dialog is dismissed by the error listener or by
     * DeleteClassesTask.
     */
    private void deleteclass() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

        String SERVER_URL = res.getString(R.string.API_SERVER_URL) + "www-command=school_classes-delete_class_name" + "&teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type="
                + SchoolPreferences.getAccountType(thisActivity) + "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity) +
                "&class_id=" + delete_class_id;
        stringRequest = new StringRequest(Request.Method.POST, SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // There is no connectivity re-check here, so every response is handed to
                // DeleteClassesTask.
                new DeleteClassesTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                // As in PostMethod, a failure dismisses the dialog and OK finishes the host
                // activity.
                if (loading != null && loading.isShowing())
                    loading.dismiss();

                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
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
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    }

    /**
     * Reads status and message from the delete response. Both start as empty strings, so a missing
     * or unparsable reply takes the failure branch in onPostExecute.
     */
    public class DeleteClassesTask extends AsyncTask<String, String, String> {
        String SERVER_URL, strResponse = "", status = "", message = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;

        public DeleteClassesTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays as it is until the delete result is known; on success PostMethod
            // reloads it.
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                classObj = new JSONObject(strResponse);
                if (classObj.has("status")) {
                    status = classObj.getString("status");
                    Utilities.logI("status" + status);
                }
                if (classObj.has("message")) {
                    message = classObj.getString("message");
                    Utilities.logI("message" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing())
                loading.dismiss();
            // On "success", in any case, the server message is shown and PostMethod reloads the
            // list with a new progress dialog. Otherwise only the message is shown, and the list
            // stays as last loaded.
            if (status.equalsIgnoreCase("success")) {
                Utilities.showAlert(thisActivity, message);
                PostMethod();
            } else {
                Utilities.showAlert(thisActivity, message);
            }
        }
    }
}
