/*
 * Loads fee heads and classes from the server in one POST request, parses the JSON on an AsyncTask
 * into two bean lists, and shows the heads in an expanding list and the classes in a grid, both
 * through FeesAssignAmountAdapter. The adapters post messages to this fragment's handler: one
 * recounts ticked classes for the "Selected" label, the other opens FeeCreateEdit for a tapped
 * head. Submit joins the ticked class ids and head ids into comma-separated strings held in shared
 * fields. AssignFees then posts those strings as multipart form data on a worker thread and
 * reports the result on the UI thread. A session_error in either response logs the user out and
 * shows Login.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.FeesAssignAmountAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.ExpandableHeightListView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesAssignAmount extends SchoolFragment{

    Activity thisActivity;
    Resources res;
    View feesView;
    Button btnSelectClass,btnSubmit;
    TextView lblSelectedClasses,lblNoClassFound,lblNotFound;
    ExpandableHeightListView lstFeesHeader;
    GridView grdClassandSections;
    /**
     * Heads parsed from feeshead_list; the submit loop and handler case 110 read this list by
     * position, so its order must match what the list adapter shows.
     */
    ArrayList<FeesViewEditBean> feesHeaderList = new ArrayList<>();
    ArrayList<FeesViewEditBean> feesClassesList = new ArrayList<>();
    ProgressDialog loading;
    StringRequest stringRequest;
    FeesAssignAmountAdapter adapter;
    boolean selectall = false;
    boolean enable = false;
    LinearLayout lnrClasses;

    /**
     * Results of the last Submit; AssignFees reads selectedClassesId and selectedHeaderId on its
     * worker thread, so they are set before that task is submitted.
     */
    public String selectedClassesName = "";
    public String selectedClassesId = "";
    public String selectedHeaderId = "";
    public int selectedCount = 0;
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);

    public FeesAssignAmount()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity and resources are refreshed on every call, even when the cached view below
        // is reused.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // Returning the cached view keeps the loaded lists and ticks when coming back from the
        // back stack, so init and the server request run only once per fragment instance.
        if(feesView != null) {
            return feesView;
        }

        feesView = inflater.inflate(R.layout.fees_masters_assignamnt,	container, false);
        init();
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }


    private void init() {
        btnSelectClass = (Button)feesView.findViewById(R.id.btnSelectClass);
        btnSubmit = (Button)feesView.findViewById(R.id.btnSubmit);

        lblSelectedClasses = (TextView)feesView.findViewById(R.id.lblSelectedClasses);
        lstFeesHeader = (ExpandableHeightListView)feesView.findViewById(R.id.lstFeesHeader);
        lstFeesHeader.setExpanded(true);
        grdClassandSections = (GridView)feesView.findViewById(R.id.grdClassandSections);
        lblNoClassFound = (TextView)feesView.findViewById(R.id.lblNoClassFound);
        lblNotFound = (TextView)feesView.findViewById(R.id.lblNotFound);

        btnSelectClass.setOnClickListener(new OnClick());
        btnSubmit.setOnClickListener(new OnClick());

        btnSelectClass.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
        btnSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));

        // The grid sits inside a scrolling parent; returning false still lets the grid handle the
        // touch itself after the parent is told not to intercept.
        grdClassandSections.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The request starts last so every view it updates has already been found.
        PostMethod();

    }

    private void PostMethod() {

        // This dialog is dismissed by either the task's onPostExecute or the error listener.
        loading = ProgressDialog.show(thisActivity, "","Loading... Please wait");

        // All parameters travel in the query string even though the method is POST; no body is
        // sent. The logged URL stops before the teacher, session and admin parameters.
        String url = res.getString(R.string.API_SERVER_URL)+"www-command=feeshead-classes_feeshead&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&admin_id="+SchoolPreferences.getAdminId(thisActivity);
        Utilities.logE("url :"+res.getString(R.string.API_SERVER_URL)+"www-command=feeshead-classes_feeshead");

        stringRequest = new StringRequest( Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String result) {

                Utilities.logE("result :"+result);
                // Volley delivers this callback on the main thread, so JSON parsing is handed to
                // an AsyncTask to keep the loops off that thread.
                GetFeesHeaderListTask task = new GetFeesHeaderListTask(result);
                task.execute();

            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                stringRequest.cancel();
                if(loading != null && loading.isShowing())
                {
                    loading.dismiss();
                }

                try {
                    // OK finishes the whole host activity, not just this fragment; any exception
                    // from building or showing the dialog is printed and swallowed.
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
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
        // With a 10000 ms timeout, one retry and multiplier 1.0F, the first attempt waits 10000 ms
        // and the retry 20000 ms (10000 + 10000 × 1.0) before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0F));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets HomeActivity's shared toolbar state each time this screen becomes visible,
        // including on return from FeeCreateEdit.
        HomeActivity.strFrom = "";
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The generic parameters go unused: the response arrives through the constructor, and
     * doInBackground returns null, so results reach onPostExecute only through the shared lists
     * and the error field.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {

        JSONObject responseObj;
        JSONArray studentArr;
        JSONArray classArr;
        int strSNo;
        String strResponse = "",SERVER_URL,error="";

        public GetFeesHeaderListTask(String strResponse)
        {
            this.strResponse = strResponse;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the head list first keeps a repeated run from showing each head twice.
            feesHeaderList.clear();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Any parse failure jumps to the catch and keeps whatever beans were already
                // added; onPostExecute still runs and shows them.
                responseObj = new JSONObject(strResponse);

                if(responseObj.has("feeshead_list")){
                    studentArr = responseObj.getJSONArray("feeshead_list");

                    if(studentArr.length() > 0){
                        for(int i=0;i<studentArr.length();i++){
                            FeesViewEditBean bean = new FeesViewEditBean();
                            JSONObject obj = studentArr.getJSONObject(i);

                            // Each field is copied only when its key exists, so a missing key
                            // leaves that bean field at its default.
                            if(obj.has("fees_head_id"))
                                bean.fees_head_id = obj.getString("fees_head_id");

                            if(obj.has("feeshead_name"))
                                bean.feeshead_name = obj.getString("feeshead_name");

                            if(obj.has("due_type"))
                                bean.due_type = obj.getString("due_type");

                            if(obj.has("amount"))
                                bean.amount = obj.getString("amount");

                            if(obj.has("assigned_count"))
                                bean.assigned_count = obj.getString("assigned_count");

                            feesHeaderList.add(bean);
                        }
                    }
                }

                if(responseObj.has("class_list")){
                    classArr = responseObj.getJSONArray("class_list");

                    if(classArr.length() > 0){
                        for(int i=0;i<classArr.length();i++){
                            FeesViewEditBean bean = new FeesViewEditBean();
                            JSONObject obj = classArr.getJSONObject(i);


                            if(obj.has("class_id"))
                                bean.class_id = obj.getString("class_id");

                            if(obj.has("class_name"))
                                bean.class_name = obj.getString("class_name");

                            if(obj.has("class_status"))
                                bean.class_status = obj.getString("class_status");

                            if(obj.has("feeshead_ids"))
                                bean.feeshead_ids = obj.getString("feeshead_ids");

                            feesClassesList.add(bean);
                        }
                    }
                }

                // This is checked after both lists are filled, but onPostExecute gives it priority
                // and logs out without showing them.
                if(responseObj.has("session_error")){
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error"+error);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response  : "+strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(loading != null && loading.isShowing())
                loading.dismiss();

            // An empty error string means the response had no session_error key.
            if(!error.equalsIgnoreCase("")){
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else{

                if(feesHeaderList.size() > 0){
                    lstFeesHeader.setVisibility(View.VISIBLE);
                    lblNotFound.setVisibility(View.GONE);
                    // One adapter class serves both views, switched by the "fees_assign" or
                    // "fees_classes" tag; when both lists have items the adapter field ends up
                    // holding the class-grid adapter.
                    adapter = new FeesAssignAmountAdapter(thisActivity,feesHeaderList,"fees_assign",handler);
                    lstFeesHeader.setAdapter(adapter);
                }
                else{
                    lstFeesHeader.setVisibility(View.GONE);
                    lblNotFound.setVisibility(View.VISIBLE);
                }

                if(feesClassesList.size() > 0){
                    grdClassandSections.setVisibility(View.VISIBLE);
                    lblNoClassFound.setVisibility(View.GONE);
                    adapter = new FeesAssignAmountAdapter(thisActivity,feesClassesList,"fees_classes",handler);
                    grdClassandSections.setAdapter(adapter);
                }
                else{
                    grdClassandSections.setVisibility(View.GONE);
                    lblNoClassFound.setVisibility(View.VISIBLE);
                }
            }



        }
    }

    /**
     * Created at field initialisation, so it is bound to the thread that builds the fragment. Code
     * 101 recounts ticked classes; code 110 opens the editor for the head at position arg1.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    fromHandler();
                    break;

                case 110:
                    if(Utilities.haveInternet(thisActivity)){
                        // arg1 must be a valid index into feesHeaderList or get throws
                        // IndexOutOfBoundsException.
                        FeesViewEditBean bean  = feesHeaderList.get(msg.arg1);

                        Bundle bundle = new Bundle();
                        bundle.putString("headerName",bean.feeshead_name);
                        bundle.putString("amount",bean.amount);
                        bundle.putString("dueType",bean.due_type);
                        bundle.putString("feesHeadId",bean.fees_head_id);
                        FeeCreateEdit fragment = new FeeCreateEdit();
                        fragment.setArguments(bundle);

                        // Replacing frmRoot and adding to the back stack lets Back return here,
                        // where onCreateView hands back the cached view.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot,fragment,"FeeCreateEdit");
                        transaction.addToBackStack("FeeCreateEdit");
                        transaction.commit();
                    }else{
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A class counts as ticked when class_state is 1, the same test Submit uses; three ticked
     * beans out of five give "Selected: 3".
     */
    public void fromHandler(){
        int count = 0;
        for (FeesViewEditBean bean: feesClassesList){
            if(bean.class_state == 1)
                count++;
        }
        lblSelectedClasses.setText("Selected: "+count);
    }


    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                // No listener is registered in init for this id, and this case does nothing.
                case R.id.btnSelectAll:
                    break;

                case R.id.btnSelectClass:
                    if(Utilities.haveInternet(thisActivity)){
                        // lnrClasses is never assigned in this class, so it is only shown if it
                        // was set elsewhere before the button is used.
                        if(lnrClasses != null)
                            lnrClasses.setVisibility(View.VISIBLE);
                    }
                    else{
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;

                case R.id.btnSubmit:
                    // Shared fields are reset on each press so ids from an earlier submit do not
                    // carry over.
                    selectedClassesId = "";
                    selectedClassesName = "";
                    selectedCount = 0;
                    selectedHeaderId = "";
                    if(Utilities.haveInternet(thisActivity)){

                        // Each ticked id is followed by a comma; ticked ids 4 and 9 give "4,9,",
                        // trimmed further down.
                        for (FeesViewEditBean bean : feesClassesList) {
                            if (bean.class_state == 1) {
                                selectedCount++;
                                selectedClassesId += bean.class_id + ",";
                                Utilities.logI("class id"+bean.class_id);
                            }
                        }

                        int headerCount = 0;
                        for (FeesViewEditBean bean : feesHeaderList) {
                            if (bean.state == 1) {
                                headerCount += 1;
                                selectedHeaderId += bean.fees_head_id + ",";
                                Utilities.logI("fees_head_id id"+bean.fees_head_id);
                            }
                        }

                        Utilities.logI("selectedClassesId id"+selectedClassesId+" selectedHeaderId "+selectedHeaderId);

                        // Classes are checked before heads, so with neither ticked only the class
                        // alert appears.
                        if(selectedCount == 0)
                            Utilities.showAlert(thisActivity,"Please select a class to assign fees header");
                        else if(headerCount == 0)
                            Utilities.showAlert(thisActivity,"Please check a fees header");
                        else{
                            // At least one id was appended to each string, so the trailing comma
                            // always exists here; "4,9," becomes "4,9".
                            selectedClassesId = selectedClassesId.substring(0,selectedClassesId.length()-1);
                            selectedHeaderId = selectedHeaderId.substring(0,selectedHeaderId.length()-1);
                            Runnable feesHeadAssign = new AssignFees();
                            // A new single-thread pool is made per submit; shutdown after submit
                            // lets the queued task finish and then ends the thread.
                            ExecutorService feesHeadAssignExe = Executors.newFixedThreadPool(1);
                            feesHeadAssignExe.submit(feesHeadAssign);
                            feesHeadAssignExe.shutdown();

                        }
                    }
                    else{
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;

            }
        }
    }


    /**
     * Runs on an executor thread; its fields carry the parsed reply from the network step to the
     * final UI runnable.
     */
    private class AssignFees implements Runnable{
        String strResponse = "";
        String strStatus = "";
        String strMessage = "";
        String session_error = "";

        public AssignFees()
        {

        }

        @Override
        public void run() {
            // Both UI runnables are queued from this one worker thread in order, so the dialog is
            // shown before the final runnable cancels it.
            thisActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loading = ProgressDialog.show(thisActivity, res.getString(R.string.app_name), "Loading... Please wait");
                }
            });

            try {

                // Start from a fresh entity so parts from an earlier submit are not sent again
                reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("teacher_id",new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
                reqEntity.addPart("session_token",new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
                reqEntity.addPart("assign_classes",new StringBody(selectedClassesId));
                reqEntity.addPart("fees_head_id",new StringBody(selectedHeaderId));

                Utilities.logV("assign_classes "+selectedClassesId);
                Utilities.logV("fees_head_id-->> "+selectedHeaderId);
                strResponse = Utilities.callPostAPI(thisActivity,res.getString(R.string.assign_feeshead),reqEntity);
                Utilities.logV("UpdateStudent Response ==>> " + strResponse);

                // The literal "error" reply is treated as a failed call and replaced by the
                // API_PROBLEM text.
                if(!strResponse.equalsIgnoreCase("error")){
                    JSONObject response = new JSONObject(strResponse);

                    if(response.has("status"))
                        strStatus = response.getString("status");

                    if(response.has("message"))
                        strMessage = response.getString("message");

                    // When both keys are present, error overrides message in the dialog text.
                    if(response.has("error"))
                        strMessage = response.getString("error");

                    if(response.has("session_error"))
                        session_error = response.getString("session_error");

                    Utilities.logV("strStatus"+strStatus);
                    Utilities.logV("strMessage"+strMessage);
                    Utilities.logV("session_error"+session_error);
                }
                else
                    strMessage = res.getString(R.string.API_PROBLEM);

            } catch (Exception e) {
                e.printStackTrace();
                // strStatus stays empty on any exception, so OK in the result dialog leaves this
                // screen open.
                strMessage = res.getString(R.string.API_PROBLEM);
            }

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loading != null) {
                        loading.cancel();
                        loading = null;
                    }

                    // A session error takes priority over the message and sends the user to Login
                    // without showing the dialog.
                    if (!session_error.equalsIgnoreCase("")) {
                        Utilities.logI("session expired..");
                        Login.session = "1";
                        SchoolPreferences.logout(thisActivity);
                        Utilities.showActivity(thisActivity, Login.class);
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(res.getString(R.string.app_name))
                                .setCancelable(false)
                                .setMessage(strMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Only a "success" status pops back to the previous
                                        // screen; otherwise the user stays here with the
                                        // selections intact to try again.
                                        if (strStatus.equalsIgnoreCase("success")) {
                                            thisActivity.getFragmentManager().popBackStack();
                                        }
                                    }
                                }).create()	.show();
                    }
                }
            });

        }
    }


}
