/*
 * Lets a teacher pick classes from a grid loaded from the server, or groups instead when
 * HomeActivity.strFrom is "general_message", and then opens the next screen with the picks.
 * onCreateView inflates the layout once and calls init, which reads the fragment arguments and
 * starts one of two Volley POST requests. Each response is parsed by GetClassesTask off the main
 * thread, and its onPostExecute fills classlist or groupList and attaches a
 * GroupSelectClassAdapter. The shared Next button collects every item whose state is 1 and
 * replaces this fragment, on the back stack, with GroupGeneralMessagePrepare or
 * GroupSelectStudent. A session_error in any response logs the user out and shows Login instead.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.GroupSelectClassAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.GroupListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSelectClass extends SchoolFragment {

    View selectClassView;
    Activity thisActivity;
    GridView grdClassandSections, grdGroups;
    /**
     * Both lists are shared with the adapter, which reads them on the main thread; an item counts
     * as selected when its state field is 1.
     */
    ArrayList<ClassListBean> classlist = new ArrayList<>();
    ArrayList<GroupListBean> groupList = new ArrayList<>();
    ProgressDialog loading;
    GroupSelectClassAdapter adapter;
    StringRequest stringRequest;
    Resources res;
    Bundle b;
    /**
     * enable means at least one item is picked and gates navigation from Next; selectall records
     * whether every class is picked so selectAll knows which way to toggle.
     */
    boolean selectall = false, enable = false;
    /**
     * selectedClassesId is rebuilt on each Next click; selectedClassesName and selectGroupName end
     * up holding the name of the last selected item, because the collect loops overwrite them.
     */
    String selectedClassesId, selectedClassesName, selectGroupName = "", group_students = "";
    /**
     * Being static, this value is shared by every instance of the fragment, which is why init
     * clears it before reading the arguments.
     */
    public static String selectGroupId = "";
    int pos;
    TextView lblGroupHeading, lblNoClassFound, lblSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached on the instance, so returning from the back stack reuses it and does
        // not run init or refetch the list; only the listener below is set again.
        if (selectClassView == null) {
            selectClassView = inflater.inflate(R.layout.group_select_class, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();
        }

        // frmNext belongs to HomeActivity and is shared between screens, so the listener is
        // attached on every onCreateView to take the button back for this fragment.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.haveInternet(thisActivity)) {
                    // Cleared first so ids from an earlier click do not pile up in the string.
                    selectedClassesId = "";
                    ArrayList<ClassListBean> selectedClasses = new ArrayList<>();
                    ArrayList<GroupListBean> selectedGroups = new ArrayList<>();
                    if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                        for (GroupListBean bean : groupList) {
                            if (bean.state == 1) {
                                selectedGroups.add(bean);
                                // Ids are joined with a trailing comma; for example, selecting
                                // groups 4 and 9 gives "4,9,".
                                selectedClassesId += bean.group_id + ",";
                                Utilities.logI("class id" + bean.group_id);
                                selectGroupName = bean.group_name;
                                enable = true;
                            }
                        }
                    } else {
                        for (ClassListBean bean : classlist) {
                            if (bean.state == 1) {
                                selectedClasses.add(bean);
                                selectedClassesId += bean.class_id + ",";
                                Utilities.logI("class id" + bean.class_id);
                                selectedClassesName = bean.class_name;
                                enable = true;
                            }
                        }
                    }
                    // enable is true here if the loop above found a selected item, or if
                    // fromHandler or selectAll set it earlier.
                    if (enable) {
                        Bundle b = new Bundle();
                        b.putString("class_id", selectedClassesId);
                        Utilities.logI("class id" + selectedClassesId);
                        if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                            b.putSerializable("selectedList", selectedGroups);
                            GroupGeneralMessagePrepare groupGeneralMessagePrepare = new GroupGeneralMessagePrepare();
                            groupGeneralMessagePrepare.setArguments(b);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, groupGeneralMessagePrepare, "GroupGeneralMessagePrepare");
                            ft.addToBackStack("GroupGeneralMessagePrepare");
                            ft.commit();
                        } else {
                            b.putSerializable("selectedList", selectedClasses);
                            // The group id, name and student list came in through init's arguments
                            // and are passed on unchanged to GroupSelectStudent.
                            b.putString("group_id", selectGroupId);
                            b.putString("class_name", selectedClassesName);
                            b.putString("group_name", selectGroupName);
                            b.putString("group_students", group_students);
                            Utilities.logD("selectedList" + selectedClasses.size());
                            Utilities.logD("group_id" + selectGroupId);
                            Utilities.logD("class_name" + selectedClassesName);
                            Utilities.logD("group_name" + selectGroupName);
                            Utilities.logD("group_students" + group_students);

                            GroupSelectStudent groupSelectStudent = new GroupSelectStudent();
                            groupSelectStudent.setArguments(b);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, groupSelectStudent, "GroupSelectStudent");
                            ft.addToBackStack("GroupSelectStudent");
                            ft.commit();
                        }
                        // Reset so the next click decides again from the current selection states.
                        enable = false;
                    } else {
                        if (HomeActivity.strFrom.equalsIgnoreCase("general_message"))
                            Utilities.showAlert(thisActivity, "Please select atleast one group");
                        else
                            Utilities.showAlert(thisActivity, "Please select atleast one class");
                    }
                } else {
                    // Shown when Utilities.haveInternet reports no connection; the OK button only
                    // closes the dialog.
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setMessage("Unable to connect server. Please try again later!").create().show();
                }
            }
        });
        return selectClassView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the arguments and picks the request to send, so it must run after selectClassView is
     * inflated because it looks up views in that layout.
     */
    private void init() {
        b = getArguments();
        // If there are no arguments, the static id stays empty instead of keeping a value from an
        // earlier instance.
        selectGroupId = "";
        if (b != null) {
            selectGroupId = b.getString("group_id");
            selectGroupName = b.getString("group_name");
            group_students = b.getString("group_students");
        }

        grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
        grdGroups = (GridView) selectClassView.findViewById(R.id.grdGroups);

        lblGroupHeading = (TextView) selectClassView.findViewById(R.id.lblGroupHeading);
        lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);
        lblSelection = (TextView) selectClassView.findViewById(R.id.lblSelection);


        // Group mode hides the group heading and loads groups; any other strFrom shows the heading
        // for the group passed in and loads the teacher's classes.
        if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
            lblGroupHeading.setVisibility(View.GONE);
            lblSelection.setText("Select Group");
            GroupPostMethod();
        } else {
            String lblGrp = "Group" + "\t\t\t" + selectGroupName;
            lblGroupHeading.setText(lblGrp);
            PostMethod();
        }
    }

    private void GroupPostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The group list asks for one page from the start with no practical limit, so every
        // group is shown.
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=school_groups-list_all_groups&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&paging_start_value=0&paging_limit_value=" + Integer.MAX_VALUE + "&school_admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        // Only the server URL and command are logged, without the teacher id or session token from
        // the query.
        Utilities.logE("url :" + res.getString(R.string.API_SERVER_URL) + "www-command=school_groups-list_all_groups");
        // All parameters travel in the URL query even though the method is POST; the request has
        // no body of its own.
        stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResponse) {
                Utilities.logE("result :" + strResponse);
                // Parsing is moved off the main thread; the loading dialog stays up until
                // GetClassesTask.onPostExecute dismisses it.
                new GetClassesTask(strResponse).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On failure the request is cancelled and the dialog dismissed before the error
                // alert is shown.
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                    loading.dismiss();

                // Building the dialog is wrapped in try because showing it can throw, for example
                // when the activity is no longer running; OK finishes the whole activity.
                try {
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the teacher's classes, sending account_type and admin_id in place of paging, and hands
     * the reply to the same GetClassesTask as the group request.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        Utilities.logE("url :" + res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes");
        stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResponse) {
                Utilities.logE("result :" + strResponse);
                new GetClassesTask(strResponse).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                    loading.dismiss();

                try {
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Turns a JSON reply into ClassListBean and GroupListBean items; the same task handles both
     * requests by reading whichever of class_list and groups_list is present.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        /**
         * session_expire stays empty unless the reply carries session_error, and onPostExecute
         * relies on that empty default to mean the session is valid.
         */
        String strResponse = "", SERVER_URL, class_list = "", session_expire = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        ArrayList<ClassListBean> parsedClasses = new ArrayList<>();
        ArrayList<GroupListBean> parsedGroups = new ArrayList<>();

        public GetClassesTask(String response) {
            this.strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... param) {
            try {
                // Any JSON error jumps to the catch below; items parsed before the error stay in
                // the parsed lists and are still shown.
                classObj = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);

                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");

                    for (int i = 0; i < classArr.length(); i++) {
                        ClassListBean bean = new ClassListBean();
                        JSONObject obj = classArr.getJSONObject(i);
                        // Each field is optional; a missing key leaves that bean field at its
                        // default value.
                        if (obj.has("class_id")) {
                            bean.class_id = obj.getString("class_id");
                        }
                        if (obj.has("class_name")) {
                            bean.class_name = obj.getString("class_name");
                        }
                        if (obj.has("class_status")) {
                            bean.class_status = obj.getString("class_status");
                        }
                        // Parsed into this task's own list; classlist, which the adapter reads on
                        // the main thread, is replaced in onPostExecute.
                        parsedClasses.add(bean);
                    }
                }

                if (classObj.has("groups_list")) {
                    classArr = classObj.getJSONArray("groups_list");

                    for (int i = 0; i < classArr.length(); i++) {
                        GroupListBean bean = new GroupListBean();
                        JSONObject obj = classArr.getJSONObject(i);
                        if (obj.has("group_id")) {
                            bean.group_id = obj.getString("group_id");
                        }
                        if (obj.has("student_count")) {
                            bean.student_count = obj.getString("student_count");
                        }
                        if (obj.has("group_name")) {
                            bean.group_name = obj.getString("group_name");
                        }
                        if (obj.has("group_status")) {
                            bean.group_status = obj.getString("group_status");
                        }
                        parsedGroups.add(bean);
                    }
                }
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is not used; results reach onPostExecute through the parsedClasses,
            // parsedGroups and session_expire fields.
            return null;
        }

        /**
         * Runs on the main thread, so it is the place where the lists read by the adapter are
         * changed.
         */
        protected void onPostExecute(String strResponse) {
            super.onPostExecute(strResponse);
            if (loading != null && loading.isShowing())
                loading.dismiss();
            // Only classlist is replaced; groupList is appended to, so a second group response
            // would add duplicates to the groups already held.
            classlist.clear();
            classlist.addAll(parsedClasses);
            groupList.addAll(parsedGroups);
            // An adapter from an earlier load is refreshed before the branch below may replace it.
            if (adapter != null)
                adapter.notifyDataSetChanged();

            // Any non-empty session_error ends the session: Login.session is set to "1", the saved
            // preferences are cleared and the Login activity is shown.
            if (!session_expire.equalsIgnoreCase("")) {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                    if (groupList.size() > 0) {
                        grdGroups.setVisibility(View.VISIBLE);
                        lblNoClassFound.setVisibility(View.GONE);
                        // The group adapter gets the handler and the mode string "selectClass", so
                        // the grid can report back through handler.
                        adapter = new GroupSelectClassAdapter(thisActivity, handler, groupList, "selectClass");
                        grdGroups.setAdapter(adapter);
                    } else {
                        Utilities.logI("list has no value");
                        grdGroups.setVisibility(View.GONE);
                        lblNoClassFound.setText("No Group Found!");
                        lblNoClassFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (classlist.size() > 0) {
                        Utilities.logD("selectGroupId" + selectGroupId);
                        Utilities.logD("selectGroupName" + selectGroupName);
                        Utilities.logD("group_students" + group_students);

                        grdClassandSections.setVisibility(View.VISIBLE);
                        Utilities.logI("list has value");
                        lblNoClassFound.setVisibility(View.GONE);
                        // The class adapter also receives the group id, name and student list
                        // taken from the arguments.
                        adapter = new GroupSelectClassAdapter(thisActivity, classlist, handler, selectGroupId, selectGroupName, group_students, "");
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

    /**
     * Only messages with what equal to 101 are handled, storing arg1 in pos; any other message is
     * ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                pos = msg.arg1;
            }
        }
    };


    public class OnClick implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnSelectAll) {
                classlist.size();
            }
        }
    }

    @Override
    public void onResume() {
        // The regex adds a space after every character except the last, then each lowercase letter
        // is raised; for example "Abc" becomes "A B C". Because "." does not match line
        // terminators, no space is added after a newline.
        StringBuilder strReplaceDot = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        for (int i = 0; i < strReplaceDot.length(); i++) {
            char ch = strReplaceDot.charAt(i);
            if (Character.isLowerCase(ch))
                strReplaceDot.setCharAt(i, Character.toUpperCase(ch));
        }
        Utilities.logI("length" + strReplaceDot.length());
        HomeActivity.lblTitle.setText(strReplaceDot);
        // These buttons are shared with HomeActivity, so each resume shows them again in case
        // another screen hid them.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        super.onResume();
    }

    /**
     * Rebuilds both flags from the class states; for example, 3 of 5 classes picked gives enable
     * true and selectall false, 5 of 5 gives both true, and an empty classlist gives both false.
     */
    public void fromHandler() {
        int check = 0;
        for (ClassListBean bean : classlist) {
            if (bean.state == 1) {
                check += 1;
            }
        }
        if (check > 0) {
            enable = true;
            if (check == classlist.size()) {
                selectall = true;
            } else {
                selectall = false;
            }
        } else {
            selectall = false;
            enable = false;
        }
    }

    /**
     * Toggles every class on or off, depending on selectall; each bean is written back to its own
     * index, so the list keeps its order and size.
     */
    public void selectAll() {
        int loc = 0;
        if (!selectall) {
            for (ClassListBean bean : classlist) {
                bean.state = 1;
                classlist.set(loc, bean);
                loc++;
            }
            enable = true;
            selectall = true;
        } else {
            for (ClassListBean bean : classlist) {
                bean.state = 0;
                classlist.set(loc, bean);
                loc++;
            }
            selectall = false;
            enable = false;
        }
        // Relies on adapter having been built by onPostExecute; before the list loads, adapter is
        // still null and this call throws NullPointerException.
        adapter.notifyDataSetChanged();
    }
}
