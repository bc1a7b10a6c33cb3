/*
 * Shows three buttons that lead to further screens for choosing who a message goes to: a class, a
 * single student reached through a class and section screen, or a group. When the arguments carry
 * from="sendMessage", init calls postmethod, which posts the teacher id and session token to the
 * server. On apistatus "success" the raw response goes to GetStudentFeesTask, which reads payment
 * counts, plan expiry and user type off the main thread and then sets StudentCheck to "Blue" or
 * "Red" and colours the buttons to match. Each click reads StudentCheck: "Blue" opens the next
 * screen, "Red" offers a payment dialog, and the initial empty value opens nothing. The progress
 * dialog in loading is shared by the request callbacks, the task and onDestroy.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralMessageselection extends SchoolFragment {

    View v;
    Button btnSelectClass, btnSelectStudent, btnSelectGroup;
    Resources res;
    Bundle args;
    Activity thisActivity;
    /**
     * Entry point read from the arguments; left empty, postmethod never runs, so StudentCheck
     * stays empty and the buttons only log analytics events.
     */
    String from = "";
    ProgressDialog loading;
    StringRequest stringRequest;
    JSONObject Obj;
    String apiStatus = "";
    /**
     * Empty until GetStudentFeesTask finishes; "Blue" lets the buttons open their screens, "Red"
     * makes them show the payment dialog instead.
     */
    String StudentCheck = "";
    /**
     * Reset to 0 at the start of each task run and set to 5 when payment_details is present but is
     * not a JSON array.
     */
    public int paid_student_count = 0;
    public int active_students_count = 0;
    /**
     * Compared with "no" when choosing StudentCheck; a response without this key leaves the
     * earlier value in place.
     */
    String plan_expired = "";
    /**
     * Filled from the response's user_type; an empty or unknown value ends in "Red" unless no
     * decision is made because the device is offline.
     */
    public String usertype = "";

    public GeneralMessageselection() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        v = inflater.inflate(R.layout.general_message_selection, container, false);

        args = getArguments();
        // Arguments may be absent, in which case from keeps its empty default.
        if (args != null) {
            if (args.containsKey("from")) {
                from = args.getString("from", "");
            }
        }
        // Must run after the layout is inflated into v, because init looks up the buttons inside
        // it.
        init();

        return v;
    }

    private void init() {
        btnSelectClass = (Button) v.findViewById(R.id.btnSelectClass);
        btnSelectStudent = (Button) v.findViewById(R.id.btnSelectStudent);
        btnSelectGroup = (Button) v.findViewById(R.id.btnSelectGroup);

        btnSelectClass.setOnClickListener(new OnClick());
        btnSelectStudent.setOnClickListener(new OnClick());
        btnSelectGroup.setOnClickListener(new OnClick());

        // Only this entry point asks the server for the plan, so only here can the buttons become
        // usable.
        if (from.equalsIgnoreCase("sendMessage")) {
            postmethod();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Title is the school name with its letters spaced out and upper-cased
        StringBuilder text = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        // Works on the spaced-out name, e.g. "Oak" becomes "O a k" from the regex, since every
        // character except the last gains a trailing space, and then "O A K" from this loop.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLowerCase(text.charAt(i))) {
                text.setCharAt(i, Character.toUpperCase(text.charAt(i)));
            }
        }

        // These HomeActivity fields are static and shared with other screens, so each screen sets
        // the title and the frame visibility again when it resumes.
        HomeActivity.lblTitle.setText(text);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.naviation = "";

    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Each case checks connectivity and StudentCheck; a StudentCheck that is neither
            // "Blue" nor "Red" opens nothing and shows no dialog.
            switch (view.getId()) {

                case R.id.btnSelectClass:
                    // Unlike the other two buttons, this one logs its analytics event only when
                    // the device is online.
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle params1 = new Bundle();
                        params1.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
                        params1.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent("SELECT_CLASS", params1);
                        // Set before StudentCheck is tested, so strFrom changes even when the
                        // click opens nothing.
                        HomeActivity.strFrom = "general_class";
                        // "Blue" replaces the content of frmRoot and pushes the change onto the
                        // back stack, so Back returns to this screen.
                        if (StudentCheck.equalsIgnoreCase("Blue")) {
                            SendMessageSelectClass smsc = new SendMessageSelectClass();
                            FragmentManager fm1 = getFragmentManager();
                            FragmentTransaction ft1 = fm1.beginTransaction();
                            Utilities.setAnimation(ft1);
                            ft1.replace(R.id.frmRoot, smsc, "SendMessageSelectClass");
                            ft1.addToBackStack("SendMessageSelectClass");
                            ft1.commit();
                        } else if (StudentCheck.equalsIgnoreCase("Red")) {
                            // Paints all three buttons red before the dialog, so they match the
                            // locked state whatever colour they had.
                            btnSelectClass.setBackgroundResource(R.drawable.button_red);
                            btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                            btnSelectStudent.setBackgroundResource(R.drawable.button_red);

                            new AlertDialog.Builder(thisActivity)

                                    .setPositiveButton("Payment", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Opens the payment screen, then repaints the buttons
                                            // red as the Cancel path also does.
                                            payment();
                                            btnSelectClass.setBackgroundResource(R.drawable.button_red);
                                            btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                                            btnSelectStudent.setBackgroundResource(R.drawable.button_red);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    btnSelectClass.setBackgroundResource(R.drawable.button_red);
                                    btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                                    btnSelectStudent.setBackgroundResource(R.drawable.button_red);

                                    dialog.cancel();
                                }
                            }).setMessage(thisActivity.getResources().getString(R.string.generalPayment)).create().show();
                        }
                    } else {
                        new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                case R.id.btnSelectStudent:
                    Bundle params2 = new Bundle();
                    params2.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
                    params2.putString("action_name", "button_click");
                    // The event name comes from a string resource here, while the class button
                    // uses a fixed name.
                    HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.select_student), params2);
                    if (Utilities.haveInternet(thisActivity)) {
                        if (StudentCheck.equalsIgnoreCase("Blue")) {
                            // Set only on the "Blue" path, unlike the class button, which sets
                            // strFrom before the check.
                            HomeActivity.strFrom = "general_student";
                            SelectClassSectionFragment scs = new SelectClassSectionFragment();
                            FragmentManager fm2 = getFragmentManager();
                            FragmentTransaction ft2 = fm2.beginTransaction();
                            Utilities.setAnimation(ft2);
                            ft2.replace(R.id.frmRoot, scs, "SelectClassSectionFragment");
                            ft2.addToBackStack("SelectClassSectionFragment");
                            ft2.commit();
                        } else if (StudentCheck.equalsIgnoreCase("Red")) {
                            btnSelectClass.setBackgroundResource(R.drawable.button_red);
                            btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                            btnSelectStudent.setBackgroundResource(R.drawable.button_red);

                            new AlertDialog.Builder(thisActivity)

                                    .setPositiveButton("Payment", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            payment();
                                            btnSelectClass.setBackgroundResource(R.drawable.button_red);
                                            btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                                            btnSelectStudent.setBackgroundResource(R.drawable.button_red);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    btnSelectClass.setBackgroundResource(R.drawable.button_red);
                                    btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                                    btnSelectStudent.setBackgroundResource(R.drawable.button_red);

                                    dialog.cancel();
                                }
                            }).setMessage(thisActivity.getResources().getString(R.string.generalPayment)).create().show();
                        }
                    } else {
                        new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setMessage("Unable to connect server. Please try again later!").create().show();
                    }
                    break;
                case R.id.btnSelectGroup:
                    Bundle params3 = new Bundle();
                    params3.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
                    params3.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.select_group), params3);
                    if (Utilities.haveInternet(thisActivity))

                    {
                        if (StudentCheck.equalsIgnoreCase("Blue")) {
                            // The group path marks itself with "general_message", not a
                            // "general_group" value.
                            HomeActivity.strFrom = "general_message";
                            GroupSelectClass grpsc = new GroupSelectClass();
                            FragmentManager fm3 = getFragmentManager();
                            FragmentTransaction ft3 = fm3.beginTransaction();
                            Utilities.setAnimation(ft3);
                            ft3.replace(R.id.frmRoot, grpsc, "GroupSelectClass");
                            ft3.addToBackStack("GroupSelectClass");
                            ft3.commit();
                        } else if (StudentCheck.equalsIgnoreCase("Red")) {
                            btnSelectClass.setBackgroundResource(R.drawable.button_red);
                            btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                            btnSelectStudent.setBackgroundResource(R.drawable.button_red);

                            new AlertDialog.Builder(thisActivity)

                                    .setPositiveButton("Payment", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            payment();
                                            btnSelectClass.setBackgroundResource(R.drawable.button_red);
                                            btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                                            btnSelectStudent.setBackgroundResource(R.drawable.button_red);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    btnSelectClass.setBackgroundResource(R.drawable.button_red);
                                    btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                                    btnSelectStudent.setBackgroundResource(R.drawable.button_red);

                                    dialog.cancel();
                                }
                            }).setMessage(thisActivity.getResources().getString(R.string.generalPayment)).create().show();
                        }
                    } else

                    {
                        // Offline message for this button comes from the API_PROBLEM resource
                        // through showAlert, while the other two buttons build their own dialog.
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                    break;
            }
        }
    }

    /**
     * Opens MakePaymentFragment on the back stack; the same bundle is logged as the analytics
     * event and passed as its arguments, so that screen receives from="sendMessage" along with
     * user_id and action_name.
     */
    public void payment() {

        Fragment fragment = new MakePaymentFragment();
        Bundle bundle = new Bundle();
        bundle = new Bundle();
        bundle.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
        bundle.putString("action_name", "button_click");
        bundle.putString("from", "sendMessage");
        HomeActivity.getFireBaseObject().logEvent("MakePaymentFragment", bundle);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Utilities.setAnimation(ft);
        fragment.setArguments(bundle);
        ft.replace(R.id.frmRoot, fragment, "MakePaymentFragment");
        ft.addToBackStack("MakePaymentFragment");
        ft.commit();

    }

    private void postmethod() {
        // The dialog stays up until GetStudentFeesTask finishes, the request fails, the device is
        // offline when the response arrives, or the fragment is destroyed.
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        // The teacher id and session token travel in the query string of the POST URL; the request
        // sends no body parameters.
        String URL = res.getString(R.string.API_SERVER_URL) + "www-command=payment-teacher_current_plan&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity);
        Utilities.logD("TeacherId" + SchoolPreferences.getTeacherId(thisActivity));
        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                Utilities.logE("result :" + result);
                // Connectivity is checked again when the response arrives, because the device may
                // have gone offline during the request.
                if (Utilities.haveInternet(thisActivity)) {
                    try {
                        Obj = new JSONObject(result);
                        // A response without apistatus takes neither branch.
                        if (Obj.has("apistatus")) {
                            apiStatus = Obj.getString("apistatus");
                            Utilities.logD("apiStatus==>" + apiStatus);
                            if (apiStatus.equalsIgnoreCase("success")) {
                                // Passes the raw response string, not Obj, so the task parses the
                                // JSON again on its own thread.
                                new GetStudentFeesTask(result).execute();
                            } else {

                                // Any status other than "success" is treated as a broken session:
                                // OK logs the teacher out and opens the Login screen.
                                new AlertDialog.Builder(thisActivity)
                                        .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SchoolPreferences.logout(thisActivity);
                                                Utilities.showActivity(thisActivity, Login.class);

                                            }
                                        })
                                        .setMessage("Something went wrong! Please restart the app again.")
                                        .create().show();
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON only prints the stack trace.
                        e.printStackTrace();
                    }

                } else {
                    // Dismisses the progress dialog before the alert; OK then pops this screen off
                    // the back stack.
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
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
                            .create().show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Cancels the request and dismisses the progress dialog before showing an alert
                // whose OK finishes the host activity.
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Building or showing the alert is wrapped so that any exception it throws is only
                // printed.
                try {
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            thisActivity.finish();
                        }
                    }).setMessage("Something went wrong! Please restart the app again.").create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The app's one request queue takes the request.
        RequestQueue queue = SchoolApplication.getRequestQueue(thisActivity);
        queue.add(stringRequest);
        // Sets a 10000 ms initial timeout and uses Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the progress dialog does not outlive the fragment that created it.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Parses the plan response off the main thread into the fragment's fields, then applies the
     * result on the main thread in onPostExecute.
     */
    public class GetStudentFeesTask extends AsyncTask<String, String, String> {
        JSONObject studentObj;
        String SERVER_URL;
        String strResponse = "";
        JSONArray studentArr;
        Object check;

        /**
         * Holds the response given at construction; execute() is called with no arguments, so
         * doInBackground ignores its strings parameter.
         */
        public GetStudentFeesTask(String result) {
            strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Cleared first so that a response without counts does not reuse a value from an
                // earlier run.
                paid_student_count = 0;
                studentObj = new JSONObject(strResponse);
                if (studentObj.has("payment_details")) {
                    check = studentObj.get("payment_details");

                    // An array is scanned entry by entry; any other value under payment_details
                    // sets the paid count to 5.
                    if (check instanceof JSONArray) {

                        studentArr = studentObj.getJSONArray("payment_details");

                        // Each entry overwrites the previous one, so the last entry that has a key
                        // wins, e.g. paid counts of 3 then 10 leave 10.
                        for (int j = 0; j < studentArr.length(); j++) {
                            JSONObject jsonObject = studentArr.getJSONObject(j);


                            if (jsonObject.has("paid_student_count")) {
                                // The count arrives as a string; a value that is not a number
                                // throws, and the catch below then skips the remaining fields,
                                // including active_students_count and user_type.
                                paid_student_count = Integer.parseInt(jsonObject.getString("paid_student_count"));
                            }

                            if (jsonObject.has("plan_expired")) {
                                plan_expired = jsonObject.getString("plan_expired");
                            }
                        }
                    } else {
                        paid_student_count = 5;
                    }
                }
                // Read from the top level of the response, not from the payment_details entries.
                if (studentObj.has("active_students_count")) {
                    active_students_count = Integer.parseInt(studentObj.getString("active_students_count"));
                }
                if (studentObj.has("user_type")) {
                    usertype = studentObj.getString("user_type");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logs the whole response, whether or not parsing succeeded.
            Utilities.logV("Response while api call : " + strResponse);
            // The result is not used; onPostExecute reads the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonObject) {
            super.onPostExecute(jsonObject);

            // Dismisses the dialog that postmethod opened before the buttons change colour.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // StudentCheck is decided only when online; offline it keeps its earlier value, which
            // is empty on the first run, so the buttons stay as they were.
            if (Utilities.haveInternet(thisActivity)) {
                // "manual" users are always allowed. Online users are allowed if plan_expired is
                // "no" or if the paid count is strictly above the active count; since && binds
                // tighter than ||, the check reads (online and not expired) or (paid > active and
                // online). E.g. online, expired "yes", paid 10, active 8 gives "Blue"; paid 8,
                // active 8 gives "Red".
                if (usertype.equalsIgnoreCase("manual")) {
                    StudentCheck = "Blue";
                } else if ((usertype.equalsIgnoreCase("online") && plan_expired.equalsIgnoreCase("no")) ||
                        paid_student_count > active_students_count && usertype.equalsIgnoreCase("online")
                        ) {

                    StudentCheck = "Blue";
                } else {

                    StudentCheck = "Red";
                }

            }
            // Repaints all three buttons to match the decision; an empty StudentCheck leaves their
            // colours unchanged.
            if (StudentCheck.equalsIgnoreCase("Blue")) {
                btnSelectClass.setBackgroundResource(R.drawable.button_blue);
                btnSelectGroup.setBackgroundResource(R.drawable.button_blue);
                btnSelectStudent.setBackgroundResource(R.drawable.button_blue);
            } else if (StudentCheck.equalsIgnoreCase("Red")) {
                btnSelectClass.setBackgroundResource(R.drawable.button_red);
                btnSelectGroup.setBackgroundResource(R.drawable.button_red);
                btnSelectStudent.setBackgroundResource(R.drawable.button_red);
            }
        }
    }
}
