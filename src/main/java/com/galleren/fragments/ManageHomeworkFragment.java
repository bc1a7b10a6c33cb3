/*
 * Lists homework for the signed-in teacher, optionally limited to one class, and opens
 * AddOrEditHomeworkFragment to add a new one. init reads class_id and from, then queues three
 * steps on one background thread: show a progress dialog, run GetHomeworkListTask, and dismiss the
 * dialog. The task calls the homework-list API, turns each returned item into a HomeWorkBean,
 * checks external storage for an already-downloaded attachment, and hands the new list to the
 * RecyclerView on the UI thread. A session_error in the reply logs the user out and opens Login.
 * onResume and onPause set the static header views of HomeActivity.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.HomeworkAdapter;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.HomeWorkBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageHomeworkFragment extends SchoolFragment {
    View feesView;
    Activity thisActivity;
    Resources res;
    TextView lblAddHomework, lblNoHomeWork;
    RecyclerView rvHomeWork;
    RecyclerView.LayoutManager homeworkLayoutManager;
    HomeworkAdapter homeworkAdapter;
    ImageView imgAddHomework;
    ProgressDialog loading;
    String from = "";
    /**
     * Owned by the UI thread: the background task builds a separate list and swaps its contents in
     * here through runOnUiThread, and the same list object is given to the adapter.
     */
    ArrayList<HomeWorkBean> lstHomeWorkBeans = new ArrayList<>();
    String class_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is inflated once and reused if onCreateView runs again, but init runs every
        // time, so each return to this screen fetches the list again.
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fragment_manage_homework, container, false);
        }
        init();
        return feesView;

    }

    private void init() {

        // class_id stays "" when absent, and the request then has no class_id parameter.
        if (getArguments() != null) {
            if (getArguments().containsKey("class_id")) {
                class_id = getArguments().getString("class_id");
            }
            if (getArguments().containsKey("from")) {
                from = getArguments().getString("from");
                // from is also copied into the shared HomeActivity.strFrom, where other screens
                // can read it.
                HomeActivity.strFrom = from;
            }
        }

        lblAddHomework = (TextView) feesView.findViewById(R.id.lblAddHomework);
        lblNoHomeWork = (TextView) feesView.findViewById(R.id.lblNoHomeWork);
        imgAddHomework = (ImageView) feesView.findViewById(R.id.imgAddHomework);

        rvHomeWork = (RecyclerView) feesView.findViewById(R.id.rvHomeWork);
        imgAddHomework.setOnClickListener(new OnClick());
        lblAddHomework.setOnClickListener(new OnClick());

        // Show the dialog, fetch the list, then hide the dialog, in that order on one thread
        ExecutorService es = Executors.newSingleThreadExecutor();

        es.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check keeps a second dialog from opening while one is still
                        // held.
                        if (loading == null) {
                            // Admin accounts see a generic loading message; all other account
                            // types see the homework-specific one.
                            if (!SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                                loading = ProgressDialog.show(thisActivity, "", "Fetching homeworks... Please wait");
                            } else if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                                loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                            }
                        }
                    }
                });
            }
        });

        es.execute(new GetHomeworkListTask(class_id));

        es.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting loading back to null lets a later init show a new dialog.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                            loading = null;
                        }
                    }
                });
            }
        });
        // shutdown lets the three queued tasks finish but accepts no new ones, so the thread ends
        // after the dismiss step.
        es.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title: school name with spaces between letters, in upper case
        StringBuilder str = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        // Same title rule as the other screens: "Abc" becomes "A b c" and then "A B C".
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLowerCase(c)) {
                str.setCharAt(i, Character.toUpperCase(c));
            }
        }

        HomeActivity.lblTitle.setText(str);
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the root background that onResume changed, so the next screen does not inherit
        // it.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

                // The image and the label both open the add screen with an empty HomeWorkBean and
                // start "list", which marks a new entry opened from this list.
                case R.id.imgAddHomework:
                case R.id.lblAddHomework:
                    AddOrEditHomeworkFragment fragment = new AddOrEditHomeworkFragment();
                    // Log the add-homework click to analytics.
                    Bundle params = new Bundle();
                    params.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                    params.putString("action_name", "button_click");
                    params.putString("view", "add");
                    // The analytics event is logged before the screen is switched, carrying the
                    // teacher id, the action and the "add" view.
                    HomeActivity.getFireBaseObject().logEvent("AddOrEditHomeworkFragment", params);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("HomeWorkBean", new HomeWorkBean());
                    bundle.putString("start", "list");
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(fragmentTransaction);
                    // replace plus addToBackStack lets Back return to this list, and init then
                    // refetches it.
                    fragmentTransaction.replace(R.id.frmRoot, fragment, "AddOrEditHomeworkFragment");
                    fragmentTransaction.addToBackStack("AddOrEditHomeworkFragment");
                    fragmentTransaction.commit();
                    break;


            }
        }

    }

    class GetHomeworkListTask implements Runnable {


        String strResponse = "";
        String status = "", select = "";
        /**
         * cancelTask is checked only once, just before the request is sent; a request already
         * under way is not stopped by it.
         */
        boolean cancelTask = false;
        String class_id = "";

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        GetHomeworkListTask(String class_id) {
            this.class_id = class_id;
        }


        @Override
        public void run() {
            try {
                String strCommand = thisActivity.getResources().getString(R.string.homeworklist_api);
                String strAPIServerURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Exactly one trailing character is removed from the configured server URL; an
                // empty value would throw here and end up in the catch below.
                strAPIServerURL = strAPIServerURL.substring(0, strAPIServerURL.length() - 1);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The API command name travels as the www-command form field beside the teacher id
                // and session token.
                parameters.add(new FormDataModel("www-command", strCommand));
                parameters.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                parameters.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));

                if (!class_id.equalsIgnoreCase("")) {
                    parameters.add(new FormDataModel("class_id", class_id));
                }
                Utilities.logD("class_id");

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are each set to 15 in OkHttpHelper's units.
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(strAPIServerURL);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMediaType(OkHttpHelper.JSON);
                httpHelper.setLog(true);
                httpHelper.setMethod("get");

                if (cancelTask) {
                    return;
                }

                // execute blocks this background thread, and the reply is parsed on the same
                // thread before the dismiss task can run.
                strResponse = httpHelper.execute();

                processHomeWorkListResult(strResponse);

            } catch (Exception e) {
                // Any failure, such as a network error or a bad URL, is only printed; the shown
                // list stays as it was, and the separate dismiss task still closes the dialog.
                e.printStackTrace();
            }
        }


        void processHomeWorkListResult(String result) {
            JSONObject jsonResp;
            try {
                // A reply that is not a JSON object throws here and is caught at the end, leaving
                // the list unchanged.
                jsonResp = new JSONObject(result);
                String statusStr = "";
                String messageStr = "";
                String sessionError = "";

                if (jsonResp.has("")) {
                    statusStr = jsonResp.getString("status");
                }

                if (jsonResp.has("message")) {
                    messageStr = jsonResp.getString("message");
                }

                // Only the presence of session_error matters, not its value: the session flag is
                // set, preferences are cleared, and Login is started on the UI thread, while
                // parsing of the rest of the reply goes on.
                if (jsonResp.has("session_error")) {
                    sessionError = jsonResp.getString("session_error");
                    Utilities.logI("session expired.." + sessionError);
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showActivity(thisActivity, Login.class);
                        }
                    });
                }

                // The list is refreshed only when homework_list is present; if it is not an array
                // or is empty, newBeans stays empty and the "no homework" label is shown.
                if (jsonResp.has("homework_list")) {
                    final ArrayList<HomeWorkBean> newBeans = new ArrayList<>();
                    Object objectFees = jsonResp.get("homework_list");
                    if (objectFees instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) objectFees;
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HomeWorkBean objHomeWorkBean = new HomeWorkBean();
                                // Each getString throws if its key is missing, which ends parsing
                                // for the whole reply, so one incomplete item leaves the previous
                                // list on screen.
                                objHomeWorkBean.home_work_id = jsonArray.getJSONObject(i).getString("home_work_id");
                                // Title and description arrive base64-encoded and are decoded
                                // here; the other fields are kept as sent.
                                objHomeWorkBean.title = Utilities.base64Decode(jsonArray.getJSONObject(i).getString("title"));
                                objHomeWorkBean.description = Utilities.base64Decode(jsonArray.getJSONObject(i).getString("description"));
                                objHomeWorkBean.assigned_classes = jsonArray.getJSONObject(i).getString("assigned_classes");
                                objHomeWorkBean.response_count = jsonArray.getJSONObject(i).getString("response_count");
                                objHomeWorkBean.save_as_draft = jsonArray.getJSONObject(i).getString("save_as_draft");
                                objHomeWorkBean.submission_date = jsonArray.getJSONObject(i).getString("submission_date");
                                objHomeWorkBean.created_date = jsonArray.getJSONObject(i).getString("created_date");
                                objHomeWorkBean.messagetype = jsonArray.getJSONObject(i).getString("messagetype");
                                objHomeWorkBean.added_by = jsonArray.getJSONObject(i).getString("added_by");
                                objHomeWorkBean.added_time = jsonArray.getJSONObject(i).getString("added_time");
                                objHomeWorkBean.extension = jsonArray.getJSONObject(i).getString("extension");

                                objHomeWorkBean.added_userId = jsonArray.getJSONObject(i).getString("added_userId");
                                objHomeWorkBean.editaccess = jsonArray.getJSONObject(i).getString("editaccess");

                                // Mark whether the attached file has already been downloaded
                                if (objHomeWorkBean.messagetype.equalsIgnoreCase("image")) {
                                    if (jsonArray.getJSONObject(i).has("homework_file")) {
                                        objHomeWorkBean.homework_file = jsonArray.getJSONObject(i).getString("homework_file");
                                        if (objHomeWorkBean.homework_file != null && !objHomeWorkBean.homework_file.equalsIgnoreCase("")) {
                                            String homework_file =  objHomeWorkBean.homework_file;
                                            // The local name is the last path segment of
                                            // homework_file, so "a/b/c.jpg" gives "c.jpg".
                                            String local_fileName = homework_file .split("/")[homework_file.split("/").length - 1];
                                            // Images are looked up in GalleRen_Pics at the
                                            // root of external storage. Documents are looked up
                                            // under
                                            // Downloads/GalleRen/GalleRen_Docs.
                                            String photoPath = Environment.getExternalStorageDirectory() + java.io.File.separator + "GalleRen_Pics";
                                            java.io.File imageFile = new java.io.File(photoPath, local_fileName);
                                            // file_exist and download_state are always set
                                            // together, both "Y" or both "N".
                                            if (imageFile.exists()) {
                                                objHomeWorkBean.file_exist = "Y";
                                                objHomeWorkBean.download_state = "Y";
                                            } else {
                                                objHomeWorkBean.file_exist = "N";
                                                objHomeWorkBean.download_state = "N";
                                            }

                                            // The scan result is only logged; it does not feed
                                            // back into the bean.
                                            MediaScannerConnection.scanFile(thisActivity, new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                                }
                                            });

                                        }

                                    }
                                } else if (objHomeWorkBean.messagetype.equalsIgnoreCase("document")) {
                                    if (jsonArray.getJSONObject(i).has("homework_file")) {
                                        objHomeWorkBean.homework_file = jsonArray.getJSONObject(i).getString("homework_file");
                                        if (objHomeWorkBean.homework_file != null && !objHomeWorkBean.homework_file.equalsIgnoreCase("")) {
                                            String homework_file =  objHomeWorkBean.homework_file;
                                            String local_fileName = homework_file .split("/")[homework_file.split("/").length - 1];
                                            String photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + java.io.File.separator + "GalleRen" + java.io.File.separator + "GalleRen_Docs";
                                            java.io.File docFile = new java.io.File(photoPath, local_fileName);
                                            if (docFile.exists()) {
                                                objHomeWorkBean.file_exist = "Y";
                                                objHomeWorkBean.download_state = "Y";
                                            } else {
                                                objHomeWorkBean.file_exist = "N";
                                                objHomeWorkBean.download_state = "N";
                                            }

                                            MediaScannerConnection.scanFile(thisActivity, new String[]{docFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                                }
                                            });

                                        }

                                    }
                                }
                                // Each item goes into newBeans, never straight into
                                // lstHomeWorkBeans, so the adapter's list is changed only on the
                                // UI thread.
                                newBeans.add(objHomeWorkBean);
                            }

                        }

                    }
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lstHomeWorkBeans.clear();
                            lstHomeWorkBeans.addAll(newBeans);
                            if (lstHomeWorkBeans.size() > 0) {
                                rvHomeWork.setVisibility(View.VISIBLE);
                                lblNoHomeWork.setVisibility(View.GONE);
                                // The adapter and layout manager are created on the first
                                // non-empty result; later results go through setNewList with the
                                // same list object.
                                if (homeworkAdapter == null) {
                                    homeworkAdapter = new HomeworkAdapter(thisActivity, lstHomeWorkBeans, null, class_id);
                                    homeworkLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.VERTICAL, false);
                                    rvHomeWork.setLayoutManager(homeworkLayoutManager);
                                    rvHomeWork.setAdapter(homeworkAdapter);
                                    homeworkAdapter.notifyDataSetChanged();
                                } else {
                                    homeworkAdapter.setNewList(lstHomeWorkBeans);
                                    homeworkAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty result hides the list and shows the "no homework" label
                                // instead.
                                rvHomeWork.setVisibility(View.GONE);
                                lblNoHomeWork.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {

        // Dismissing here keeps the dialog from staying attached to the activity after the
        // fragment is gone.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }
}
