/*
 * Lets a teacher pick one class from a grid, then opens the next screen chosen by
 * HomeActivity.strFrom. On first view creation, init reads the optional action_name argument, and
 * PostMethod posts the teacher's session values to the class-list command through Volley.
 * GetClassesTask parses the response off the main thread; its onPostExecute then fills classList
 * and the grid, or logs out on a session error. The shared HomeActivity.frmNext button is rewired
 * on every onCreateView to read the selection from classList, whose entries go to
 * ClassSelectAdapter1 and are flagged through their state field.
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
import com.galleren.adapters.ClassSelectAdapter1;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SelectClassSectionFragment1 extends SchoolFragment
{
    /**
     * Inflated once and kept across onCreateView calls, so returning from the back stack reuses
     * the same view and does not repeat init or the network request.
     */
    View selectClassView;
    Activity thisActivity;
    TextView lblNoClassFound;
    GridView grdClassandSections;
    /**
     * Filled only in GetClassesTask.onPostExecute and passed by reference to the adapter; the Next
     * handler scans it for entries whose state is 1.
     */
    ArrayList<ClassListBean> classList = new ArrayList<ClassListBean>();
    ProgressDialog loading;
    StringRequest stringRequest;
    ClassSelectAdapter1 adapter;
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    Bundle b;
    /**
     * Forwarded to the adapter and to SelectStudentFragment1; stays empty when the fragment has no
     * arguments or no such key.
     */
    String action_name = "";
    Resources res;

    public SelectClassSectionFragment1()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (selectClassView == null)
        {
            selectClassView = inflater.inflate(R.layout.mark_attendance_select_class, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            init();
        }

        // Set on every onCreateView rather than inside the null check, so the shared HomeActivity
        // button points at this fragment's selection again each time its view is returned.
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ClassListBean classBean = new ClassListBean();
                ArrayList<ClassListBean> classBeenCheck = new ArrayList<ClassListBean>();

                // When more than one entry has state 1, the last one in list order wins: with
                // states 0, 1, 1 the third entry is used.
                for (ClassListBean claSec : classList)
                {
                    if (claSec.state == 1)
                    {
                        classBeenCheck.add(claSec);
                        classBean = claSec;
                    }
                }

                // If no entry has state 1, classBean is still the bean built above, and its own
                // state decides whether the select-a-class alert is shown.
                if (classBean.state == 1)
                {
                    if (Utilities.haveInternet(thisActivity))
                    {
                        // Routing depends on HomeActivity.strFrom, compared without case; a value
                        // matching none of the three branches leaves the screen unchanged.
                        if (HomeActivity.strFrom.equalsIgnoreCase(""))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", "");
                            bundle.putString("firstname", "");
                            // This branch passes the class name under the key class, while the
                            // feesRecord branch passes the class id under the same key.
                            bundle.putString("class", classBean.class_name);

                            ViewRecordsContactList viewRecordsContactList = new ViewRecordsContactList();
                            viewRecordsContactList.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, viewRecordsContactList, "ViewRecordsContactList");
                            // Adding to the back stack lets Back return to this fragment, whose
                            // cached view then skips init and the request.
                            ft.addToBackStack("ViewRecordsContactList");
                            ft.commit();
                        }
                        else if (HomeActivity.strFrom.equalsIgnoreCase("fees")
                                || HomeActivity.strFrom.equalsIgnoreCase("absent") || HomeActivity.strFrom.equalsIgnoreCase("general_student"))
                        {
                            SelectStudentFragment1 selectSectionStudentFragment1 = new SelectStudentFragment1();
                            Bundle bundle = new Bundle();
                            bundle.putString("class_id", classBean.class_id);
                            bundle.putString("class_name", classBean.class_name);
                            bundle.putString("action_name", action_name);
                            selectSectionStudentFragment1.setArguments(bundle);

                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, selectSectionStudentFragment1, "SelectStudentFragment1");
                            ft.addToBackStack("SelectStudentFragment1");
                            ft.commit();
                        }
                        else if (HomeActivity.strFrom.equalsIgnoreCase("feesRecord")
                                || HomeActivity.strFrom.equalsIgnoreCase("feesReport"))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", "");
                            bundle.putString("firstname", "");
                            bundle.putString("class", classBean.class_id);
                            bundle.putString("rollno", "");

                            FeesRecordSearchStudentList viewRecordsStudentList = new FeesRecordSearchStudentList();
                            viewRecordsStudentList.setArguments(bundle);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(ft);
                            ft.replace(R.id.frmRoot, viewRecordsStudentList, "FeesRecordSearchStudentList");
                            ft.addToBackStack("FeesRecordSearchStudentList");
                            ft.commit();
                        }
                    }
                    else
                    {
                        // This alert only informs; its OK button just closes it and keeps the
                        // current selection.
                        new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources()
                                .getString(R.string.app_name)).setPositiveButton("OK",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {

                                    }
                                }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                }
                else
                {
                    Utilities.showAlert(thisActivity, "Please select a class");
                }
            }
        });

        return selectClassView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void init()
    {
        // Arguments are read once, since init runs only when the view is first inflated.
        b = getArguments();
        if (b != null)
        {
            action_name = b.getString("action_name", "");
        }
        grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
        lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);

        // Must run after the grid and label are looked up, because GetClassesTask.onPostExecute
        // writes to both.
        PostMethod();
    }

    public class OnClick implements View.OnClickListener
    {
        public void onClick(View view)
        {
            view.getId();
        }
    }


    private void PostMethod()
    {
        // The dialog is dismissed in onPostExecute, in the no-internet path of onResponse, or in
        // the error listener.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

        // Every parameter travels in the URL query string, appended to the server URL from
        // resources; nothing here adds a request body.
        String result = res.getString(R.string.API_SERVER_URL)
                + "www-command=home-teacher_classes&teacher_id="
                + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&account_type=" + SchoolPreferences.getAccountType(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);

        stringRequest = new StringRequest(Request.Method.POST, result, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Utilities.logE("result :" + response);
                // Connectivity is checked again after the response arrives; when it fails, the
                // response is not parsed, and the alert's OK button pops this fragment off the
                // back stack.
                if (Utilities.haveInternet(thisActivity))
                {
                    new GetClassesTask(response).execute();
                }
                else
                {
                    if (loading != null && loading.isShowing())
                    {
                        loading.dismiss();
                    }
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources()
                            .getString(R.string.app_name)).setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    getFragmentManager().popBackStack();
                                }
                            }).setMessage("Unable to connect server. Please try again later!").create().show();
                }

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
                // The alert's OK button finishes the whole activity, not just this fragment; any
                // exception thrown while building or showing it is only printed.
                try
                {
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources()
                            .getString(R.string.app_name)).setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create()
                            .show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // The app's one request queue takes the request.
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Timeout per attempt is 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Parses into its own parsedList in doInBackground, and touches classList and the views only
     * in onPostExecute, which runs on the main thread.
     */
    public class GetClassesTask extends AsyncTask<String, String, String>
    {
        String SERVER_URL;
        JSONArray teacherArr, classArr;
        JSONObject teacherObj, classObj;
        String strResponse = "";
        String class_list = "";
        String session_expire = "";
        ArrayList<ClassListBean> parsedList = new ArrayList<ClassListBean>();

        public GetClassesTask(String response)
        {
            this.strResponse = response;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params)
        {
            //parsing Json object response
            //checking for 'class_list' in response

            try
            {
                // A response that is not valid JSON, or a class_list entry that is not an object,
                // stops parsing here. Entries parsed before the failure stay in parsedList and
                // session_expire stays empty, so the grid path runs.
                classObj = new JSONObject(strResponse);
                Utilities.logD("classList :" + classObj);
                if (classObj.has("class_list"))
                {
                    classArr = classObj.getJSONArray("class_list");
                    for (int k = 0; k < classArr.length(); k++)
                    {
                        ClassListBean data = new ClassListBean();
                        JSONObject c = classArr.getJSONObject(k);
                        // A missing key leaves that field of the bean at whatever ClassListBean
                        // initializes it to.
                        if (c.has("class_id"))
                        {
                            data.class_id = c.getString("class_id");
                        }
                        if (c.has("class_name"))
                        {
                            data.class_name = c.getString("class_name");
                        }
                        if (c.has("class_status"))
                        {
                            data.class_status = c.getString("class_status");
                        }

                        // Entries are appended to classList in onPostExecute without clearing, so
                        // a second run of this task would add duplicates; it only runs once per
                        // created view.
                        parsedList.add(data);
                    }
                }

                // Only whether session_error has text matters; any non-empty value sends the user
                // to Login in onPostExecute.
                if (classObj.has("session_error"))
                {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // The progress dialog is closed first, so both the logout and the grid outcome start
            // without it.
            if (loading != null && loading.isShowing())
            {
                loading.dismiss();
            }
            classList.addAll(parsedList);
            // A session error takes priority over any parsed classes: Login.session is set to 1,
            // preferences are logged out and Login is shown.
            if (!session_expire.equalsIgnoreCase(""))
            {
                Utilities.logI("session expired..");
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else
            {
                // Grid and empty label are toggled as a pair, so only one of them is visible after
                // loading.
                if (classList.size() > 0)
                {
                    grdClassandSections.setVisibility(View.VISIBLE);
                    Utilities.logI("list has value");
                    lblNoClassFound.setVisibility(View.GONE);
                    // The adapter gets the classList reference itself, so any state changes made
                    // through it are seen by the Next handler.
                    adapter = new ClassSelectAdapter1(thisActivity, classList, action_name);
                    grdClassandSections.setAdapter(adapter);
                }
                else
                {
                    Utilities.logI("list has no value");
                    grdClassandSections.setVisibility(View.GONE);
                    lblNoClassFound.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Shows HomeActivity's shared back and next controls each time this fragment becomes
        // active, including on return from the back stack.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
    }
}
