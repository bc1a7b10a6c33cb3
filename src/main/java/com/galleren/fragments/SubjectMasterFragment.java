/*
 * Shows a teacher's subjects in a list that can be filtered by class, and lets the user create,
 * edit or delete subjects. init() fires two Volley POSTs: one for the subject list, using the
 * current strClassId, and one for the class list. Each response is parsed in an AsyncTask. The
 * parsed subjects replace lstSubjectDetails and drive the RecyclerView, while the parsed classes
 * fill classArray and classMap for the class picker. Picking a class or deleting a subject reloads
 * the subject list. The edit and delete taps come back through the handler as message codes, with
 * the row index in arg1. A session_error in any parsed response logs the user out and opens Login.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.galleren.adapters.SubjectListAdapter;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectMasterFragment extends Fragment {
    EditText txtClass;
    Button btnCreateSubject;
    RecyclerView rcvSubjectlist;
    Activity thisActivity;
    View v;
    /**
     * Index of the checked item in the class picker. It starts at 0, which is the "All" entry that
     * GetClassesTask puts first.
     */
    int class_selected_pos;
    /**
     * Names shown in the class picker: "All" first, then each distinct class name in server order.
     * It stays null until a class response has been parsed.
     */
    private String[] classArray;
    /**
     * Maps a class name to its id, in server order. The picker looks up the id by the chosen name,
     * so two classes with the same name keep only the later id.
     */
    private LinkedHashMap<String, String> classMap = new LinkedHashMap<>();
    /**
     * Copy of the picker's name list, replaced in GetClassesTask.onPostExecute.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * One progress dialog shared by the subject-list and delete requests. Whichever finishes or
     * fails dismisses it.
     */
    ProgressDialog loading;
    /**
     * Holds the most recent request built by any of the three request methods. Each error listener
     * cancels whatever this field holds at that moment.
     */
    StringRequest stringRequest;
    /**
     * Class filter sent as class_id. It is empty until a class is chosen, and choosing "All" sets
     * it back to empty.
     */
    String strClassId = "", strClassName;
    /**
     * The list instance handed to SubjectListAdapter. Reloads clear it and refill it in place, so
     * the adapter and the handler's row positions both read this same list.
     */
    ArrayList<SubjectBean> lstSubjectDetails = new ArrayList<SubjectBean>();
    Resources res;
    TextView lblNoSubject;
    FrameLayout Frmtxtclass;
    ImageView imgTxtclass;
    /**
     * Stays null until the first non-empty subject load. Each later non-empty load replaces it
     * with a new adapter.
     */
    SubjectListAdapter adapter;

    /**
     * The view is inflated only once and kept in v. When the fragment comes back from the back
     * stack, the same view is reused, but init() still runs again, so listeners are re-bound and
     * both lists are fetched again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_subject_master, container, false);
        }

        init();
        return v;
    }

    /**
     * Sets up the HomeActivity header for this screen, binds the views, and gives the class field,
     * its frame, its icon and the create button each their own Onclick listener.
     */
    public void init(){
        ((HomeActivity)thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
        ((HomeActivity)thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).lblmainTitle.setText("Subject Master");
        txtClass=v.findViewById(R.id.txtClass);
        btnCreateSubject=v.findViewById(R.id.btnCreateSubject);
        rcvSubjectlist=v.findViewById(R.id.rcvSubjectlist);
        lblNoSubject=v.findViewById(R.id.lblNoSubject);
        Frmtxtclass=v.findViewById(R.id.Frmtxtclass);
        imgTxtclass=v.findViewById(R.id.imgTxtclass);
        txtClass.setOnClickListener(new Onclick());
        Frmtxtclass.setOnClickListener(new Onclick());
        imgTxtclass.setOnClickListener(new Onclick());
        btnCreateSubject.setOnClickListener(new Onclick());
        // Starts the subject list with the current strClassId before the class list has come back.
        // On the first load that value has not been set by a class choice, so it is still empty.
        PostMethod();
        // This request is queued second, but the two responses may arrive in either order, since
        // each one is parsed on its own task.
        ClasslistMethod();
    }
    /**
     * Posts the teacher's class list request. The response goes to GetClassesTask only if a
     * connection is still there when it arrives. Without one, the user gets a dialog whose OK pops
     * this fragment off the back stack.
     */
    private void ClasslistMethod() {

        // The URL carries account_type as well as the teacher, session and admin ids, and all
        // parameters sit in the query string of a POST.
        String CLASSURL = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        stringRequest = new StringRequest(Request.Method.POST, CLASSURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);

                        if (Utilities.haveInternet(thisActivity)) {
                            new GetClassesTask(result).execute();

                        } else {
                            new AlertDialog.Builder(thisActivity)

                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
                // Cancels the request held in the shared field, then shows a dialog whose OK
                // closes the whole activity instead of going back one screen.
                stringRequest.cancel();
                try {
                    new AlertDialog.Builder(thisActivity)

                            .setTitle(thisActivity.getResources().getString(R.string.app_name))

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
        //Add the request to the queue
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        // The app's one request queue takes the request.
        requestQueue.add(stringRequest);
        // Sets a 10-second first timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fetches the subjects for strClassId and shows a blocking progress dialog. GetSubjectTask or
     * the error listener dismisses it. It is called from init, after a class pick, and after a
     * successful delete.
     */
    private void PostMethod() {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // An empty strClassId still sends "class_id=" with no value, which is what both the first
        // load and the "All" choice send.
        String URL1 = res.getString(R.string.API_SERVER_URL) + "www-command=" + res.getString(R.string.subjects_subjects_list) + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity)+"&class_id="+strClassId;
        // The session token part is cut out of the URL before it is logged.
        Utilities.logE("url :" + URL1.replace("&session_token=" + SchoolPreferences.getSessionToken(thisActivity), ""));
        stringRequest = new StringRequest(Request.Method.POST, URL1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                        // JSON parsing moves off the main thread. The UI is only touched again in
                        // onPostExecute.
                        new GetSubjectTask(result).execute();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                    loading.dismiss();
                try {
                    new AlertDialog.Builder(thisActivity)

                            .setTitle(thisActivity.getResources().getString(R.string.app_name))

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
        //Add the request to the queue
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Parses a subject-list response into its own list, then swaps that list into
     * lstSubjectDetails on the UI thread. It also detects an expired session.
     */
    public class GetSubjectTask extends AsyncTask<String, String, String> {
        String SERVER_URL, strResponse = "";
        JSONObject responseObj;
        JSONArray messageArr,subjectarr;
        int strSNo;
        String  error = "";
        /**
         * Filled only in doInBackground. If the JSON is malformed, this stays partly filled or
         * empty, and the screen shows whatever was parsed.
         */
        ArrayList<SubjectBean> parsedSubjects = new ArrayList<SubjectBean>();

        public GetSubjectTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                responseObj = new JSONObject(strResponse);
              // If there is no "subject_list" key, nothing is parsed, which ends in the "no
              // subject" label unless a session error follows.
              if (responseObj.has("subject_list")) {
                  subjectarr=  responseObj.getJSONArray("subject_list");
                  if(subjectarr.length()>0){
                      for(int j=0;j<subjectarr.length();j++) {
                          // Each field is copied only if its key is present. A missing key leaves
                          // that SubjectBean field at whatever default it has.
                          SubjectBean bean = new SubjectBean();
                          JSONObject jo=subjectarr.getJSONObject(j);
                          if (jo.has("subject_name")) {
                              bean.SubjectName = jo.getString("subject_name");

                          }
                          if (jo.has("short_name")) {
                              bean.subjectshortName = jo.getString("short_name");

                          }
                          if (jo.has("subject_id")) {
                              bean.subjectId = jo.getString("subject_id");
                          }
                          if (jo.has("assigned_count")) {
                              bean.assigned_count = jo.getString("assigned_count");
                          }
                          if (jo.has("assigned_class")) {
                              bean.assigned_class = jo.getString("assigned_class");
                          }
                          parsedSubjects.add(bean);
                          // Sorts by subject name, A to Z, ignoring case. For example, "biology",
                          // "Art" and "Chemistry" become Art, biology, Chemistry. The sort runs
                          // after every added item, so the list is in order once the loop ends.
                          Collections.sort(parsedSubjects, new Comparator<SubjectBean>() {
                              @Override
                              public int compare(SubjectBean fruit2, SubjectBean fruit1)
                              {
                                  return  fruit2.SubjectName.compareToIgnoreCase(fruit1.SubjectName);
                              }
                          });
                      }

                  }
              }
                // A session_error can arrive alongside a subject_list. Both are read, and the
                // error decides the outcome in onPostExecute.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch runs, so it closes on success, on an empty
            // result and on logout alike.
            if (loading != null && loading.isShowing())
                loading.dismiss();
            if(lstSubjectDetails.size()>0){
                lstSubjectDetails.clear();
            }
            // The stored list is replaced even when a session error is about to log the user out.
            lstSubjectDetails.addAll(parsedSubjects);
            // The old adapter is told about the swap before the view is either rebuilt or hidden
            // below.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Any non-empty session_error wins over the list: the flag is set, preferences are
            // cleared through logout, and Login is opened.
            if(!error.equalsIgnoreCase("")) {
                Login.session="1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }
            else if(lstSubjectDetails.size()>0){
                rcvSubjectlist.setVisibility(View.VISIBLE);
                lblNoSubject.setVisibility(View.GONE);
                rcvSubjectlist.setHasFixedSize(true);
                // The handler is given to the adapter, and edit and delete requests come back to
                // it. Each non-empty load builds a new adapter over the same lstSubjectDetails.
                adapter = new SubjectListAdapter(thisActivity,handler,lstSubjectDetails);
                rcvSubjectlist.setLayoutManager(new LinearLayoutManager(thisActivity));
                rcvSubjectlist.setAdapter(adapter);

            }
            else{

                // An empty or unparsable response shows the label instead of the list.
                rcvSubjectlist.setVisibility(View.GONE);
                lblNoSubject.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * One listener class serves all four views and tells them apart by view id.
     */
    public class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtClass:
                case R.id.Frmtxtclass:
                case R.id.imgTxtclass:
                    // Opens a single-choice list of classArray, with the last choice checked.
                    new AlertDialog.Builder(thisActivity)
                            .setTitle("Class Name")
                            .setIcon(thisActivity.getResources().getDrawable(R.drawable.ic_launcher))
                            .setSingleChoiceItems(classArray,
                                    class_selected_pos, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // A tap closes the dialog right away, so each pick is
                                            // final and starts one reload.
                                            dialog.cancel();
                                            class_selected_pos = which;
                                            strClassName = classArray[which].toString();
                                            txtClass.setText(strClassName);
                                            // The id is reset first, so a name with no entry in
                                            // classMap, such as "All", reloads with an empty
                                            // class_id. For "All" at index 0 nothing matches and
                                            // class_id stays empty. A class name matches its map
                                            // key and gives that class's id.
                                            strClassId = "";
                                            for (Map.Entry me : classMap.entrySet()) {
                                                Utilities.logV("me.getKey()==>> " + me.getKey().toString());

                                                // The name is compared ignoring case. If several
                                                // keys match, the last match in map order decides
                                                // the id.
                                                if (me.getKey().toString().equalsIgnoreCase(strClassName)) {

                                                    Utilities.logV("me.getValue()==>> " + me.getValue());
                                                    strClassId = me.getValue().toString();
                                                }
                                            }
                                            // This reloads the subjects for the chosen class and
                                            // shows the progress dialog again.
                                            PostMethod();
                                        }
                                    }).show();


                    break;
                // The create screen is only opened when a connection is present. Otherwise an
                // alert with a no-op OK is shown.
                case R.id.btnCreateSubject:if (Utilities.haveInternet(thisActivity)) {
                    Bundle bundle = new Bundle();
                    // The teacher id is sent as "user_id", and "from_type" is set to "create" to
                    // tell the next screen it is adding a new subject.
                    bundle.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
                    bundle.putString("from_type", "create");


                    AddorEditSubjectFragment add_edit_subjectFragment = new AddorEditSubjectFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transaction);
                    add_edit_subjectFragment.setArguments(bundle);
                    // The create screen replaces this fragment in frmRoot, under the tag
                    // "AddorEditSubject".
                    transaction.replace(R.id.frmRoot, add_edit_subjectFragment, "AddorEditSubject");
                    // Putting the transaction on the back stack lets Back return here. That runs
                    // onCreateView again, which reloads both lists.
                    transaction.addToBackStack("AddorEditSubject");
                    transaction.commit();

                } else {
                    new AlertDialog.Builder(thisActivity)

                            .setTitle(thisActivity.getResources().getString(R.string.app_name))

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setMessage("Unable to connect server. Please try again later!")

                            .create()

                            .show();
                }

                    break;
            }
        }
    }

    /**
     * Parses a class-list response into its own name list and map, then copies them into arrayList
     * and classMap on the UI thread. It also looks up strClassId again for the currently chosen
     * class name.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {
        String SERVER_URL, strResponse = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        String strClass_id = "", strClass_name = "",session_expire = "";
        ArrayList<String> parsedNames = new ArrayList<String>();
        /**
         * Keeps server order. Putting a name that is already there keeps its first position but
         * takes the later id.
         */
        LinkedHashMap<String, String> parsedMap = new LinkedHashMap<>();

        public GetClassesTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            // Entries are parsed into this task's own lists. arrayList and classMap are replaced
            // with them on the UI thread, so repeated loads do not stack entries.
            parsedNames.add("All");
            // If parsing fails partway, classArray is not reassigned, and onPostExecute copies
            // whatever entries were parsed up to that point.
            try {

                classObj = new JSONObject(strResponse);

                if (classObj.has("class_list")) {

                    classArr = classObj.getJSONArray("class_list");

                    for (int i = 0; i < classArr.length(); i++) {
                        JSONObject jClass = classArr.getJSONObject(i);

                        // strClass_id and strClass_name carry over between loop passes. An entry
                        // that lacks a key therefore reuses the previous entry's value, and an
                        // entry lacking class_name overwrites the previous name's id.
                        if (jClass.has("class_id")) {
                            strClass_id = jClass.getString("class_id");
                        }

                        if (jClass.has("class_name")) {
                            strClass_name = jClass.getString("class_name");
                        }

                        if (jClass.has("class_status")) {
                        }
                        parsedMap.put(strClass_name, strClass_id);


                    }

                }
                // The session error is logged only. This task does not act on it.
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);

                }


                // Builds the picker names after "All", and matches each name against the last
                // chosen class. This way a reload keeps strClassId tied to that name.
                for (Map.Entry me : parsedMap.entrySet()) {
                    parsedNames.add(me.getKey().toString());
                    if (me.getKey().toString().equalsIgnoreCase(strClassName)) {

                        Utilities.logV("me.getValue()==>> " + me.getValue());
                        strClassId = me.getValue().toString();
                        Utilities.logV("GetClass strClassId==>> " + strClassId);

                    }
                }
                // classArray is assigned here, on the background thread, while the map and list
                // copies are made on the UI thread.
                classArray = parsedNames
                        .toArray(new String[parsedNames.size()]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            Utilities.logV("Response while api call : " + strResponse);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing and then adding all entries replaces the old content, so repeated class
            // loads never add duplicate entries.
            arrayList.clear();
            arrayList.addAll(parsedNames);
            classMap.clear();
            classMap.putAll(parsedMap);
        }
    }
    /**
     * Each time this screen resumes, it shows the Back frames and hides Next in HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
    }
    /**
     * Receives row actions on the main thread. msg.what picks the action, and msg.arg1 is an index
     * into lstSubjectDetails.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos = msg.arg1;
            switch (msg.what) {
                // Code 510 opens the subject in AddorEditSubjectFragment in edit mode, passing its
                // id and assigned_class. It goes through the activity's FragmentManager onto the
                // same back stack tag as create.
                case 510:
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle bundle = new Bundle();
                        SubjectBean data = lstSubjectDetails.get(pos);
                        bundle.putString("subjectId", data.subjectId);
                        bundle.putString("assigned_class", data.assigned_class);
                        bundle.putString("from_type", "edit");


                        AddorEditSubjectFragment add_edit_subjectFragment = new AddorEditSubjectFragment();
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        add_edit_subjectFragment.setArguments(bundle);
                        transaction.replace(R.id.frmRoot, add_edit_subjectFragment, "AddorEditSubject");
                        transaction.addToBackStack("AddorEditSubject");
                        transaction.commit();

                    } else {
                        // Without a connection, the user only gets an alert and this screen stays
                        // as it is.
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;


                // Code 515 deletes a subject, but only when its assigned_count is "0", and only
                // after the user confirms.
                case 515:
                    final SubjectBean data = lstSubjectDetails.get(pos);
                    if (Utilities.haveInternet(thisActivity)) {
                        // The string "0" asks for confirmation. Values such as "3" are parsed as
                        // greater than 1 and get the "un-assign first" alert. Any other value,
                        // such as "1", gets the short "assigned to class" alert.
                        if (data.assigned_count.equalsIgnoreCase("0")) {
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The delete request starts first, and then the
                                                    // dialog is closed.
                                                    deleteSubject(data.subjectId);
                                                    dialog.cancel();
                                                }
                                            })

                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            })

                                    .setMessage("Do you want to delete this subject?")
                                    .create().show();
                        } else if (Integer.parseInt(data.assigned_count) > 1) {
                            Utilities.showAlert(thisActivity, "Cannot delete. This subject is already assigned to classes. First un-assign the classes and then delete.");
                        } else {
                            Utilities.showAlert(thisActivity, "This subject is assigned to class");
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts a delete for one subject id and shows the shared progress dialog. DeleteSubjecttask
     * handles the reply.
     */
    public void deleteSubject(String subject_id) {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

        String DELETE_SUBJECT_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "www-command=" + res.getString(R.string.subjects_subjects_delete) + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity) + "&subject_id=" + subject_id;
        // As with the list URL, the session token is cut out before logging.
        Utilities.logE("delete url :" + DELETE_SUBJECT_URL.replace("&session_token=" + SchoolPreferences.getSessionToken(thisActivity), ""));
        stringRequest = new StringRequest(Request.Method.POST, DELETE_SUBJECT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Utilities.logE("result :" + result);
                            // No connection check is done here. The confirm dialog's caller
                            // checked for a connection before the dialog was shown.
                            new DeleteSubjecttask(result).execute();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if (loading != null && loading.isShowing())
                    loading.dismiss();
                try {
                    new AlertDialog.Builder(thisActivity)

                            .setTitle(thisActivity.getResources().getString(R.string.app_name))

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
        //Add the request to the queue
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Reads status, message and session_error from a delete response, then reloads, logs out, or
     * does neither, and shows the server message in every case.
     */
    public class DeleteSubjecttask extends AsyncTask<String, String, String> {
        String SERVER_URL, strResponse = "";
        JSONObject classObj, teacherObj;
        JSONArray classArr, teacherArr;
        /**
         * These default to empty, so a response that is missing a key, or that fails to parse,
         * falls through to the final alert with an empty message.
         */
        String status = "", message = "", error = "";

        public DeleteSubjecttask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                // A malformed response leaves status and error empty. Only the message alert is
                // then shown.
                classObj = new JSONObject(strResponse);

                if (classObj.has("status")) {
                    status = classObj.getString("status");
                    Utilities.logI("status" + status);
                }
                if (classObj.has("message")) {
                    message = classObj.getString("message");
                    Utilities.logI("message" + message);
                }
                if (classObj.has("session_error")) {
                    error = classObj.getString("session_error");
                    Utilities.logV("session error" + error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response while api call : " + strResponse);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            if (loading != null && loading.isShowing())
                loading.dismiss();
            // The status is compared ignoring case, so "Success" also counts. A success reloads
            // the subject list with the current class filter.
            if (status.equalsIgnoreCase("success")) {
                 PostMethod();
            }

            else if(!error.equalsIgnoreCase("")) {
                // The session error is only checked when the status is not success. It clears
                // preferences and opens Login.
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }

            // This alert runs after each branch, including after Login has been started.
            Utilities.showAlert(thisActivity, message);
        }
    }
}
