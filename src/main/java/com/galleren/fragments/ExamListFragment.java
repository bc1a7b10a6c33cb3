/*
 * Shows a teacher's exams in a list, with a class picker to filter it and actions to add, edit or
 * delete an exam. On creation, init sets up the header and click handling and sends two Volley
 * POSTs. One fetches the teacher's classes, which GetClassesTask turns into the picker names and a
 * name-to-id map. The other fetches exams for strClassId, which GetExamListTask parses into
 * lstExamDetails for ExamListAdapter. Picking a class stores its id and repeats the exam request,
 * and row actions come back from the adapter as Handler messages that carry the row index in arg1.
 * A delete goes through deleteExam and DeleteExamtask, which reloads the list on success.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ExamListAdapter;
import com.galleren.bean.ExamBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamListFragment extends Fragment {

    View v;
    Activity thisActivity;
    Resources res;
    /**
     * One progress dialog shared by PostMethod and deleteExam; each request replaces it, and it is
     * dismissed by the matching task's onPostExecute or by the request's error listener.
     */
    ProgressDialog loading;
    /**
     * Holds the most recently built request; all three request methods overwrite it, and their
     * error listeners cancel through this field.
     */
    StringRequest stringRequest;
    Button btnAdNew;
    RecyclerView rcvExamList;
    TextView lblNoExam;

    EditText txtExamClass;
    /**
     * Class name mapped to class id, in server order. Because it is keyed by name, two classes
     * with the same name keep only the later id. It is replaced only in
     * GetClassesTask.onPostExecute.
     */
    private LinkedHashMap<String, String> classMap = new LinkedHashMap<String, String>();
    /**
     * Copy of the picker names with "All" first; the dialog itself reads classArray.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Names shown by the class picker; an item's index here is the value stored in
     * class_selected_pos.
     */
    private String[] classArray;
    /**
     * Checked item in the picker; it starts at 0, which is the "All" entry.
     */
    int class_selected_pos;
    /**
     * Sent as class_id with the exam list request. An empty string is the unfiltered choice.
     * strClassName stays null until the user picks a class.
     */
    String strClassId = "",strClassName;

    /**
     * Backing list for the adapter. The Handler indexes it by row position, so it is only refilled
     * in place (clear, then addAll) on the UI thread.
     */
    ArrayList<ExamBean> lstExamDetails = new ArrayList<>();

    /**
     * Null until the first nonempty exam list arrives; after that it is recreated on each nonempty
     * result.
     */
    ExamListAdapter examListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cached for the whole fragment; init casts it to HomeActivity, so this fragment must be
        // hosted by that activity.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        v = inflater.inflate(R.layout.fragment_exam_list, container, false);
        // init looks up every view through v, so the layout must be inflated first.
        init();
        return v;
    }

    /**
     * Switches the HomeActivity header to its main-title form, binds the views and starts both
     * requests together. The first exam list is therefore requested with an empty strClassId,
     * before any class list has arrived.
     */
    public void init(){
        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).lblmainTitle.setText(res.getString(R.string.manage_exam_heading));

        lblNoExam=(TextView)v.findViewById(R.id.lblNoExam);
        txtExamClass =(EditText)v.findViewById(R.id.txtExamClass);
        btnAdNew = (Button)v.findViewById(R.id.btnAddNew);
        rcvExamList = (RecyclerView)v.findViewById(R.id.rcvExamlist);

        // Both clickable views share one listener type, which branches on the view id.
        btnAdNew.setOnClickListener(new Onclick());
        txtExamClass.setOnClickListener(new Onclick());

        ClasslistMethod();
        PostMethod();
    }

    public class  Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btnAddNew:
                    // Opens the add form only when a connection is available; otherwise it shows
                    // an alert whose OK does nothing.
                    if(Utilities.haveInternet(thisActivity)){
                        Bundle bundle = new Bundle();
                        // Appending "" turns whatever getTeacherId returns into the string the
                        // form expects.
                        bundle.putString("user_id", SchoolPreferences.getTeacherId(thisActivity)+"");
                        bundle.putString("from_type", "addNew");

                        AddOrEditExamFragment addOrEditExamFragment = new AddOrEditExamFragment();
                        FragmentTransaction trans = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(trans);
                        addOrEditExamFragment.setArguments(bundle);
                        // The form replaces this list inside frmRoot. Adding it to the back stack
                        // lets Back return here, which recreates this fragment's view and reloads
                        // both lists.
                        trans.replace(R.id.frmRoot, addOrEditExamFragment, "AddOrEditExam");
                        trans.addToBackStack("AddOrEditExam");
                        trans.commit();
                    }
                    else{
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                })
                                .setMessage("Unable to connect server. Please try again later!")
                                .create().show();
                    }
                    break;
                case R.id.txtExamClass:
                    new AlertDialog.Builder(thisActivity)
                            .setTitle("Class Name")
                            .setIcon(thisActivity.getResources().getDrawable(R.drawable.ic_launcher))
                            .setSingleChoiceItems(classArray, class_selected_pos, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Example: with classArray {"All","7A","7B"} and classMap
                                    // {7A→11, 7B→12}, tapping index 2 sets strClassName to "7B",
                                    // the loop finds key "7B" and sets strClassId to "12", and
                                    // PostMethod then sends class_id=12. Tapping index 0 finds no
                                    // key "All", so strClassId stays "" and the list is
                                    // unfiltered.
                                    dialog.cancel();
                                    class_selected_pos = which;
                                    strClassName = classArray[which].toString();
                                    txtExamClass.setText(strClassName);

                                    // Cleared first so that a name with no id match falls back to
                                    // the unfiltered list rather than the previous filter.
                                    strClassId = "";
                                    // The match ignores case, and a later matching key overwrites
                                    // an earlier one.
                                    for (Map.Entry me : classMap.entrySet()) {

                                        Utilities.logV("me.getKey()==>> "+me.getKey().toString());
                                        if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                                            Utilities.logV("me.getValue()==>> "+me.getValue());
                                            strClassId = me.getValue().toString();
                                        }
                                    }
                                    PostMethod();
                                }
                            }).show();
                    break;
            }
        }
    }

    private void ClasslistMethod() {
        // Sends the teacher_classes command with the teacher id, session token, account type and
        // admin id read from preferences, appended to the API base URL.
        String URL = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+ SchoolPreferences.getSessionToken(thisActivity)+"&account_type="+ SchoolPreferences.getAccountType(thisActivity)+"&admin_id="+SchoolPreferences.getAdminId(thisActivity);

        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String result)
            {
                Utilities.logE("result :"+result);

                // Connectivity is checked only after a response has arrived. If the connection is
                // gone by then, the alert's OK pops this fragment off the back stack.
                if (Utilities.haveInternet(thisActivity)) {
                    // Parsing runs off the UI thread; the results are published in the task's
                    // onPostExecute.
                    new GetClassesTask(result).execute();
                } else {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.
                                    getResources().
                                    getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getFragmentManager().popBackStack();
                                }
                            })
                            .setMessage("Unable to connect server. Please try again later!")
                            .create().show();
                }
            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError volleyError)
            {
                volleyError.printStackTrace();
                // On any Volley error the alert's OK finishes the host activity. An exception from
                // building or showing the dialog is only printed.
                stringRequest.cancel();
                try{

                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // finishing current activity to exit app
                                    thisActivity.finish();

                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.")
                            .create().show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Sets a 10000 ms initial timeout together with Volley's default retry count and backoff
        // multiplier. The same policy is used for all three requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Gets the raw response through its constructor and is executed with no parameters. Its parsed
     * lists stay private to the task until onPostExecute copies them.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {
        String SERVER_URL;
        String strResponse = "",strClass_id = "",strClass_name = "";
        String session_expire = "";
        JSONObject classObj, teacherObj ;
        JSONArray classArr, teacherArr;
        ArrayList<String> parsedNames = new ArrayList<String>();
        LinkedHashMap<String, String> parsedMap = new LinkedHashMap<String, String>();

        public GetClassesTask(String response){
            this.strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // The list is rebuilt from scratch on every response, and "All" is always added first.
            // That keeps index 0 of classArray and of the picker as the unfiltered choice. It is
            // built in this task's own lists, which replace arrayList and classMap on the UI thread.
            parsedNames.add("All");

            try{

                // Parsing classes
                classObj=new JSONObject(strResponse);
                if(classObj.has("class_list"))
                {
                    classArr=classObj.getJSONArray("class_list");

                    // strClass_id and strClass_name are task fields reused across iterations. An
                    // entry that lacks one of them therefore reuses the previous entry's value, or
                    // "" for the first entry.
                    for(int i=0;i<classArr.length();i++)
                    {
                        JSONObject classJson=classArr.getJSONObject(i);
                        if(classJson.has("class_id")){
                            strClass_id=classJson.getString("class_id");
                        }
                        if(classJson.has("class_name")){
                            strClass_name =classJson.getString("class_name");
                        }
                        if(classJson.has("class_status")){
                        }
                        // A repeated class name overwrites the earlier entry, so the picker shows
                        // it once.
                        parsedMap.put(strClass_name,strClass_id);
                    }
                }


                // Here session_error is only logged. Unlike the exam list and delete responses, it
                // does not trigger a logout.
                if(classObj.has("session_error")){
                    session_expire =classObj.getString("session_error");
                    Utilities.logI("session_error" +session_expire);
                }

                // Builds the names in map order after "All". It also re-resolves strClassId for
                // the name already picked, so after a reload the filter follows the name to its
                // current id.
                for (Map.Entry me : parsedMap.entrySet()) {

                    parsedNames.add(me.getKey().toString());
                    if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                        Utilities.logV("me.getValue()==>> "+me.getValue());
                        strClassId = me.getValue().toString();
                        Utilities.logV("GetClass strClassId==>> "+strClassId);
                    }
                }

                // classArray is assigned here in doInBackground rather than in onPostExecute. If
                // parsing throws before this line, the picker keeps its previous array.
                classArray = parsedNames.toArray(new String[parsedNames.size()]);

            }catch(Exception e){
                e.printStackTrace();
            }

            Utilities.logV("Response while api call : "+strResponse);
            return null;
        }



        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both collections are refilled in place on the UI thread from the task's own results.
            arrayList.clear();
            arrayList.addAll(parsedNames);
            classMap.clear();
            classMap.putAll(parsedMap);
        }
    }

    /**
     * Fetches exams for the current strClassId, where an empty value means all classes. It is
     * called from init, from the class picker and after a successful delete. A blocking progress
     * dialog stays up until GetExamListTask finishes or the request fails.
     */
    private void PostMethod()
    {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The command name comes from the exam_exam_list string resource; class_id is appended as
        // is, including when it is empty.
        String utlString= res.getString(R.string.API_SERVER_URL) + "www-command=" + res.getString(R.string.exam_exam_list) + "&teacher_id="+SchoolPreferences. getTeacherId(thisActivity)+"&session_token="+ SchoolPreferences.getSessionToken(thisActivity) + "&admin_id="+ SchoolPreferences.getAdminId(thisActivity)+"&class_id="+strClassId ;
        // the session token is kept out of the log
        Utilities.logE("url :"+res.getString(R.string.exam_exam_list)+" class_id="+strClassId);

        stringRequest = new StringRequest(Request.Method.POST, utlString, new Response.Listener<String>() {
            public void onResponse(String result)
            {
                Utilities.logE("result :"+result);

                // Every response is parsed off the UI thread, with no connectivity check here,
                // unlike the class request.
                new GetExamListTask(result).execute();

            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError volleyError)
            {
                volleyError.printStackTrace();
                stringRequest.cancel();

                // Dismissed only if it is still showing, because the same dialog field may already
                // have been closed or replaced.
                if(loading!=null && loading.isShowing())
                {
                    loading.dismiss();
                }

                try{
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // finishing current activity to exit app
                                    thisActivity.finish();
                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.")
                            .create().show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Parses one exam list response into lstParsed and a session error string. On the UI thread it
     * then replaces lstExamDetails and either shows the list, shows the empty label or sends the
     * user to login.
     */
    public class GetExamListTask extends AsyncTask<String, String, String> {
        String SERVER_URL;
        String strResponse = "";
        String error = "" ;
        JSONObject responseObj ;
        JSONArray examArry, messageArr;
        int strSNo;
        ArrayList<ExamBean> lstParsed = new ArrayList<>();

        public GetExamListTask(String response) {
            this.strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Exams are parsed into this task's own list. The shared list is replaced with it on
            // the UI thread, so each response replaces the previous one instead of adding to it.
            try{
                responseObj = new JSONObject(strResponse);

                // A missing or empty exam_list leaves lstParsed empty, which later shows lblNoExam
                // instead of the list.
                if (responseObj.has("exam_list")) {
                    examArry = responseObj.getJSONArray("exam_list");
                    if (examArry.length() > 0) {
                        for (int J = 0; J < examArry.length(); J++) {
                            // Keys absent from an entry leave the matching ExamBean field at its
                            // default.
                            ExamBean objExamBean = new ExamBean();
                            JSONObject exm_obj = examArry.getJSONObject(J);
                            if (exm_obj.has("exam_name")) {
                                objExamBean.exam_name = exm_obj.getString("exam_name");
                            }
                            if (exm_obj.has("exam_id")) {
                                objExamBean.exam_id = exm_obj.getString("exam_id");
                            }
                            if (exm_obj.has("exam_fromdate")) {
                                objExamBean.from_date = exm_obj.getString("exam_fromdate");
                            }
                            if (exm_obj.has("exam_todate")) {
                                objExamBean.to_date = exm_obj.getString("exam_todate");
                            }
                            if (exm_obj.has("assigned_count")) {
                                objExamBean.assigned_count = exm_obj.getString("assigned_count");
                            }
                            lstParsed.add(objExamBean);
                        }
                    }
                }


                // Any non-empty session_error value later logs the user out.
                if(responseObj.has("session_error")){
                    error =responseObj.getString("session_error");
                    Utilities.logV("session error" +error);
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }

            Utilities.logV("Response  : "+strResponse);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // The shared list is replaced before the session check, so it changes even when the
            // user is then sent to login.
            if(lstExamDetails.size()>0){
                lstExamDetails.clear();
            }
            lstExamDetails.addAll(lstParsed);
            // The old adapter is notified of the change first, which matters when the new result
            // is empty and no new adapter is built.
            if (examListAdapter != null) {
                examListAdapter.notifyDataSetChanged();
            }

            // Sets Login.session to "1", clears the stored login through SchoolPreferences.logout
            // and opens the Login activity.
            if (!error.equalsIgnoreCase("")) { // when get session error, will redirect
                // to login page
                Login.session="1";

                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else {
                // Each nonempty result builds a new adapter and layout manager over the same list.
                // Passing handler lets the rows post edit and delete messages back to this
                // fragment.
                if (lstExamDetails.size() > 0) {
                    rcvExamList.setVisibility(View.VISIBLE);
                    lblNoExam.setVisibility(View.GONE);
                    rcvExamList.setHasFixedSize(true);
                    examListAdapter = new ExamListAdapter(thisActivity,handler, lstExamDetails);
                    rcvExamList.setLayoutManager(new LinearLayoutManager(thisActivity));
                    rcvExamList.setAdapter(examListAdapter);
                    examListAdapter.notifyDataSetChanged();
                } else {
                    rcvExamList.setVisibility(View.GONE);
                    lblNoExam.setVisibility(View.VISIBLE);
                }

            }


        }
    }

    /**
     * Receives row actions from ExamListAdapter, where arg1 is a position in lstExamDetails. The
     * no-argument constructor binds it to the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                // Message 510 opens AddOrEditExamFragment in edit mode for the row's exam, through
                // the activity's fragment manager, and only when a connection is available.
                case 510:
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle fromMsgBdl = new Bundle();
                        ExamBean examBean = lstExamDetails.get(msg.arg1);
                        fromMsgBdl.putString("examid", examBean.exam_id);
                        fromMsgBdl.putString("from_type", "edit");
                        fromMsgBdl.putString("assigned_class", examBean.assigned_class);

                        AddOrEditExamFragment addtemFrg = new AddOrEditExamFragment();
                        FragmentTransaction trans = thisActivity.getFragmentManager().beginTransaction();
                        Utilities.setAnimation(trans);
                        addtemFrg.setArguments(fromMsgBdl);
                        trans.replace(R.id.frmRoot, addtemFrg, "AddOrEditExamFragment");
                        trans.addToBackStack("AddOrEditExamFragment");
                        trans.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;

                // Message 515 handles delete. Only an exam whose assigned_count is exactly "0"
                // gets a confirm dialog; any other count shows a refusal.
                case 515:
                    ExamBean deletebean = lstExamDetails.get(msg.arg1);
                    if (Utilities.haveInternet(thisActivity)) {
                        if (deletebean.assigned_count.equalsIgnoreCase("0")) {

                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The confirmed exam's id goes to deleteExam, which
                                            // shows its own progress dialog before this dialog
                                            // closes.
                                            deleteExam(deletebean.exam_id);
                                            dialog.cancel();
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Do Nothing
                                    dialog.cancel();
                                }
                            })
                                    .setMessage("Do you want to delete this exam?")
                                    .create().show();

                        } else {
                            // The wording follows the count: for example "3" gives "classes",
                            // while "1" gives "class".
                            if (Integer.parseInt(deletebean.assigned_count) > 1) {
                                Utilities.showAlert(thisActivity, "This exam is assigned to classes");
                            }
                            else {
                                Utilities.showAlert(thisActivity, "This exam is assigned to class");
                            }
                        }
                    }
                    else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }

            }
        }
    };

    /**
     * Posts the delete command for examid, sharing loading and stringRequest with PostMethod. Its
     * response goes to DeleteExamtask, and a failure shows the same alert that finishes the
     * activity.
     */
    public  void deleteExam(String examid) {


        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The command name comes from the exam_exam_delete string resource, with exam_id appended
        // after the session parameters.
        String utlString= thisActivity.getResources().getString(R.string.API_SERVER_URL) + "www-command=" + res.getString(R.string.exam_exam_delete) + "&teacher_id="+SchoolPreferences. getTeacherId(thisActivity)+"&session_token="+ SchoolPreferences.getSessionToken(thisActivity) + "&admin_id="+ SchoolPreferences.getAdminId(thisActivity)+"&exam_id="+examid ;
        // the session token is kept out of the log
        Utilities.logE("delete url :"+res.getString(R.string.exam_exam_delete)+" exam_id="+examid);

        stringRequest = new StringRequest(Request.Method.POST, utlString, new Response.Listener<String>() {
            public void onResponse(String result)
            {
                Utilities.logE("result :"+result);

                new DeleteExamtask(result).execute();

            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError volleyError)
            {
                volleyError.printStackTrace();
                stringRequest.cancel();

                if(loading!=null && loading.isShowing())
                {
                    loading.dismiss();
                }

                try{
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // finishing current activity to exit app
                                    thisActivity.finish();
                                }
                            })
                            .setMessage("Something went wrong! Please restart the app again.")
                            .create().show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Reads status, message and session_error from a delete response, each left as "" when the key
     * is missing or parsing fails.
     */
    public class DeleteExamtask extends AsyncTask<String, String, String> {
        String SERVER_URL;
        String strResponse = "";
        JSONObject examObj,teacherObj;
        JSONArray classArr,teacherArr;
        String status="",message="", error="";

        public DeleteExamtask(String response) {
            this.strResponse = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try{
                examObj=new JSONObject(strResponse);

                if(examObj.has("status")){
                    status=examObj.getString("status");
                    Utilities.logI("status"+status);
                }
                if(examObj.has("message")){
                    message=examObj.getString("message");
                    Utilities.logI("message"+message);
                }
                if(examObj.has("session_error")){
                    error =examObj.getString("session_error");
                    Utilities.logV("session error" +error);
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : "+strResponse);
            return null;
        }



        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(loading!=null&&loading.isShowing())
            {
                loading.dismiss();
            }

            // A status of "success", in any letter case, reloads the list through PostMethod,
            // which opens a new progress dialog.
            if(status.equalsIgnoreCase("success")){
                PostMethod();
            }
            else {
                // The session redirect is checked only when the status is not success.
                if (!error.equalsIgnoreCase("")) { // when get session error, will redirect
                    // to login page
                    Login.session="1";

                    SchoolPreferences.logout(thisActivity);
                    Utilities.showActivity(thisActivity, Login.class);
                }
            }
            // The server message is shown in every case, even when it is empty or a login redirect
            // has just started.
            Utilities.showAlert(thisActivity,message);

        }
    }
}
