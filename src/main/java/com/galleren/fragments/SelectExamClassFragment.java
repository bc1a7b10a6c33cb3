/*
 * Shows the classes assigned to one exam that also belong to the signed-in teacher, and opens the
 * report card screen for a chosen class. init reads the exam and assigned-class arguments, and
 * ClassListMethod posts for the teacher's classes through Volley. GetClassesTask collects their
 * ids into arrayList, and its onPostExecute calls PostMethod, which intersects those ids with the
 * assigned ones to build lstExamClass and the grid. The adapter is given the handler; a message
 * with what 550 and an index in arg1 opens ReportCardPublishFragment for that entry.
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.adapters.SelectExamClassAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SelectExamClassFragment extends Fragment
{
    TextView lblNoClassFound,lblExamAssign;
    GridView grdClass_forExam;
    ArrayList<ClassListBean> lstExamClass = new ArrayList<ClassListBean>();
    SelectExamClassAdapter selectExamClassAdapter;
    RecyclerView rcvExamLists;
    Activity thisActivity;
    StringRequest stringRequest;
    View v;
    ProgressDialog loading;
    Resources res;
    Bundle b;
    /**
     * assigned_class_ids and assigned_class_names are parallel comma-separated lists from the
     * arguments; the name at each position belongs to the id at the same position.
     */
    String exam_name = "",exam_id="",assigned_class_ids="",assigned_class_names="";
    /**
     * Ids of the teacher's classes. They are written in GetClassesTask.doInBackground and read by
     * PostMethod only after onPostExecute has run.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private HashMap<String, String> classMap = new HashMap<>();

    public SelectExamClassFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // These are refreshed on every call, while init and the request run only when the view is
        // first inflated.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        b = getArguments();
        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_select_exam_class, container, false);

            init();
        }

        return v;
    }

    public void init()
    {
        if (b != null)
        {
            exam_name = b.getString("exam_name","");
            exam_id = b.getString("exam_id","");
            assigned_class_ids = b.getString("assigned_class_ids", "");
            assigned_class_names = b.getString("assigned_class_names", "");
        }

        // All views are looked up from v, so init needs the inflated layout first.
        grdClass_forExam = (GridView) v.findViewById(R.id.grdClass_forExam);
        lblNoClassFound = (TextView) v.findViewById(R.id.lblNoClassFound);
        lblExamAssign = (TextView) v.findViewById(R.id.lblExamAssign);
        lblExamAssign.setText(exam_name);


        ClassListMethod();
    }

    private void ClassListMethod()
    {
        // Same class-list command and session parameters as the class selection screen, all sent
        // in the URL query string; no progress dialog is shown while this request runs.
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
                // Connectivity is rechecked after the response; if that check fails, the grid is
                // never filled and OK pops this fragment off the back stack.
                if (Utilities.haveInternet(thisActivity))
                {
                    new GetClassesTask(response).execute();
                }
                else
                {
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
                try
                {
                    // OK finishes the hosting activity; exceptions while building or showing the
                    // alert are only printed.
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
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Timeout per attempt is 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public class GetClassesTask extends AsyncTask<String, String, String>
    {
        String SERVER_URL;
        JSONArray teacherArr, classArr;
        JSONObject teacherObj, classObj;
        String strResponse = "";
        String strClass_id = "", strClass_name = "";
        String session_expire = "";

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
            if (arrayList.size() > 0)
            {
                // Cleared first so that a rerun of the task replaces the teacher's ids instead of
                // appending to them.
                arrayList.clear();
            }
            try
            {
                classObj = new JSONObject(strResponse);
                if (classObj.has("class_list"))
                {
                    classArr = classObj.getJSONArray("class_list");
                    for (int k = 0; k < classArr.length(); k++)
                    {

                        JSONObject c = classArr.getJSONObject(k);
                        // strClass_id keeps its value between entries, so an entry without
                        // class_id adds the previous entry's id again: entries {class_id 3} then
                        // {} give arrayList [3, 3].
                        if (c.has("class_id"))
                        {
                            strClass_id = c.getString("class_id");
                        }
                        if (c.has("class_name"))
                        {
                            strClass_name = c.getString("class_name");
                        }
                        c.has("class_status");
                        arrayList.add(strClass_id);
                    }
                }
            }
            catch (Exception e)
            {
                // On a parse failure the ids collected so far are kept, and onPostExecute still
                // runs PostMethod with them.
                e.printStackTrace();
            }

            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // PostMethod runs here, on the main thread after parsing, because it needs the
            // finished arrayList and it updates the grid.
            PostMethod();
        }
    }

    public void PostMethod()
    {
        // Cleared so each call rebuilds the grid's entries from scratch.
        if (lstExamClass.size() > 0)
        {
            lstExamClass.clear();
        }
        // The empty check matters because splitting an empty string yields one empty element; with
        // no assigned ids, the empty label is shown.
        if (!assigned_class_ids.equalsIgnoreCase(""))
        {
            // Example: ids 4,7,9 with names A,B,C and teacher ids [7, 9] give entries (7, B) and
            // (9, C), with ids compared without case. An assigned id that matches two entries of
            // arrayList is added twice. The names list needs at least as many elements as the ids
            // list, or get(i) throws.
            List<String> assigned_class_id = Arrays.asList(assigned_class_ids.split(","));
            List<String> assigned_class_name = Arrays.asList(assigned_class_names.split(","));

            for (int i=0;i<assigned_class_id.size();i++)
            {
                for (int j=0;j<arrayList.size();j++)
                {
                    if (assigned_class_id.get(i).equalsIgnoreCase(arrayList.get(j)))
                    {
                        ClassListBean data = new ClassListBean();
                        data.class_id = assigned_class_id.get(i);
                        data.class_name = assigned_class_name.get(i);
                        lstExamClass.add(data);
                    }
                }
            }


        }
        if (lstExamClass.size() > 0)
        {
            grdClass_forExam.setVisibility(View.VISIBLE);
            Utilities.logI("list has value");
            lblNoClassFound.setVisibility(View.GONE);
            selectExamClassAdapter = new SelectExamClassAdapter(thisActivity, handler, lstExamClass,exam_name,exam_id);
            grdClass_forExam.setAdapter(selectExamClassAdapter);

        }
        else
        {
            Utilities.logI("list has no value");
            grdClass_forExam.setVisibility(View.GONE);
            lblNoClassFound.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Handed to SelectExamClassAdapter; a message with what 550 carries in arg1 an index into
     * lstExamClass, which must be in range.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 550)
            {
               ClassListBean data = lstExamClass.get(msg.arg1);
               // Without a connection only an informational alert is shown, and the screen stays
               // as it is.
               if (Utilities.haveInternet(thisActivity))
               {
                   Bundle bundle = new Bundle();
                   bundle.putString("class_name",data.class_name);
                   bundle.putString("class_id",data.class_id);
                   bundle.putString("exam_id",exam_id);
                   bundle.putString("exam_name",exam_name);
                   ReportCardPublishFragment rSendchecked = new ReportCardPublishFragment();
                   // Goes through the activity's fragment manager to replace frmRoot; the back
                   // stack entry lets Back return here with the cached view.
                   FragmentTransaction ft1 = thisActivity.getFragmentManager().beginTransaction();
                   Utilities.setAnimation(ft1);
                   rSendchecked.setArguments(bundle);
                   ft1.replace(R.id.frmRoot, rSendchecked, "ReportCardPublishFragment");
                   ft1.addToBackStack("ReportCardPublishFragment");
                   ft1.commit();
                   // After the report card screen is opened, HomeActivity's shared Next button is
                   // made unclickable.
                   HomeActivity.frmNext.setClickable(false);
               }
               else
               {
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
        }
    };
}
