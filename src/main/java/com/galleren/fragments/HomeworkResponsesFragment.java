/*
 * Shows a teacher the parent responses to one homework, with a spinner that narrows them by class.
 * On creation it queues four jobs on one single-thread executor: show a progress dialog, fetch the
 * class list, fetch the responses, dismiss the dialog. Each job does its network work off the UI
 * thread and posts its results back with runOnUiThread, so the UI receives them in the order they
 * were queued. Picking a real class in the spinner queues the same show, fetch and dismiss steps
 * for that class. The loading dialog, the class list behind the spinner and the response and
 * reason lists behind the recycler are changed only inside UI-thread runnables, and the fragment
 * also restyles HomeActivity's shared header on resume and pause.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.HomeworkResponseAdapter;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.HWResponseBean;
import com.galleren.bean.HomeWorkBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkResponsesFragment extends SchoolFragment {

    /**
     * Root view, kept for the life of this fragment instance, so a second onCreateView returns the
     * same tree instead of inflating a new one.
     */
    View feesView;
    Activity thisActivity;
    Resources res;

    Spinner spnClassName;
    RelativeLayout rytClassName;
    TextView lblClassNameSpinner;
    Bundle arguments;

    /**
     * Set only when the arguments hold a HomeWorkBean; GetResponseListTask reads its home_work_id,
     * so without it the response request fails inside that task's catch.
     */
    HomeWorkBean homeWorkBean;
    TextView lblNoHomeWorkResponses, lblParentResponses;
    /**
     * Responses currently shown; the same list object is handed to the adapter and is cleared and
     * refilled in place, only on the UI thread.
     */
    ArrayList<HWResponseBean> lstHWResponseBean = new ArrayList<>();
    /**
     * Reasons parsed from unsatisfication_reason, passed to the response adapter and refilled in
     * place on the UI thread.
     */
    ArrayList<String> lstReasonString=new ArrayList<>();

    RecyclerView rvHomeWorkResponses;
    RecyclerView.LayoutManager homeworkLayoutManager;
    HomeworkResponseAdapter homeworkResponseAdapter;

    /**
     * Dialog shared by the show and dismiss jobs; null means none is up, so a show job skips when
     * one is already visible and a dismiss job skips when there is none.
     */
    ProgressDialog loading;

    /**
     * Runs one job at a time in submission order, which keeps the dialog up across the loads
     * queued between its show and dismiss jobs.
     */
    ExecutorService loadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Data behind the class spinner; after a successful class load its first entry is the Select
     * Class placeholder.
     */
    ArrayList<ClassListBean> lstClass=new ArrayList<>();
    /**
     * Class taken from the arguments, empty when absent; used only for the first response load.
     */
    String class_id="";
    /**
     * Written by the document branch of the response parser with the documents folder it checks.
     */
    String path="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept so worker jobs can reach resources, preferences and runOnUiThread
        // from off the UI thread.
        thisActivity = super.getActivity();
        res = thisActivity.getResources();

        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fragment_homework_responses, container, false);
        }
        // init runs on every onCreateView, so each time the view is created the class and response
        // loads are queued again.
        init();
        return feesView;
    }

    private void init() {

        arguments = getArguments();
        // The bean and class_id are read only when HomeWorkBean is present; class_id falls back to
        // an empty string when its own key is missing.
        if (getArguments() != null && getArguments().containsKey("HomeWorkBean")) {
            homeWorkBean = (HomeWorkBean) getArguments().getSerializable("HomeWorkBean");
            class_id = arguments.getString("class_id", "");
        }
        rytClassName = (RelativeLayout) feesView.findViewById(R.id.rytClassName);
        spnClassName = (Spinner) feesView.findViewById(R.id.spnClassName);
        lblClassNameSpinner = (TextView) feesView.findViewById(R.id.lblClassNameSpinner);

        lblNoHomeWorkResponses = (TextView) feesView.findViewById(R.id.lblNoHomeWorkResponses);
        lblParentResponses = (TextView) feesView.findViewById(R.id.lblParentResponses);
        rvHomeWorkResponses = (RecyclerView) feesView.findViewById(R.id.rvHomeWorkResponses);
        // Only the class row gets the click handler here; tapping it opens the spinner's popup.
        rytClassName.setOnClickListener(new OnClick());



        // One executor runs show-dialog, both loads and dismiss-dialog in order
        ExecutorService executor = loadExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check stops a second dialog when an earlier show job has not yet
                    // been matched by its dismiss.
                    if (loading == null) {
                        loading = ProgressDialog.show(thisActivity, "", "Fetching homeworks... Please wait");
                    }
                }
            });
            }
        });

        executor.execute(new GetClassesTask());
        // Queued after GetClassesTask, so responses are fetched only after the class request has
        // returned or failed, and both post their UI updates before the dismiss job posts.
        executor.execute(new GetResponseListTask(class_id));

        executor.execute(new Runnable() {
            @Override
            public void run() {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != null) {
                        loading.dismiss();
                        loading = null;
                    }
                }
            });
            }
        });

        // The executor is shared with actionFilterListUsingClassId and shut down in onDestroy, so a
        // later filter request queues behind these jobs.

    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared each time this screen comes back to the front.
        HomeActivity.strFrom = "";

        String mInput = SchoolPreferences.getSchoolName(thisActivity);
        // The pattern matches every character not at the end of the input and appends a space to
        // it: a name like abc becomes a b c, which the loop below turns into A B C.
        StringBuilder sb = new StringBuilder(mInput.replaceAll(".(?!$)", "$0 "));

        // Only lowercase letters change; digits, spaces and other characters pass through as they
        // are.
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (Character.isLowerCase(c)) {
                sb.setCharAt(i, Character.toUpperCase(c));
            }
        }
        HomeActivity.lblTitle.setText(sb);

        // Header state lives in static fields of HomeActivity, so this screen sets its grey
        // background and back buttons on each resume, and onPause puts the background back to
        // white.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));

        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets jobs already queued run to the end but accepts no new ones; any execute
        // call after this throws RejectedExecutionException.
        loadExecutor.shutdown();
    }

    /**
     * Click handler that dispatches on the clicked view's id; in this file it is attached only to
     * the class row.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            int id = view.getId();
            switch (id) {
                case R.id.rytClassName: {
                    // performClick on the spinner opens its selection popup, so the whole row acts
                    // as the spinner's trigger.
                    spnClassName.performClick();
                }
                break;

                // Opens AddOrEditHomeworkFragment with a blank HomeWorkBean, logging a Firebase
                // event with the teacher id first.
                case R.id.imgAddHomework: {
                    AddOrEditHomeworkFragment addOrEditHomeworkFragment = new AddOrEditHomeworkFragment();

                    Bundle bun = new Bundle();
                    // Concatenating with an empty string stores the teacher id as a string in the
                    // bundle.
                    bun.putString("user_id",""+ SchoolPreferences.getTeacherId(thisActivity));
                    bun.putString("action_name","button_click");
                    HomeActivity.getFireBaseObject().logEvent("AddOrEditHomeworkFragment", bun);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("HomeWorkBean", new HomeWorkBean());
                    addOrEditHomeworkFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace in frmRoot plus addToBackStack means Back removes the new fragment
                    // and brings this one back.
                    Utilities.setAnimation(fragmentTransaction);
                    fragmentTransaction.replace(R.id.frmRoot, addOrEditHomeworkFragment, "AddOrEditHomeworkFragment");
                    fragmentTransaction.addToBackStack("AddOrEditHomeworkFragment");
                    fragmentTransaction.commit();
                }
                break;

            }
        }
    }


    /**
     * Reacts to a spinner choice by showing the class name and, for any entry but the placeholder,
     * queuing a filtered reload.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            Utilities.logE("Spinner clicked ");
            try {
                Spinner spn = (Spinner) parent;
                // Work happens only when the spinner already has a child view to write the name
                // into.
                if (parent.getChildAt(0) != null && !parent.getChildAt(0).equals("")) {
                    ((TextView) spn.getSelectedView()).setText(lstClass.get(position).class_name);

                    lblClassNameSpinner.setText(lstClass.get(position).class_name);

                    // The placeholder is recognised by its class_id, the text form of
                    // Integer.MAX_VALUE, 2147483647; selecting it updates the labels but starts no
                    // reload.
                    if (!lstClass.get(position).class_id.equalsIgnoreCase(Integer.MAX_VALUE + "")) {
                        actionFilterListUsingClassId(lstClass.get(position).class_id);
                    }

                }

            } catch (Exception e) {
                // Any failure, such as a position outside lstClass, is only printed, and the
                // labels stay as they were.
                e.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            try {
                Spinner spn = (Spinner) adapterView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the responses for one class, wrapped in the same show and dismiss steps, on the
     * shared single-thread executor.
     */
    void actionFilterListUsingClassId(String class_id) {
        // The parameter hides the class_id field, which keeps the value from the arguments; only
        // the task queued below sees the chosen class.
        ExecutorService executor = loadExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null) {
                            loading = ProgressDialog.show(thisActivity, "", "Fetching homeworks... Please wait");
                        }
                    }
                });
            }
        });

        // No class list is fetched here, so the spinner keeps its entries while the responses
        // reload.
        executor.execute(new GetResponseListTask(class_id));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            loading.dismiss();
                            loading = null;
                        }
                    }
                });
            }
        });

    }

    /**
     * Replaced with a new instance every time GetClassesTask finishes.
     */
    ClassAdapter arrayAdapter;

    /**
     * Fetches the teacher's classes, builds the spinner list with a leading Select Class entry and
     * installs a fresh adapter on the UI thread.
     */
    public class GetClassesTask implements Runnable {
        String strResponse = "";
        String class_list = "";
        String session_expire = "";
        JSONObject classObj;
        JSONObject teacherObj;
        JSONArray classArr;
        JSONArray teacherArr;
        String SERVER_URL;

        @Override
        public void run() {

            // The classes are collected into a local list on the worker thread and copied into
            // lstClass on the UI thread, where the adapter is rebuilt.
            final ArrayList<ClassListBean> loaded = new ArrayList<>();
            String api = thisActivity.getResources().getString(R.string.get_classes_api);
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            // API_SERVER_URL is used without its last character: for a value of length n, the URL
            // sent is its first n - 1 characters.
            int classLength = url.length() - 1;
            url = url.substring(0, classLength);

            ArrayList<FormDataModel> parameters = new ArrayList<>();
            // The command goes as the www-command parameter next to the session values from
            // SchoolPreferences; the same base URL serves every call.
            parameters.add(new FormDataModel("www-command", api));
            parameters.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
            parameters.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
            parameters.add(new FormDataModel("account_type", SchoolPreferences.getAccountType(thisActivity)));
            parameters.add(new FormDataModel("admin_id", SchoolPreferences.getAdminId(thisActivity)));

            ArrayList<FormDataModel> headers = new ArrayList<>();
            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

            OkHttpHelper helper = new OkHttpHelper(thisActivity);
            // All three timeouts are 15 in OkHttpHelper's unit, and a stalled call holds up every
            // job queued behind it on the executor.
            helper.setConnectionTimeout(15);
            helper.setWriteTimeout(15);
            helper.setReadTimeout(15);
            helper.setApiUrl(url);
            helper.setHeaders(headers);
            helper.setParameters(parameters);
            helper.setMediaType(OkHttpHelper.JSON);
            helper.setLog(true);
            helper.setMethod("get");

            // Called on the executor thread; its return value is the reply text parsed below.
            strResponse = helper.execute();

            // A reply that is not JSON or lacks class_list leaves loaded empty, and the UI step
            // then clears the spinner.
            try {
                classObj = new JSONObject(strResponse);
                Utilities.logI("Response while api call : " + strResponse);

                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");
                    for (int i = 0; i < classArr.length(); i++) {

                        ClassListBean listBean = new ClassListBean();
                        JSONObject temp = classArr.getJSONObject(i);
                        // Each field is copied only if present, so missing keys keep
                        // ClassListBean's defaults.
                        if (temp.has("class_id")) {
                            listBean.class_id = temp.getString("class_id");
                        }
                        if (temp.has("class_name")) {
                            listBean.class_name = temp.getString("class_name");
                        }
                        if (temp.has("class_status")) {
                            listBean.class_status = temp.getString("class_status");
                        }
                        if (temp.has("class_number")) {
                            listBean.class_number = temp.getString("class_number");
                        }
                        if (temp.has("class_section")) {
                            listBean.class_section = temp.getString("class_section");
                        }
                        loaded.add(listBean);
                    }
                    // The placeholder is appended last and the list then reversed, so it ends up
                    // first and the server order is flipped: classes A, B, C become Select Class,
                    // C, B, A.
                    ClassListBean listBeanAll = new ClassListBean();
                    listBeanAll.class_id = Integer.MAX_VALUE + "";
                    listBeanAll.class_name = "Select Class";
                    listBeanAll.class_status = "1";
                    loaded.add(listBeanAll);

                    Collections.reverse(loaded);
                }

                // A session_error is only logged here; the logout is handled in
                // GetResponseListTask.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (lstClass.size() > 0) {
                        lstClass.clear();
                    }
                    lstClass.addAll(loaded);
                    // A new adapter wraps lstClass each time, and the listener is set before
                    // setSelection(0, true) picks the entry at position 0, the placeholder after a
                    // successful load.
                    arrayAdapter = new ClassAdapter(thisActivity, R.layout.spinner_text, lstClass);
                    spnClassName.setAdapter(arrayAdapter);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnClassName.setOnItemSelectedListener(new OnItemSelectedListener());
                    arrayAdapter.notifyDataSetChanged();
                    spnClassName.setSelection(0, true);
                }
            });
        }
    }

    /**
     * Spinner adapter that shows each class's class_name in the given layout, reusing row views
     * through a holder.
     */
    class ClassAdapter extends ArrayAdapter<ClassListBean> {

        Context context;
        int resource;
        ArrayList<ClassListBean> lstClassListBeans = new ArrayList<>();

        public ClassAdapter(Context context, int resource, ArrayList<ClassListBean> objects) {
            super(context, resource, objects);
            this.resource = resource;
            this.context = context;
            // Holds the same list passed to super, so getView reads the entries ArrayAdapter
            // counts.
            this.lstClassListBeans = objects;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ClassListBean classListBean = lstClassListBeans.get(position);
            ClassHolder holder = null;
            if (convertView == null) {
                holder = new ClassHolder();

                // context must be an Activity because of this cast; the fragment passes
                // thisActivity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(resource, parent, false);
                // The layout must contain a TextView with the app's own text1 id, not the one from
                // android.R.
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }
            holder.text1.setText(classListBean.class_name);
            return convertView;
        }

        class ClassHolder {
            TextView text1;
        }
    }

    /**
     * Fetches the responses for the current homework, optionally for one class, parses them off
     * the UI thread and publishes them to the lists and recycler on the UI thread.
     */
    class GetResponseListTask implements Runnable {

        String strResponse = "";
        String status = "";
        String select = "";
        /**
         * Checked once just before the network call; setting it after that point does not stop the
         * request.
         */
        boolean cancelTask = false;
        String class_id="";
        /**
         * Null until the matching key is parsed; the UI step uses null to tell a missing key from
         * an empty array.
         */
        ArrayList<HWResponseBean> parsedResponses;
        ArrayList<String> parsedReasons;

        GetResponseListTask(String class_id)
        {
            this.class_id=class_id;
        }

        private void setCancel(boolean cancel) {

            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {

                String api = thisActivity.getResources().getString(R.string.get_homework_responses_api);


                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                int len = url.length() - 1;
                url = url.substring(0, len);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("www-command", api));
                parameters.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                parameters.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                // homeWorkBean must be set from the arguments; otherwise the exception is caught
                // below and nothing is posted to the UI.
                parameters.add(new FormDataModel("home_work_id", homeWorkBean.home_work_id));
                // Omitted when empty, as on the first load when the arguments had no class_id.
                if(!class_id.equalsIgnoreCase(""))
                {
                    parameters.add(new FormDataModel("class_id", class_id));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(OkHttpHelper.JSON);
                helper.setLog(true);
                helper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = helper.execute();

                // Parsing and the UI post happen on this worker thread before the next queued job
                // starts.
                processResponseListResult(strResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void processResponseListResult(String strResponse) {
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("")) {
                    jsonObject.getString("status");
                }

                if (jsonObject.has("message")) {
                    jsonObject.getString("message");
                }

                // An expired session logs the user out and opens Login on the UI thread, but
                // parsing still continues with the rest of this reply.
                if (jsonObject.has("session_error")) {

                    Utilities.logI("session expired.." + jsonObject.getString("session_error"));
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showActivity(thisActivity, Login.class);
                        }
                    });
                }
                if (jsonObject.has("response_details")) {
                    JSONArray jsonArrays = null;
                    // The old list is replaced only when the key is present. If it is missing, the
                    // previous results stay and are shown again.
                    parsedResponses = new ArrayList<>();
                    // Only an array value is read; any other type leaves parsedResponses empty,
                    // which shows the no-responses label.
                    Object json = jsonObject.get("response_details");
                    if (json instanceof JSONArray) {
                        jsonArrays = (JSONArray) json;
                        if (jsonArrays.length() > 0) {
                            for (int i = 0; i < jsonArrays.length(); i++) {

                                HWResponseBean homeWorkBean = new HWResponseBean();
                                // Every key read with getString must be present; one missing key
                                // throws JSONException, which ends the whole parse and posts
                                // nothing to the UI.
                                homeWorkBean.response_id = jsonArrays.getJSONObject(i).getString("response_id");
                                homeWorkBean.parent_comment = jsonArrays.getJSONObject(i).getString("parent_comment");
                                // parent_comment arrives Base64-encoded and is stored decoded.
                                homeWorkBean.parent_comment = Utilities.base64Decode(homeWorkBean.parent_comment);
                                homeWorkBean.student_name = jsonArrays.getJSONObject(i).getString("student_name");
                                homeWorkBean.submission_date = jsonArrays.getJSONObject(i).getString("submission_date");
                                homeWorkBean.teacher_comment = jsonArrays.getJSONObject(i).getString("teacher_comment");
                                homeWorkBean.teacher_feedback = jsonArrays.getJSONObject(i).getString("teacher_feedback");
                                homeWorkBean.parent_number = jsonArrays.getJSONObject(i).getString("parent_number");
                                homeWorkBean.filetype = jsonArrays.getJSONObject(i).getString("filetype");
                                homeWorkBean.extension = jsonArrays.getJSONObject(i).getString("extension");
                                homeWorkBean.response_attachment = jsonArrays.getJSONObject(i).getString("response_attachment");
                                homeWorkBean.submission_time = jsonArrays.getJSONObject(i).getString("submission_time");
                                homeWorkBean.class_name = jsonArrays.getJSONObject(i).getString("class_name");
                                homeWorkBean.response_attachment = jsonArrays.getJSONObject(i).getString("response_attachment");

                                if (homeWorkBean.filetype != null && !homeWorkBean.filetype.equalsIgnoreCase("")
                                        && homeWorkBean.filetype.equalsIgnoreCase("image")) {
                                    if (homeWorkBean.response_attachment != null && !homeWorkBean.response_attachment.equalsIgnoreCase("")) {
                                        String url = homeWorkBean.response_attachment;
                                        // The file name is the last slash-separated part of the
                                        // attachment: one ending in /files/a.jpg gives a.jpg.
                                        String fileName = url.split("/")[url.split("/").length - 1];
                                        // Images are looked up in GalleRen_Pics under external
                                        // storage; file_exist and download_state are both Y when
                                        // the file is there and both N when not.
                                        String path = Environment.getExternalStorageDirectory() + File.separator + "GalleRen_Pics";
                                        File file = new File(path, fileName);
                                        if (file.exists()) {
                                            homeWorkBean.file_exist = "Y";
                                            homeWorkBean.download_state = "Y";
                                        } else {
                                            homeWorkBean.file_exist = "N";
                                            homeWorkBean.download_state = "N";
                                        }
                                    }
                                } else if (homeWorkBean.filetype != null && !homeWorkBean.filetype.equalsIgnoreCase("")
                                        && homeWorkBean.filetype.equalsIgnoreCase("document")) {
                                    if (homeWorkBean.response_attachment != null && !homeWorkBean.response_attachment.equalsIgnoreCase("")) {
                                        String url = homeWorkBean.response_attachment;
                                        String fileName = url.split("/")[url.split("/").length - 1];
                                        // Documents are looked up in GalleRen/GalleRen_Docs under
                                        // the public Downloads folder, and this branch writes that
                                        // folder into the fragment's path field.
                                        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                + File.separator + "GalleRen" + File.separator + "GalleRen_Docs";
                                        File file = new File(path, fileName);
                                        if (file.exists()) {
                                            homeWorkBean.file_exist = "Y";
                                            homeWorkBean.download_state = "Y";
                                        } else {
                                            homeWorkBean.file_exist = "N";
                                            homeWorkBean.download_state = "N";
                                        }
                                    }
                                }
                                // Entries of other file types, or with an empty attachment, are
                                // added with file_exist and download_state left unset.
                                parsedResponses.add(homeWorkBean);
                            }
                        }
                    }
                }

                if (jsonObject.has("unsatisfication_reason")) {
                    JSONArray jsonArrays = null;
                    Object json = jsonObject.get("unsatisfication_reason");
                    // The reason list is replaced only when the key exists, so reasons from an
                    // earlier reply are kept otherwise.
                    parsedReasons = new ArrayList<>();
                    if (json instanceof JSONArray) {
                        jsonArrays = (JSONArray) json;
                        if (jsonArrays.length() > 0) {
                            for (int i = 0; i < jsonArrays.length(); i++) {
                                // Each element must be an object holding an unsatisfication_reason
                                // string.
                                parsedReasons.add(jsonArrays.getJSONObject(i).getString("unsatisfication_reason"));
                            }
                        }
                    }
                }

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (parsedResponses != null) {
                            lstHWResponseBean.clear();
                            lstHWResponseBean.addAll(parsedResponses);
                        }
                        if (parsedReasons != null) {
                            lstReasonString.clear();
                            lstReasonString.addAll(parsedReasons);
                        }

                        // Visibility follows the shown list after the update, so a reply with an
                        // empty response array hides the recycler and shows the no-responses
                        // label.
                        if (lstHWResponseBean.size() > 0) {
                            lblParentResponses.setVisibility(View.VISIBLE);
                            rvHomeWorkResponses.setVisibility(View.VISIBLE);
                            lblNoHomeWorkResponses.setVisibility(View.GONE);

                            // The adapter and layout manager are created on the first non-empty
                            // result, taking this task's class_id and the shared reason list;
                            // later results go through setNewList.
                            if (homeworkResponseAdapter == null) {
                                homeworkResponseAdapter = new HomeworkResponseAdapter(thisActivity, lstHWResponseBean, null,lstReasonString,class_id);
                                homeworkLayoutManager = new LinearLayoutManager(thisActivity, LinearLayout.VERTICAL, false);
                                rvHomeWorkResponses.setLayoutManager(homeworkLayoutManager);
                                rvHomeWorkResponses.setAdapter(homeworkResponseAdapter);
                                homeworkResponseAdapter.notifyDataSetChanged();
                            } else {
                                homeworkResponseAdapter.setNewList(lstHWResponseBean);
                                homeworkResponseAdapter.notifyDataSetChanged();
                            }
                        } else {
                            rvHomeWorkResponses.setVisibility(View.GONE);
                            lblNoHomeWorkResponses.setVisibility(View.VISIBLE);
                            lblParentResponses.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (JSONException e) {
                // Only JSON errors are caught here, and others reach run's catch; either way
                // nothing is posted, so the previous list stays on screen.
                e.printStackTrace();
            }
        }
    }
}
