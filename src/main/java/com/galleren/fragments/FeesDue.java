/*
 * Lists the teacher's classes so one can be picked before viewing due or unpaid fees, then opens
 * FeesDueStudent for that class. On first creation the view is inflated and PostMethod queues a
 * Volley POST whose parameters travel in the query string. The response is parsed by
 * GetClassesTask on a background thread into classList, and onPostExecute either binds the grid or
 * logs out on a session error. The shared HomeActivity Next button is wired in onCreateView and
 * reads the state flags of the same classList objects to choose the class. onResume and onPause
 * switch the shared title, background and toolbar buttons between this screen and the next.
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
import com.galleren.adapters.ClassSelectAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeesDue extends SchoolFragment {
    /**
     * Cached across onCreateView calls so init, and the class request, run only once per fragment
     * instance; coming back from FeesDueStudent does not refetch or duplicate the list.
     */
    View feesView;
    Resources res;
    Activity thisActivity;
    ProgressDialog loading;
    StringRequest stringRequest;
    String from = "";
    GridView grdClassandSections;
    TextView lblNoClassFound;
    /**
     * Filled by GetClassesTask, passed to the grid adapter, and scanned by the Next handler. All
     * three work on the same bean objects.
     */
    ArrayList<ClassListBean> classList = new ArrayList<ClassListBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_due_class, container, false);
            init();
        }
        // The Next button belongs to HomeActivity and is shared between screens. It is reassigned
        // on every onCreateView so that it points at this fragment's list again after returning
        // from the back stack.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last selected class wins
                ClassListBean beanClass = new ClassListBean();
                for (ClassListBean list :
                        classList) {
                    if (list.state == 1) {
                        beanClass = list;
                    }
                }
                // When no entry has state 1, beanClass is still the fresh bean built above, so
                // this check fails and the user is asked to pick a class.
                if (beanClass.state == 1) {
                    // Connectivity is checked before navigating; without it a dialog is shown
                    // whose OK button only closes it.
                    if (Utilities.haveInternet(thisActivity)) {
                        FeesDueStudent FDStudentFrag = new FeesDueStudent();
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id",
                                beanClass.class_id);
                        bundle.putString("class_name",
                                beanClass.class_name);
                        FDStudentFrag.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager()
                                .beginTransaction();
                        Utilities.setAnimation(fragmentTransaction);
                        fragmentTransaction.replace(R.id.frmRoot,
                                FDStudentFrag, "FeesDueStudent");
                        // Added to the back stack under the same tag, so Back returns here with
                        // the cached view.
                        fragmentTransaction.addToBackStack("FeesDueStudent");
                        fragmentTransaction.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(
                                        thisActivity
                                                .getResources()
                                                .getString(
                                                        R.string.app_name))
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                            }
                                        })
                                .setMessage(
                                        "Unable to connect server. Please try again later!")
                                .create().show();
                    }
                } else {
                    Utilities.showAlert(thisActivity, "Please select a class");
                }

            }
        });

        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        grdClassandSections = (GridView) feesView.findViewById(R.id.grdClassandSections);
        lblNoClassFound = (TextView) feesView.findViewById(R.id.lblNoClassFound);
        PostMethod();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared strFrom value every time this screen becomes visible again.
        HomeActivity.strFrom = "";
        // Space out the title letters and upper-case them
        StringBuilder stringBuilder = new StringBuilder(
                "FEES DUE/UNPAID"
                        .replaceAll(
                                ".(?!$)",
                                "$0 "));
        for (int i = 0; i < stringBuilder.length(); i++) {
            char ch = stringBuilder.charAt(i);
            if (Character.isLowerCase(ch)) {
                stringBuilder.setCharAt(
                        i,
                        Character.toUpperCase(ch));
            }
        }
        HomeActivity.lblTitle.setText(stringBuilder);
        // The grey background is set only while this screen is resumed; onPause puts back white.
        HomeActivity.lnrRoot
                .setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.lnrRoot
                .setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    private void PostMethod() {
        // Shown before the request is queued. It is dismissed by the error listener, by the
        // no-internet branch, or in onPostExecute after parsing.
        loading = ProgressDialog.show(thisActivity, "",
                "Loading... Please wait");
        // Values are concatenated into the query string without URL encoding, directly after the
        // API_SERVER_URL resource with no separator added here. A POST is still used, with no body
        // parameters.
        String url = res.getString(R.string.API_SERVER_URL)
                + "www-command=home-teacher_classes" + "&"
                + "teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity) + "&"
                + "session_token="
                + SchoolPreferences.getSessionToken(thisActivity) + "&"
                + "account_type="
                + SchoolPreferences.getAccountType(thisActivity) + "&"
                + "admin_id="
                + SchoolPreferences.getAdminId(thisActivity);

        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        // Connectivity is checked again once a response arrives. If it is gone,
                        // the dialog's OK pops this fragment off the back stack instead of
                        // parsing.
                        if (Utilities.haveInternet(thisActivity)) {
                            GetClassesTask task = new GetClassesTask(
                                    result);
                            task.execute();
                        } else {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(
                                            thisActivity
                                                    .getResources()
                                                    .getString(
                                                            R.string.app_name))
                                    .setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    getFragmentManager().popBackStack();
                                                }
                                            })
                                    .setMessage(
                                            "Unable to connect server. Please try again later!")
                                    .create().show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // After a network error the dialog's OK finishes the whole activity, not just this
                // fragment.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(
                                    thisActivity.getResources().getString(
                                            R.string.app_name))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                            thisActivity.finish();
                                        }
                                    })
                            .setMessage(
                                    "Something went wrong! Please restart the app again.")
                            .create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // One request queue is shared through the application rather than created per request.
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        // Gives a 10000 ms first timeout, DEFAULT_MAX_RETRIES (1) retry, and backoff multiplier
        // 1.0. Volley adds timeout times multiplier on each retry, so the retry waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
    }

    /**
     * The raw response arrives through the constructor; execute() is called with no params and
     * doInBackground ignores them.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;

        String strResponse = "", class_list = "", SERVER_URL;

        String session_expire = "";

        public GetClassesTask(String result) {
            strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                classObj = new JSONObject(strResponse);

                // A response without "class_list" adds nothing, so onPostExecute shows the "no
                // class" label unless there is a session error.
                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");
                    for (int i = 0; i < classArr.length(); i++) {
                        ClassListBean item = new ClassListBean();
                        JSONObject json_data = classArr.getJSONObject(i);
                        // Missing keys leave the bean's own defaults in place rather than failing
                        // the whole parse.
                        if (json_data.has("class_id"))
                            item.class_id = json_data.getString("class_id");
                        if (json_data.has("class_name"))
                            item.class_name = json_data.getString("class_name");
                        if (json_data.has("class_status"))
                            item.class_status = json_data
                                    .getString("class_status");
                        // Appends to the fragment's list from the background thread; the adapter
                        // is created only afterwards in onPostExecute.
                        classList.add(item);
                    }
                }
                // Read separately from class_list, so a response can carry both; the session error
                // still decides the outcome.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }

            } catch (Exception e) {
                // A parse failure keeps any classes added before it, and session_expire stays
                // empty, so the grid shows that partial list.
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // Only an empty or absent session_error lets the class grid be shown.
            if (session_expire.equalsIgnoreCase("")) {
                if (classList.size() > 0) {
                    grdClassandSections.setVisibility(View.VISIBLE);
                    Utilities.logI("list has value");
                    lblNoClassFound.setVisibility(View.GONE);
                    ClassSelectAdapter adapter = new ClassSelectAdapter(
                            thisActivity, classList, from, "feesdue");
                    grdClassandSections.setAdapter(adapter);

                } else {
                    Utilities.logI("list has no value");
                    grdClassandSections.setVisibility(View.GONE);
                    lblNoClassFound.setVisibility(View.VISIBLE);
                }

            } else {
                Utilities.logI("session expired..");
                // The flag is set on Login before logging out and opening the Login screen.
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);

            }
        }

    }
}
