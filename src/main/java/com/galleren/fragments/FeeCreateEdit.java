/*
 * Runs the screen for creating or editing a fees head, which has a name, an optional amount and a
 * due type of monthly, annual or one-time. Without fragment arguments the form is in add mode: the
 * create button validates the input, AddFees posts it, then PostMethodForAdd_AssignClass reloads
 * the head list and GetFeesHeaderListTask1 finds the new head by its returned id.
 * PostMethod("doClick") then loads that head's classes, and GetFeesHeaderListTask presses the
 * assign button, which opens FeesAssignAmountClasses. With arguments, init enters edit mode and
 * loads the classes without moving on. The steps pass state through shared fields such as loading,
 * strFeesHeaderId, feesHeadIdNew, paid_count and Action.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The due type acts as a hand-drawn radio group. SelectFeesGroup resets all three labels and
 * icons. The caller then highlights one and stores its value in feesGroupType, which is sent to
 * the server as due_type.
 */
public class FeeCreateEdit extends SchoolFragment {

    Activity thisActivity;
    View feesView;
    Resources res;
    Button btnCreateMasters;
    Button btnAssignFeesHead;
    EditText txtCreateFeesHead;
    EditText txtAssignAmount;
    StringRequest stringRequest;
    private ProgressDialog loading;

    /**
     * fessHead and assignAmount hold the trimmed form values read at click time. AddFees reads
     * them on its worker thread, so they are assigned before the task is submitted.
     */
    String fessHead = "";
    String assignAmount = "";
    ImageView imgMonthlyFee;
    ImageView imgAnnualFee;
    ImageView imgOneTimeFee;
    TextView lblMonthlyFee;
    TextView lblAnnualFee;
    TextView lblOneTimeFee;

    /**
     * The default matches the monthly option that init highlights, so an untouched add form sends
     * "monthly".
     */
    String feesGroupType = "monthly";
    /**
     * Sent as class_id when the head list is reloaded after a save. Only GetClassesTask assigns
     * it, and only when a loaded class name matches strClassName, ignoring case.
     */
    String strClassId;
    String strClassName;
    /**
     * Holds the fragment arguments in edit mode. GetFeesHeaderListTask1 replaces it with a bundle
     * built from the newly saved head.
     */
    Bundle b;
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * "add" selects the add_feeshead endpoint in AddFees. init switches it to "edit" when
     * arguments are present, which selects edit_feeshead and adds fees_head_id to the request.
     */
    String strFrom = "add";
    /**
     * Id of the head being edited. In add mode it stays empty until GetFeesHeaderListTask1 copies
     * it from the matched row, because PostMethod sends it as fees_head_id.
     */
    String strFeesHeaderId = "";
    /**
     * Copied from the classes_feeshead response. Any value other than "0" makes the due-type
     * handlers refuse changes.
     */
    String paid_count = "0";
    /**
     * Id returned by the save call, later compared against each row of the reloaded head list to
     * find the head just saved.
     */
    String feesHeadIdNew;
    FeeCreateEdit feeCreateEdit;
    TextView lblFeeMasterHead;


    /**
     * One bean per class for the current head, rebuilt by GetFeesHeaderListTask and handed to the
     * assign screen under "classList".
     */
    ArrayList<FeesViewEditBean> feesClassesList = new ArrayList<>();
    /**
     * Holds the rows of the feeshead_list response that GetFeesHeaderListTask1 searches.
     */
    ArrayList<FeesViewEditBean> fessviewlist = new ArrayList<>();

    /**
     * Filled by GetClassesTask. classMap maps class name to class id, arrayList holds "All"
     * followed by the names, and classArray is an array copy of arrayList.
     */
    private HashMap<String, String> classMap = new HashMap<>();
    private ArrayList<String> arrayList = new ArrayList<>();
    private String[] classArray;
    ScrollView scrRoot;
    // "doClick" opens the class assignment screen once the fees head details are loaded
    String Action = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity and resources are cached before init because init, the click handler and
        // every network callback read them.
        thisActivity = getActivity();
        feeCreateEdit = FeeCreateEdit.this;
        res = thisActivity.getResources();
        feesView = inflater.inflate(R.layout.fees_masters_create, container, false);

        // init runs before the view is returned, so every listener and both network loads are
        // started during view creation.
        init();
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Binds the views and wires every due-type icon and label plus both buttons to OnClick. It
     * then chooses add or edit mode from the arguments and finally starts the class list load,
     * which runs in both modes.
     */
    private void init() {
        btnCreateMasters = (Button) feesView.findViewById(R.id.btnCreateMasters);
        btnAssignFeesHead = (Button) feesView.findViewById(R.id.btnAssignFeesHead);
        txtCreateFeesHead = (EditText) feesView.findViewById(R.id.txtCreateFeesHead);
        txtAssignAmount = (EditText) feesView.findViewById(R.id.txtAssignAmount);
        imgMonthlyFee = (ImageView) feesView.findViewById(R.id.imgMonthlyFee);
        imgAnnualFee = (ImageView) feesView.findViewById(R.id.imgAnnualFee);
        imgOneTimeFee = (ImageView) feesView.findViewById(R.id.imgOneTimeFee);
        lblMonthlyFee = (TextView) feesView.findViewById(R.id.lblMonthlyFee);
        lblAnnualFee = (TextView) feesView.findViewById(R.id.lblAnnualFee);
        lblOneTimeFee = (TextView) feesView.findViewById(R.id.lblOneTimeFee);
        lblFeeMasterHead = (TextView) feesView.findViewById(R.id.lblFeeMasterHead);
        lblFeeMasterHead.setText("ADD NEW FEES HEAD");
        btnCreateMasters.setOnClickListener(new OnClick());
        btnAssignFeesHead.setOnClickListener(new OnClick());
        imgMonthlyFee.setOnClickListener(new OnClick());
        imgAnnualFee.setOnClickListener(new OnClick());
        imgOneTimeFee.setOnClickListener(new OnClick());
        lblMonthlyFee.setOnClickListener(new OnClick());
        lblAnnualFee.setOnClickListener(new OnClick());
        lblOneTimeFee.setOnClickListener(new OnClick());
        // Both action buttons get an OnTouchEvent listener built from the blue button drawable and
        // a colour value.
        btnCreateMasters.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnAssignFeesHead.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        // All options are cleared and then monthly is highlighted, so the screen agrees with the
        // "monthly" default in feesGroupType.
        SelectFeesGroup();
        lblMonthlyFee.setTextColor(res.getColor(R.color.text_select));
        imgMonthlyFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));

        //Setup touch listener for hiding virtual keyboard
        Utilities.setupUI(feesView.findViewById(R.id.scrRoot), thisActivity);

        // Arguments are read only when b is still unset. getArguments returns null when none were
        // supplied, which keeps the form in add mode.
        if (b == null) {
            b = getArguments();
        }
        // Edit mode hides the create button and shows the assign button, so the head can only be
        // saved by going on to the class assignment screen.
        if (b != null) {
            strFrom = "edit";
            lblFeeMasterHead.setText("EDIT FEES HEAD");
            btnCreateMasters.setVisibility(View.GONE);
            btnAssignFeesHead.setVisibility(View.VISIBLE);
            SelectFeesGroup();
            txtCreateFeesHead.setText(b.getString("headerName"));

            // The amount field is left blank for an empty or zero amount, so the hint shows
            // instead. For example, "0.00" parses to 0f and gives a blank field, while "250" is
            // shown as is.
            if (!b.getString("amount").equalsIgnoreCase("")) {
                if (Float.parseFloat(b.getString("amount")) == 0f) {
                    txtAssignAmount.setText("");
                } else {
                    txtAssignAmount.setText(b.getString("amount"));
                }
            } else {
                txtAssignAmount.setText("");
            }


            strFeesHeaderId = b.getString("feesHeadId");

            // The due type is matched ignoring case. Any value other than monthly or annual,
            // including an unexpected one, selects one-time.
            if (b.getString("dueType").equalsIgnoreCase("monthly")) {
                lblMonthlyFee.setTextColor(res.getColor(R.color.text_select));
                imgMonthlyFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                feesGroupType = "monthly";
            } else if (b.getString("dueType").equalsIgnoreCase("annual")) {
                lblAnnualFee.setTextColor(res.getColor(R.color.text_select));
                imgAnnualFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                feesGroupType = "annual";
            } else {
                lblOneTimeFee.setTextColor(res.getColor(R.color.text_select));
                imgOneTimeFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                feesGroupType = "onetime";

            }
            // Loads the head's classes and paid_count behind a progress dialog. "doNotClick" keeps
            // the user on this form when the load finishes.
            PostMethod("doNotClick");

        }
        ClasslistMethod();
    }


    @Override
    public void onResume() {
        // Each time the screen shows, the shared HomeActivity chrome is set up: tinted background,
        // back and next-back frames visible, next and profile frames hidden, and
        // HomeActivity.strFrom cleared.
        super.onResume();
        HomeActivity.strFrom = "";
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Restores the white background and keeps the profile frame hidden when leaving, since the
        // fields changed in onResume are static on HomeActivity.
        super.onPause();
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    /**
     * A single handler serves all eight views and picks its action from the view id, so adding a
     * control needs both a listener in init and a case here.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgMonthlyFee:
                case R.id.lblMonthlyFee:
                    // The due type can change only while paid_count is "0". After the server
                    // reports payments, an alert is shown and the current selection and
                    // feesGroupType stay as they are.
                    if (paid_count.equalsIgnoreCase("0")) {
                        SelectFeesGroup();
                        lblMonthlyFee.setTextColor(res.getColor(R.color.text_select));
                        imgMonthlyFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                        feesGroupType = "monthly";
                    } else {
                        Utilities.showAlert(thisActivity, "You could not change the fee type");
                    }

                    break;
                case R.id.imgAnnualFee:
                case R.id.lblAnnualFee:
                    if (paid_count.equalsIgnoreCase("0")) {
                        SelectFeesGroup();
                        lblAnnualFee.setTextColor(res.getColor(R.color.text_select));
                        imgAnnualFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                        feesGroupType = "annual";
                    } else {
                        Utilities.showAlert(thisActivity, "You could not change the fee type");
                    }

                    break;
                case R.id.imgOneTimeFee:
                case R.id.lblOneTimeFee:
                    if (paid_count.equalsIgnoreCase("0")) {
                        SelectFeesGroup();
                        lblOneTimeFee.setTextColor(res.getColor(R.color.text_select));
                        imgOneTimeFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                        feesGroupType = "onetime";
                    } else {
                        Utilities.showAlert(thisActivity, "You could not change the fee type");
                    }

                    break;
                // The create button is visible only in add mode. It validates the form and saves
                // through AddFees.
                case R.id.btnCreateMasters:
                    if (Utilities.haveInternet(thisActivity)) {
                        fessHead = txtCreateFeesHead.getText().toString().trim();
                        assignAmount = txtAssignAmount.getText().toString().trim();
                        // amt is used only for validation, and the raw text is what gets sent. For
                        // example, "12.6" rounds to 13 and passes, but "12.6" is the amount
                        // posted.
                        int amt = 0;
                        if (!assignAmount.equalsIgnoreCase("")) {
                            try {
                                amt = Math.round(Float.parseFloat(assignAmount));
                            } catch (NumberFormatException e) {
                                amt = 0;
                            }

                        } else {
                            // An empty amount becomes "0", so the zero-amount check below lets it
                            // through and "0" is posted.
                            assignAmount = "0";
                        }
                        Utilities.logI("assignAmount " + amt);
                        if (fessHead.equalsIgnoreCase("")) {
                            Utilities.showAlert(thisActivity, "Please enter Fees Head");
                            txtCreateFeesHead.requestFocus();
                        } else if (fessHead.length() < 3 || fessHead.length() > 50) {
                            Utilities.showAlert(thisActivity, "Enter min 3 and max 50 characters in Fees Head");
                            txtCreateFeesHead.requestFocus();
                        } else if (!assignAmount.equalsIgnoreCase("0") && amt == 0) {
                            Utilities.showAlert(thisActivity, "Please enter valuable Assign Amount");
                            txtAssignAmount.requestFocus();
                        } else {
                            if (assignAmount.equalsIgnoreCase("")) {
                                assignAmount = "0";
                            }

                            // The save runs off the UI thread on a new single-thread executor.
                            // shutdown lets that thread end once this one task completes.
                            AddFees addFees = new AddFees();
                            ExecutorService exec = Executors.newFixedThreadPool(1);
                            exec.submit(addFees);
                            exec.shutdown();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.API_PROBLEM));
                    }

                    break;
                // Reached by a tap in edit mode, or by the click that GetFeesHeaderListTask posts
                // after a successful add. It repeats the create validation before navigating.
                case R.id.btnAssignFeesHead:
                    if (Utilities.haveInternet(thisActivity)) {
                        fessHead = txtCreateFeesHead.getText().toString().trim();
                        assignAmount = txtAssignAmount.getText().toString().trim();
                        int amt = 0;
                        if (!assignAmount.equalsIgnoreCase("")) {
                            try {
                                amt = Math.round(Float.parseFloat(assignAmount));
                            } catch (NumberFormatException e) {
                                amt = 0;
                            }

                        } else {
                            assignAmount = "0";
                        }
                        Utilities.logI("assignAmount " + amt);
                        if (fessHead.equalsIgnoreCase("")) {
                            Utilities.showAlert(thisActivity, "Please enter Fees Head");
                            txtCreateFeesHead.requestFocus();
                        } else if (fessHead.length() < 3 || fessHead.length() > 50) {
                            Utilities.showAlert(thisActivity, "Enter min 3 and max 50 characters in Fees Head");
                            txtCreateFeesHead.requestFocus();
                        } else if (!assignAmount.equalsIgnoreCase("0") && amt == 0) {
                            Utilities.showAlert(thisActivity, "Please enter valuable Assign Amount");
                            txtAssignAmount.requestFocus();
                        } else {
                            if (assignAmount.equalsIgnoreCase("")) {
                                assignAmount = "0";
                            }
                            // The assign screen receives the head id, due type, trimmed name,
                            // amount and the class beans loaded by GetFeesHeaderListTask.
                            Bundle bundle = new Bundle();
                            bundle.putString("feesHeadId", strFeesHeaderId);
                            bundle.putString("feesDueType", feesGroupType);
                            bundle.putString("feesHeadName", txtCreateFeesHead.getText().toString().trim());
                            bundle.putString("amount", assignAmount);
                            bundle.putSerializable("classList", feesClassesList);
                            FeesAssignAmountClasses instance = new FeesAssignAmountClasses();
                            instance.setArguments(bundle);
                            FragmentManager fManager = getFragmentManager();
                            FragmentTransaction ft = fManager.beginTransaction();
                            Utilities.setAnimation(ft);
                            // Replaces the root container and pushes a back-stack entry, so
                            // pressing back returns to this form.
                            ft.replace(R.id.frmRoot, instance, "FeesAssignAmountClasses");
                            ft.addToBackStack("FeesAssignAmountClasses");
                            ft.commit();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.API_PROBLEM));
                    }

                    break;
            }
        }
    }

    /**
     * Only clears the selection by resetting text colour and icon on all three options. Callers
     * must then highlight one and set feesGroupType themselves.
     */
    private void SelectFeesGroup() {
        lblMonthlyFee.setTextColor(res.getColor(R.color.text));
        lblAnnualFee.setTextColor(res.getColor(R.color.text));
        lblOneTimeFee.setTextColor(res.getColor(R.color.text));
        imgMonthlyFee.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
        imgAnnualFee.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
        imgOneTimeFee.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
    }

    /**
     * Sends the add or edit request on the executor thread and then handles the result on the UI
     * thread. On success it chains into PostMethodForAdd_AssignClass, otherwise it shows the
     * server or error message.
     */
    private class AddFees implements Runnable {

        String strResponse = "";
        String strStatus = "";
        String strMessage = "";
        String session_error = "";

        public AddFees() {

        }

        @Override
        public void run() {
            // A ProgressDialog must be created on the UI thread. It stays open across the later
            // requests and is dismissed by whichever step ends the flow.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    loading = ProgressDialog.show(thisActivity, res.getString(R.string.app_name), "Loading... Please wait");
                }
            });
            try {
                // A new entity is built on every run, so each request carries only this
                // submission's parts.
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
                reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));

                if (strFrom.equalsIgnoreCase("add")) {

                    // The head name is sent Base64-encoded through Utilities.base64Encode, while
                    // due_type and amount are sent as plain strings.
                    reqEntity.addPart("feeshead_name", new StringBody(Utilities.base64Encode(fessHead)));
                    reqEntity.addPart("due_type", new StringBody(feesGroupType));
                    reqEntity.addPart("amount", new StringBody(assignAmount));
                    Utilities.logV("fessHead " + fessHead);
                    Utilities.logV("duetype-->> " + feesGroupType);
                    Utilities.logV("assignAmount-->> " + assignAmount);
                    strResponse = Utilities.callPostAPI(thisActivity,
                            res.getString(R.string.add_feeshead), reqEntity);
                } else {
                    reqEntity.addPart("feeshead_name", new StringBody(Utilities.base64Encode(fessHead)));
                    reqEntity.addPart("due_type", new StringBody(feesGroupType));
                    reqEntity.addPart("amount", new StringBody(assignAmount));
                    // Only the edit request carries fees_head_id, which identifies the head being
                    // changed.
                    reqEntity.addPart("fees_head_id", new StringBody(strFeesHeaderId));
                    Utilities.logV("fessHead " + fessHead);
                    Utilities.logV("duetype-->> " + feesGroupType);
                    Utilities.logV("assignAmount-->> " + assignAmount);
                    Utilities.logV("strFeesHeaderId-->> " + strFeesHeaderId);

                    strResponse = Utilities.callPostAPI(thisActivity,
                            res.getString(R.string.edit_feeshead), reqEntity);
                    // After an edit call the flag is set to "1" whatever the outcome. A successful
                    // result later overwrites it with "yes".
                    FeesViewEdit.listUpdate = "1";

                }
                Utilities.logV("UpdateStudent Response ==>> " + strResponse);

                // callPostAPI returning the literal "error" is treated as a failed call and
                // produces the API_PROBLEM message.
                if (!strResponse.equalsIgnoreCase("error")) {

                    JSONObject parentObj = new JSONObject(strResponse);

                    if (parentObj.has("status")) {
                        strStatus = parentObj.getString("status");
                    }
                    if (parentObj.has("message")) {
                        strMessage = parentObj.getString("message");
                    }
                    // When the response has both message and error keys, the error text wins
                    // because it is read second.
                    if (parentObj.has("error")) {
                        strMessage = parentObj.getString("error");
                    }
                    if (parentObj.has("fees_head_id")) {
                        // On success this id is what GetFeesHeaderListTask1 looks for in the
                        // reloaded list.
                        feesHeadIdNew = parentObj.getString("fees_head_id");
                    }
                    if (parentObj.has("session_error")) {
                        session_error = parentObj.getString("session_error");
                    }
                    Utilities.logV("strStatus" + strStatus);
                    Utilities.logV("strMessage" + strMessage);
                    Utilities.logV("session_error" + session_error);
                } else {
                    strMessage = res.getString(R.string.API_PROBLEM);
                }
            } catch (Exception e) {
                e.printStackTrace();
                strMessage = res.getString(R.string.API_PROBLEM);
            }


            // Checks run in a fixed order: a session error first, then a "success" status compared
            // ignoring case, and otherwise an alert.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // A non-empty session_error logs the user out, sets Login.session to "1" and
                    // opens the Login screen.
                    if (!session_error.equalsIgnoreCase("")) {
                        Utilities.logI("session expired..");
                        Login.session = "1";
                        SchoolPreferences.logout(thisActivity);
                        Utilities.showActivity(thisActivity, Login.class);

                    } else if (strStatus.equalsIgnoreCase("success")) {
                        FeesViewEdit.listUpdate = "yes";
                        PostMethodForAdd_AssignClass();
                    } else {
                        // loading is nulled after cancel, so the isShowing checks in other
                        // callbacks skip it.
                        if (loading != null) {
                            loading.cancel();
                            loading = null;
                        }

                        // The non-cancelable alert shows the server message or error, and OK only
                        // closes it.
                        new AlertDialog.Builder(thisActivity).setTitle(res.getString(R.string.app_name))
                                .setCancelable(false)
                                .setMessage(strMessage)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).create().show();
                    }
                }
            });

        }

    }

    /**
     * Requests the teacher's classes with Volley, passing the credentials from SchoolPreferences
     * in the query string. The response is parsed off the UI thread by GetClassesTask.
     */
    private void ClasslistMethod() {
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_classes" + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) + "&account_type=" + SchoolPreferences.getAccountType(thisActivity) + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // Connectivity is checked again when the response arrives. If it is gone, any open
                // dialog is dismissed and OK pops this fragment off the back stack.
                if (Utilities.haveInternet(thisActivity)) {
                    new GetClassesTask(result).execute();
                } else {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }).setMessage("Unable to connect server. Please try again later!").create()
                            .show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error an alert is shown whose OK finishes the hosting activity.
                // The try guards against building the dialog when the activity can no longer show
                // it.
                error.printStackTrace();
                stringRequest.cancel();
                try {

                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    }).setMessage("Something went wrong! Please restart the app again.").create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // Timeout is 10000 ms, using Volley's default retry count and backoff multiplier. The same
        // policy is used by the other two requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds classMap and the "All"-headed name list from class_list, and sets strClassId when a
     * name matches strClassName. onPostExecute does nothing further.
     */
    public class GetClassesTask extends AsyncTask<String, String, String> {

        JSONObject classObj;
        JSONArray teacherArr;
        JSONObject teacherObj;
        JSONArray classArr;
        String SERVER_URL;
        String strResponse = "";
        String strClass_id = "";
        String strClass_name = "";
        String session_expire = "";

        public GetClassesTask(String strResponse) {
            super();
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Both collections are rebuilt on each run, so "All" is always the first entry and is
            // never duplicated.
            if (!arrayList.isEmpty()) {
                arrayList.clear();
            }
            arrayList.add("All");
            if (!classMap.isEmpty()) {
                classMap.clear();
            }
            try {

                classObj = new JSONObject(strResponse);
                if (classObj.has("class_list")) {
                    classArr = classObj.getJSONArray("class_list");
                    for (int i = 0; i < classArr.length(); i++) {
                        JSONObject jsonObject = classArr.getJSONObject(i);
                        // strClass_id and strClass_name are task fields, so a row missing either
                        // key reuses the previous row's value. Because classMap is keyed by name,
                        // the later id wins for duplicate names.
                        if (jsonObject.has("class_id")) {
                            strClass_id = jsonObject.getString("class_id");
                        }
                        if (jsonObject.has("class_name")) {
                            strClass_name = jsonObject.getString("class_name");
                        }
                        if (jsonObject.has("class_status")) {
                        }
                        classMap.put(strClass_name, strClass_id);
                    }
                }
                if (classObj.has("session_error")) {
                    session_expire = classObj.getString("session_error");
                    Utilities.logI("session_error" + session_expire);
                }
                // HashMap iteration order decides the order of names after "All", so it need not
                // follow the server's order.
                for (Map.Entry me : classMap.entrySet()) {
                    arrayList.add(me.getKey().toString());
                    if (me.getKey().toString().equalsIgnoreCase(strClassName)) {
                        Utilities.logV("me.getValue()==>> " + me.getValue());
                        strClassId = me.getValue().toString();
                        Utilities.logV("GetClass strClassId==>> " + strClassId);
                    }
                }
                // Any parse exception stops here, leaving classMap and arrayList with only the
                // rows read so far and classArray unchanged.
                classArray = arrayList.toArray(new String[arrayList.size()]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            Utilities.logV("Response while api call : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String jobj) {
            super.onPostExecute(jobj);

        }

    }

    /**
     * Parses the feeshead_list response into beans and, on the UI thread, looks up the head just
     * saved. It then switches the form into edit state and loads that head's classes to go on to
     * the assign screen.
     */
    public class GetFeesHeaderListTask1 extends AsyncTask<String, String, String> {

        JSONObject responseObj;
        JSONArray studentArr, messageArr;
        String SERVER_URL;
        int strSNo;
        String strResponse = "";
        String error = "";
        ArrayList<FeesViewEditBean> parsedList = new ArrayList<>();

        public GetFeesHeaderListTask1(String strResponse) {
            super();
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rows are parsed into parsedList. fessviewlist is replaced with it on the UI thread
            // in onPostExecute, so entries from an earlier load never remain.
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("feeshead_list")) {
                    studentArr = responseObj.getJSONArray("feeshead_list");

                    // Each row becomes a FeesViewEditBean, and any missing key leaves that bean
                    // field at its default.
                    if (studentArr.length() > 0) {
                        for (int i = 0; i < studentArr.length(); i++) {
                            FeesViewEditBean bean = new FeesViewEditBean();
                            JSONObject jsonObject = studentArr.getJSONObject(i);
                            if (jsonObject.has("fees_head_id")) {
                                bean.fees_head_id = jsonObject.getString("fees_head_id");
                            }
                            if (jsonObject.has("feeshead_name")) {
                                bean.feeshead_name = jsonObject.getString("feeshead_name");
                            }
                            if (jsonObject.has("due_type")) {
                                bean.due_type = jsonObject.getString("due_type");
                            }
                            if (jsonObject.has("amount")) {
                                bean.amount = jsonObject.getString("amount");
                            }
                            if (jsonObject.has("assigned_count")) {
                                bean.assigned_count = jsonObject.getString("assigned_count");
                            }
                            parsedList.add(bean);
                        }
                    }
                }
                // session_error is read even after a successful list parse, and onPostExecute
                // gives it priority over the lookup.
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
            fessviewlist.clear();
            fessviewlist.addAll(parsedList);

            // Closes the dialog that AddFees opened, so the PostMethod("doClick") call below runs
            // without a visible progress dialog.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            } else {
                if (fessviewlist.size() > 0) {
                    for (int i = 0; i < fessviewlist.size(); i++) {
                        FeesViewEditBean bean = fessviewlist.get(i);
                        // The first row whose id equals feesHeadIdNew, ignoring case, is used and
                        // the loop breaks. If no row matches, nothing further happens and the user
                        // stays on the add form.
                        if (bean.fees_head_id.equalsIgnoreCase(feesHeadIdNew)) {
                            // The bundle uses the same keys init reads (headerName, amount,
                            // dueType, feesHeadId), so b matches what edit mode would have
                            // received.
                            Bundle bundle = new Bundle();
                            bundle.putString("headerName", bean.feeshead_name);
                            bundle.putString("fees_head_id", bean.fees_head_id);
                            txtCreateFeesHead.setText(bean.feeshead_name);
                            bundle.putString("amount", bean.amount);
                            // This is the same blank-on-zero rule init applies. An amount of "0"
                            // leaves the field empty, which the assign validation turns back into
                            // "0".
                            if (!bean.amount.equalsIgnoreCase("")) {
                                if (Float.parseFloat(bean.amount) == 0f) {
                                    txtAssignAmount.setText("");
                                } else {
                                    txtAssignAmount.setText(bean.amount);
                                }
                            } else {
                                txtAssignAmount.setText("");
                            }
                            bundle.putString("dueType", bean.due_type);

                            // The due type is highlighted from the server's value by the same rule
                            // init uses, so anything other than monthly or annual selects
                            // one-time.
                            SelectFeesGroup();
                            if (bean.due_type.equalsIgnoreCase("monthly")) {
                                lblMonthlyFee.setTextColor(res.getColor(R.color.text_select));
                                imgMonthlyFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                                feesGroupType = "monthly";
                            } else if (bean.due_type.equalsIgnoreCase("annual")) {
                                lblAnnualFee.setTextColor(res.getColor(R.color.text_select));
                                imgAnnualFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                                feesGroupType = "annual";
                            } else {
                                lblOneTimeFee.setTextColor(res.getColor(R.color.text_select));
                                imgOneTimeFee.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                                feesGroupType = "onetime";

                            }

                            bundle.putString("feesHeadId", bean.fees_head_id);
                            // strFeesHeaderId must be set before PostMethod, since it becomes
                            // fees_head_id in the classes request.
                            strFeesHeaderId = bean.fees_head_id;
                            btnCreateMasters.setVisibility(View.GONE);
                            btnAssignFeesHead.setVisibility(View.VISIBLE);
                            b = bundle;
                            // "doClick" makes GetFeesHeaderListTask press the assign button once
                            // the classes are loaded. No new dialog is opened because strVal is
                            // not "doNotClick".
                            PostMethod("doClick");
                            break;
                        }

                    }
                }
            }


        }


    }

    /**
     * Runs after a successful save. It fetches the head list for strClassId and hands the response
     * to GetFeesHeaderListTask1. On failure it closes the dialog and shows an alert whose OK
     * finishes the activity.
     */
    private void PostMethodForAdd_AssignClass() {

        String url = res.getString(R.string.API_SERVER_URL) + "www-command=feeshead-feeshead_list"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity)
                + "&class_id=" + strClassId;

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                new GetFeesHeaderListTask1(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    }).setMessage("Something went wrong! Please restart the app again.").create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Action is stored before the request is queued because GetFeesHeaderListTask reads it in
     * onPostExecute. Only "doNotClick" opens a dialog, since "doClick" follows the AddFees flow.
     */
    private void PostMethod(String strVal) {

        Action = strVal;
        if (strVal.equalsIgnoreCase("doNotClick")) {
            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        }

        // fees_head_id is the edit argument in edit mode, or the id GetFeesHeaderListTask1 copied
        // after an add.
        String url = res.getString(R.string.API_SERVER_URL) + "www-command=feeshead-classes_feeshead"
                + "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)
                + "&session_token=" + SchoolPreferences.getSessionToken(thisActivity)
                + "&admin_id=" + SchoolPreferences.getAdminId(thisActivity)
                + "&fees_head_id=" + strFeesHeaderId;

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Utilities.logE("result :" + result);
                // Every successful response goes through GetFeesHeaderListTask, whichever Action
                // value started the request.
                new GetFeesHeaderListTask(result).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                try {
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            thisActivity.finish();
                                        }
                                    }).setMessage("Something went wrong! Please restart the app again.").create()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Parses the classes_feeshead response into one bean per class, each carrying the head
     * details, and publishes them to feesClassesList. When Action is "doClick" it then triggers
     * the assign button.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {

        JSONObject responseObj;
        JSONArray studentArr, classArr;
        String SERVER_URL;
        int strSNo;
        String strResponse = "";
        String error = "";
        ArrayList<FeesViewEditBean> parsedList = new ArrayList<>();

        public GetFeesHeaderListTask(String strResponse) {
            super();
            this.strResponse = strResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Classes are parsed into parsedList. feesClassesList, which the assign screen may
            // hold, is replaced with it on the UI thread in onPostExecute, so the list holds only
            // the latest response.
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                responseObj = new JSONObject(strResponse);
                // The top-level paid_count updates the shared field that blocks due-type changes
                // in OnClick.
                if (responseObj.has("paid_count")) {
                    paid_count = responseObj.getString("paid_count");
                }
                Utilities.logE("JsonObject===>>>> Working1");
                // The feeshead_details bean is a template. Each class row gets a clone holding the
                // head fields plus its own class fields, and without feeshead_details the clones
                // keep default head fields.
                FeesViewEditBean bean = new FeesViewEditBean();
                if (responseObj.has("feeshead_details")) {
                    Utilities.logE("JsonObject===>>>> Working2");
                    JSONObject jsonObject = responseObj.getJSONObject("feeshead_details");
                    Utilities.logE("JsonObject===>>>> Working2_1");
                    if (jsonObject.has("fees_head_id")) {
                        Utilities.logE("JsonObject===>>>> Working3");
                        bean.fees_head_id = jsonObject.getString("fees_head_id");
                    }
                    if (jsonObject.has("feeshead_name")) {
                        bean.feeshead_name = jsonObject.getString("feeshead_name");
                    }
                    if (jsonObject.has("due_type")) {
                        bean.due_type = jsonObject.getString("due_type");
                    }
                    if (jsonObject.has("amount")) {
                        bean.amount = jsonObject.getString("amount");
                        Utilities.logE("asignedamount==>>" + bean.amount);
                    }
                    if (jsonObject.has("assigned_count")) {
                        bean.assigned_count = jsonObject.getString("assigned_count");
                    }
                }
                if (responseObj.has("class_list")) {
                    classArr = responseObj.getJSONArray("class_list");
                    if (classArr.length() > 0) {
                        for (int i = 0; i < classArr.length(); i++) {
                            FeesViewEditBean cloneBean = bean.clone();
                            JSONObject jsonObject = classArr.getJSONObject(i);
                            if (jsonObject.has("class_id")) {
                                cloneBean.class_id = jsonObject.getString("class_id");
                            }
                            if (jsonObject.has("class_name")) {
                                cloneBean.class_name = jsonObject.getString("class_name");
                            }
                            if (jsonObject.has("class_status")) {
                                cloneBean.class_status = jsonObject.getString("class_status");
                            }
                            if (jsonObject.has("feeshead_ids")) {
                                cloneBean.feeshead_ids = jsonObject.getString("feeshead_ids");
                            }
                            if (jsonObject.has("assigned_count")) {
                                cloneBean.assigned_count = jsonObject.getString("assigned_count");
                                Utilities.logE("AssignCount==>>>" + cloneBean.assigned_count);
                                // class_state is 1 only when assigned_count is exactly "1", so "0"
                                // or "2" both give 0. When the key is absent, class_state keeps
                                // the clone's value.
                                if (cloneBean.assigned_count.equalsIgnoreCase("1")) {
                                    cloneBean.class_state = 1;
                                } else {
                                    cloneBean.class_state = 0;
                                }
                                Utilities.logE("asigncount===>>" + cloneBean.class_state);
                            }
                            if (jsonObject.has("paid_count")) {
                                cloneBean.paid_count = jsonObject.getString("paid_count");
                            }
                            if (jsonObject.has("feeshead_amount")) {
                                // getInt throws when the value cannot be read as an int. The outer
                                // catch then ends the loop, and rows added before that point are
                                // still published.
                                cloneBean.fees_amount = jsonObject.getInt("feeshead_amount");
                            }
                            parsedList.add(cloneBean);
                        }
                    }
                }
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
            // The list is cleared and refilled on the UI thread, so it holds only the latest
            // response before any click uses it.
            feesClassesList.clear();
            feesClassesList.addAll(parsedList);

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // The click is posted to the button's queue, so it runs after onPostExecute returns
            // and sees the refreshed feesClassesList and strFeesHeaderId.
            if (Action.equalsIgnoreCase("doClick")) {
                btnAssignFeesHead.post(new Runnable() {
                    public void run() {
                        btnAssignFeesHead.performClick();
                    }
                });
            }
            // A session error logs the user out and opens Login, the same handling AddFees uses.
            if (!error.equalsIgnoreCase("")) {
                Login.session = "1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }


        }


    }
}
