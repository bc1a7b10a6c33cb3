/*
 * Shows a grid of the teacher's classes, or of groups when HomeActivity.strFrom is
 * "general_message", lets the user tick entries, and on HomeActivity's shared Next button passes
 * the ticked ids to the next screen. init reads the arguments, binds the views and fires one of
 * two Volley POST requests. The response string goes to GetClassesTask, which parses the JSON off
 * the main thread. Its onPostExecute then fills classlist or groupList and builds a
 * GroupSelectClassAdapter1, or sends the user to Login on a session error. Selection lives in each
 * bean's state field (1 means ticked) plus the selectall and enable flags, and the Next listener
 * reads the beans directly.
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
import android.widget.GridView;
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
import com.galleren.adapters.GroupSelectClassAdapter1;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.GroupListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSelectClass1 extends SchoolFragment {
    View selectClassView;
    Activity thisActivity;
    Resources res;
    GridView grdClassandSections,grdGroups;
    /**
     * Handed to the adapter by reference, so changes made here reach the grid once
     * notifyDataSetChanged is called; the same holds for groupList.
     */
    ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
    ArrayList<GroupListBean> groupList= new ArrayList<GroupListBean>();
    GroupSelectClassAdapter1 adapter;
    ProgressDialog loading;
    StringRequest stringRequest;
    TextView lblNoClassFound, lblGroupHeading, lblSelection;
    /**
     * Built by the Next listener as a comma-terminated list, for example ticked ids 4 and 7 give
     * "4,7,". The name keeps only the last ticked class's name.
     */
    String selectedClassesId, selectedClassesName;
    boolean selectall = false;
    /**
     * Set by the Next loop, fromHandler and selectAll, and cleared after a navigation; the Next
     * listener moves on only while it is true.
     */
    boolean enable=false;
    Bundle b;
    int pos;
    String selectGroupName="";
    /**
     * Static, so the value is shared by every instance of this fragment; init resets it to ""
     * before reading the arguments.
     */
    public static String selectGroupId = "";
    String group_students = "";
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so returning from the back stack
        // reuses the grid and ticks and does not call init or reload from the server.
        if (selectClassView == null) {
            selectClassView = inflater.inflate(R.layout.group_select_class,
                    container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();

        }

        // frmNext is a static view shared through HomeActivity, so the listener is set again on
        // every onCreateView; this replaces whatever listener another screen left on it.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utilities.haveInternet(thisActivity)) {
                    selectedClassesId = "";
                    ArrayList<ClassListBean> selectedList = new ArrayList<ClassListBean>();
                    ArrayList<GroupListBean> selectedList1 = new ArrayList<GroupListBean>();
                    // The mode decides which list is scanned: group mode reads group_id from
                    // groupList, any other mode reads class_id from classlist.
                    if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                        for (GroupListBean bean : groupList) {
                            if (bean.state == 1) {
                                selectedList1.add(bean);
                                selectedClassesId = selectedClassesId + bean.group_id + ",";
                                Utilities.logI("class id" + bean.group_id);
                                // Overwritten on each match, so the last ticked group's name wins;
                                // in class mode this field keeps the value read from the
                                // arguments.
                                selectGroupName = bean.group_name;
                                enable = true;
                            }
                        }
                    }else {
                        for (ClassListBean bean : classlist) {
                            if (bean.state == 1) {
                                selectedList.add(bean);
                                selectedClassesId = selectedClassesId + bean.class_id + ",";
                                Utilities.logI("class id" + bean.class_id);
                                selectedClassesName =bean.class_name;
                                enable = true;
                            }
                        }
                    }
                    if (enable) {

                        Bundle bundle = new Bundle();
                        // Sent under the key "class_id" in both modes, so in group mode it carries
                        // group ids.
                        bundle.putString("class_id", selectedClassesId);
                        Utilities.logI("class id" + selectedClassesId);
                        if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                            bundle.putString("Mode", "group");
                            bundle.putSerializable("selectedList1", selectedList1);
                            SendMessagePreviewFragment1 ob = new SendMessagePreviewFragment1();
                            ob.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, ob, "SendMessagePreviewFragment1");
                            // The back stack entry lets Back return to this fragment, which then
                            // shows its kept view unchanged.
                            transaction.addToBackStack("GroupGeneralMessagePrepare");
                            transaction.commit();
                        } else {
                            bundle.putSerializable("selectedList", selectedList);
                            // In class mode the group id, name and student string received in this
                            // fragment's own arguments are forwarded unchanged to
                            // GroupSelectStudent.
                            bundle.putString("group_id", selectGroupId);
                            bundle.putString("class_name", selectedClassesName);
                            bundle.putString("group_name",selectGroupName);
                            bundle.putString("group_students",group_students);
                            GroupSelectStudent ob = new GroupSelectStudent();
                            ob.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, ob, "GroupSelectStudent");
                            transaction.addToBackStack("GroupSelectStudent");
                            transaction.commit();
                        }
                        // Cleared so that a later tap with nothing newly ticked does not move on
                        // only because of this tap.
                        enable=false;

                    } else {
                          // With nothing ticked, the alert wording follows the mode.
                          if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                              Utilities.showAlert(thisActivity, "Please select atleast one group");
                          }else {
                              Utilities.showAlert(thisActivity, "Please select atleast one class");
                          }

                    }
                } else {
                    // No connection: a dialog with a single OK button that does nothing else.
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(
                                    thisActivity.getResources().getString(
                                            R.string.app_name))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // do nothing
                                        }
                                    })
                            .setMessage(
                                    "Unable to connect server. Please try again later!")
                            .create().show();
                }
            }
        });
        return selectClassView;
    }

    /**
     * Must run after selectClassView is inflated, because every view lookup goes through it.
     * Missing argument keys make getString return null, and those nulls are stored as they are.
     */
    private void init() {
        b = getArguments();
        selectGroupId = "";
        if(b!=null) {
            selectGroupId = b.getString("group_id");
            selectGroupName = b.getString("group_name");
            group_students = b.getString("group_students");
        }
        grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
        grdGroups = (GridView) selectClassView.findViewById(R.id.grdGroups);
        lblGroupHeading = (TextView) selectClassView.findViewById(R.id.lblGroupHeading);
        lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);
        lblSelection = (TextView)selectClassView.findViewById(R.id.lblSelection);
        // Group mode hides the group heading and loads groups; any other mode shows the group name
        // from the arguments and loads classes.
        if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
            lblGroupHeading.setVisibility(View.GONE);
            lblSelection.setText("Select Group");
            GroupPostMethod();
        }
        else {
            lblGroupHeading.setText("Group" + "\t\t\t" + selectGroupName);
            PostMethod();
        }
    }

    private void GroupPostMethod() {
        // The progress dialog stays up until GetClassesTask.onPostExecute or the error listener
        // dismisses it.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // One page from the start with no practical limit, so every group is offered for
        // selection.
        String URL = res.getString(R.string.API_SERVER_URL) + "www-command=school_groups-list_all_groups&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&paging_start_value=0&paging_limit_value=" + Integer.MAX_VALUE + "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        // The regex replaces everything from "session_token=" up to the next "&" with asterisks,
        // so the logged URL lacks the token value.
        Utilities.logE("url :" + URL.replaceAll("session_token=[^&]*", "session_token=***"));
        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Utilities.logE("result :" + response);
                // Volley delivers onResponse on the main thread, so the JSON parsing is passed to
                // an AsyncTask to keep it off that thread.
                new GetClassesTask(response).execute();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                stringRequest.cancel();

                if (loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }

                try {
                    // OK finishes the whole host activity, not just this fragment. Any exception
                    // thrown while building or showing the dialog is printed and swallowed.
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create().show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // A 10000 ms timeout, one retry, and a backoff multiplier of 1, so the retry also waits 10
        // s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
    }

    /**
     * Loads the teacher's classes; the response goes through the same GetClassesTask as the group
     * request, which parses whichever of class_list and groups_list is present.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String URL = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        Utilities.logE("url :" + URL.replaceAll("session_token=[^&]*", "session_token=***"));
        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Utilities.logE("result :" + response);
                new GetClassesTask(response).execute();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                stringRequest.cancel();

                if (loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }

                try {
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create().show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The regex matches every character not at the end and "$0 " appends a space to it. For
        // example "Green Hill" becomes "G r e e n   H i l l", and the loop then upper-cases it to
        // "G R E E N   H I L L".
        StringBuilder spaceString = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        for (int i = 0; i < spaceString.length(); i++) {
            char c = spaceString.charAt(i);
            if (Character.isLowerCase(c)) {
                spaceString.setCharAt(i, Character.toUpperCase(c));
            }
        }

        Utilities.logI("length" + spaceString.length());
        HomeActivity.lblTitle.setText(spaceString);
        // Makes the back and next controls visible whenever this screen resumes.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        super.onResume();
    }


    /**
     * Parses into its own parsedClasses and parsedGroups during doInBackground, so the lists the
     * adapter reads are touched only in onPostExecute on the main thread.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {
        String strResponse = "", SERVER_URL, class_list = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        String session_expire = "";
        ArrayList<ClassListBean> parsedClasses = new ArrayList<ClassListBean>();
        ArrayList<GroupListBean> parsedGroups = new ArrayList<GroupListBean>();

        public GetClassesTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                classObj = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);

                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");

                    for (int l = 0; l < classArr.length(); l++) {
                        ClassListBean bean = new ClassListBean();
                        JSONObject jObject = classArr.getJSONObject(l);

                        // A missing key leaves that bean field at its default, and the bean is
                        // still added.
                        if (jObject.has("class_id")) {
                            bean.class_id = jObject.getString("class_id");
                        }
                        if (jObject.has("class_name")) {
                            bean.class_name = jObject.getString("class_name");
                        }
                        if (jObject.has("class_status")) {
                            bean.class_status = jObject.getString("class_status");
                        }
                        parsedClasses.add(bean);

                    }
                }
                 // Checked independently of class_list, reusing classArr, so one response can fill
                 // both lists.
                 if (classObj.has("groups_list")) {
                    classArr = classObj.getJSONArray("groups_list");

                    for (int k = 0; k < classArr.length(); k++) {
                        GroupListBean bean = new GroupListBean();
                        JSONObject jObject = classArr.getJSONObject(k);

                        if (jObject.has("group_id")) {
                            bean.group_id = jObject.getString("group_id");
                        }
                        if (jObject.has("student_count")) {
                            bean.student_count = jObject.getString("student_count");
                        }
                        if (jObject.has("group_name")) {
                            bean.group_name = jObject.getString("group_name");
                        }
                        if (jObject.has("group_status")) {
                            bean.group_status = jObject.getString("group_status");
                        }

                        parsedGroups.add(bean);

                    }
                }
                // Any value under session_error, even one that is not empty, marks the session as
                // expired.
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // The loading dialog is dismissed first, on success and on a session error alike.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // classlist is replaced here, so reloading it does not duplicate classes; groupList
            // is appended to.
            classlist.clear();
            classlist.addAll(parsedClasses);
            groupList.addAll(parsedGroups);
            // Only an adapter built by an earlier response is notified; the adapter for this
            // response is created below.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The lists are already updated, but on a session error no grid is built. Instead
            // Login.session is set to "1", preferences are logged out and the Login screen is
            // opened.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                // The two branches call different GroupSelectClassAdapter1 constructors: group
                // mode passes (activity, handler, list, "selectClass"), class mode passes
                // (activity, list, handler, "").
                if (HomeActivity.strFrom.equalsIgnoreCase("general_message"))
                {
                    if (groupList.size() > 0)
                    {
                        grdGroups.setVisibility(View.VISIBLE);
                        lblNoClassFound.setVisibility(View.GONE);
                        // A new adapter is created on each response with groups, which replaces
                        // the previous one on the grid.
                        adapter = new GroupSelectClassAdapter1(thisActivity, handler, groupList, "selectClass");
                        grdGroups.setAdapter(adapter);
                    } else {
                        Utilities.logI("list has no value");
                        grdGroups.setVisibility(View.GONE);
                        lblNoClassFound.setText("No Group Found!");
                        lblNoClassFound.setVisibility(View.VISIBLE);}
                } else {
                    // An empty class list hides the grid and shows "No Class Found!" in the shared
                    // empty label instead.
                    if (classlist.size() > 0) {
                        grdClassandSections.setVisibility(View.VISIBLE);
                        Utilities.logI("list has value");
                        lblNoClassFound.setVisibility(View.GONE);
                        adapter = new GroupSelectClassAdapter1(thisActivity, classlist, handler, "");
                        grdClassandSections.setAdapter(adapter);
                    } else {
                        Utilities.logI("list has no value");
                        grdClassandSections.setVisibility(View.GONE);
                        lblNoClassFound.setText("No Class Found!");
                        lblNoClassFound.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnSelectAll) {
                int size = classlist.size();
            }
        }

    }


    /**
     * Receives messages through the adapters, which are given this handler. Only what == 101 is
     * handled: it stores arg1 in pos, and any other code is ignored. The no-argument Handler
     * constructor binds to the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 101:
                    pos = msg.arg1;
                    break;


            }
        }
    };

    /**
     * Recomputes the flags from classlist only, not groupList. For example 5 of 5 ticked sets
     * selectall and enable true, 3 of 5 sets selectall false and enable true, and 0 ticked sets
     * both false.
     */
    public void fromHandler() {
        int state = 0;
        for (ClassListBean bean : classlist) {
            if (bean.state == 1) {
                state = state + 1;
            }
        }
        if (state > 0) {
            if (state == classlist.size()) {
                selectall = true;
            } else {

                selectall = false;
            }
            enable = true;
        } else {

            selectall = false;
            enable = false;
        }
    }
    /**
     * Toggles on the current selectall value: when false it ticks every class and sets both flags;
     * when true it unticks all and clears them. classlist.set writes back the same bean object it
     * was given.
     */
    public  void selectAll()
    {
        if (!selectall) {
            int i=0;
            for (ClassListBean bean : classlist) {
                bean.state=1;
                classlist.set(i, bean);
                i++;
            }
            selectall=true;
            enable=true;



        } else {
            int i=0;
            for (ClassListBean bean : classlist) {
                bean.state=0;
                classlist.set(i, bean);
                i++;
            }
            selectall=false;
            enable=false;
        }
        // adapter is created only in onPostExecute when a non-empty list arrives, so this call
        // needs a loaded response first.
        adapter.notifyDataSetChanged();

    }
}
