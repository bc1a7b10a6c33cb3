/*
 * Lets a user pick a class, load that class's weekly timetable from the server, edit it as a list
 * of period rows with a Monday to Saturday cell in each, and post it back. onCreateView runs init,
 * which loads the class list through Volley and GetClassesTask, then either builds blank rows or
 * loads subjects through PostMethod and GetSubjectTask. Choosing a class starts
 * GetClassTimeTableList, which replaces the rows, rebuilds the adapter and reloads subjects for
 * that class. Cell edits arrive as local "update_time_table" broadcasts that write into
 * subjectRowlst, and the add, delete and save handlers work on that same list. The tasks and
 * handlers share count, strClassId, timetable_id, time_table_check and the single loading dialog.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.galleren.adapters.TimeTableSubjectAdapter;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.SubjectBean;
import com.galleren.bean.SubjectNameBean;
import com.galleren.text.ButtonBold;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTableFragment extends Fragment {
    /**
     * Inflated root view, kept across onCreateView calls so a returning fragment reuses its
     * existing views instead of inflating again.
     */
    View v;
    /**
     * Maps each class name to its class id in server order; the class picker looks ids up here by
     * name, ignoring case.
     */
    private LinkedHashMap<String, String> classMap = new LinkedHashMap<>();
    /**
     * Timetable rows shown by the adapter, one per period; row k holds count value k and the
     * subject name and id for each weekday.
     */
    ArrayList<SubjectNameBean> subjectRowlst = new ArrayList<>();
    /**
     * Regular subjects from the subject list, those whose id has no "S".
     */
    ArrayList<SubjectBean> lstSubjectDetails = new ArrayList<>();
    /**
     * Extra subjects whose id contains "S", followed by a final "Others" entry; HomeActivity holds
     * this same list object.
     */
    ArrayList<SubjectBean> lstExtraSubject = new ArrayList<>();
    RecyclerView rcvTimetable;
    TimeTableSubjectAdapter timeTableSubjectAdapter;
    StringRequest stringRequest;
    /**
     * Number of period rows; blank timetables start with 8, and the add button stops at 10. It
     * must match subjectRowlst.size(), because delete removes the row at index count after
     * decrementing it.
     */
    int count = 8;
    String strClassName = "";
    /**
     * Index of the chosen class in classArray; -1 means no class is selected, so the picker opens
     * with nothing checked.
     */
    int class_selected_pos = -1;
    private String[] classArray, SubjectArray, SubjectFullNameArray, SubjectIdArray;
    /**
     * subjectArrayList and subjectIdArrayList are parallel lists: entry i of each holds the short
     * name and the id of the same regular subject.
     */
    private ArrayList<String> arrayList = new ArrayList<>(), subjectArrayList = new ArrayList<>(), subjectIdArrayList = new ArrayList<>();
    private HashMap<String, String> subjectMap = new HashMap<>();
    /**
     * Single progress dialog shared by the Volley calls and the AsyncTasks; some paths set it to
     * null after dismissing it so getClassList can create a new one.
     */
    ProgressDialog loading;
    /**
     * timetable_id comes from the last loaded timetable and is sent back on save; version is the
     * app's versionName, which is passed to the subject list call.
     */
    String strClassId = "", timetable_id = "", version = "";
    String cRow = "", cColumn = "", cSubName = "", cSubId = "";
    Activity thisActivity;
    Resources res;
    /**
     * view_check is true only when onCreateView has just inflated the view. time_table_check
     * records an edit made since the last load or reset, and save requires it.
     */
    boolean view_check = false, time_table_check = false;
    TextView lbl_info, lblAddRow, lblDeleteRow;
    ImageView img_info;
    ButtonBold lblSaveTimeTable;
    EditText txtClassName;
    LinearLayout lnr_add_delete;

    /**
     * Applies one cell edit sent as a local broadcast. row and column are decimal strings; column
     * "0" to "5" picks Monday to Saturday, and any other column changes no cell but still marks
     * the table as edited.
     */
    private BroadcastReceiver mTableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cRow = intent.getStringExtra("row");
            cColumn = intent.getStringExtra("column");
            cSubName = intent.getStringExtra("sub_name");
            cSubId = intent.getStringExtra("sub_id");
            time_table_check = true;

            // parseInt throws on a missing or non-numeric row, and get throws if the row is not
            // below subjectRowlst.size(). For example, row "2" with column "3" sets the third
            // row's thursday fields.
            SubjectNameBean objSubName = subjectRowlst.get(Integer.parseInt(cRow));
            if (cColumn.equals("0")) {
                objSubName.monday = cSubName;
                objSubName.monday_id = cSubId;
            } else if (cColumn.equals("1")) {
                objSubName.tuesday = cSubName;
                objSubName.tuesday_id = cSubId;
            } else if (cColumn.equals("2")) {
                objSubName.wednesday = cSubName;
                objSubName.wednesday_id = cSubId;
            } else if (cColumn.equals("3")) {
                objSubName.thursday = cSubName;
                objSubName.thursday_id = cSubId;
            } else if (cColumn.equals("4")) {
                objSubName.friday = cSubName;
                objSubName.friday_id = cSubId;
            } else if (cColumn.equals("5")) {
                objSubName.saturday = cSubName;
                objSubName.saturday_id = cSubId;
            }
            // The bean was changed in place, so this set keeps the same object at that index; the
            // adapter then gets the list and a refresh on the UI thread.
            subjectRowlst.set(Integer.parseInt(cRow), objSubName);
            timeTableSubjectAdapter.setNewList(subjectRowlst);
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeTableSubjectAdapter.notifyDataSetChanged();
                }
            });
            Utilities.logD("Broadcasr receiver cRow ==>> " + cRow);
            Utilities.logD("Broadcasr receiver cColumn ==>> " + cColumn);
            Utilities.logD("Broadcasr receiver cSubName ==>> " + cSubName);
            Utilities.logD("Broadcasr receiver cSubId ==>> " + cSubId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and marks it fresh, so init builds blank rows. A
        // later call with the cached view reloads subjects for the current class instead.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_time_table, container, false);
            view_check = true;
        } else {
            view_check = false;
        }
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Registered on every onCreateView and unregistered in onDestroy; edits only reach the
        // rows while this registration is live.
        LocalBroadcastManager.getInstance(thisActivity).registerReceiver(mTableReceiver, new IntentFilter("update_time_table"));
        init();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the activity captured in onCreateView, because the receiver was registered against
        // that same context.
        LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(mTableReceiver);
        HomeActivity.frmNextBack.setVisibility(View.GONE);
        HomeActivity.frmBack.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared back and next frames on HomeActivity are shown while this fragment is resumed
        // and hidden again in onDestroy.
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
    }

    public void init() {
        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).lblmainTitle.setText("Time Table");

        rcvTimetable = v.findViewById(R.id.rcvTimeTable);
        lblAddRow = v.findViewById(R.id.lblAddRow);
        lblDeleteRow = v.findViewById(R.id.lblDeleteRow);
        lblSaveTimeTable = v.findViewById(R.id.lblSaveTimeTable);
        txtClassName = v.findViewById(R.id.txtClassName);
        img_info = v.findViewById(R.id.img_info);
        lnr_add_delete = v.findViewById(R.id.lnr_add_delete);
        lbl_info = v.findViewById(R.id.lbl_info);
        // Only an admin account sees the add/delete row controls and the info label; other
        // accounts can still pick a class, edit cells and save.
        if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
            lnr_add_delete.setVisibility(View.VISIBLE);
            lbl_info.setVisibility(View.VISIBLE);
        } else {
            lnr_add_delete.setVisibility(View.GONE);
            lbl_info.setVisibility(View.GONE);
        }
        // Starts the class list request first; the loading dialog it opens stays up until
        // GetClassesTask or an error path dismisses it.
        getClassList();
        try {
            // The versionName read here is sent by PostMethod. If the package lookup fails,
            // version stays empty and the flow continues.
            PackageInfo info = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A fresh view gets count blank rows at once. A reused view keeps its rows and only
        // refreshes the subject list.
        if (view_check) {
            setTimeTable();
        } else {
            PostMethod();
        }

        lblAddRow.setOnClickListener(new OnClick());
        lblDeleteRow.setOnClickListener(new OnClick());
        lblSaveTimeTable.setOnClickListener(new OnClick());
        txtClassName.setOnClickListener(new OnClick());
        img_info.setOnClickListener(new OnClick());
    }

    // getClassList
    private void getClassList() {
        // Opens a dialog only when no reference is held, so a dialog already open from another
        // call is reused instead of being stacked.
        if (loading == null) {
            loading = ProgressDialog.show(thisActivity, "", "Loading...");
        }
        // All parameters travel in the query string appended directly to the configured base URL,
        // even though the request method is POST.
        String url = thisActivity.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&account_type=" + SchoolPreferences.getAccountType(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        // Even after a response arrives, parsing only starts when Utilities
                        // reports a connection; otherwise the dialog closes and OK pops this
                        // fragment off the back stack.
                        if (Utilities.haveInternet(thisActivity)) {
                            GetClassesTask task = new GetClassesTask(result);
                            task.execute();
                        } else {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                                loading = null;
                            }
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().popBackStack();
                                        }
                                    })
                                    .setMessage("Unable to connect server. Please try again later!")
                                    .create()
                                    .show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed request closes the dialog, and the alert's OK button finishes the whole
                // activity, not only this fragment.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                    loading = null;
                }

                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.")
                            .create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Add the request to the RequestQueue.
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        // Sets a 10000 ms timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    // Get Subject List
    private void PostMethod() {
        // Asks for the subjects of strClassId with timetable=1 and the app version; before any
        // class is chosen, strClassId is empty.
        String url = thisActivity.getString(R.string.API_SERVER_URL) + "www-command=subjects-subjects_list"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity)
                + "&class_id=" + strClassId
                + "&timetable=1"
                + "&version=" + version;
        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        GetSubjectTask task = new GetSubjectTask(result);
                        task.execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                // This path dismisses the dialog but keeps the reference, unlike the getClassList
                // error path, which also sets loading to null.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.")
                            .create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Add the request to the RequestQueue.
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Handles the five click targets in one switch on the view id; init attaches a new instance to
     * each of them.
     */
    private class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txtClassName:
                    new AlertDialog.Builder(thisActivity)
                            .setTitle("Class Name")
                            .setIcon(thisActivity.getResources().getDrawable(R.drawable.ic_launcher))
                            .setSingleChoiceItems(classArray, class_selected_pos, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    class_selected_pos = whichButton;
                                    strClassName = classArray[class_selected_pos].toString();
                                    txtClassName.setText(strClassName);
                                    strClassId = "";
                                    // Finds the id for the chosen name by scanning classMap and
                                    // ignoring case. Every matching entry shows the delete control
                                    // and starts its own timetable load.
                                    for (Map.Entry me : classMap.entrySet()) {
                                        Utilities.logV("me.getKey()==>> " + me.getKey().toString());
                                        if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                                            Utilities.logV("me.getValue()==>> " + me.getValue());
                                            strClassId = me.getValue().toString();
                                            lblDeleteRow.setVisibility(View.VISIBLE);
                                            new GetClassTimeTableList().execute();
                                        }
                                    }
                                    Utilities.logV("SelectedClass Name==>> " + strClassName);
                                    Utilities.logV("SelectedClass id==>> " + strClassId);
                                }
                            })
                            .show();
                    break;
                case R.id.img_info:
                    Utilities.showAlert(thisActivity, res.getString(R.string.time_table_alert));
                    break;
                case R.id.lblAddRow:
                    // At 10 rows or more, adding is refused with an alert. Otherwise count grows
                    // first, so the new row gets index count - 1; with 8 rows, count becomes 9 and
                    // the new row's index is 8.
                    if (count >= 10) {
                        Utilities.showAlert(thisActivity, "Maximum row count 10 reached.");
                    } else {
                        count++;
                        SubjectNameBean objSubName = new SubjectNameBean();
                        objSubName.count = count - 1;
                        subjectRowlst.add(objSubName);
                        timeTableSubjectAdapter.setNewList(subjectRowlst);
                    }
                    if (count > 0) {
                        lblDeleteRow.setVisibility(View.VISIBLE);
                    }
                    // Reaching exactly 10 switches the add label to the limit color;
                    // GetClassTimeTableList and the delete handler set it back to the normal
                    // color.
                    if (count == 10) {
                        lblAddRow.setTextColor(Color.parseColor("#ff0004"));
                    }
                    break;
                case R.id.lblDeleteRow:
                    // A delete counts as an edit even when no row is left to remove, so save is
                    // allowed afterwards.
                    time_table_check = true;
                    // count is decremented before removal, so the index is the last row: with 8
                    // rows, count becomes 7 and index 7 is removed.
                    if (count > 0) {
                        count--;
                        subjectRowlst.remove(count);
                        timeTableSubjectAdapter.setNewList(subjectRowlst);
                    }
                    if (count == 0) {
                        lblDeleteRow.setVisibility(View.INVISIBLE);
                    }
                    // Restores the normal add-label color whenever count is at most 10 after the
                    // delete.
                    if (count <= 10) {
                        lblAddRow.setTextColor(Color.parseColor("#0962bd"));
                    }
                    break;
                case R.id.lblSaveTimeTable:
                    // Saving needs a chosen class name, at least one row and a recorded edit; with
                    // a class but zero rows, nothing happens.
                    if (!strClassName.equalsIgnoreCase("")) {
                        if (subjectRowlst.size() > 0) {
                            Gson gson = new GsonBuilder().create();
                            // Gson turns each row bean into a JSON object, and the array is
                            // wrapped under "subject", the key GetClassTimeTableList reads back
                            // when it loads a timetable.
                            JsonArray myCustomArray = gson.toJsonTree(subjectRowlst).getAsJsonArray();
                            JsonObject finalResultObject = new JsonObject();
                            finalResultObject.add("subject", myCustomArray);
                            Utilities.logD("TimeTableContent data ===>> " + finalResultObject.toString());
                            // time_table_check is cleared by setTimeTable and by a successful
                            // load, so an unchanged loaded table is not saved again.
                            if (time_table_check) {
                                new SaveClassTimeTableList(finalResultObject.toString()).execute();
                            } else {
                                Utilities.showAlert(thisActivity, "please add period.");
                            }
                        }
                    } else {
                        Utilities.showAlert(thisActivity, "Select class and add period.");
                    }
                    break;
            }
        }
    }

    // GetClasses Api
    public class GetClassesTask extends AsyncTask<String, String, String> {
        JSONObject classObj;
        JSONArray classArr, teacherArr;
        JSONObject teacherObj;
        String strResponse = "";
        /**
         * These fields are not reset per entry, so an entry missing class_name or class_id reuses
         * the previous entry's value; a repeated name keeps its first position in the map and
         * takes the later id.
         */
        String strClass_id = "";
        String strClass_name = "";
        String SERVER_URL;
        String session_expire = "";
        ArrayList<String> parsedNames = new ArrayList<>();
        LinkedHashMap<String, String> parsedMap = new LinkedHashMap<>();

        public GetClassesTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Entries are parsed into this task's own collections. arrayList and classMap are
            // replaced with them on the UI thread in onPostExecute.
            try {
                classObj = new JSONObject(strResponse);

                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");

                    // Builds parsedMap from class_list; a response without class_list leaves it
                    // empty, so arrayList and classMap become empty in onPostExecute.
                    for (int k = 0; k < classArr.length(); k++) {
                        JSONObject jsonObject = classArr.getJSONObject(k);

                        if (jsonObject.has("class_id"))
                            strClass_id = jsonObject.getString("class_id");
                        if (jsonObject.has("class_name"))
                            strClass_name = jsonObject.getString("class_name");
                        if (jsonObject.has("class_status")) {
                            // do nothing
                        }

                        parsedMap.put(strClass_name, strClass_id);
                    }
                }
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
                // Collects the names in map order for the picker and, if the already chosen class
                // name is still present, refreshes strClassId from its id.
                for (Map.Entry me : parsedMap.entrySet()) {
                    parsedNames.add(me.getKey().toString());
                    if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                        Utilities.logV("me.getValue()==>> " + me.getValue());
                        strClassId = me.getValue().toString();
                        Utilities.logV("GetClass strClassId==>> " + strClassId);
                    }
                }
                // classArray is replaced here on the background thread. If parsing throws before
                // this line, the previous array is kept.
                classArray = parsedNames.toArray(new String[parsedNames.size()]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The shared collections are replaced on the UI thread after parsing, so the picker
            // never reads a half-filled map.
            arrayList.clear();
            arrayList.addAll(parsedNames);
            classMap.clear();
            classMap.putAll(parsedMap);
            if (loading != null) {
                if (loading.isShowing()) {
                    loading.dismiss();
                    // Setting loading to null lets the next getClassList open a new dialog.
                    loading = null;
                }
            }
        }
    }

    // GetSubject List
    public class GetSubjectTask extends AsyncTask<String, String, String> {
        JSONObject responseObj;
        JSONArray messageArr, subjectarr;
        String strResponse = "";
        String error = "";

        String SubjectName = "";
        String subjectId = "";
        String short_name = "";
        String SERVER_URL;
        int strSNo;
        ArrayList<SubjectBean> parsedSubjects = new ArrayList<>();
        ArrayList<SubjectBean> parsedExtra = new ArrayList<>();

        public GetSubjectTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Subjects are parsed into this task's own lists. lstSubjectDetails and
            // lstExtraSubject are replaced with them on the UI thread in onPostExecute.

        }

        @Override
        protected String doInBackground(String... params) {
            // Both parallel lists are cleared together, based on the size of the first; they
            // always grow together in the loop below.
            if (subjectArrayList.size() > 0) {
                subjectArrayList.clear();
                subjectIdArrayList.clear();
            }
            try {
                JSONObject jsonObjectResponse = new JSONObject(strResponse);
                responseObj = jsonObjectResponse;
                if (responseObj.has("subject_list")) {
                    subjectarr = responseObj.getJSONArray("subject_list");
                    // These arrays are sized to the whole subject list only for the loop; after
                    // it, they are replaced by arrays holding just the regular subjects.
                    SubjectArray = new String[subjectarr.length()];
                    SubjectIdArray = new String[subjectarr.length()];
                    if (subjectarr.length() > 0) {
                        for (int k = 0; k < subjectarr.length(); k++) {
                            SubjectBean objSubBean = new SubjectBean();
                            JSONObject jsonObject = subjectarr.getJSONObject(k);

                            if (jsonObject.has("subject_name")) {
                                objSubBean.SubjectName = jsonObject.getString("subject_name");
                            }

                            if (jsonObject.has("short_name")) {
                                objSubBean.short_name = jsonObject.getString("short_name");
                            }

                            if (jsonObject.has("subject_short_name")) {
                                objSubBean.subject_short_name = jsonObject.getString("subject_short_name");
                            }

                            if (jsonObject.has("subject_id")) {
                                objSubBean.subjectId = jsonObject.getString("subject_id");
                            }

                            if (jsonObject.has("assigned_count")) {
                                objSubBean.assigned_count = jsonObject.getString("assigned_count");
                            }

                            if (jsonObject.has("assigned_class")) {
                                objSubBean.assigned_class = jsonObject.getString("assigned_class");
                            }
                            objSubBean.isSelected = false;
                            // An id containing "S" marks an extra subject. Regular subjects also
                            // feed the parallel short-name and id lists that become SubjectArray
                            // and SubjectIdArray.
                            if (objSubBean.subjectId.contains("S")) {
                                parsedExtra.add(objSubBean);
                            } else {
                                parsedSubjects.add(objSubBean);
                                subjectArrayList.add(objSubBean.short_name);
                                subjectIdArrayList.add(objSubBean.subjectId);
                            }
                        }
                    }
                }
                // The arrays are pushed to HomeActivity from this background thread. The extra
                // list passed is the fragment's own list object, which onPostExecute fills later.
                SubjectArray = subjectArrayList.toArray(new String[subjectArrayList.size()]);
                SubjectIdArray = subjectIdArrayList.toArray(new String[subjectIdArrayList.size()]);
                ((HomeActivity) getActivity()).SubjectArrayTemplst = SubjectArray;
                ((HomeActivity) getActivity()).SubjectIdArrayTemplst = SubjectIdArray;
                ((HomeActivity) getActivity()).lstExtraSubject = lstExtraSubject;

                // The "Others" entry has no id and is not selected; it is added after all parsed
                // extras, so it is always last.
                SubjectBean objSubject = new SubjectBean();
                objSubject.SubjectName = "Others";
                objSubject.isSelected = false;
                // "Others" comes last; lstExtraSubject gets parsedExtra in onPostExecute.
                parsedExtra.add(objSubject);

                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Replacing the contents, not the list objects, keeps the reference HomeActivity holds
            // valid.
            lstSubjectDetails.clear();
            lstSubjectDetails.addAll(parsedSubjects);
            lstExtraSubject.clear();
            lstExtraSubject.addAll(parsedExtra);
            if (loading != null) {
                if (loading.isShowing()) {
                    // Also closes the dialog shown by GetClassTimeTableList, because that task's
                    // success and failure paths both call PostMethod, which leads here.
                    loading.dismiss();
                }
            }
            Utilities.logV("session lstSubjectDetails ==>> " + lstSubjectDetails.size());
        }
    }

    // Get class time table
    public class GetClassTimeTableList extends AsyncTask<String, String, String> {
        String response = "";
        String message = "";
        String status = "";
        String encoded_timetable = "", timetable = "";
        ArrayList<SubjectNameBean> parsedRows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared loading reference; this task never dismisses it, and the
            // GetSubjectTask started through PostMethod does.
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Rows are parsed into parsedRows. subjectRowlst, which the adapter still holds, is
            // replaced with them on the UI thread.
            try {
                // Subject API
                String SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String POST_API = thisActivity.getResources().getString(R.string.subjects_view_timetable_api);
                ArrayList<FormDataModel> params = new ArrayList<>();
                params.add(new FormDataModel("www-command", POST_API));
                params.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                params.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                params.add(new FormDataModel("class_id", strClassId));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(45);
                okHttpHelper.setWriteTimeout(45);
                okHttpHelper.setReadTimeout(45);
                okHttpHelper.setApiUrl(SERVER_URL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
                okHttpHelper.setLog(true);
                okHttpHelper.setMethod("post");
                // Runs the OkHttp request on this background thread as a form post of the command,
                // teacher, session token and class id.
                response = okHttpHelper.execute();
                Utilities.logV("SelectedClass response==>> " + response);

                // View Content
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");

                if (jsonObject.has("timetable_details")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("timetable_details");
                    // When there are several entries, the last one's timetable_id and timetable
                    // win, because the loop overwrites them each time.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        jsonObject = jsonArray.getJSONObject(k);

                        if (jsonObject.has("timetable_id"))
                            timetable_id = jsonObject.getString("timetable_id");
                        if (jsonObject.has("timetable")) {
                            encoded_timetable = jsonObject.getString("timetable");
                            // The timetable arrives base64 encoded; once decoded, it is the same
                            // {"subject": [...]} JSON that the save handler builds.
                            timetable = Utilities.base64Decode(encoded_timetable);
                        }
                    }
                    // If "timetable_details" is present but empty, timetable is still "". Parsing
                    // it throws, and the catch falls back to blank rows.
                    jsonObject = new JSONObject(timetable);
                    JSONArray jsonArray1 = jsonObject.getJSONArray("subject");
                    Utilities.logV("SelectedClass subject=JsonArr==>> " + jsonArray1.length());
                    for (int k = 0; k < jsonArray1.length(); k++) {
                        jsonObject = jsonArray1.getJSONObject(k);
                        SubjectNameBean objSubName = new SubjectNameBean();
                        // Rows are renumbered from 0 in array order instead of taking a stored
                        // count, so the indices match their list positions for the receiver.
                        objSubName.count = k;
                        if (jsonObject.has("monday"))
                            objSubName.monday = jsonObject.getString("monday");
                        if (jsonObject.has("monday_id"))
                            objSubName.monday_id = jsonObject.getString("monday_id");
                        if (jsonObject.has("tuesday"))
                            objSubName.tuesday = jsonObject.getString("tuesday");
                        if (jsonObject.has("tuesday_id"))
                            objSubName.tuesday_id = jsonObject.getString("tuesday_id");
                        if (jsonObject.has("wednesday"))
                            objSubName.wednesday = jsonObject.getString("wednesday");
                        if (jsonObject.has("wednesday_id"))
                            objSubName.wednesday_id = jsonObject.getString("wednesday_id");
                        if (jsonObject.has("thursday"))
                            objSubName.thursday = jsonObject.getString("thursday");
                        if (jsonObject.has("thursday_id"))
                            objSubName.thursday_id = jsonObject.getString("thursday_id");
                        if (jsonObject.has("friday"))
                            objSubName.friday = jsonObject.getString("friday");
                        if (jsonObject.has("friday_id"))
                            objSubName.friday_id = jsonObject.getString("friday_id");
                        if (jsonObject.has("saturday"))
                            objSubName.saturday = jsonObject.getString("saturday");
                        if (jsonObject.has("saturday_id"))
                            objSubName.saturday_id = jsonObject.getString("saturday_id");
                        parsedRows.add(objSubName);
                    }
                }
                Utilities.logV("SelectedClass subjectRowlst.size==>> " + parsedRows.size());
                // A stored timetable sets count to its row count, which can be above 10; an empty
                // or missing one falls back to 8 blank rows.
                if (parsedRows.size() > 0)
                    count = parsedRows.size();
                else
                    count = 8;
                // The shared row list and the views are changed on the UI thread, where the
                // adapter that holds subjectRowlst reads them.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subjectRowlst.clear();
                        subjectRowlst.addAll(parsedRows);
                        // Reloads the subject list for the newly chosen class; its task also
                        // closes this load's progress dialog.
                        PostMethod();
                        if (count == 10) {
                            lblAddRow.setTextColor(Color.parseColor("#ff0004"));
                        } else {
                            lblAddRow.setTextColor(Color.parseColor("#0962bd"));
                        }

                        // Any status other than "success", or a success with no stored rows,
                        // falls back to count blank rows through setTimeTable.
                        if (status.equalsIgnoreCase("success") && subjectRowlst.size() > 0) {
                            // A freshly loaded table counts as unedited, so save stays refused
                            // until a cell or row changes.
                            time_table_check = false;
                            timeTableSubjectAdapter = new TimeTableSubjectAdapter(thisActivity, subjectRowlst, strClassName);
                            rcvTimetable.setLayoutManager(new LinearLayoutManager(thisActivity));
                            rcvTimetable.setAdapter(timeTableSubjectAdapter);
                            rcvTimetable.setHasFixedSize(true);
                        } else {
                            setTimeTable();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parse failure, including an empty timetable string, still reloads
                // subjects and shows count blank rows. count keeps its old value if the failure
                // came before count was set.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PostMethod();
                        setTimeTable();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Resets the rows to count blank periods and builds a new adapter, which also clears the edit
     * flag; for example, with count 8 it creates rows with indices 0 to 7.
     */
    private void setTimeTable() {
        time_table_check = false;
        if (subjectRowlst.size() > 0) {
            subjectRowlst.clear();
        }
        for (int k = 1; k <= count; k++) {
            SubjectNameBean objSubName = new SubjectNameBean();
            objSubName.count = k - 1;
            subjectRowlst.add(objSubName);
        }
        // Activity.runOnUiThread runs at once when called on the UI thread and posts otherwise, so
        // this works from both init and the task callbacks.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeTableSubjectAdapter = new TimeTableSubjectAdapter(thisActivity, subjectRowlst, strClassName);
                rcvTimetable.setLayoutManager(new LinearLayoutManager(thisActivity));
                rcvTimetable.setAdapter(timeTableSubjectAdapter);
                rcvTimetable.setHasFixedSize(true);
            }
        });
    }

    // Save Subject TimeTable
    public class SaveClassTimeTableList extends AsyncTask<String, String, String> {
        /**
         * jsonObject holds the serialized {"subject": [...]} text to save; the other fields hold
         * the server reply read in doInBackground.
         */
        String jsonObject = "", response = "", status = "", message = "", session_expire = "";

        public SaveClassTimeTableList(String jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Subject API
                String SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String POST_API = thisActivity.getResources().getString(R.string.subjects_add_timetable_api);
                // Drops the last character of the base URL before using it as the endpoint; the
                // Volley calls instead append their query directly after the full value.
                SERVER_URL = SERVER_URL.substring(0, SERVER_URL.length() - 1);

                ArrayList<FormDataModel> forms = new ArrayList<>();
                forms.add(new FormDataModel("www-command", POST_API));
                forms.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                forms.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                // Sends the timetable_id of the last load, which stays empty if no stored
                // timetable has been loaded.
                forms.add(new FormDataModel("timetable_id", timetable_id));
                // The rows are base64 encoded, matching the decoding GetClassTimeTableList applies
                // when it reads them back.
                forms.add(new FormDataModel("timetable", Utilities.base64Encode(jsonObject)));
                forms.add(new FormDataModel("class_id", strClassId));
                Utilities.logV("SelectedClass base64Encode ==>> " + Utilities.base64Encode(jsonObject));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/json"));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(45);
                okHttpHelper.setWriteTimeout(45);
                okHttpHelper.setReadTimeout(45);
                okHttpHelper.setApiUrl(SERVER_URL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(forms);
                okHttpHelper.setMediaType(OkHttpHelper.MULTIPARTBODY_FORM);
                okHttpHelper.setLog(true);
                okHttpHelper.setMethod("post");
                response = okHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");
                if (jsonObject.has("session_error")) {
                    session_expire = jsonObject.getString("session_error");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including an unreadable reply, is shown to the user as a connection
                // message; status then stays empty, so the session check below is skipped.
                message = "Unable to connect server. Please try again later!";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loading != null) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            }
            // The server's message is always shown first. Then a failed save that carries a
            // session_error logs the user out and opens the Login screen.
            Utilities.showAlert(thisActivity, message);
            if (!status.equalsIgnoreCase("success")) {
                if (!session_expire.equalsIgnoreCase("")) {
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showActivity(thisActivity, Login.class);
                        }
                    });
                }
            }
        }
    }
}
