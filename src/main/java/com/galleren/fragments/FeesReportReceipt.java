/*
 * Loads one fees record from the server and shows it as a receipt form that can be edited,
 * resubmitted or emailed as a report. On view creation, init binds the views and reads
 * feesrecord_id and student_id from the arguments, then PostMethod fetches the record through
 * Volley. GetFeesHeaderListTask parses the response off the main thread into feesHeaderList,
 * studentList and the string fields, and ValueSettings then inflates one row per fee head, fills
 * the form, applies edit access and attaches the text watchers. The watchers share subtotal,
 * lessAmount, misc_amount and clearall with updateTotal. The Pay Fees button validates the rows
 * and amounts and sends them with SendMessageTask, which also sends the email report command.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.bean.FeesReportReceiptBean;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesReportReceipt extends SchoolFragment {

    /**
     * Resources of the host activity, taken in onCreateView before init, because PostMethod needs
     * them for the API URL and SendMessageTask for error text.
     */
    Resources res;
    /**
     * Kept across onCreateView calls, so the layout is inflated and init runs once per fragment
     * instance, and a later call returns the filled form without fetching again.
     */
    View feesView;
    Activity thisActivity;
    ProgressDialog loading;
    StringRequest stringRequest;

    TextView lblDate,lblFeeReport,lblFeesTitle,lblFeesMultiple;
    EditText txtTuitionFees,txtReceiptNo,txtStudentName,txtClassSec,txtYear,txtSelectedMonth,txtBalanceDue;
    EditText txttotal,txtless,txtReceived,txtBalance,txtMISC,txtMiscRemarks;
    Button btnPayFees,btnReports;
    LinearLayout lnrReceipt,lnrSelectedMonth;
    /**
     * One bean per fee head, in the order of the feesheads_ids array; index n matches index n of
     * edittextList.
     */
    ArrayList<FeesReportReceiptBean> feesHeaderList=new ArrayList<FeesReportReceiptBean>();
    ArrayList<StudentBean> studentList=new ArrayList<StudentBean>();
    /**
     * Amount fields of the inflated head rows, appended by ValueSettings in the same order as
     * feesHeaderList.
     */
    ArrayList<EditText> edittextList=new ArrayList<EditText>();
    /**
     * The fixed receipt fields that AdminAccess disables together with the head rows when editing
     * is not allowed.
     */
    ArrayList<EditText> edittextdisableList=new ArrayList<EditText>();
    Bundle bundle;
    /**
     * Array of {"id", "amount"} objects, one per head, rebuilt on focus loss and on Pay Fees, then
     * sent base64 encoded with the voucher update.
     */
    JSONArray myArray;
    int total;
    MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);

    /**
     * Record values parsed from feesrecord_details. Pay Fees overwrites several of them with the
     * form text before sending, so the request carries the edited values.
     */
    String feesrecord_id="",student_id="",discount_amount="",receipt_number="",balance_amount="",paid_date="";
    String total_amount="",amount_received="",display_date="",formonth_display="",send_sms="",email_id="",MISC="";
    String editable="",academic_yearfrom="",academic_yearto="",past_due_balance="",misc_remarks="";
    /**
     * Whole-number working values: lessAmount is the discount, overalltotal the past due balance,
     * misc_amount the misc charge, subtotal the sum of head amounts times months, clearall the
     * upper limit for the discount, and balance the total minus received.
     */
    int lessAmount = 0,balance=0,overalltotal=0,clearall=0,subtotal = 0,misc_amount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity and its resources are read before init, because init starts the fetch that
        // uses both.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        if (feesView == null) {
            feesView = inflater.inflate(R.layout.fees_report_search_receipt, container, false);
            init();
        }
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds the receipt views, reads the arguments, wires the buttons and starts the fetch. The
     * head rows and values are filled later, when the response reaches ValueSettings.
     */
    private void init() {
        bundle = getArguments();
        lnrReceipt=(LinearLayout)feesView.findViewById(R.id.lnrReceipt);
        lnrSelectedMonth=(LinearLayout)feesView.findViewById(R.id.lnrSelectedMonth);
        lblDate=(TextView)feesView.findViewById(R.id.lblDate);
        lblFeeReport=(TextView)feesView.findViewById(R.id.lblFeeReport);
        txtReceiptNo=(EditText)feesView.findViewById(R.id.txtReceiptNo);
        txtStudentName=(EditText)feesView.findViewById(R.id.txtStudentName);
        txtClassSec=(EditText)feesView.findViewById(R.id.txtClassSec);
        txtYear=(EditText)feesView.findViewById(R.id.txtYear);
        txtSelectedMonth=(EditText)feesView.findViewById(R.id.txtSelectedMonth);
        txtMISC=(EditText)feesView.findViewById(R.id.txtMISC);
        txtMiscRemarks=(EditText)feesView.findViewById(R.id.txtMiscRemarksReport);
        txtBalanceDue=(EditText)feesView.findViewById(R.id.txtBalanceDue);
        txttotal=(EditText)feesView.findViewById(R.id.txttotal);
        txtless=(EditText)feesView.findViewById(R.id.txtless);
        txtReceived=(EditText)feesView.findViewById(R.id.txtReceived);
        txtBalance=(EditText)feesView.findViewById(R.id.txtBalance);
        // While a finger is on the remarks field, the parent is asked not to intercept the touch,
        // so drag gestures reach the field; on ACTION_UP the parent may intercept again. Returning
        // false lets the EditText still handle every event.
        txtMiscRemarks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() ==R.id.txtMiscRemarksReport) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        btnPayFees=(Button)feesView.findViewById(R.id.btnPayFees);
        btnReports=(Button)feesView.findViewById(R.id.btnReports);

        // With no arguments both ids stay empty strings and are sent empty in the fetch URL.
        if (bundle != null) {
            feesrecord_id = bundle.getString("feesrecord_id");
            student_id = bundle.getString("student_id");
        }

        // Both buttons share the same handler type, which switches on the view id.
        btnPayFees.setOnClickListener(new OnClick());
        btnReports.setOnClickListener(new OnClick());

        btnPayFees.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnReports.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));

        // The fetch starts only after every view is bound, because the response handler writes
        // into those views.
        PostMethod();

        // The label keeps its layout text when the shared HomeActivity value is empty.
        if(!HomeActivity.strFeeReport.equalsIgnoreCase("")) {
            lblFeeReport.setText(HomeActivity.strFeeReport);
        }
    }

    /**
     * Shows a progress dialog and posts to the API with all parameters in the query string. On
     * success the raw response goes to GetFeesHeaderListTask, which dismisses the dialog once
     * parsing is done; on error the dialog is dismissed here and an alert whose only button
     * finishes the host activity is shown.
     */
    private void PostMethod()   {
        loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
        final String url = res.getString(R.string.API_SERVER_URL)+"www-command=feesreport-student_feesrecord_data&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity)
                +"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&student_id="+student_id+"&feesrecord_id="+feesrecord_id;

        // The regex replaces everything after session_token= up to the next "&" with "***", so the
        // logged URL never shows the token.
        Utilities.logE("url :" + url.replaceAll("session_token=[^&]*", "session_token=***"));

        stringRequest = new StringRequest(Request.Method.POST,url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utilities.logE("result :" + response);
                new GetFeesHeaderListTask(response)
                        .execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stringRequest.cancel();
                if(loading!=null&&loading.isShowing()){
                    loading.dismiss();
                }
                // Any exception from building or showing the dialog is caught and only logged.
                try{
                    new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thisActivity.finish();
                                }
                            }).setMessage("Something went wrong! Please restart the app again.").create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        RequestQueue requestQueue= SchoolApplication.getRequestQueue(thisActivity);
        requestQueue.add(stringRequest);
        // The first attempt times out after 10000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared HomeActivity frames for this screen: back and next-back shown, next and
        // profile hidden.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    //title change
    @Override
    public void onPause() {
        super.onPause();
        // The regex inserts a space after every character except the last, so "FEES REPORT"
        // becomes "F E E S   R E P O R T", with three spaces where the original one was; the loop
        // then upper-cases any lowercase letter.
        StringBuilder sb = new StringBuilder("FEES REPORT".replaceAll(".(?!$)", "$0 "));
        for (int i = 0; i < sb.length(); i++) {
            char currentChar = sb.charAt(i);
            if (Character.isLowerCase(currentChar)) {
                sb.setCharAt(i, Character.toUpperCase(currentChar));
            }
        }
        // The spaced title is written when the fragment pauses, so it is what the home title shows
        // after leaving this screen.
        HomeActivity.lblTitle.setText(sb);
    }

    /**
     * Fills the form from the parsed fields and lists; it must run on the main thread after
     * GetFeesHeaderListTask has filled feesHeaderList and studentList. Each head gets an inflated
     * row with its amount field, numbered title and month count, added to lnrReceipt and to
     * edittextList in head order.
     */
    public void ValueSettings() {

        lblDate.setText("Deposit Date: "+display_date);

        myArray=new JSONArray();
        // i counts rows from 1 for the title, so the first head is labelled "1. " followed by its
        // name.
        int i =0;
        subtotal = 0;
        for (int itemCnt = 0 ;itemCnt<feesHeaderList.size();itemCnt++){
            FeesReportReceiptBean bean=feesHeaderList.get(itemCnt);
            i++;
            LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService( getActivity().LAYOUT_INFLATER_SERVICE );
            View dynamicView = inflater.inflate( R.layout.fees_record_search_receipt_inflate, null );
            txtTuitionFees=(EditText)dynamicView.findViewById(R.id.txtTuitionFees);
            lblFeesTitle=(TextView)dynamicView.findViewById(R.id.lblFeesTitle);
            lblFeesMultiple=(TextView)dynamicView.findViewById(R.id.lblFeesMultiple);

            // An amount of exactly "0.00" is shown as an empty field; any other text is shown as
            // received.
            if (bean.feeshead_amount.equalsIgnoreCase("0.00")){
                txtTuitionFees.setText("");
            }else {
                txtTuitionFees.setText(bean.feeshead_amount);
            }

            lblFeesTitle.setText(i+". "+bean.feeshead_name+": ");

            // The multiplier label appears only for a count other than "0"; a count of "3" shows
            // "x3".
            if (!bean.paid_months_count.equalsIgnoreCase("0")){
                lblFeesMultiple.setText("x"+bean.paid_months_count);
            }

            edittextList.add(txtTuitionFees);
            // A head of "1200.00" with count "3" adds 1200 * 3 = 3600; count "0" is raised to 1 by
            // Math.max and adds 1200. An empty or non-numeric amount, or a count such as "2.5",
            // throws here.
            subtotal += Float.valueOf(bean.feeshead_amount).intValue()*Math.max(1, Integer.parseInt(bean.paid_months_count));

            lnrReceipt.addView(dynamicView);
        }

        // The student details must contain at least one entry; an empty studentList makes get(0)
        // throw.
        StudentBean studentBean =studentList.get(0);
        txtStudentName.setText(studentBean.first_name+" "+studentBean.last_name);
        txtClassSec.setText(studentBean.class_name);

        // Without a month display, the year field is built from the academic year bounds as "APR
        // <from> - MAR <to>".
        if (formonth_display.equalsIgnoreCase("")) {
            txtYear.setText("APR " + academic_yearfrom + " - MAR " + academic_yearto);
        } else {
            txtYear.setText(formonth_display);
        }

        // A misc amount of 0 or less is shown as an empty field.
        if (misc_amount>0){
            txtMISC.setText(""+misc_amount);
        }else {
            txtMISC.setText("");
        }
        txtMiscRemarks.setText(misc_remarks);
        txtBalanceDue.setText(past_due_balance);
        // The past due balance is truncated to a whole number, so "250.75" gives 250; an empty
        // value throws NumberFormatException.
        overalltotal = Float.valueOf(past_due_balance).intValue();
        txttotal.setText(""+total_amount);
        txtReceived.setText(""+amount_received);
        txtReceiptNo.setText(receipt_number);
        if (discount_amount.equalsIgnoreCase("0.00")){
            txtless.setText("");
        }else {
            txtless.setText(""+discount_amount);
        }

        // The discount is read as a number and truncated to a whole amount unless it is exactly
        // "0.00", so a value like "150.00" gives 150. The same rule applies to total_amount on
        // the next lines.
        lessAmount=discount_amount.equalsIgnoreCase("0.00") ? 0 : Float.valueOf(discount_amount).intValue();
        txtBalance.setText(""+balance_amount);
        // total must be readable as a number at this point, because the text watchers below do
        // integer arithmetic on txttotal.
        total= Float.valueOf(txttotal.getText().toString()).intValue();

        // The loaded values were all written above before any watcher exists, so filling the form
        // does not trigger recomputation; only edits made after EditTextWatcher runs change the
        // totals.
        AdminAccess();
        EditTextWatcher();
        // Even where editing is allowed, a row that already shows an amount is locked when the
        // stored accountant edit access is "0"; rows shown empty, from "0.00", stay editable.
        for (int j=0;j<edittextList.size();j++){
            if (!edittextList.get(j).getText().toString().equalsIgnoreCase("")
                    && SchoolPreferences.getAccountEditAccess(thisActivity).equalsIgnoreCase("0")){
                edittextList.get(j).setEnabled(false);
                edittextList.get(j).setFocusable(false);
            }
        }

    }

    //disabling all the elements
    private void AdminAccess() {
        // The fixed fields are collected here and locked together with the head rows in two cases:
        // any account type other than "admin", or an admin on a record whose editable flag is
        // "no". Both cases hide Pay Fees and leave Reports.
        edittextdisableList.add(txtReceiptNo);
        edittextdisableList.add(txtStudentName);
        edittextdisableList.add(txtClassSec);
        edittextdisableList.add(txtYear);
        edittextdisableList.add(txtSelectedMonth);
        edittextdisableList.add(txtMISC);
        edittextdisableList.add(txtMiscRemarks);
        edittextdisableList.add(txtBalanceDue);
        edittextdisableList.add(txttotal);
        edittextdisableList.add(txtless);
        edittextdisableList.add(txtReceived);
        edittextdisableList.add(txtBalance);

        // The type check ignores case, so "Admin" and "ADMIN" count as admin.
        if(!SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")){
            for (int itemCnt = 0; itemCnt <edittextdisableList.size(); itemCnt++) {
                edittextdisableList.get(itemCnt).setEnabled(false);
                edittextdisableList.get(itemCnt).setFocusable(false);
            }
            for (int itemCnt = 0; itemCnt <edittextList.size(); itemCnt++) {
                edittextList.get(itemCnt).setEnabled(false);
                edittextList.get(itemCnt).setFocusable(false);

            }
            btnPayFees.setVisibility(View.GONE);
            btnReports.setVisibility(View.VISIBLE);
        }else {
            // Only the exact text "no", in any case, locks the form for an admin; any other value,
            // including an empty one when the key was absent, leaves it editable with both buttons
            // shown.
            if(editable.equalsIgnoreCase("no")){
                for (int itemCnt = 0; itemCnt <edittextdisableList.size(); itemCnt++) {
                    edittextdisableList.get(itemCnt).setEnabled(false);
                    edittextdisableList.get(itemCnt).setFocusable(false);
                }
                for (int itemCnt = 0; itemCnt <edittextList.size(); itemCnt++) {
                    edittextList.get(itemCnt).setEnabled(false);
                    edittextList.get(itemCnt).setFocusable(false);

                }
                btnPayFees.setVisibility(View.GONE);
                btnReports.setVisibility(View.VISIBLE);
            }else {
                btnPayFees.setVisibility(View.VISIBLE);
                btnReports.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by every head row. When any row loses focus, myArray is rebuilt from all rows in head
     * order with each row's trimmed text; an exception from put is swallowed and that head is left
     * out.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                myArray=new JSONArray();
                int i =0;
                for (int itemCnt = 0 ;itemCnt<feesHeaderList.size();itemCnt++) {
                    FeesReportReceiptBean bean=feesHeaderList.get(itemCnt);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", bean.fees_head_id);
                        jsonObject.put("amount", edittextList.get(i).getText().toString().trim());
                        myArray.put(jsonObject);
                        Utilities.logI("myArray1 " + myArray);
                    } catch (Exception e) {
                    }
                    i++;
                }

            }
        }
    };

    /**
     * Seeds the discount limit and attaches the listeners. Misc, discount and row edits call
     * updateTotal, which writes the total and the received field; writing received fires the
     * received watcher, which writes the balance, so every such edit leaves received equal to the
     * total and the balance at 0.
     */
    public void EditTextWatcher(){

        // Before the first recompute, the discount limit is the loaded total, which already has
        // the loaded discount taken off; after updateTotal it becomes the gross sum without the
        // discount. An empty total leaves clearall unchanged.
        if (!txttotal.getText().toString().trim().equalsIgnoreCase("")){
            clearall = Float.valueOf(txttotal.getText().toString()).intValue();
        }
        Utilities.logV("clear " + clearall);

        for (final EditText textView : edittextList){
            textView.setOnFocusChangeListener(focusListener);
        }

        txtMISC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,int start, int before, int count) {

                // Integer.parseInt accepts only whole numbers, so text such as "50.5" or a lone
                // "-" also fails and keeps the previous misc amount.
                if (!txtMISC.getText().toString().equalsIgnoreCase("")) {
                    // A value beyond int range keeps the last misc amount.
                    try {
                        misc_amount = Integer.parseInt(txtMISC.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An emptied misc field counts as no misc charge.
                    misc_amount = 0;
                }

                // The total is recomputed on every change of the misc text, one keystroke at a
                // time.
                updateTotal();

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtless.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The discount is checked against clearall on every keystroke, so partial input is
            // validated as typed.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!txtless.getText().toString().trim().equalsIgnoreCase("")) {

                    // A discount larger than clearall is rejected and the field is cleared. The
                    // clear fires this watcher again with empty text, which sets lessAmount to 0
                    // and recomputes the total. The text may be a loaded amount like "150.00", so
                    // it is read as a number and truncated to a whole amount.
                    if (clearall>= Float.valueOf(txtless.getText().toString()).intValue()) {
                        lessAmount = Float.valueOf(txtless.getText().toString()).intValue();
                    }else {
                        lessAmount =0;
                        Utilities.showAlert(thisActivity,"Less amount should not be higher than total amount");
                        txtless.setText("");
                    }

                    // The total is recomputed for a non-empty discount. Clearing the field
                    // resets lessAmount and recomputes the total as well.
                    updateTotal();
                } else {
                    lessAmount = 0;
                    updateTotal();
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Fires both when the user types and each time updateTotal writes the received field.
        txtReceived.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!txtReceived.getText().toString().equalsIgnoreCase("")) {
                    // The balance is always total minus received. An empty received field means
                    // nothing was paid, so the balance equals the total, for example 500 total and
                    // "" received gives 500. Both fields are read as numbers and truncated to whole
                    // amounts, so a loaded value like "150.00" is accepted.
                    balance = Float.valueOf(txttotal.getText().toString()).intValue()-Float.valueOf(txtReceived.getText().toString()).intValue();
                } else {
                    // An empty or non-numeric total makes Float.valueOf throw here.
                    balance = Float.valueOf(txttotal.getText().toString()).intValue();
                }
                // The balance is written as a whole number, so "550.75" total with "500" received
                // shows 51.
                updateBalance();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Each row captures its own index in pos, so the watcher always reads the bean at the same
        // index as its field.
        for (int itemCnt = 0 ;itemCnt<edittextList.size();itemCnt++) {
            final EditText editText=edittextList.get(itemCnt);
            final int pos=itemCnt;
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    Utilities.logE("afterTextChanged");

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    Utilities.logE("before change");
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    Utilities.logE("onTextChanged");
                    FeesReportReceiptBean bean=feesHeaderList.get(pos);
                    if(!editText.getText().toString().equalsIgnoreCase("")){
                        // A month count of "0" (a head that is not monthly) counts as one, as in
                        // updateTotal, which overwrites subtotal anyway when there is more than one head.
                        subtotal = Float.valueOf(editText.getText().toString()).intValue()*Math.max(1, Integer.parseInt(bean.paid_months_count));

                    }else {
                        // An emptied row sets subtotal to 0; with a single head the total then
                        // drops to past due plus misc minus discount.
                        subtotal = 0;
                    }

                    Utilities.logE("sizeof1" + feesHeaderList.size());

                    // With more than one head, updateTotal rebuilds the subtotal from the beans,
                    // so the typed text is copied into this row's bean first. Emptying a row
                    // leaves the bean with its last non-empty amount, which is still counted.
                    if (edittextList.size()>1){
                        if (!editText.getText().toString().trim().equalsIgnoreCase("")){
                            feesHeaderList.get(pos).feeshead_amount = editText.getText().toString();
                        }

                    }

                    updateTotal();

                }
            });
        }
    }

    /**
     * Writes the whole-number balance computed by the received watcher.
     */
    private void updateBalance() {
        txtBalance.setText(""+balance);
    }

    /**
     * Writes the new total and received amounts and resets the discount limit; called from the
     * misc, discount and row watchers.
     */
    private void updateTotal() {

        Utilities.logE("sizeof" + feesHeaderList.size());
        // Above one head, the subtotal is rebuilt from every bean so edits to other rows count
        // too. A single head keeps the subtotal the receipt opened with or the row watcher left.
        if (feesHeaderList.size()>1){

            subtotal=0;
            for (FeesReportReceiptBean itemHeader : feesHeaderList){

                // For each head an empty amount counts as 0 and an empty or "0" month count as 1;
                // amount "500" with count "2" adds 1000, amount "300" with count "0" adds 300.
                int firstNum = 0;
                int secondNum = 0;

                if (!itemHeader.feeshead_amount.equalsIgnoreCase("")){
                    firstNum = Float.valueOf(itemHeader.feeshead_amount).intValue();
                }

                if (!itemHeader.paid_months_count.equalsIgnoreCase("")&&!itemHeader.paid_months_count.equalsIgnoreCase("0")){
                    secondNum = Integer.parseInt(itemHeader.paid_months_count);
                } else {
                    secondNum = 1;
                }
                int sum = firstNum*secondNum;
                Utilities.logE("sum"+sum);
                subtotal += sum;
            }

        }

        // The total is subtotal plus the past due balance plus misc minus the discount, for example
        // 600 + 0 + 50 - 100 = 550. clearall leaves out the discount so the discount check compares
        // against 650.
        txttotal.setText("" + (subtotal + overalltotal + misc_amount - lessAmount));
        clearall = subtotal + overalltotal + misc_amount;
        // Writing received fires its watcher, so the balance is recomputed right after as total
        // minus received, which is 0.
        txtReceived.setText(txttotal.getText().toString());
    }

    /**
     * One handler for both buttons, chosen by view id; both check for internet first and show a
     * connection alert without it.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btnPayFees:
                    if(Utilities.haveInternet(thisActivity)){
                        // The form text is copied into the record fields that SendMessageTask
                        // reads, so the request carries what is on screen rather than the loaded
                        // values.
                        total_amount=txttotal.getText().toString().trim();
                        amount_received=txtReceived.getText().toString().trim();
                        discount_amount=txtless.getText().toString().trim();
                        receipt_number=txtReceiptNo.getText().toString().trim();
                        balance_amount=txtBalance.getText().toString().trim();
                        MISC=txtMISC.getText().toString().trim();
                        misc_remarks=txtMiscRemarks.getText().toString().trim();
                        myArray=new JSONArray();
                        // checkEdittext starts false, so a record with no heads skips the loop and
                        // sends nothing.
                        boolean checkEdittext=false;int i =0;
                        for (int itemCnt = 0 ;itemCnt<feesHeaderList.size();itemCnt++){
                            FeesReportReceiptBean bean=feesHeaderList.get(itemCnt);
                            // The first empty row stops the check with a message naming its head.
                            if(edittextList.get(i).getText().toString().trim().equalsIgnoreCase("")){
                                checkEdittext=false;
                                Utilities.showAlert(thisActivity,"Please enter "+bean.feeshead_name.toLowerCase()+" amount");
                                break;
                            }else{
                                // "PAID" is accepted as an amount. Any other text must parse as a
                                // number and be non-zero. i advances only with itemCnt, so it always
                                // indexes the row that matches this bean.
                                if(edittextList.get(i).getText().toString().trim().equalsIgnoreCase("PAID")||Float.parseFloat(edittextList.get(i).getText().toString().trim())!=0){

                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("id", bean.fees_head_id);
                                        jsonObject.put("amount", edittextList.get(i).getText().toString().trim());
                                        myArray.put(jsonObject);
                                        Utilities.logI("myArray " + myArray);
                                    } catch (Exception e) {
                                    }
                                    checkEdittext=true;
                                    i++;
                                }else{
                                    checkEdittext=false;
                                    Utilities.showAlert(thisActivity,"Please enter valid "+bean.feeshead_name.toLowerCase()+" amount");
                                    break;
                                }
                            }
                        }

                        // Received is checked only after every row passed. It is truncated before
                        // each test, so "0.5" becomes 0 and is rejected, and received "550.9"
                        // against total "550" compares 550 with 550 and is accepted.
                        if (checkEdittext){
                            if(amount_received.equalsIgnoreCase("")){
                                Utilities.showAlert(thisActivity,"Please enter received amount");
                            }else {
                                if (Float.valueOf(amount_received).intValue()<=0){
                                    Utilities.showAlert(thisActivity,"Please enter valid received amount");
                                }else {
                                    if(Float.valueOf(amount_received).intValue()>Float.valueOf(total_amount).intValue()){
                                        Utilities.showAlert(thisActivity,"Received amount is higher than total amount");
                                    }else{
                                        new SendMessageTask("feesreport-voucher_update").execute();
                                    }
                                }
                            }
                        }

                    }else{
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }

                    break;
                case R.id.btnReports:
                    if(Utilities.haveInternet(thisActivity)){
                        // With no student email the user must confirm before the report request is
                        // sent; with an email it is sent at once. Both paths send the same
                        // command.
                        if(email_id.equalsIgnoreCase("")){
                            new AlertDialog.Builder(thisActivity)
                                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new SendMessageTask("feesreport-send_email_report").execute();
                                            dialog.cancel();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setMessage("This student didn't have email id so the report will sent to the school admin. Are you sure you want to send this report to admin?").create().show();

                        }else{
                            new SendMessageTask("feesreport-send_email_report").execute();

                        }
                    }else{
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;
            }
        }
    }

    /**
     * Posts a multipart request for the command given to the constructor, always with the session
     * and record ids, and for the voucher update also the amounts, receipt number, encoded heads
     * and misc values. The parsed status, message, students and error decide what onPostExecute
     * shows.
     */
    class SendMessageTask extends AsyncTask<String, String, String> {
        /**
         * All results start empty, so when the response has none of the keys onPostExecute shows
         * the message alert.
         */
        String APIUrl,response="",message="",status="",students="",error="";
        public SendMessageTask(String strApiUrl) {
            this.APIUrl = strApiUrl;
        }

        @Override
        protected void onProgressUpdate(String... message) {
            Utilities.logV("data " + message);

            // A first progress value of "error" shows a short "Connection Busy" toast.
            if (message[0].equals("error")) {
                Toast.makeText(thisActivity, "Connection Busy", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress text depends on send_sms being "yes", ignoring case.
            if (send_sms.equalsIgnoreCase("yes")){
                loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");
            }else{
                loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
            }

        }

        @Override
        protected String doInBackground(String... param) {
            try {
                // reqEntity is a field that is recreated on every send, so each request carries
                // only its own parts.
                reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("www-command", new StringBody(APIUrl));
                reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
                reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
                reqEntity.addPart("student_id",new StringBody(student_id));
                reqEntity.addPart("feesrecord_id",new StringBody(feesrecord_id));
                if(APIUrl.equalsIgnoreCase("feesreport-voucher_update")){
                    reqEntity.addPart("total_amount",new StringBody(total_amount));
                    reqEntity.addPart("amount_received",new StringBody(amount_received));
                    reqEntity.addPart("discount_amount",new StringBody(discount_amount));
                    reqEntity.addPart("receipt_number",new StringBody(receipt_number));
                    // The heads array is sent as base64 of its JSON text, for example of
                    // [{"id":"3","amount":"500"}].
                    reqEntity.addPart("feeshead_amount",new StringBody(Utilities.base64Encode(myArray.toString())));
                    reqEntity.addPart("balance_amount",new StringBody(balance_amount));
                    reqEntity.addPart("misc_amount",new StringBody(MISC));
                    // The remarks part is encoded as UTF-8 explicitly, unlike the other parts.
                    reqEntity.addPart("misc_remarks",new StringBody(misc_remarks, StandardCharsets.UTF_8));

                }

                Utilities.logI("student_id "+student_id);
                Utilities.logI("feesrecord_id "+feesrecord_id);
                Utilities.logI("total_amount "+total_amount);
                Utilities.logI("amount_received "+amount_received);
                Utilities.logI("discount_amount "+discount_amount);
                Utilities.logI("receipt_number" + receipt_number);
                Utilities.logI("feeshead_amount"+myArray.toString());
                Utilities.logI("balance_amount"+balance_amount);
                Utilities.logI("misc_amount"+MISC);
                Utilities.logI("misc_remarks"+misc_remarks);

                Utilities.logI("APIUrl=>" + APIUrl);
                response = Utilities.callPostAPI(thisActivity, "", reqEntity);
                Utilities.logI("response= " + response);
                // A response equal to "error", ignoring case, is treated as a failed call and
                // gives the API_PROBLEM message.
                if(!response.equalsIgnoreCase("error")) {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                        Utilities.logI("status==>" + status);
                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                        Utilities.logI("message==>" + message);
                    }
                    if (jsonObject.has("students")) {
                        students = jsonObject.getString("students");
                        Utilities.logI("message==>" + message);
                    }

                    if (jsonObject.has("session_error")) {
                        error = jsonObject.getString("session_error");
                        Utilities.logV("session error" + error);   //to remove session
                    }

                }else{
                    message=res.getString(R.string.API_PROBLEM);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message=res.getString(R.string.API_PROBLEM);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if(loading!=null&&loading.isShowing()){
                loading.dismiss();
            }

            // Only a status of "success", in any case, counts as done; the server message is shown
            // and the fees screen is reset through Utilities.
            if (status.equalsIgnoreCase("success")) {

                new AlertDialog.Builder(thisActivity)
                        .setTitle(thisActivity.getResources().getString(R.string.app_name))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setMessage(""+message).create().show();


                Utilities.fragmentSelectClear(thisActivity,"Fees");

            }else {
                // A session error logs the user out and opens Login; otherwise the students text,
                // when present, is shown in place of the message.
                if(!error.equalsIgnoreCase("")){
                    Login.session="1";
                    SchoolPreferences.logout(thisActivity);
                    Utilities.showActivity(thisActivity, Login.class);
                }else {
                    if (!students.equalsIgnoreCase("")){
                        Utilities.showAlert(thisActivity, students);
                    }else {
                        Utilities.showAlert(thisActivity, message);
                    }
                }
            }

        }
    }

    /**
     * Parses the fetch response in the background into the fragment's lists and record fields,
     * then hands over to ValueSettings on the main thread, or to the login screen on a session
     * error.
     */
    public class GetFeesHeaderListTask extends AsyncTask<String, String,String> {
        JSONObject responseObj,headerObj,feesHeaderobj;JSONArray headerArr,studentArr;
        /**
         * strSNo starts at 0, so students are numbered from "1".
         */
        String SERVER_URL,strResponse = "",error="",status="",message="",accountant_edit_access="";int strSNo;
        ArrayList<String> ids=new ArrayList<String>();

        public GetFeesHeaderListTask(String result) {
            this.strResponse = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lists are cleared on the main thread before parsing begins, so a reused fragment
            // does not keep the previous record's heads or students.
            feesHeaderList.clear();
            studentList.clear();
        }

        @Override
        protected String doInBackground(String... param) {

            try {
                // Any exception, such as malformed JSON or a missing head, stops parsing at that
                // point and is only logged; onPostExecute still calls ValueSettings with what was
                // parsed so far.
                responseObj = new JSONObject(strResponse);
                if (responseObj.has("status"))
                    status = responseObj.getString("status");

                if (responseObj.has("message"))
                    message = responseObj.getString("message");

                // The edit access is stored in preferences here, and ValueSettings reads it back
                // to lock rows that already have amounts.
                if (responseObj.has("accountant_edit_access")) {
                    accountant_edit_access = responseObj.getString("accountant_edit_access");
                    Log.i("accountant_edit_access ", accountant_edit_access);
                    SchoolPreferences.setAccountEditAccess(thisActivity, accountant_edit_access);
                }

                // A missing or empty feesrecord_details leaves the heads and record fields
                // unchanged.
                if(responseObj.has("feesrecord_details")&&!responseObj.getString("feesrecord_details").equals("")) {
                    headerObj = responseObj.getJSONObject("feesrecord_details");
                    if(headerObj.has("feesheads_ids")){
                        headerArr=headerObj.getJSONArray("feesheads_ids");
                        for (int i=0;i<headerArr.length();i++){
                            ids.add(headerArr.getString(i));
                        }
                        Utilities.logE("ids "+ids);
                    }
                    if(headerObj.has("feesheads_list")){
                        feesHeaderobj=headerObj.getJSONObject("feesheads_list");
                        // Heads are read in the order of the ids array, not of the list object:
                        // ids ["7", "3"] gives head "7" first. The loop runs once per list entry
                        // and uses ids.get(j), so fewer ids than entries throws and ends parsing;
                        // with no ids no head is added.
                        for (int j=0;j<feesHeaderobj.length();j++) {
                            if(ids.size()>0){
                                FeesReportReceiptBean feesReportBean = new FeesReportReceiptBean();
                                JSONObject headobj = feesHeaderobj.getJSONObject(ids.get(j));
                                if (headobj.has("fees_head_id"))
                                    feesReportBean.fees_head_id = headobj.getString("fees_head_id");

                                if (headobj.has("feeshead_name"))
                                    feesReportBean.feeshead_name = headobj.getString("feeshead_name");

                                if (headobj.has("feeshead_amount"))
                                    feesReportBean.feeshead_amount = headobj.getString("feeshead_amount");

                                if (headobj.has("paid_months_count"))
                                    feesReportBean.paid_months_count = headobj.getString("paid_months_count");

                                // A head with an empty fees_head_id is not added, so it gets no
                                // row.
                                if (!feesReportBean.fees_head_id.equalsIgnoreCase("")){
                                    feesHeaderList.add(feesReportBean);
                                }
                            }

                        }
                    }
                    if(headerObj.has("academic_yearfrom")){
                        academic_yearfrom=headerObj.getString("academic_yearfrom");
                    }
                    if(headerObj.has("academic_yearto")){
                        academic_yearto=headerObj.getString("academic_yearto");
                    }
                    // The server's ids replace those from the arguments, and all later sends use
                    // them.
                    if(headerObj.has("feesrecord_id")){
                        feesrecord_id=headerObj.getString("feesrecord_id");
                    }
                    if(headerObj.has("student_id")){
                        student_id=headerObj.getString("student_id");
                    }
                    if(headerObj.has("past_due_balance")){
                        past_due_balance=headerObj.getString("past_due_balance");
                    }
                    if(headerObj.has("discount_amount")){
                        discount_amount=headerObj.getString("discount_amount");
                    }
                    if(headerObj.has("total_amount")){
                        total_amount=headerObj.getString("total_amount");
                    }
                    if(headerObj.has("amount_received")){
                        amount_received=headerObj.getString("amount_received");
                    }
                    if(headerObj.has("balance_amount")){
                        balance_amount=headerObj.getString("balance_amount");
                    }
                    if(headerObj.has("paid_date")){
                        paid_date=headerObj.getString("paid_date");
                    }
                    if(headerObj.has("display_date")){
                        display_date=headerObj.getString("display_date");
                    }
                    if(headerObj.has("formonth_display")){
                        formonth_display=headerObj.getString("formonth_display");
                    }
                    if(headerObj.has("receipt_number")){
                        receipt_number=headerObj.getString("receipt_number");
                    }
                    if(headerObj.has("editable")){
                        editable=headerObj.getString("editable");
                    }
                    if(headerObj.has("misc_remarks")){
                        misc_remarks=headerObj.getString("misc_remarks");
                    }
                    if(headerObj.has("misc_amount")){
                        String getmisc_amount=headerObj.getString("misc_amount");
                        // An empty misc amount counts as zero. Any other value is read as a number
                        // and truncated to a whole amount, so "50.00" gives 50.
                        if (!getmisc_amount.equalsIgnoreCase("")){
                            // The misc amount is set only when the key is present; otherwise the
                            // current misc_amount is kept.
                            misc_amount = Float.valueOf(getmisc_amount).intValue();
                        }else {
                            misc_amount = 0;
                        }
                    }
                }
                if (responseObj.has("student_details")) {
                    studentArr = responseObj.getJSONArray("student_details");

                    for (int j = 0; j < studentArr.length(); j++) {
                        StudentBean studentbean = new StudentBean();
                        JSONObject studentObj = studentArr.getJSONObject(j);

                        if (studentObj.has("student_id"))
                            studentbean.student_id = studentObj.getString("student_id");

                        studentbean.strStudentSNo = "" + (++strSNo);
                        if (studentObj.has("first_name"))
                            studentbean.first_name = studentObj.getString("first_name");

                        if (studentObj.has("last_name"))
                            studentbean.last_name = studentObj.getString("last_name");

                        if (studentObj.has("roll_number"))
                            studentbean.roll_number = studentObj.getString("roll_number");

                        if (studentObj.has("class_id"))
                            studentbean.class_id = studentObj.getString("class_id");

                        if (studentObj.has("class_name"))
                            studentbean.class_name = studentObj.getString("class_name");

                        if (studentObj.has("dob"))
                            studentbean.dob = studentObj.getString("dob");

                        if (studentObj.has("gender"))
                            studentbean.gender = studentObj.getString("gender");

                        if (studentObj.has("contact_type"))
                            studentbean.contact_type = studentObj.getString("contact_type");

                        if (studentObj.has("father_name"))
                            studentbean.father_name = studentObj.getString("father_name");

                        if (studentObj.has("mother_name"))
                            studentbean.mother_name = studentObj.getString("mother_name");

                        if (studentObj.has("guardian_name"))
                            studentbean.guardian_name = studentObj.getString("guardian_name");

                        if (studentObj.has("mobile_number"))
                            studentbean.mobile_number = studentObj.getString("mobile_number");

                        if (studentObj.has("alt_mobile_number"))
                            studentbean.alt_mobile_number = studentObj.getString("alt_mobile_number");

                        if (studentObj.has("address"))
                            studentbean.address = studentObj.getString("address");

                        // The shared email_id takes the value of the last student that has the
                        // key; it decides whether Reports asks for confirmation.
                        if (studentObj.has("email_id")){
                            studentbean.email_id = studentObj.getString("email_id");
                            email_id = studentObj.getString("email_id");
                        }
                        if (studentObj.has("student_status"))
                            studentbean.student_status = studentObj.getString("student_status");

                        if (studentObj.has("prev_due_balance"))
                            studentbean.prev_due_balance = studentObj.getString("prev_due_balance");
                        studentList.add(studentbean);
                    }
                }
                // Read last, after everything else; any non-empty session error sends the user to
                // login instead of filling the form.
                if (responseObj.has("session_error")) {
                    error = responseObj.getString("session_error");
                    Utilities.logV("session error" + error);   //to remove session
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Utilities.logV("Response  : " + strResponse);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Dismisses the dialog opened by PostMethod, before either the logout path or
            // ValueSettings runs.
            if(loading!=null&&loading.isShowing()){
                loading.dismiss();
            }
            if(!error.equalsIgnoreCase("")){
                Login.session="1";
                SchoolPreferences.logout(thisActivity);
                Utilities.showActivity(thisActivity, Login.class);
            }else{
                ValueSettings();
            }
        }
    }
}
