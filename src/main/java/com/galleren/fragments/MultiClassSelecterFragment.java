/*
 * Shows a grid of the teacher's classes from the server, lets the user pick several, and hands the
 * choice back to the fragment that opened it or moves on to per-student selection for a single
 * class. init reads the arguments and starts a Volley POST in PostMethod, whose response is parsed
 * by GetClassesTask in the background before onPostExecute fills classlist, selectedList and the
 * adapter on the UI thread. Taps on grid items reach the Handler, which toggles membership in
 * selectedList and sets whether the select box can be used. The Next handler then reads
 * selectedList and the box's tag to decide where the selection goes.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.galleren.interfaces.Communicator;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiClassSelecterFragment extends SchoolFragment {

    View selectClassView;
    Activity thisActivity;
    GridView grdClassandSections;
    /**
     * Every class from the last response, in server order; replaced wholesale in onPostExecute and
     * indexed by position in the handler.
     */
    ArrayList<ClassListBean> classlist = new ArrayList<>();
    Resources res;
    ClassListAdapter adapter;
    StringRequest stringRequest;
    ProgressDialog loading;
    TextView lblNoClassFound;
    LinearLayout lnrSelect;
    Button btnNext, btnExit;
    ImageView imgSelect;
    /**
     * Recomputed by fromHandler from the beans' state flags; enable is also cleared after Next
     * forwards a selection.
     */
    boolean selectall = false, enable = false;
    String selectedClassesName = "", selectedClassesId = "";
    String view = "";
    /**
     * Classes currently picked; seeded in onPostExecute with classes whose ids came in the
     * selected_class_ids argument, then toggled by the handler.
     */
    ArrayList<ClassListBean> selectedList = new ArrayList<>();
    /**
     * selected_class_ids is a comma-separated id list from the arguments; assigned_students is
     * only passed on to MultiSelectStudentFragment.
     */
    String selected_class_ids = "", assigned_students = "";
    ArrayList<String> lstSelectedClassIds = new ArrayList<>();
    Communicator prevFragCommunicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so init and the network request run only once
        // per instance, and a return from the back stack reuses the loaded grid.
        if (selectClassView == null) {
            selectClassView = inflater.inflate(R.layout.fragment_multi_class_select, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();
        }

        return selectClassView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads arguments, wires the views and listeners, then starts the class request; the views
     * must be bound before PostMethod because the response path updates them.
     */
    private void init() {

        if (getArguments() != null) {
            Utilities.logD("Screen" + getArguments().getString("from"));

            prevFragCommunicator = getArguments().getParcelable("thisCommunicator");
            selected_class_ids = getArguments().getString("selected_class_ids");
            assigned_students = getArguments().getString("assigned_students");
            view = getArguments().getString("view");
            // Splitting "3,7" yields "3" and "7"; an empty string yields one empty entry, which no
            // real class id matches.
            for (int i = 0; i < selected_class_ids.split(",").length; i++) {
                lstSelectedClassIds.add(selected_class_ids.split(",")[i]);
            }

        }
        grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
        lnrSelect = (LinearLayout) selectClassView.findViewById(R.id.lnrSelect);
        imgSelect = (ImageView) selectClassView.findViewById(R.id.imgSelect);
        btnNext = (Button) selectClassView.findViewById(R.id.btnNext);
        btnExit = (Button) selectClassView.findViewById(R.id.btnExit);
        lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);

        btnNext.setOnClickListener(new OnClick());
        btnExit.setOnClickListener(new OnClick());
        lnrSelect.setOnClickListener(new OnClick());

        // The host's Next frame is hidden while this screen supplies its own Next and Exit
        // buttons.
        HomeActivity.frmNext.setVisibility(View.GONE);
        btnNext.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnExit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));

        PostMethod();
    }

    /**
     * Shows a blocking progress dialog and posts the teacher, session, account and admin values as
     * query parameters; the dialog is dismissed by onPostExecute, the error listener, onPause or
     * onDestroy.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes" + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);


        // the full url carries the session token, so only the command is logged
        Utilities.logE("url :" + res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes");

        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Utilities.logE("result :" + response);

                        // Parsing happens off the main thread. The task replaces classlist in
                        // onPostExecute.
                        new GetClassesTask(response).execute();

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the request is cancelled, the dialog closed, and an alert
                        // offers only OK, which finishes the whole activity.
                        error.printStackTrace();

                        stringRequest.cancel();
                        if ((loading != null) && (loading.isShowing()))
                            loading.dismiss();

                        try {
                            AlertDialog alert = new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    })
                                    .setMessage("Something went wrong! Please restart the app again.").create();
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);

        requestQueue.add(stringRequest);
        // Timeout of 10000 ms with one retry; Volley grows the timeout by itself times the 1.0
        // multiplier, so the retry waits 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    }


    @Override
    public void onResume() {

        // The regex inserts a space after each character except the last, then the loop uppercases
        // letters, so "abc" becomes "A B C" for the title.
        StringBuilder sb = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));

        for(int i =0; i<sb.length();i++)
        {
            char c = sb.charAt(i);
            if(Character.isLowerCase(c))
                sb.setCharAt(i,Character.toUpperCase(c));
        }

        Utilities.logI("length"+sb.length());
        HomeActivity.lblTitle.setText(sb);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);

        // Recomputes the enable and selectall flags from classlist each time the screen returns to
        // the foreground.
        fromHandler();

        super.onResume();
    }

    @Override
    public void onPause() {

        // The progress dialog is dismissed so it does not outlive the fragment's window.
        if ((loading != null) && (loading.isShowing()))
            loading.dismiss();

        super.onPause();
    }

    /**
     * One listener instance per view routes by view id.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnNext:

                    if (!Utilities.haveInternet(thisActivity)) {
                        AlertDialog alert = new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                                .setMessage("Unable to connect server. Please try again later!")
                                .create();
                        alert.show();
                    } else {

                        // The id and name strings are rebuilt from scratch on each tap so earlier
                        // taps do not accumulate.
                        selectedClassesId = "";
                        selectedClassesName = "";

                        for (ClassListBean bean : selectedList) {

                            selectedClassesId = selectedClassesId + bean.class_id + ",";
                            Utilities.logI("class id" + bean.class_id);
                            selectedClassesName = selectedClassesName + bean.class_name + ",";
                        }

                        if (selectedList.size() > 0) {
                            // Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7".
                            selectedClassesId = selectedClassesId.substring(0, selectedClassesId.length() - 1);
                            selectedClassesName = selectedClassesName.substring(0, selectedClassesName.length() - 1);

                            // The box can only be checked while exactly one class is selected,
                            // since the handler and onPostExecute uncheck it otherwise; in that
                            // case the user goes on to choose students for that class.
                            if (imgSelect.getTag().toString().equalsIgnoreCase("checked")) {
                                actionSelectStudent(selectedList.get(0));
                            } else {
                                Bundle bundle = new Bundle();
                                // The previous fragment receives the list with assign_all_students
                                // "yes", this fragment is popped, and a "sorting_filter" broadcast
                                // with position "clear" is sent.
                                bundle.putSerializable("selectedList", selectedList);
                                bundle.putString("assign_all_students", "yes");

                                prevFragCommunicator.onReceiveMessage(bundle);
                                thisActivity.getFragmentManager().popBackStack();

                                Intent intent = new Intent("sorting_filter");
                                intent.putExtra("position", "clear");
                                LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                            }

                            enable = false;
                        } else {

                            // With nothing selected the same hand-back happens with
                            // assign_all_students "no" and an empty list.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedList", selectedList);
                            bundle.putString("assign_all_students", "no");

                            prevFragCommunicator.onReceiveMessage(bundle);
                            thisActivity.getFragmentManager().popBackStack();

                            Intent intent = new Intent("sorting_filter");
                            intent.putExtra("position", "clear");
                            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                        }
                    }

                    break;

                case R.id.lnrSelect:
                    // An empty flag toggles the box between checked and unchecked.
                    actionCheck("");

                    break;

                case R.id.btnExit:
                    // Leaves without sending any selection back, but still sends the "clear"
                    // broadcast.
                    thisActivity.getFragmentManager().popBackStack();

                    Intent intent = new Intent("sorting_filter");
                    intent.putExtra("position", "clear");
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

                    break;
            }
        }
    }

    /**
     * Handles messages with what 101 from the adapter, where arg1 is the tapped grid position into
     * classlist.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 101) {

                pos = msg.arg1;
                // Tapping a selected class removes it and tapping an unselected one adds it, so
                // the list holds each class at most once.
                if (selectedList.contains(classlist.get(pos))) {
                    selectedList.remove(classlist.get(pos));
                } else {
                    selectedList.add(classlist.get(pos));
                }

                // The select box is usable only with exactly one class selected; with zero or
                // several it is forced unchecked and made unclickable.
                if (selectedList.size() == 0) {
                    actionCheck("unchecked");
                    lnrSelect.setClickable(false);
                } else if (selectedList.size() == 1) {
                    lnrSelect.setClickable(true);
                } else {
                    actionCheck("unchecked");
                    lnrSelect.setClickable(false);
                }

                fromHandler();
            }
        }
    };

    int pos;

    /**
     * Sets the box's image and its tag together, since the Next handler reads the tag rather than
     * the image.
     */
    void actionCheck(String flag) {

        if (!flag.equalsIgnoreCase("")) {

            imgSelect.setTag(flag);
            if (flag.equalsIgnoreCase("checked")) {
                imgSelect.setImageResource(R.drawable.check);

            } else {
                imgSelect.setImageResource(R.drawable.uncheck);
            }
        } else {

            if (imgSelect.getTag().toString().equalsIgnoreCase("checked")) {
                imgSelect.setImageResource(R.drawable.uncheck);
                imgSelect.setTag("unchecked");
            } else {
                imgSelect.setImageResource(R.drawable.check);
                imgSelect.setTag("checked");
            }
        }
    }

    /**
     * Opens MultiSelectStudentFragment in frmRoot with the class, the caller's communicator and
     * assigned_students, and puts it on the back stack so Back returns here.
     */
    void actionSelectStudent(ClassListBean classListBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("thisCommunicator", prevFragCommunicator);
        bundle.putSerializable("classListBean", classListBean);
        bundle.putString("assigned_students", assigned_students);

        MultiSelectStudentFragment multiSelectStudent = new MultiSelectStudentFragment();
        multiSelectStudent.setArguments(bundle);

        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
        Utilities.setAnimation(fragmentTransaction);
        fragmentTransaction.replace(R.id.frmRoot, multiSelectStudent, "MultiSelectStudentFragment");
        fragmentTransaction.addToBackStack("MultiSelectStudentFragment");
        fragmentTransaction.commit();
    }


    /**
     * Parses the response into its own lists in doInBackground and publishes them only in
     * onPostExecute, so the shared lists are not touched off the UI thread.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        String SERVER_URL, strResponse = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        String class_list = "", session_expire = "";
        ArrayList<ClassListBean> parsedClasses = new ArrayList<>();
        ArrayList<ClassListBean> parsedSelected = new ArrayList<>();

        public GetClassesTask(String strResponse) {
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                classObj = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);

                if (classObj.has("class_list")) {

                    classArr = classObj.getJSONArray("class_list");

                    ClassListBean bean;

                    // Each of class_id, class_name and class_status is copied only when present; a
                    // class whose id was in the argument list gets state 1 and is also collected
                    // as preselected.
                    for (int i = 0; i < classArr.length(); i++) {

                        bean = new ClassListBean();

                        JSONObject objClass = classArr.getJSONObject(i);
                        if (objClass.has("class_id"))
                            bean.class_id = objClass.getString("class_id");

                        if (objClass.has("class_name"))
                            bean.class_name = objClass.getString("class_name");

                        if (objClass.has("class_status"))
                            bean.class_status = objClass.getString("class_status");

                        if (lstSelectedClassIds.contains(bean.class_id)) {
                            bean.state = 1;
                            parsedSelected.add(bean);
                        }
                        parsedClasses.add(bean);
                    }
                }

                // Any value under session_error, non-empty, later logs the user out.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            if ((loading != null) && (loading.isShowing()))
                loading.dismiss();

            // The parsed classes replace classlist and the preselected ones are added to
            // selectedList here on the UI thread, where the adapter and handler read them.
            classlist.clear();
            // Preselected classes are appended to selectedList, so entries added earlier stay.
            classlist.addAll(parsedClasses);
            selectedList.addAll(parsedSelected);
            if (adapter != null)
                adapter.notifyDataSetChanged();

            // Button select_all check and uncheck
            if (selectedList.size() == 0) {
                actionCheck("unchecked");
                lnrSelect.setClickable(false);
            } else if (selectedList.size() == 1) {

                // A single preselected class checks the box only when the view argument is
                // "adapter".
                if (view.equalsIgnoreCase("adapter"))
                    actionCheck("checked");

                lnrSelect.setClickable(true);
            } else {
                actionCheck("unchecked");
                lnrSelect.setClickable(false);
            }

            // An expired session clears preferences and opens Login instead of showing the grid.
            if (!session_expire.equalsIgnoreCase("")) {

                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);

            } else {
                if (classlist.size() > 0) {

                    grdClassandSections.setVisibility(View.VISIBLE);

                    Utilities.logI("list has value");
                    lblNoClassFound.setVisibility(View.GONE);

                    // A new adapter is built over classlist with the handler, so grid taps reach
                    // handleMessage.
                    adapter = new ClassListAdapter(thisActivity, classlist, handler, "selectClass");
                    grdClassandSections.setAdapter(adapter);
                } else {
                    Utilities.logI("list has no value");

                    // An empty class list, including one after a parse failure, shows the "no
                    // class" label instead of the grid.
                    grdClassandSections.setVisibility(View.GONE);
                    lblNoClassFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Counts classes with state 1: 3 of 3 sets enable and selectall, 2 of 3 sets only enable, and
     * 0, including an empty list, clears both.
     */
    public void fromHandler() {

        int cnt = 0;
        for (ClassListBean dclassListBean : classlist) {

            if (dclassListBean.state == 1) {

                cnt += 1;
            }
        }

        if (cnt > 0) {
            enable = true;


            if (cnt == classlist.size()) {
                selectall = true;

            } else {
                selectall = false;
            }

        } else {

            selectall = false;
            enable = false;
        }
    }

    @Override
    public void onDestroy() {

        if ((loading != null) && (loading.isShowing()))
            loading.dismiss();

        super.onDestroy();
    }
}
