/*
 * Shows an account's profile and current subscription plan on one screen, lets the user edit
 * profile fields and the password, and builds a payment request for a plan recharge or a student
 * top-up. When the view is created, two single-thread executors run at the same time: one fetches
 * the current plan and fees, the other fetches the profile. Each executor posts a progress dialog,
 * runs its request, then posts the dialog's dismissal on the UI thread. The background tasks parse
 * JSON and post UI updates back through runOnUiThread or a main-looper Handler. The chosen payment
 * and plan types live as view tags on lnrPayment and lnrPlan; actionSetAmount reads them, the
 * month label and the student field to recompute the amount, and checkout copies them into request
 * fields and opens a web view on the returned payment URL.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.apihelp.FormDataModel;
import com.galleren.apihelp.OkHttpHelper;
import com.galleren.bean.PaymentDetailsBean;
import com.galleren.bean.TeacherProfileBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every view reference and all request state as instance fields, so the listeners, the
 * background tasks and the posted UI updates all read and write the same values.
 */
public class MakePaymentFragment extends SchoolFragment {

    Bundle fragmentArguments;
    Activity thisActivity;
    View rootView;
    /**
     * Used by actionDisableNoOfStudents to load the enabled and disabled border drawables.
     */
    Resources res;

    Button btnCheckout, btnCancel;
    LinearLayout lnrPlan, lnrPayment,lnrNoOfMonths,lnrRecharge, lnrTopup, lnrMonthly, lnrYearly, lnrPassword;
    ImageView imgRecharge, imgTopup, imgMonthly, imgYearly, imgPeriod, imgInfo;
    TextView lblRecharge, lblTopup, lblMonthly, lblYearly, lblMonthsSpinner, lblStudentcountmessage, lblCurrentPlanResult, lblPaymentStatusMessage;
    TextView lblTotalStudentResult, lblPlanExpiryResult, lblLastPaymentResult, lblTopupmessage, lblSelectPaymentType;
    Spinner spnMonths;
    EditText txtStudents, txtAmount;
    FrameLayout frmPlan;
    RelativeLayout rytMonths, rytStudents;
    CardView cvPlan;
    TextView lblSubmit, lblSubmit1;
    /**
     * One progress dialog shared by every executor pipeline in this class. The null checks around
     * it skip a second show while one is up, and whichever dismiss step runs first closes it.
     */
    ProgressDialog loading;
    /**
     * Set only from the first element of the payment_details array in processCurrentPlanResult. It
     * stays null when the server sends no current plan, and much of the payment logic branches on
     * that null.
     */
    PaymentDetailsBean paymentDetailsBean;
    SimpleDateFormat simpleDateFormat;
    TextView lblRs;
    LinearLayout lnrTotalstudents, lnrOnlinePayment, lnrSubmit1, lnrSubmit2;
    RelativeLayout rlyTotalStudents;

    /**
     * Status of the current plan response. Together with plan_expired "no", "success" lets
     * actionDisableNoOfStudents lock the student field; together with an admin account it shows
     * frmPlan.
     */
    String paymentstatus = "";
    String class_id = "";
    /**
     * Filled from the profile response. getValues writes edited fields into it, and
     * teacherProfileUpdateTask sends its values.
     */
    TeacherProfileBean teacherProfileBean;
    EditText txtFirstName, txtLastName, txtMobileNumber, txtAddress, txtcurrentPassword, txtnewPassword, txtconfirmPassword;
    TextView lblEmail, lblChangePassword;
    /**
     * Kept between submits. getValues overwrites each one only when its field is non-empty.
     */
    String currentpassword = "", newpassword = "", confirmpassword = "";
    /**
     * Toggled by the change-password label; it decides whether getValues checks the password
     * fields at all.
     */
    boolean passvisible = false;
    EditText txtSchoolFullName, txtSchoolShortName;
    /**
     * Empty until MHandler gets the web view message. While it is non-empty,
     * processCurrentPlanResult leaves txtAmount as it is instead of clearing it.
     */
    String fromwebview = "";
    ScrollView scrMakePayment;
    /**
     * Read from the "from" argument; the values viewRecords and sendMessage make init scroll the
     * form to its bottom.
     */
    String from = "";

    /**
     * Choices for spnMonths, replaced in init with the fixed list "1" to "11". The selection
     * listener indexes it by spinner position.
     */
    List<String> lstMonths = new ArrayList<>();

    // teacherprofile
    LinearLayout lnrSchoolName, lnrSchoolFullName, lnrSchoolAddress, lnrSchoolSenderID;

    EditText txtSchoolSenderId;
    TextView lblUserName, lblEmailIdNew, lblMobileNoNew, lblTotalStudentCount, lblTotalStudentforProfile;
    LinearLayout lnrMyAccount, lnrChange;

    /**
     * Non-null after the first init has built it, which tells a later init to refresh the adapter
     * instead of building it again.
     */
    ArrayAdapter monthsAdapter;

    /**
     * Per-unit fees as strings from the first plan_amount entry. They are empty until the plan
     * response arrives, and Double.parseDouble("") throws, so any amount calculation before then
     * fails inside actionSetAmount's catch.
     */
    String monthly_fees = "", yearly_fees = "", topup_fees = "", total_students_count = "", active_students_count = "";
    /**
     * Snapshot of the form taken in the checkout click. CheckoutPaymentTask reads these on its
     * executor thread instead of reading the views.
     */
    String request_payment_type = "", request_plan_type = "", request_no_of_months = "", request_student_count = "";
    String request_final_amount = "", request_expiry_date = "";
    String request_monthly_fees = "", request_yearly_fees = "", request_topup_fees = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The inflated view is kept in rootView and handed back when the fragment's view is
        // created again, for example on return from the payment web view. Entered values and the
        // bound adapter stay with it, but init and the profile fetch still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_make_payment, container, false);
        }
        // init starts the current plan request and teacherProfileDisplay starts the profile
        // request; they run at the same time on separate executors.
        init(rootView);
        teacherProfileDisplay();
        return rootView;
    }

    /***************
     * UI Thread and no need to pass agrs
     *******************/
    private void teacherProfileDisplay()
    {
        // A single-thread executor runs its three queued steps strictly in order. The show is
        // posted to the UI thread, the request runs on the executor thread, and the dismiss is
        // posted only after the request returns. The dismiss therefore lands after any UI updates
        // the task itself posted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null) {
                            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                        }
                    }
                });
            }
        });
        // Network and JSON work happen here, off the UI thread.
        executor.execute(new teacherProfileDisplayTask());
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
        // shutdown lets the queued steps finish and then ends the thread; the executor accepts no
        // further work.
        executor.shutdown();

    }

    /**
     * Sends the profile command as a GET with the stored teacher id and session token, then passes
     * the raw response to processTeacherProfileDisplayResult on the same background thread.
     */
    class teacherProfileDisplayTask implements Runnable     //non ui thread
    {
        String strResponse = "";
        String status = "";
        String select = "";
        boolean cancelTask = false;

        private void setCancel(boolean toCancel) {
            this.cancelTask = toCancel;
        }

        @Override
        public void run() {
            try {
                // The command name travels as the www-command form value, while the request goes
                // to the configured server address.
                String urlString = thisActivity.getResources().getString(R.string.home_teacher_profile_api);
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Drops the last character of the configured server address before use. An empty
                // resource string would throw here, and the catch below would end the task.
                API_SERVER_URL = API_SERVER_URL.substring(0, API_SERVER_URL.length() - 1);

                ArrayList<FormDataModel> formDataModelList = new ArrayList<>();
                formDataModelList.add(new FormDataModel("www-command", urlString));
                formDataModelList.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                formDataModelList.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));

                ArrayList<FormDataModel> headersModelList = new ArrayList<>();
                // The same header list is used by every request in this class.
                headersModelList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // Connect, write and read each allow 20 seconds here; the two POST tasks use 15.
                helper.setConnectionTimeout(20);
                helper.setWriteTimeout(20);
                helper.setReadTimeout(20);
                helper.setApiUrl(API_SERVER_URL);
                helper.setHeaders(headersModelList);
                helper.setParameters(formDataModelList);
                helper.setMediaType(helper.JSON);
                helper.setLog(true);
                helper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                // execute blocks this executor thread until a response arrives or a timeout
                // occurs. Any exception goes to the catch, which only prints it, so the executor
                // still runs the dismiss step and the screen keeps its earlier contents.
                strResponse = helper.execute();
                processTeacherProfileDisplayResult(strResponse);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * *********UI Thread***********
     *****************
     */

    private void init(View view) {

        ((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.GONE);

        // Runs on the UI thread after the HomeActivity headers are hidden; onDestroy shows only
        // rlyCicoHeader again.
        scrMakePayment = (ScrollView) view.findViewById(R.id.scrMakePayment);

        if (getArguments() != null && getArguments().containsKey("class_id")) {
            class_id = getArguments().getString("class_id");
        }

        fragmentArguments = getArguments();
        // getString with a default returns "" when the key maps to null, so from is never null for
        // the comparisons below.
        if (fragmentArguments != null && fragmentArguments.containsKey("from")) {
            from = fragmentArguments.getString("from", "");
        }

        if (from.equalsIgnoreCase("viewRecords") || from.equalsIgnoreCase("sendMessage")) {

            // Posting defers the scroll until the view has been laid out, when getBottom reports
            // the real position; during creation it is still zero.
            scrMakePayment.post(new Runnable() {
                @Override
                public void run() {
                    scrMakePayment.scrollTo(0, scrMakePayment.getBottom());
                }
            });
        }


        imgRecharge = (ImageView) view.findViewById(R.id.imgRecharge);
        imgTopup = (ImageView) view.findViewById(R.id.imgTopup);
        imgMonthly = (ImageView) view.findViewById(R.id.imgMonthly);
        imgYearly = (ImageView) view.findViewById(R.id.imgYearly);
        imgPeriod = (ImageView) view.findViewById(R.id.imgPeriod);
        imgInfo = (ImageView) view.findViewById(R.id.imgInfo);

        lblRecharge = (TextView) view.findViewById(R.id.lblRecharge);
        lblTopup = (TextView) view.findViewById(R.id.lblTopup);
        lblMonthly = (TextView) view.findViewById(R.id.lblMonthly);
        lblYearly = (TextView) view.findViewById(R.id.lblYearly);
        lblMonthsSpinner = (TextView) view.findViewById(R.id.lblMonthsSpinner);
        lblPaymentStatusMessage = (TextView) view.findViewById(R.id.lblPaymentStatusMessage);
        lblCurrentPlanResult = (TextView) view.findViewById(R.id.lblCurrentPlanResult);
        lblTotalStudentResult = (TextView) view.findViewById(R.id.lblTotalStudentResult);
        lblPlanExpiryResult = (TextView) view.findViewById(R.id.lblPlanExpiryResult);
        lblLastPaymentResult = (TextView) view.findViewById(R.id.lblLastPaymentResult);
        lblEmail = (TextView) view.findViewById(R.id.lblEmail);
        lblSubmit = (TextView) view.findViewById(R.id.lblSubmit);
        lblSubmit1 = (TextView) view.findViewById(R.id.lblSubmit1);
        lblTopupmessage = (TextView) view.findViewById(R.id.lblTopupmessage);
        lblChangePassword = (TextView) view.findViewById(R.id.lblChangePassword);
        lblStudentcountmessage = (TextView) view.findViewById(R.id.lblStudentcountmessage);
        lblSelectPaymentType = (TextView) view.findViewById(R.id.lblSelectPaymentType);

        lblRs = (TextView) view.findViewById(R.id.lblRs);

        lnrPlan = (LinearLayout) view.findViewById(R.id.lnrPlan);
        lnrPayment = (LinearLayout) view.findViewById(R.id.lnrPayment);
        frmPlan = (FrameLayout) view.findViewById(R.id.frmPlan);
        rytMonths = (RelativeLayout) view.findViewById(R.id.rytMonths);
        rytStudents = (RelativeLayout) view.findViewById(R.id.rytStudents);
        spnMonths = (Spinner) view.findViewById(R.id.spnMonths);
        txtStudents = (EditText) view.findViewById(R.id.txtStudents);
        txtAmount = (EditText) view.findViewById(R.id.txtAmount);

        txtFirstName = (EditText) view.findViewById(R.id.txtFirstName);
        txtLastName = (EditText) view.findViewById(R.id.txtLastName);
        txtMobileNumber = (EditText) view.findViewById(R.id.txtMobileNumber);
        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        txtcurrentPassword = (EditText) view.findViewById(R.id.txtcurrentPassword);
        txtconfirmPassword = (EditText) view.findViewById(R.id.txtconfirmPassword);
        txtnewPassword = (EditText) view.findViewById(R.id.txtnewPassword);
        txtSchoolShortName = (EditText) view.findViewById(R.id.txtSchoolShortName);
        txtSchoolFullName = (EditText) view.findViewById(R.id.txtSchoolFullName);

        cvPlan = (CardView) view.findViewById(R.id.cvPlan);
        lnrRecharge = (LinearLayout) view.findViewById(R.id.lnrRecharge);
        lnrTopup = (LinearLayout) view.findViewById(R.id.lnrTopup);
        lnrMonthly = (LinearLayout) view.findViewById(R.id.lnrMonthly);
        lnrYearly = (LinearLayout) view.findViewById(R.id.lnrYearly);
        lnrNoOfMonths = (LinearLayout) view.findViewById(R.id.lnrNoOfMonths);
        lnrPassword = (LinearLayout) view.findViewById(R.id.lnrPassword);
        lnrOnlinePayment = (LinearLayout) view.findViewById(R.id.lnrOnlinePayment);
        lnrTotalstudents = (LinearLayout) view.findViewById(R.id.lnrTotalstudents);

        lnrSchoolName = (LinearLayout) view.findViewById(R.id.lnrSchoolName);
        lnrSchoolFullName = (LinearLayout) view.findViewById(R.id.lnrSchoolFullName);
        lnrSchoolAddress = (LinearLayout) view.findViewById(R.id.lnrSchoolAddress);
        lnrSchoolSenderID = (LinearLayout) view.findViewById(R.id.lnrSchoolSenderID);

        lblTotalStudentforProfile = (TextView) view.findViewById(R.id.lblTotalStudentforProfile);


        btnCheckout = (Button) view.findViewById(R.id.btnCheckout);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // Each clickable view gets its own OnClick instance, and the switch on the view id in
        // OnClick picks the action. A new clickable view must be added both here and to that
        // switch.
        lnrPlan.setOnClickListener(new OnClick());
        lnrPayment.setOnClickListener(new OnClick());
        btnCheckout.setOnClickListener(new OnClick());
        btnCancel.setOnClickListener(new OnClick());
        rytMonths.setOnClickListener(new OnClick());
        lnrRecharge.setOnClickListener(new OnClick());
        lnrTopup.setOnClickListener(new OnClick());
        lnrMonthly.setOnClickListener(new OnClick());
        lnrYearly.setOnClickListener(new OnClick());
        lblSubmit.setOnClickListener(new OnClick());
        lblSubmit1.setOnClickListener(new OnClick());
        lblChangePassword.setOnClickListener(new OnClick());
        imgInfo.setOnClickListener(new OnClick());

        // Both payment radios start unselected. switchPayment selects one later, either when the
        // server returns no current plan or when the user taps.
        imgTopup.setImageResource(R.drawable.radio_normal);
        imgRecharge.setImageResource(R.drawable.radio_normal);

        lblUserName = (TextView) view.findViewById(R.id.lblUserName);
        lblEmailIdNew = (TextView) view.findViewById(R.id.lblEmailIdNew);
        lblMobileNoNew = (TextView) view.findViewById(R.id.lblMobileNoNew);
        lblTotalStudentCount = (TextView) view.findViewById(R.id.lblTotalStudentCount);
        txtSchoolSenderId = (EditText) view.findViewById(R.id.txtSchoolSenderId);
        lnrMyAccount = (LinearLayout) view.findViewById(R.id.lnrMyAccount);
        lnrChange = (LinearLayout) view.findViewById(R.id.lnrChange);
        lnrSubmit2 = (LinearLayout) view.findViewById(R.id.lnrSubmit2);
        lnrSubmit1 = (LinearLayout) view.findViewById(R.id.lnrSubmit1);
        rlyTotalStudents = (RelativeLayout) view.findViewById(R.id.rlyTotalStudents);

        // Every change of the student count recomputes the amount through actionSetAmount. That
        // includes the setText calls made by switchPayment, processCurrentPlanResult and MHandler.
        txtStudents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                actionSetAmount();

            }
        });

        // Same show, run, dismiss pipeline as the profile fetch, this time for the current plan
        // and fee data.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null) {
                            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                        }
                    }
                });
            }
        });
        // Fills paymentDetailsBean and the three fee strings before the next step builds the
        // months adapter.
        executor.execute(new CurrentPlanPaymentTask());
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

                        // The adapter is built only after the plan request has finished, so the
                        // amount computed for the first selection already sees the loaded monthly
                        // fee.
                        if (monthsAdapter == null) {
                            // Arrays.asList returns a fixed-size list. Changing the month choices
                            // needs a new list, because add or remove on this one throws.
                            lstMonths = Arrays.asList(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"});
                            monthsAdapter = new ArrayAdapter(thisActivity, R.layout.spinner_text, lstMonths);
                            spnMonths.setAdapter(monthsAdapter);
                            monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spnMonths.setOnItemSelectedListener(new OnItemSelectedListener());
                            // Selects the first month. When the listener runs for it, it writes
                            // "1" into lblMonthsSpinner; actionSetAmount and checkout parse that
                            // label, so it has to hold a number before a monthly amount can be
                            // computed.
                            spnMonths.setSelection(0, true);
                        } else {
                            // On a later init the adapter and listener are already in place, so
                            // only a refresh is needed.
                            monthsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        executor.shutdown();

    }

    /**
     * With true, locks the student field only when the plan response said success and the current
     * plan has not expired; in any other case the field keeps the state it had. With false, it
     * always unlocks the field. Locking swaps in the grey disabled border and clears clickability
     * and both focus flags, so the keyboard cannot open on the field.
     */
    void actionDisableNoOfStudents(boolean isDisable) {


        if (isDisable) {

            // paymentDetailsBean is read only after the status has matched "success", so this
            // relies on a success response having carried payment details.
            if (paymentstatus.equalsIgnoreCase("success") && paymentDetailsBean.plan_expired.equalsIgnoreCase("no")) {
                rytStudents.setBackground(res.getDrawable(R.drawable.disabled_spinner_border_bg_grey));
                txtStudents.setClickable(false);
                txtStudents.setFocusable(false);
                txtStudents.setFocusableInTouchMode(false);
            }

        } else {
            rytStudents.setBackground(res.getDrawable(R.drawable.spinner_border_bg_grey));
            txtStudents.setClickable(true);
            txtStudents.setFocusable(true);
            txtStudents.setFocusableInTouchMode(true);
        }
    }

    /**
     * Routes every click bound in init by view id. Checkout and submit validate first and then
     * start their own executor pipelines.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Tapping anywhere on the months row opens the spinner's drop-down.
                case R.id.rytMonths:
                    spnMonths.performClick();
                    break;

                case R.id.lnrRecharge:
                    switchPayment("recharge");
                    break;

                case R.id.lnrTopup:
                    switchPayment("topup");
                    break;

                case R.id.lnrMonthly:
                    switchPlan("monthly");
                    break;

                case R.id.lnrYearly:
                    switchPlan("yearly");
                    break;

                // Returns to whatever fragment is below this one on the back stack.
                case R.id.btnCancel:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.btnCheckout:

                    // The payment and plan types come from the view tags set by switchPayment and
                    // switchPlan, not from the radio images.
                    request_payment_type = lnrPayment.getTag().toString();
                    request_plan_type = lnrPlan.getTag().toString();
                    // The month count is the label text the spinner listener wrote, not the
                    // spinner position.
                    request_no_of_months = lblMonthsSpinner.getText().toString();
                    request_student_count = txtStudents.getText().toString();
                    request_final_amount = txtAmount.getText().toString();

                    // With no current plan, paymentDetailsBean is null, the read throws, and the
                    // catch sends an empty expiry date instead.
                    try {
                        request_expiry_date = paymentDetailsBean.expiry_date;
                    } catch (Exception exception) {
                        request_expiry_date = "";
                    }

                    request_monthly_fees = monthly_fees;
                    request_yearly_fees = yearly_fees;
                    request_topup_fees = topup_fees;

                    // prev_students is the student count of the current paid plan, or 0 with no
                    // plan. new_students is the typed count, or 0 when the field is blank.
                    int prev_students = paymentDetailsBean != null ? Integer.parseInt(paymentDetailsBean.paid_student_count) : 0;
                    int new_students = (!request_student_count.equalsIgnoreCase("") && request_student_count != null) ? Integer.parseInt(request_student_count) : 0;

                    // The checks run in order and only the first failure is shown. A recharge with
                    // 45 fails the minimum of 50. A recharge with 55 passes that but fails the
                    // multiple-of-10 rule. A recharge with 60 while the current plan has 80 fails
                    // the last rule. A top-up with 20 passes every check.
                    if (request_payment_type.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Please select any Payment type");
                    } else if (!request_payment_type.equalsIgnoreCase("topup") && request_plan_type.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Please select any Plan type");
                    } else if (request_student_count.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Enter Number of Students");
                    }else if (lnrPayment.getTag().toString().equalsIgnoreCase("recharge") && Integer.parseInt(request_student_count) < 50) {
                        Utilities.showAlert(thisActivity, "Please enter number of students with minimum of 50.");
                    }else if (lnrPayment.getTag().toString().equalsIgnoreCase("topup") && Integer.parseInt(request_student_count) < 10) {
                        Utilities.showAlert(thisActivity, "Please enter number of students with minimum of 10.");
                    }else if (lnrPayment.getTag().toString().equalsIgnoreCase("recharge") && (Integer.parseInt(request_student_count) % 10) != 0) {
                        Utilities.showAlert(thisActivity, "Please enter number of students in multiples of 10.");
                    }else if (lnrPayment.getTag().toString().equalsIgnoreCase("topup") && (Integer.parseInt(request_student_count) % 10) != 0) {
                        Utilities.showAlert(thisActivity, "Please enter number of students in multiples of 10.");
                    } else if (prev_students > new_students && lnrPayment.getTag().toString().equalsIgnoreCase("recharge")) {
                        Utilities.showAlert(thisActivity, "Please enter number of students greater than or equal to current plan.");
                    } else {

                        // Same executor pipeline as the data fetches, with a processing message in
                        // the dialog.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loading == null) {
                                            loading = ProgressDialog.show(thisActivity, "", "Processing payment request... Please wait");
                                        }
                                    }
                                });
                            }
                        });
                        // Posts the request fields captured above; the response decides whether
                        // the payment web view opens.
                        executor.execute(new CheckoutPaymentTask());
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
                        executor.shutdown();
                    }

                    break;
                // Both submit labels share one path. Which of them is visible depends on the
                // account type and is set in processTeacherProfileDisplayResult.
                case R.id.lblSubmit:
                case R.id.lblSubmit1:
                    // The update is sent only when getValues has copied the fields and every check
                    // has passed.
                    if (getValues()) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loading == null) {
                                            loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
                                        }
                                    }
                                });
                            }
                        });
                        executor.execute(new teacherProfileUpdateTask());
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
                        executor.shutdown();


                    }

                    break;


                case R.id.lblChangePassword:

                    // Shows or hides the password fields and keeps passvisible in step, so
                    // getValues checks passwords only while they are shown.
                    if (passvisible == true) {
                        lnrPassword.setVisibility(View.GONE);
                        passvisible = false;
                    } else {
                        lnrPassword.setVisibility(View.VISIBLE);
                        passvisible = true;
                    }
                    break;

                // Shows the info text from resources in a dialog that has just an OK button.
                case R.id.imgInfo:
                    AlertDialog alert = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setMessage(thisActivity.getResources().getString(R.string.infoPopupMessage)).create();
                    alert.show();

                    break;
            }

        }
    }

    /**
     * Copies each non-empty edit field into teacherProfileBean and the password fields into their
     * strings, then validates in a fixed order. It returns true only when every check passes;
     * otherwise it shows the first failure in an alert and focuses that field. An empty field is
     * not copied, so the bean keeps its loaded value and the emptiness checks test that value
     * rather than the cleared field. With a null teacherProfileBean every profile check is
     * skipped.
     */
    private boolean getValues() {

        boolean isValid = false;

        if (teacherProfileBean != null && txtFirstName != null && txtFirstName.getText() != null && !txtFirstName.getText().toString().equalsIgnoreCase("")) {
            teacherProfileBean.first_name = txtFirstName.getText().toString();
        }

        if (teacherProfileBean != null && txtLastName != null && txtLastName.getText() != null && !txtLastName.getText().toString().equalsIgnoreCase("")) {
            teacherProfileBean.last_name = txtLastName.getText().toString();
        }

        if (teacherProfileBean != null && txtMobileNumber != null && txtMobileNumber.getText() != null && !txtMobileNumber.getText().toString().equalsIgnoreCase("")) {
            teacherProfileBean.mobile_number = txtMobileNumber.getText().toString();
        }

        if (teacherProfileBean != null && txtAddress != null && txtAddress.getText() != null && !txtAddress.getText().toString().equalsIgnoreCase("")) {
            teacherProfileBean.address = txtAddress.getText().toString();
        }

        if (teacherProfileBean != null && txtSchoolShortName != null && txtSchoolShortName.getText() != null && !txtSchoolShortName.getText().toString().equalsIgnoreCase("")) {
            teacherProfileBean.school_name = txtSchoolShortName.getText().toString();
        }

        if (teacherProfileBean != null && txtSchoolFullName != null && txtSchoolFullName.getText() != null && !txtSchoolFullName.getText().toString().equalsIgnoreCase("")) {
            teacherProfileBean.school_fullname = txtSchoolFullName.getText().toString();
        }
        // The stored school name is updated here, before validation, so it changes even when
        // getValues then returns false.
        if (teacherProfileBean != null && teacherProfileBean.school_name != null) {
            SchoolPreferences.setSchoolName(thisActivity, teacherProfileBean.school_name);
        }

        if (txtcurrentPassword != null && txtcurrentPassword.getText() != null && !txtcurrentPassword.getText().toString().equalsIgnoreCase("")) {
            currentpassword = txtcurrentPassword.getText().toString();
        }

        if (txtnewPassword != null && txtnewPassword.getText() != null && !txtnewPassword.getText().toString().equalsIgnoreCase("")) {
            newpassword = txtnewPassword.getText().toString();
        }

        if (txtconfirmPassword != null && txtconfirmPassword.getText() != null && !txtconfirmPassword.getText().toString().equalsIgnoreCase("")) {
            confirmpassword = txtconfirmPassword.getText().toString();
        }

        // First name "Al" fails the 3-character rule. A contact number "98765" fails the 10-digit
        // rule, and an 11-character number fails the upper bound, so only exactly 10 characters
        // pass.
        if (teacherProfileBean != null && teacherProfileBean.first_name != null && teacherProfileBean.first_name.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please enter the First Name!");
            txtFirstName.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.first_name != null && teacherProfileBean.first_name.length() < 3) {
            Utilities.showAlert(thisActivity, "First name should be minimum 3 characters!");
            txtFirstName.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.last_name != null && teacherProfileBean.last_name.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please enter the Last Name!");
            txtLastName.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.last_name != null && teacherProfileBean.last_name.length() < 3) {
            Utilities.showAlert(thisActivity, "Last name should be minimum 3 characters!");
            txtLastName.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.mobile_number != null && teacherProfileBean.mobile_number.equalsIgnoreCase("")) {
            Utilities.showAlert(thisActivity, "Please enter the Contact Number!");
            txtMobileNumber.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.mobile_number != null && teacherProfileBean.mobile_number.length() < 10) {
            Utilities.showAlert(thisActivity, "Contact Number should be 10 digits!");
            txtMobileNumber.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.mobile_number != null && teacherProfileBean.mobile_number.length() > 10) {
            Utilities.showAlert(thisActivity, "Contact Number should not be more than 10 digits!");
            txtMobileNumber.requestFocus();
        } else if (teacherProfileBean != null && teacherProfileBean.address != null && teacherProfileBean.address.equalsIgnoreCase("") && SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
            Utilities.showAlert(thisActivity, "Please enter the address!");
            txtAddress.requestFocus();
        } else if (passvisible) {
            if (currentpassword != null && currentpassword.equalsIgnoreCase("")) {
                Utilities.showAlert(thisActivity, "Please enter current Password!");
                txtcurrentPassword.requestFocus();
            } else if (currentpassword != null && currentpassword.length() < 6) {
                Utilities.showAlert(thisActivity, "Password should be minimum 6 characters!");
                txtcurrentPassword.requestFocus();
            } else if (newpassword != null && newpassword.equalsIgnoreCase("")) {
                Utilities.showAlert(thisActivity, "Please enter new Password!");
                txtnewPassword.requestFocus();
            } else if (newpassword != null && newpassword.length() < 6) {
                Utilities.showAlert(thisActivity, "new Password should be minimum 6 characters!");
                txtnewPassword.requestFocus();
            } else if (confirmpassword != null && confirmpassword.equalsIgnoreCase("")) {
                Utilities.showAlert(thisActivity, "Please enter Confirm Password!");
                txtconfirmPassword.requestFocus();
            } else if (confirmpassword != null && confirmpassword.length() < 6) {
                Utilities.showAlert(thisActivity, "Confirm Password should be minimum 6 characters!");
                txtconfirmPassword.requestFocus();
            } else {
                // The match uses equals, so case matters here even though the emptiness checks
                // above use equalsIgnoreCase.
                if (newpassword.equals(confirmpassword)) {
                    isValid = true;
                } else {
                    Utilities.showAlert(thisActivity, "Password & Confirm Password must be Same");
                    txtconfirmPassword.requestFocus();
                }
            }
        } else {
            // With the password section closed, passing the profile checks is enough.
            isValid = true;
        }
        return isValid;
    }

    /**
     * Posts the edited profile as a multipart form and shows the server's message. The command and
     * field names depend on the stored account type, admin or teacher. Any other type sends only
     * the common identifiers with an empty command.
     */
    class teacherProfileUpdateTask implements Runnable     //non ui thread
    {
        String strResponse = "";
        String status = "";
        String select = "";
        boolean cancelTask = false;
        String api_command = "";

        private void setCancel(boolean toCancel) {
            this.cancelTask = toCancel;
        }

        @Override
        public void run() {

            try {

                // The account type is read from preferences on each comparison, so the command and
                // the field set are chosen from the same stored value.
                if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                    api_command = thisActivity.getResources().getString(R.string.home_update_schooladmin_profile_api);
                } else if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher")) {
                    api_command = thisActivity.getResources().getString(R.string.home_update_schoolteacher_profile);
                }

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                API_SERVER_URL = API_SERVER_URL.substring(0, API_SERVER_URL.length() - 1);

                ArrayList<FormDataModel> formDataModelList = new ArrayList<>();

                formDataModelList.add(new FormDataModel("www-command", api_command));
                formDataModelList.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                formDataModelList.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                // The admin id and the account type are sent for both kinds of account.
                formDataModelList.add(new FormDataModel("school_admin_id", SchoolPreferences.getAdminId(thisActivity)));
                formDataModelList.add(new FormDataModel("account_type", SchoolPreferences.getAccountType(thisActivity)));


                if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {

                    // Admin fields come from teacherProfileBean, which getValues has just updated
                    // from the form.
                    formDataModelList.add(new FormDataModel("edit_first_name", teacherProfileBean.first_name));
                    formDataModelList.add(new FormDataModel("edit_last_name", teacherProfileBean.last_name));
                    // password is sent as the bean holds it from the profile response; the typed
                    // passwords go in the edit_ fields below.
                    formDataModelList.add(new FormDataModel("password", teacherProfileBean.password));
                    formDataModelList.add(new FormDataModel("edit_school_name", teacherProfileBean.school_name));
                    formDataModelList.add(new FormDataModel("edit_school_fullname", teacherProfileBean.school_fullname));

                    // The current password is added only when non-empty. The confirm value is sent
                    // as the new password, since getValues requires it to equal the new password
                    // while the section is open.
                    if (!currentpassword.equalsIgnoreCase("") && currentpassword != null) {
                        formDataModelList.add(new FormDataModel("edit_current_password", currentpassword));
                    }
                    if (!confirmpassword.equalsIgnoreCase("") && confirmpassword != null) {
                        formDataModelList.add(new FormDataModel("edit_new_password", confirmpassword));
                    }

                    formDataModelList.add(new FormDataModel("edit_contact_number", teacherProfileBean.mobile_number));
                    formDataModelList.add(new FormDataModel("edit_address", teacherProfileBean.address));
                    // The logo is added only when the profile response supplied one.
                    if(teacherProfileBean != null && teacherProfileBean.logo != null)
                    formDataModelList.add(new FormDataModel("logo", teacherProfileBean.logo));

                    Utilities.logD(" teacherProfileBean.logo :" +teacherProfileBean.logo);


                } else if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("teacher")) {

                    // Teacher accounts always send the current password, even when it is empty;
                    // new and confirm are added only when non-empty.
                    formDataModelList.add(new FormDataModel("teacher_first_name", teacherProfileBean.first_name));
                    formDataModelList.add(new FormDataModel("teacher_last_name", teacherProfileBean.last_name));
                    formDataModelList.add(new FormDataModel("teacher_current_password", currentpassword));

                    if (!newpassword.equalsIgnoreCase("") && newpassword != null) {
                        formDataModelList.add(new FormDataModel("teacher_new_password", newpassword));
                    }
                    if (!confirmpassword.equalsIgnoreCase("") && confirmpassword != null) {
                        formDataModelList.add(new FormDataModel("teacher_confirm_password", confirmpassword));
                    }
                    formDataModelList.add(new FormDataModel("teacher_contact_number", teacherProfileBean.mobile_number));
                    formDataModelList.add(new FormDataModel("teacher_address", teacherProfileBean.address));

                }

                ArrayList<FormDataModel> headersModelList = new ArrayList<>();

                headersModelList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(API_SERVER_URL);
                helper.setHeaders(headersModelList);
                helper.setParameters(formDataModelList);
                // Multipart form body sent with POST and 15-second timeouts.
                helper.setMediaType(helper.MULTIPARTBODY_FORM);
                helper.setLog(true);
                helper.setMethod("post");

                Utilities.logI("response called.." + API_SERVER_URL);

                if (cancelTask) {
                    return;
                }

                // The response is handled on this same executor thread before the dismiss step
                // runs.
                strResponse = helper.execute();
                processTeacherProfileUpdateResult(strResponse);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Shows the server's message in a dialog only when the response has a message key. On OK
         * after a success status, it saves the school full name, goes back and hides the keyboard.
         * A session_error key logs the user out and opens Login, whatever the other keys hold. A
         * body that is not JSON throws JSONException, which is printed, so nothing is shown.
         */
        void processTeacherProfileUpdateResult(String strResponse) {
            try {
                JSONObject jsonObj = new JSONObject(strResponse);
                String status = "", message = "";

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                }

                if (jsonObj.has("message")) {
                    message = jsonObj.getString("message");

                    // Final copies are needed so the anonymous dialog listener can read the
                    // values.
                    final String msg = message, resultStatus = status;

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AlertDialog alert = new AlertDialog.Builder(thisActivity)
                                        .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (resultStatus.equalsIgnoreCase("success")) {
                                                    // Runs when OK is clicked, not when the dialog
                                                    // appears. A failure status just closes the dialog
                                                    // and leaves the form so the user can correct it.
                                                    SchoolPreferences.setSchooFulllName(thisActivity, teacherProfileBean.school_fullname);
                                                    thisActivity.onBackPressed();
                                                    Utilities.hideSoftKeyboard(thisActivity);

                                                }
                                            }
                                        }).setMessage("" + msg)
                                        .create();
                                alert.show();

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }


                        }
                    });

                }

                if (jsonObj.has("session_error")) {
                    Utilities.logI("session expired.." + jsonObj.getString("session_error"));
                    // The session flag is set before the logout and the switch to the login
                    // screen.
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showActivity(thisActivity, Login.class);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        void processPaymentRequestResult(String strResponse) {
            try {
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("")) {
                    jsonObj.getString("status");
                }
                if (jsonObj.has("message")) {
                    jsonObj.getString("message");
                }

                if (jsonObj.has("session_error")) {
                    Utilities.logI("session expired.." + jsonObj.getString("session_error"));
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showActivity(thisActivity, Login.class);
                        }
                    });
                }

                if (jsonObj.has("payment_url")) {
                    final String payment_url = jsonObj.getString("payment_url");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            Bundle bndlCheckout = new Bundle();
                            bndlCheckout.putString("payment_url", payment_url);
                            bndlCheckout.putSerializable("mHandler", new MHandler());

                            MakePaymentWebViewFragment makePaymentsfragment = new MakePaymentWebViewFragment();
                            makePaymentsfragment.setArguments(bndlCheckout);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, makePaymentsfragment, "MakePaymentWebViewFragment");
                            transaction.addToBackStack("MakePaymentWebViewFragment");
                            transaction.commit();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles selections on spnMonths. It writes the chosen month count into lblMonthsSpinner,
     * which actionSetAmount and checkout read, and recomputes the amount with the monthly formula.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Utilities.logE("Spinner clicked ");
            // AdapterView.INVALID_POSITION is -1, so a selection with no valid position is
            // ignored.
            if (position < 0) {
                return;
            }

            try {
                Spinner spinner = (Spinner) parent;
                // The id check lets this listener ignore any other spinner it might be attached
                // to.
                if (spinner.getId() == spnMonths.getId()) {
                    if (parent.getChildAt(0) != null && !parent.getChildAt(0).equals("")) {
                        ((TextView) spinner.getSelectedView()).setText(lstMonths.get(position));
                        lblMonthsSpinner.setText(lstMonths.get(position));

                        // Blank fields count as 0.0, which gives an amount of "0.0". Position 2
                        // gives "3"; with 40 students and a monthly fee of "5", the amount is 3 ×
                        // 40 × 5 = "600.0".
                        double months = !lblMonthsSpinner.getText().toString().equalsIgnoreCase("") ? Double.parseDouble(lblMonthsSpinner.getText().toString()) : 0.0;
                        double studentCount = !txtStudents.getText().toString().equalsIgnoreCase("") ? Double.parseDouble(txtStudents.getText().toString()) : 0.0;

                        String totalFees = getMonthlyFees(months, studentCount);
                        txtAmount.setText(totalFees);
                    }
                }
            } catch (Exception exception) {
                // A parse failure, for example before the fees have loaded, is printed and leaves
                // the amount as it was.
                exception.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            try {
                Spinner spinner = (Spinner) parent;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Runs on the executor thread. It maps teacher_profile onto teacherProfileBean with Gson, then
     * posts two UI updates. The first picks the submit row and the total-students row by account
     * type. The second runs only when a profile was parsed; it fills the labels and edit fields
     * and shows or hides the payment and school sections. Both posts reach the main queue before
     * the executor's dismiss step.
     */
    void processTeacherProfileDisplayResult(String strResponse) {
        try {
            JSONObject jsonObj = new JSONObject(strResponse);

            if (jsonObj.has("teacher_profile")) {
                JsonParser parser = new JsonParser();
                // getString on a nested object returns its JSON text, which is parsed and written
                // out again before Gson maps it onto TeacherProfileBean.
                JsonElement profileElement = parser.parse(jsonObj.getString("teacher_profile"));
                teacherProfileBean = new Gson().fromJson(profileElement.toString(), TeacherProfileBean.class);
            }

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This update runs even when no profile was parsed, so the submit rows follow
                    // the account type in every case.
                    lnrChange.setVisibility(View.VISIBLE);
                    if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                        lnrSubmit1.setVisibility(View.VISIBLE);
                        lnrSubmit2.setVisibility(View.GONE);
                        rlyTotalStudents.setVisibility(View.VISIBLE);
                    } else {
                        lnrSubmit1.setVisibility(View.GONE);
                        lnrSubmit2.setVisibility(View.VISIBLE);
                        // INVISIBLE hides the total-students row but keeps its space, unlike GONE.
                        rlyTotalStudents.setVisibility(View.INVISIBLE);
                    }
                }
            });

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // teacherProfileBean is still null here when the response had no
                    // teacher_profile key, and then nothing below is filled.
                    if (teacherProfileBean != null) {
                        lblUserName.setText(teacherProfileBean.first_name + " " + teacherProfileBean.last_name);
                        lblEmailIdNew.setText(teacherProfileBean.email_id);
                        lblMobileNoNew.setText(teacherProfileBean.mobile_number);
                        // The sender id is always shown upper-cased.
                        txtSchoolSenderId.setText(teacherProfileBean.sender_id.toUpperCase());
                        txtFirstName.setText(teacherProfileBean.first_name);
                        txtLastName.setText(teacherProfileBean.last_name);
                        txtAddress.setText(teacherProfileBean.address);
                        lblEmail.setText(teacherProfileBean.email_id);
                        txtMobileNumber.setText(teacherProfileBean.mobile_number);
                        txtSchoolShortName.setText(teacherProfileBean.school_name);
                        txtSchoolFullName.setText(teacherProfileBean.school_fullname);

                        Utilities.logD("schoolname------------------------->" + teacherProfileBean.school_name);
                        Utilities.logD("schoolname_new------------------------->" + teacherProfileBean.school_fullname);

                        // The section setup below runs only when payment_type is non-null.
                        // "online" with an admin account shows the online payment and account
                        // sections, "manual" hides them, and any other value leaves them as they
                        // were.
                        if (teacherProfileBean.payment_type != null) {
                            if (!teacherProfileBean.payment_type.equalsIgnoreCase("")) {
                                if (teacherProfileBean.payment_type.equalsIgnoreCase("online") && SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                                    lnrOnlinePayment.setVisibility(View.VISIBLE);
                                    lnrMyAccount.setVisibility(View.VISIBLE);
                                } else if (teacherProfileBean.payment_type.equalsIgnoreCase("manual")) {
                                    lnrOnlinePayment.setVisibility(View.GONE);
                                    lnrMyAccount.setVisibility(View.GONE);
                                }
                            }

                            lblTotalStudentforProfile.setText(teacherProfileBean.active_students_count);
                            lblTotalStudentCount.setText(teacherProfileBean.active_students_count);

                            // Admins see the school fields. Every other account loses them and the
                            // online payment section too, whatever payment_type said.
                            if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                                lnrTotalstudents.setVisibility(View.VISIBLE);
                                lnrSchoolName.setVisibility(View.VISIBLE);
                                lnrSchoolFullName.setVisibility(View.VISIBLE);
                                lnrSchoolSenderID.setVisibility(View.VISIBLE);
                                lnrSchoolAddress.setVisibility(View.VISIBLE);
                            } else {
                                lnrTotalstudents.setVisibility(View.GONE);
                                lnrSchoolName.setVisibility(View.GONE);
                                lnrSchoolFullName.setVisibility(View.GONE);
                                lnrSchoolSenderID.setVisibility(View.GONE);
                                lnrSchoolAddress.setVisibility(View.GONE);
                                lnrOnlinePayment.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread. It stores the status in paymentstatus, the first
     * payment_details entry in paymentDetailsBean and the three per-unit fees from the first
     * plan_amount entry, then posts one UI update. Each field is overwritten only when its key is
     * present, so a missing key keeps the earlier value.
     */
    void processCurrentPlanResult(String strResponse) {
        try {
            JSONObject jsonObj = new JSONObject(strResponse);

            if (jsonObj.has("status")) {
                paymentstatus = jsonObj.getString("status");
            }

            if (jsonObj.has("message")) {
                jsonObj.getString("message");
            }

            if (jsonObj.has("payment_details")) {
                JsonParser parser = new JsonParser();
                JsonElement paymentDetails = parser.parse(jsonObj.getString("payment_details"));

                // Only the array form is read; any other shape leaves paymentDetailsBean as it
                // was.
                if (paymentDetails.isJsonArray()) {
                    JsonElement paymentElement = paymentDetails.getAsJsonArray().get(0);
                    paymentDetailsBean = new Gson().fromJson(paymentElement.toString(), PaymentDetailsBean.class);
                }
            }

            if (jsonObj.has("total_students_count")) {
                total_students_count = jsonObj.getString("total_students_count");
            }

            if (jsonObj.has("plan_amount")) {
                JsonParser parser = new JsonParser();
                JsonElement planAmount = parser.parse(jsonObj.getString("plan_amount"));

                if (planAmount.isJsonArray()) {
                    JsonElement paymentElement = planAmount.getAsJsonArray().get(0);
                    // The entry is turned back into an org.json object for the has and getString
                    // lookups below.
                    JSONObject paymentObj = new JSONObject(paymentElement.toString());

                    // A missing fee key keeps the previous fee, which is "" on first load, and an
                    // amount calculation then fails inside actionSetAmount's catch.
                    if (paymentObj.has("monthly_fees")) {
                        monthly_fees = paymentObj.getString("monthly_fees");
                    }
                    if (paymentObj.has("yearly_fees")) {
                        yearly_fees = paymentObj.getString("yearly_fees");
                    }
                    if (paymentObj.has("topup_fees")) {
                        topup_fees = paymentObj.getString("topup_fees");
                    }
                }
            }

            // Final copy so the posted runnable sees the status of this response.
            final String resultStatus = paymentstatus;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (paymentDetailsBean != null) {
                        lblCurrentPlanResult.setText(paymentDetailsBean.plan_Name);
                        // Setting the student count fires the watcher, which recomputes the amount
                        // from the loaded fees.
                        txtStudents.setText(paymentDetailsBean.paid_student_count);


                        lblTotalStudentResult.setText(paymentDetailsBean.paid_student_count);
                        lblPlanExpiryResult.setText(paymentDetailsBean.expiry_date);
                        lblLastPaymentResult.setText(paymentDetailsBean.total + " (" + paymentDetailsBean.paid_date + ")");
                        // The payment message text is set while the view stays hidden.
                        lblPaymentStatusMessage.setVisibility(View.GONE);
                        lblPaymentStatusMessage.setText(paymentDetailsBean.payment_message);

                        // A top-up is offered only while the plan has not expired; with an expired
                        // plan lnrTopup keeps its layout visibility.
                        if (paymentDetailsBean.plan_expired.equalsIgnoreCase("no")) {
                            lnrTopup.setVisibility(View.VISIBLE);
                        }

                        // The expired icon takes priority; otherwise the plan type picks the
                        // monthly or yearly icon.
                        if (paymentDetailsBean.plan_expired.equalsIgnoreCase("yes")) {
                            imgPeriod.setImageResource(R.drawable.expired);
                        } else if (paymentDetailsBean.plan_type.equalsIgnoreCase("monthly")) {
                            imgPeriod.setImageResource(R.drawable.monthly);
                        } else if (paymentDetailsBean.plan_type.equalsIgnoreCase("yearly")) {
                            imgPeriod.setImageResource(R.drawable.yearly);
                        }

                        lblSelectPaymentType.setVisibility(View.VISIBLE);


                    } else {

                        // With no current plan, the top-up option and the payment-type prompt are
                        // hidden, and recharge is preselected.
                        lblPaymentStatusMessage.setVisibility(View.GONE);
                        lnrTopup.setVisibility(View.GONE);

                        lnrPayment.setPadding(0, 10, 0, 0);

                        lblSelectPaymentType.setVisibility(View.GONE);
                        switchPayment("recharge");
                    }

                    // The plan section appears only for a successful response on an admin account.
                    if (resultStatus.equalsIgnoreCase("success") && SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
                        frmPlan.setVisibility(View.VISIBLE);
                    } else {
                        frmPlan.setVisibility(View.GONE);
                    }

                    // Clears the amount every time unless MHandler has set fromwebview, in which
                    // case its fixed amount stays.
                    if (fromwebview.equalsIgnoreCase("")) {
                        txtAmount.setText("");
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a payment choice: the radio images, the lnrPayment tag that actionSetAmount and
     * checkout read, the hint texts and the plan card. Recharge starts the student count at the
     * current paid count, or "0" with no plan, and asks actionDisableNoOfStudents to lock the
     * field. Top-up starts the count at "10" and unlocks it.
     */
    void switchPayment(String selected) {

        if (!selected.equalsIgnoreCase("")) {
            if (selected.equalsIgnoreCase("recharge")) {
                imgRecharge.setImageResource(R.drawable.radio_select);
                imgTopup.setImageResource(R.drawable.radio_normal);
                lnrPayment.setTag("recharge");
                lblTopupmessage.setVisibility(View.GONE);
                lblStudentcountmessage.setText(thisActivity.getResources().getString(R.string.recharge_message));
                lblRs.setVisibility(View.GONE);
                // The plan card is shown only for recharge, because checkout asks for a plan type
                // only then.
                cvPlan.setVisibility(View.VISIBLE);

                if (paymentDetailsBean != null) {
                    txtStudents.setText(paymentDetailsBean.paid_student_count);
                } else {
                    txtStudents.setText("0");
                }


                // Recomputes once more now that both the tag and the student count are set.
                actionSetAmount();

                actionDisableNoOfStudents(true);

            } else if (selected.equalsIgnoreCase("topup")) {
                imgRecharge.setImageResource(R.drawable.radio_normal);
                imgTopup.setImageResource(R.drawable.radio_select);
                lnrPayment.setTag("topup");

                lblTopupmessage.setVisibility(View.VISIBLE);

                if (paymentDetailsBean != null) {
                    // The remaining days are added to the resource text only when a current plan
                    // is known.
                    lblTopupmessage.setText(thisActivity.getResources().getString(R.string.days_remaining_in_current_plan) + paymentDetailsBean.remaining_days);
                }

                lblStudentcountmessage.setText(thisActivity.getResources().getString(R.string.topup_message));

                // 10 is the top-up minimum that checkout enforces.
                txtStudents.setText("10");
                lblRs.setVisibility(View.VISIBLE);
                cvPlan.setVisibility(View.GONE);

                actionSetAmount();

                actionDisableNoOfStudents(false);
            }
        } else {
            if (lnrPayment.getTag().toString().equalsIgnoreCase("topup")) {
                imgRecharge.setImageResource(R.drawable.radio_select);
                imgTopup.setImageResource(R.drawable.radio_normal);
                lnrPayment.setTag("recharge");

                lblTopupmessage.setVisibility(View.VISIBLE);
                lblTopupmessage.setText(thisActivity.getResources().getString(R.string.days_remaining_in_current_plan) + paymentDetailsBean.remaining_days);
                cvPlan.setVisibility(View.VISIBLE);
                lblStudentcountmessage.setText(thisActivity.getResources().getString(R.string.topup_message));
                txtStudents.setText("10");

                lblRs.setVisibility(View.VISIBLE);
                actionSetAmount();
                actionDisableNoOfStudents(true);
            } else if (lnrPayment.getTag().toString().equalsIgnoreCase("recharge")) {
                imgRecharge.setImageResource(R.drawable.radio_normal);
                imgTopup.setImageResource(R.drawable.radio_select);
                lnrPayment.setTag("topup");


                lblStudentcountmessage.setText(thisActivity.getResources().getString(R.string.recharge_message));
                lblTopupmessage.setVisibility(View.GONE);
                lblRs.setVisibility(View.GONE);
                cvPlan.setVisibility(View.GONE);

                if (paymentDetailsBean != null) {
                    txtStudents.setText(paymentDetailsBean.paid_student_count);
                } else {
                    txtStudents.setText("0");
                }


                actionSetAmount();
                actionDisableNoOfStudents(false);
            }
        }
    }

    /**
     * Sets the lnrPlan tag and the radio images, then recomputes. Through actionSetAmount, monthly
     * shows the months row and yearly hides it.
     */
    void switchPlan(String selected) {
        if (!selected.equalsIgnoreCase("")) {
            if (selected.equalsIgnoreCase("monthly")) {
                imgMonthly.setImageResource(R.drawable.radio_select);
                imgYearly.setImageResource(R.drawable.radio_normal);
                lnrPlan.setTag("monthly");

            } else if (selected.equalsIgnoreCase("yearly")) {
                imgMonthly.setImageResource(R.drawable.radio_normal);
                imgYearly.setImageResource(R.drawable.radio_select);
                lnrPlan.setTag("yearly");
            }
        } else {
            if (lnrPlan.getTag().toString().equalsIgnoreCase("yearly")) {
                imgMonthly.setImageResource(R.drawable.radio_select);
                imgYearly.setImageResource(R.drawable.radio_normal);
                lnrPlan.setTag("monthly");
            } else if (lnrPlan.getTag().toString().equalsIgnoreCase("monthly")) {
                imgMonthly.setImageResource(R.drawable.radio_normal);
                imgYearly.setImageResource(R.drawable.radio_select);
                lnrPlan.setTag("yearly");
            }
        }
        // Runs for every branch, so the amount and the months row follow the new plan tag at once.
        actionSetAmount();
    }

    /**
     * Months × students × monthly fee, returned as the string form of a double. 3 months, 50
     * students and a fee of "10" give "1500.0", not "1500.00". Double.parseDouble throws when
     * monthly_fees is empty or not numeric.
     */
    String getMonthlyFees(double noOfMonth, double noOfStudents) {

        double totalFees = noOfMonth * noOfStudents * Double.parseDouble(monthly_fees);
        return "" + totalFees;
    }

    /**
     * Students × yearly fee, with no month factor: 50 students at "100" give "5000.0".
     */
    String getYearlyFees(double noOfSudents) {
        double totalFees = noOfSudents * Double.parseDouble(yearly_fees);
        return "" + totalFees;
    }

    /**
     * Students × days × top-up fee: 10 students, 30 remaining days and a fee of "0.5" give
     * "150.0".
     */
    String getTopupFees(double noOfDays, double noOfStudents) {

        double totalFees = noOfStudents * noOfDays * Double.parseDouble(topup_fees);
        return "" + totalFees;
    }

    /**
     * Recomputes txtAmount from the payment tag, the plan tag, the month label and the student
     * count, and shows the months row only for a monthly recharge. A blank student count clears
     * the amount. A tag matching none of the branches leaves the amount unchanged. Any exception,
     * such as a null tag or fees not yet loaded, is printed and also leaves the amount unchanged.
     */
    void actionSetAmount() {
        try {
            String studentCount = txtStudents.getText().toString();
            if (!studentCount.equalsIgnoreCase("")) {
                if (lnrPayment.getTag().toString().equalsIgnoreCase("recharge")) {

                    if (lnrPlan.getTag().toString().equalsIgnoreCase("monthly")) {
                        String monthlyFees = getMonthlyFees(Double.parseDouble(lblMonthsSpinner.getText().toString()), Double.parseDouble(studentCount));
                        txtAmount.setText(monthlyFees);
                        lnrNoOfMonths.setVisibility(View.VISIBLE);
                    } else if (lnrPlan.getTag().toString().equalsIgnoreCase("yearly")) {
                        String yearlyFees = getYearlyFees(Double.parseDouble(studentCount));
                        txtAmount.setText(yearlyFees);
                        lnrNoOfMonths.setVisibility(View.GONE);
                    }
                } else if (lnrPayment.getTag().toString().equalsIgnoreCase("topup")) {
                    // Uses the remaining days of the current plan, or 0 with no plan, in which
                    // case the top-up amount is "0.0".
                    int totalPaidDays = paymentDetailsBean != null ? paymentDetailsBean.remaining_days : 0;
                    String topupFees = getTopupFees(totalPaidDays, Double.parseDouble(studentCount));
                    txtAmount.setText(topupFees);
                    lnrNoOfMonths.setVisibility(View.GONE);
                }
            } else {
                txtAmount.setText("");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the current plan command as a GET with 20-second timeouts, then passes the response to
     * processCurrentPlanResult on the same thread.
     */
    class CurrentPlanPaymentTask implements Runnable     //non ui thread
    {
        String strResponse = "";
        String status = "";
        String select = "";
        boolean cancelTask = false;

        private void setCancel(boolean toCancel) {
            this.cancelTask = toCancel;
        }

        @Override
        public void run() {
            try {
                String urlString = thisActivity.getResources().getString(R.string.payment_teacher_current_plan_api);
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                API_SERVER_URL = API_SERVER_URL.substring(0, API_SERVER_URL.length() - 1);

                ArrayList<FormDataModel> formDataModelList = new ArrayList<>();
                formDataModelList.add(new FormDataModel("www-command", urlString));
                formDataModelList.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                formDataModelList.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));

                ArrayList<FormDataModel> headersModelList = new ArrayList<>();
                headersModelList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(20);
                helper.setWriteTimeout(20);
                helper.setReadTimeout(20);
                helper.setApiUrl(API_SERVER_URL);
                helper.setHeaders(headersModelList);
                helper.setParameters(formDataModelList);
                helper.setMediaType(helper.JSON);
                helper.setLog(true);
                helper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = helper.execute();
                processCurrentPlanResult(strResponse);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds the payment request from the request_ snapshot taken in the checkout click and posts
     * it as a multipart form.
     */
    class CheckoutPaymentTask implements Runnable     //non ui thread
    {
        String strResponse = "";
        String status = "";
        String select = "";
        boolean cancelTask = false;

        private void setCancel(boolean toCancel) {
            this.cancelTask = toCancel;
        }

        @Override
        public void run() {
            try {
                String urlString = thisActivity.getResources().getString(R.string.payment_add_transaction_api);
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                API_SERVER_URL = API_SERVER_URL.substring(0, API_SERVER_URL.length() - 1);

                ArrayList<FormDataModel> formDataModelList = new ArrayList<>();
                formDataModelList.add(new FormDataModel("www-command", urlString));
                formDataModelList.add(new FormDataModel("teacher_id", SchoolPreferences.getTeacherId(thisActivity)));
                formDataModelList.add(new FormDataModel("session_token", SchoolPreferences.getSessionToken(thisActivity)));
                formDataModelList.add(new FormDataModel("payment_type", request_payment_type));

                // plan_type is sent only for a recharge, and no_of_months only for a monthly
                // recharge. The remaining fields are always sent, with the fees as the raw server
                // strings.
                if (request_payment_type.equalsIgnoreCase("recharge")) {
                    formDataModelList.add(new FormDataModel("plan_type", request_plan_type));

                    if (request_plan_type.equalsIgnoreCase("monthly")) {
                        formDataModelList.add(new FormDataModel("no_of_months", request_no_of_months));
                    }
                }

                formDataModelList.add(new FormDataModel("student_count", request_student_count));
                formDataModelList.add(new FormDataModel("final_amount", request_final_amount));
                formDataModelList.add(new FormDataModel("expiry_date", request_expiry_date));
                formDataModelList.add(new FormDataModel("monthly_fees", request_monthly_fees));
                formDataModelList.add(new FormDataModel("yearly_fees", request_yearly_fees));
                formDataModelList.add(new FormDataModel("topup_fees", request_topup_fees));

                ArrayList<FormDataModel> headersModelList = new ArrayList<>();
                headersModelList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(API_SERVER_URL);
                helper.setHeaders(headersModelList);
                helper.setParameters(formDataModelList);
                // Multipart POST with 15-second timeouts, matching the profile update.
                helper.setMediaType(helper.MULTIPARTBODY_FORM);
                helper.setLog(true);
                helper.setMethod("post");

                if (cancelTask) {
                    return;
                }

                strResponse = helper.execute();
                processPaymentRequestResult(strResponse);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Handles the checkout response. A session_error logs the user out and opens Login; a
         * payment_url opens MakePaymentWebViewFragment with that URL. The two checks are
         * independent, so a response carrying both keys triggers both.
         */
        void processPaymentRequestResult(String strResponse) {
            try {
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    jsonObj.getString("status");
                }
                if (jsonObj.has("message")) {
                    jsonObj.getString("message");
                }

                if (jsonObj.has("session_error")) {
                    Utilities.logI("session expired.." + jsonObj.getString("session_error"));
                    Login.session = "1";
                    SchoolPreferences.logout(thisActivity);

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showActivity(thisActivity, Login.class);
                        }
                    });
                }

                if (jsonObj.has("payment_url")) {
                    final String payment_url = jsonObj.getString("payment_url");

                    // Fragment transactions are run from the main thread, so the navigation is
                    // posted there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            Bundle bndlCheckout = new Bundle();
                            bndlCheckout.putString("payment_url", payment_url);
                            // The MHandler is created here on the main thread, so its default
                            // constructor binds it to the main looper and handleMessage runs where
                            // touching the views is allowed.
                            bndlCheckout.putSerializable("mHandler", new MHandler());

                            MakePaymentWebViewFragment makePaymentsfragment = new MakePaymentWebViewFragment();
                            makePaymentsfragment.setArguments(bndlCheckout);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            // Replacing frmRoot and adding to the back stack means going back
                            // returns here, where onCreateView reuses the kept rootView.
                            transaction.replace(R.id.frmRoot, makePaymentsfragment, "MakePaymentWebViewFragment");
                            transaction.addToBackStack("MakePaymentWebViewFragment");
                            transaction.commit();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the HomeActivity title, background and navigation frames each time this screen
     * becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.strFrom = "";

        // space out the school name and show it in upper case as the title
        String title = SchoolPreferences.getSchoolName(thisActivity);
        // Every character except the last gets a space after it: "abc" becomes "a b c", and the
        // loop below then upper-cases the letters to "A B C".
        title = title.replaceAll(".(?!$)", "$0 ");
        StringBuilder buf = new StringBuilder(title);
        // Character.toUpperCase maps each char on its own, with none of the locale rules that
        // String.toUpperCase() applies.
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (Character.isLowerCase(c)) {
                buf.setCharAt(i, Character.toUpperCase(c));
            }
        }
        HomeActivity.lblTitle.setText(buf);
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);

        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    /**
     * Undoes the grey background from onResume; onResume sets it again when the screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();

        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);

    }

    /**
     * Only rlyCicoHeader is shown again here; the other two header views hidden in init are left
     * as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.VISIBLE);
    }

    class MHandler extends Handler implements Serializable {
        // The payment page's arguments hold this handler, and they are written out when the app
        // goes to the background. No field is written, so this fragment is not serialized with
        // it; read back after the process has ended, it is a plain handler, as this fragment is
        // gone.
        private static final ObjectStreamField[] serialPersistentFields = {};

        private Object readResolve() {
            return new Handler(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            if (msg.what == 500) {
                if (msg.obj.toString().equalsIgnoreCase("webview")) {
                    // With the tag empty, checkout stops at its first check and asks for a payment
                    // type until one is chosen again.
                    lnrPayment.setTag("");
                    cvPlan.setVisibility(View.GONE);
                    lnrNoOfMonths.setVisibility(View.GONE);
                    txtStudents.setText("50");
                    fromwebview = "dummy";
                    txtAmount.setText("750.00");
                }

            }
        }
    }
}
