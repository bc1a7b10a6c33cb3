/*
 * Builds and submits a fee payment receipt for one student from the fee heads and months passed in
 * the fragment arguments. init reads the arguments and clones the selected heads. ValueSettings
 * inflates one amount row per selected head and seeds the totals and the JSON of per-head amounts.
 * EditTextWatcher then wires watchers that keep subtotal, total and balance in step as amounts,
 * misc and discount change. The pay button validates the form and opens a confirmation popup whose
 * Submit runs SendMessageTask, which posts a multipart request and then shows the result or logs
 * out on a session error. selectedFeesList, edittextList and the state-1 headers of feesHeaderList
 * share one order, so index i in one means row i in the others.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.FeesAssignAmountAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesRecordReceipt extends SchoolFragment {

	/** Widgets */
	View feesView;
	Button btnPayFees;
	TextView lblDate, lblFeesTitle, lblFeesMultiple;
	EditText txtClassSec, txtStudentName, txtYear, txtSelectedMonth, txtMISC, txtBalanceDue,
	txttotal, txtless, txtReceived, txtBalance, txtReceiptNo, txtTuitionFees, txtMiscRemarks;
	LinearLayout lnrReceipt, lnrSelectedMonth;

	/** Collections */
	ArrayList<FeesViewEditBean> feesHeaderList = new ArrayList<FeesViewEditBean>();
	/**
	 * Clones of the headers whose state is 1, kept in feesHeaderList order. Index i here matches
	 * row i in edittextList, and the row watchers and generateFeesJSON rely on that pairing.
	 */
	ArrayList<FeesViewEditBean> selectedFeesList = new ArrayList<FeesViewEditBean>();
	ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();
	/**
	 * Amount fields of the inflated fee rows, one per selected header, filled by ValueSettings in
	 * the same order as selectedFeesList.
	 */
	ArrayList<EditText> edittextList = new ArrayList<EditText>();
	/**
	 * Request body for the submit; doInBackground replaces it before adding parts.
	 */
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
	/** Declarations */
	String receipt_no = "", MISC = "", misc_remarks = "", selectedMonths = "", payfor_months = "";
	/**
	 * Request values; the pay button copies them from the form just before validation, and the
	 * popup's Submit sets send_sms.
	 */
	String feeshead_ids = "", student_id = "", total_amount = "", amount_received = "";
	String discount_amount = "", send_sms = "", receipt_number = "";
	/**
	 * Scratch month count shared across rows in ValueSettings, so after its loops it holds the
	 * value of the last header handled.
	 */
	int monthcount = 0;

	/** Resources */
	Resources res;
	Activity thisActivity;
	Bundle bundle;
	FeesAssignAmountAdapter adapter;
	StringRequest stringRequest;
	private int month_count = 0;
	/**
	 * Per-head amounts as objects with "id" and "amount", base64-encoded into feeshead_amount when
	 * sent.
	 */
	JSONArray myArray;

	/**
	 * Life cycles
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		// The view is inflated and init runs only once per fragment instance, so coming back
		// reuses the filled view instead of adding the fee rows again.
		if (feesView == null) {
			feesView = inflater.inflate(R.layout.fees_record_search_receipt, container, false);
			init();
		}
		return feesView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	private void init() {

		bundle = getArguments();

		lnrReceipt = (LinearLayout) feesView.findViewById(R.id.lnrReceipt);
		lnrSelectedMonth = (LinearLayout) feesView.findViewById(R.id.lnrSelectedMonth);

		/** Widgets */
		lblDate = (TextView) feesView.findViewById(R.id.lblDate);
		txtReceiptNo = (EditText) feesView.findViewById(R.id.txtReceiptNo);
		txtStudentName = (EditText) feesView.findViewById(R.id.txtStudentName);
		txtClassSec = (EditText) feesView.findViewById(R.id.txtClassSec);
		txtYear = (EditText) feesView.findViewById(R.id.txtYear);
		txtSelectedMonth = (EditText) feesView.findViewById(R.id.txtSelectedMonth);
		txtMISC = (EditText) feesView.findViewById(R.id.txtMISC);
		txtMiscRemarks = (EditText) feesView.findViewById(R.id.txtMiscRemarksRecord);
		txtBalanceDue = (EditText) feesView.findViewById(R.id.txtBalanceDue);
		txttotal = (EditText) feesView.findViewById(R.id.txttotal);
		txtless = (EditText) feesView.findViewById(R.id.txtless);
		txtReceived = (EditText) feesView.findViewById(R.id.txtReceived);
		txtBalance = (EditText) feesView.findViewById(R.id.txtBalance);

		// While a finger is on the remarks field, the parent is told not to intercept touches so
		// the field can scroll its own text; the block is lifted on ACTION_UP.
		txtMiscRemarks.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// for edittext
				if (v.getId() == R.id.txtMiscRemarksRecord) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				// Returning false leaves the event to the EditText's own handling, so typing and
				// cursor placement still work.
				return false;
			}
		});
		
		btnPayFees = (Button) feesView.findViewById(R.id.btnPayFees);

		// Arguments carry the chosen fee head ids, month numbers and names, the receipt number,
		// the header list and the student list; only the first student is used.
		if (bundle != null) {
			feeshead_ids = bundle.getString("fees_head_id");
			payfor_months = bundle.getString("selcetedMonth"); 
			selectedMonths = bundle.getString("selcetedMonthName");
			receipt_no = bundle.getString("receipt_no");
			feesHeaderList = (ArrayList<FeesViewEditBean>) bundle.getSerializable("headerList");
			for (int i = 0; i < feesHeaderList.size(); i++) {
				
				FeesViewEditBean data  = feesHeaderList.get(i);
				Utilities.logD("feesHeaderList data.month: "+data.month_count);
			}
			
			studentList = (ArrayList<StudentBean>) bundle.getSerializable("studentList");
			student_id = studentList.get(0).student_id;
			// Only heads with state 1 are paid here. Each gets fees_amount parsed from its amount
			// text, so amount must be an integer string, and is cloned so assignments to the
			// copy's fields leave the feesHeaderList object as it was.
			for (FeesViewEditBean data : feesHeaderList){

				// add selected fees
				if (data.state == 1){
					data.fees_amount = Integer.valueOf(data.amount);
					try {
						selectedFeesList.add(data.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// ValueSettings runs before EditTextWatcher, so its setText calls fire no watchers, and
		// clearall is seeded from the total it writes.
		ValueSettings();

		btnPayFees.setOnClickListener(new OnClick());
		btnPayFees.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));

		EditTextWatcher();

		// disable the outside change
		for (int i = 0; i < edittextList.size(); i++) {
			if (!edittextList.get(i).getText().toString().equalsIgnoreCase("")) {
				if (SchoolPreferences.getAccountEditAccess(thisActivity).equalsIgnoreCase("0")){
					edittextList.get(i).setEnabled(false);
					edittextList.get(i).setFocusable(false);
				}
			}
		}

	}

	/**
	 *  Method for showing the payment confirmation popup
	 *  @param Activity
	 */

	void showVoucherConfirmPopup(final Activity activity) {

		final Dialog dialog = new Dialog(activity, R.style.NoPaddingDialogue);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, and the key listener below consumes every key including Back, so only
		// Submit or Cancel close it.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_10)));
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.gravity = Gravity.CENTER;

		LayoutInflater mli = LayoutInflater.from(activity);
		View view = mli.inflate(R.layout.dialogue_fees_voucher_confirmation, null);

		TextView lblReceiptNumber = (TextView) view.findViewById(R.id.lblReceiptNumber);
		TextView lblName = (TextView) view.findViewById(R.id.lblName);
		TextView lblClass = (TextView) view.findViewById(R.id.lblClass);
		TextView lblAmount = (TextView) view.findViewById(R.id.lblAmount);
		TextView lblSubmit = (TextView) view.findViewById(R.id.lblSubmit);
		TextView lblCancel = (TextView) view.findViewById(R.id.lblCancel);
		final RadioGroup rgSmsConfirmation = (RadioGroup) view.findViewById(R.id.rgSmsConfirmation);
		final RadioButton rbSmsYes = (RadioButton) view.findViewById(R.id.rbSmsYes);
		RadioButton rbSmsNo = (RadioButton) view.findViewById(R.id.rbSmsNo);

		lblReceiptNumber.setText(txtReceiptNo.getText().toString().trim());
		lblName.setText(txtStudentName.getText().toString().trim());
		lblClass.setText(txtClassSec.getText().toString().trim());
		lblAmount.setText(txtReceived.getText().toString().trim());

		// No is selected by default, so Submit finds one of the two buttons checked.
		rbSmsNo.performClick();

		lblCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		lblSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// send_sms is set before execute because onPreExecute reads it to choose the
				// progress text.
				if (rgSmsConfirmation.getCheckedRadioButtonId() == R.id.rbSmsYes) {
					send_sms = "yes";
					new SendMessageTask().execute();
				}else if(rgSmsConfirmation.getCheckedRadioButtonId() == R.id.rbSmsNo){
					send_sms = "no";
					new SendMessageTask().execute();
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

				return true; // Consume the event
			}
		});

		dialog.show();
	}

	/**
	 * Pairs selectedFeesList[i] with edittextList[i]. A row showing PAID is sent as amount "0",
	 * others as typed; for example, rows "500" and "PAID" give two objects with amounts "500" and
	 * "0".
	 */
	private void generateFeesJSON() {
		myArray = new JSONArray();
		for (int i = 0; i < selectedFeesList.size(); i++) {
			FeesViewEditBean data = selectedFeesList.get(i);
			try {
				JSONObject obj = new JSONObject();
				obj.put("id", data.fees_head_id);
				if (edittextList.get(i).getText().toString().trim().equalsIgnoreCase("PAID")) {
					obj.put("amount", "0");
				}else {
					obj.put("amount", edittextList.get(i).getText().toString().trim());
				}
				// myArray is rebuilt above on every press of pay, so it holds one entry per row.
				myArray.put(obj);
				Utilities.logI("myArray1 "+myArray);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the receipt off the UI thread and reports the outcome. Results travel from
	 * doInBackground to onPostExecute through the fields below, not through the return value.
	 */
	class SendMessageTask extends AsyncTask<String, String, String>{

		String response = "", message = "", status = "", students = "", error = "";
		ProgressDialog  loading;

		@Override
		protected void onProgressUpdate(String... values) {

			Utilities.logV("data "+ values);

			if (values[0].equals("error")) {
				Toast.makeText(thisActivity, "Connection Busy", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (send_sms.equalsIgnoreCase("yes")) {
				loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");	
			}else{
				loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// reqEntity is a single field shared across tasks, so each submit starts it afresh.
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("www-command", new StringBody("feesrecord-add_feesrecord"));
				reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("student_id", new StringBody(student_id));
				reqEntity.addPart("feeshead_ids", new StringBody(feeshead_ids));
				reqEntity.addPart("payfor_months", new StringBody(payfor_months));
				reqEntity.addPart("total_amount", new StringBody(total_amount));
				reqEntity.addPart("amount_received", new StringBody(amount_received));
				reqEntity.addPart("discount_amount", new StringBody(discount_amount));
				reqEntity.addPart("send_sms", new StringBody(send_sms));
				reqEntity.addPart("receipt_number", new StringBody(receipt_number));
				reqEntity.addPart("misc_remarks", new StringBody(misc_remarks, StandardCharsets.UTF_8));
				// With no fee head ids the per-head amounts go out empty; otherwise the myArray
				// built by generateFeesJSON on the pay press is sent base64-encoded.
				if (feeshead_ids.equalsIgnoreCase("")) {
					reqEntity.addPart("feeshead_amount", new StringBody(""));
				}else {
					reqEntity.addPart("feeshead_amount", new StringBody(Utilities.base64Encode(myArray.toString())));
				}
				reqEntity.addPart("misc_amount", new StringBody(MISC));				
				
				Utilities.logI("student_id "+student_id);
				Utilities.logI("feeshead_ids "+feeshead_ids);
				Utilities.logI("payfor_months "+payfor_months);
				Utilities.logI("total_amount "+total_amount);
				Utilities.logI("amount_received "+amount_received);
				Utilities.logI("discount_amount "+discount_amount);
				Utilities.logI("send_sms "+send_sms);
				Utilities.logI("receipt_number"+receipt_number);
				Utilities.logI("feeshead_amount"+myArray.toString());
				Utilities.logI("misc_amount"+MISC);
				Utilities.logI("misc_remarks"+misc_remarks);
				
				
				// A reply of "error" is treated as a transport failure; any other reply is parsed
				// as a JSON object, and a parse failure lands in the catch with the API_PROBLEM
				// message.
				response = Utilities.callPostAPI(thisActivity, "", reqEntity);
				Utilities.logI("response= "+response);
				if (!response.equalsIgnoreCase("error")) {
					JSONObject jObject = new JSONObject(response);
					if (jObject.has("status")) {
						status = jObject.getString("status");
						Utilities.logI("status==>" + status);
					}
					if (jObject.has("message")) {
						message= jObject.getString("message");
						Utilities.logI("message==>" + message);
					}
					if (jObject.has("students")) {
						students = jObject.getString("students");
						Utilities.logI("message==>" + message);
					}
					if (jObject.has("session_error")) {
						error = jObject.getString("session_error");
						Utilities.logV("session error"+error);
					}

				}else {
					message = res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = res.getString(R.string.API_PROBLEM);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}	
			}

			// Outcome order: success shows the server message and calls fragmentSelectClear for
			// "Fees". Otherwise a non-empty session_error sets Login.session, logs out and opens
			// Login. Otherwise a non-empty students text is shown, and failing that, message.
			if (status.equalsIgnoreCase("success")) {

				new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				}).setMessage(""+message).create().show();
				Utilities.fragmentSelectClear(thisActivity, "Fees");
			}else if (!error.equalsIgnoreCase("")){
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}else if (!students.equalsIgnoreCase("")){
				Utilities.showAlert(thisActivity, students);
			}else {
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Spaces out the school name for the title: the regex matches every character but the last
		// and appends a space, so "ab" becomes "a b" and then "A B".
		StringBuilder totalname = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
		for (int i = 0; i < totalname.length(); i++) {
			char c = totalname.charAt(i);
			if (Character.isLowerCase(c)) {
				totalname.setCharAt(i, Character.toUpperCase(c));
			}
		}
		HomeActivity.lblTitle.setText(totalname);
		// frmBack and frmNextBack show and frmNext and frmProfile hide while this screen is up.
		// onPause restores the Fees Record title and a white background.
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Same spacing for "FEES RECORD"; the space between the words also gets a space after it,
		// so three spaces separate them.
		StringBuilder totalname = new StringBuilder("FEES RECORD".replaceAll(".(?!$)", "$0 "));
		for (int i = 0; i < totalname.length(); i++) {
			char c = totalname.charAt(i);
			if (Character.isLowerCase(c)) {
				totalname.setCharAt(i, Character.toUpperCase(c));
			}
		}
		HomeActivity.lblTitle.setText(totalname);
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	/**
	 *  Method for initializing 
	 */

	public void ValueSettings() {    

		Calendar calendar = Calendar.getInstance();
		Utilities.logI("Current time => "+calendar.getTime());
		// Deposit date is the device's current date as day/month/year.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String formattedDate = df.format(calendar.getTime());
		lblDate.setText("Deposit Date: "+formattedDate);
		txtReceiptNo.setText(receipt_no);
		// The selected-month row is hidden in both branches; only its text field receives the
		// month names.
		if(!(selectedMonths.equalsIgnoreCase(""))){
			lnrSelectedMonth.setVisibility(View.GONE);
			txtSelectedMonth.setText(selectedMonths);
		}
		else{
			txtSelectedMonth.setText(selectedMonths);
			lnrSelectedMonth.setVisibility(View.GONE);
		}
		 // Emptied so the list holds only fields inflated by this run.
		 edittextList.clear();
		myArray = new JSONArray();
		// Months being paid for, split from payfor_months, for example "04,05,06".
		String[] monthcomma = payfor_months.split(",");
		for (int i = 0; i < selectedFeesList.size(); i++) {
			FeesViewEditBean data = selectedFeesList.get(i);
			String paidMonth = "";
			// paid_months is padded to two digits with a trailing comma, so "4,10" becomes
			// "04,10,". An empty paid_months splits into one empty item and leaves paidMonth
			// empty.
			for (int j = 0; j < data.paid_months.split(",").length; j++) {
				if (!data.paid_months.equalsIgnoreCase("")) {
					if (data.paid_months.split(",")[j].length() < 2) {
						paidMonth += "0"+data.paid_months.split(",")[j]+",";
					}else {
						paidMonth += data.paid_months.split(",")[j]+",";
					}
				}
			}
			Utilities.logD("paidMonth "+paidMonth);
			// monthly
			if (data.due_type.equalsIgnoreCase("monthly")) {
				monthcount = 0;
				// A month is due when its text is not found in paidMonth. For example, "04,05,06"
				// against "04," gives 2. An empty payfor_months yields one empty item, which every
				// string contains, so the count is 0.
				for (int k = 0; k < monthcomma.length; k++) {
					if (!paidMonth.contains(monthcomma[k])) {
						monthcount++;
					}
				}
				Utilities.logE("1234 monthcount==> "+monthcount);
				// This sets monthcount on the clones in selectedFeesList; the row tags below point
				// at the feesHeaderList objects instead.
				data.monthcount = monthcount;
				Utilities.logD("datass" +data.monthcount);
				
			}
		}
		
		Utilities.logE("feesHeaderList:  "+feesHeaderList.size());
		int s = 0;
		for (int i = 0; i < feesHeaderList.size(); i++) {
			FeesViewEditBean data = feesHeaderList.get(i);
			if (data.state == 1) {
				
				// Seeded with the count left by the loop above; each branch below then overwrites
				// it for this header.
				data.monthcount = monthcount;
				Utilities.logD("data.month: "+monthcount);
				Utilities.logE("feesHeaderList");
				s++;
				LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View View = inflater.inflate(R.layout.fees_record_search_receipt_inflate, null);

				txtTuitionFees = (EditText) View.findViewById(R.id.txtTuitionFees);
				lblFeesTitle = (TextView) View.findViewById(R.id.lblFeesTitle);
				lblFeesMultiple = (TextView) View.findViewById(R.id.lblFeesMultiple);
				lblFeesMultiple.setVisibility(View.GONE);

				// The tag carries this header, whose monthcount the row watchers multiply by.
				txtTuitionFees.setTag(data);
				String paidMonth = "";
				for (int j = 0; j < data.paid_months.split(",").length; j++) {

					if (!data.paid_months.equalsIgnoreCase("")) {

						if (data.paid_months.split(",")[j].length() < 2) {
							paidMonth += "0"+data.paid_months.split(",")[j]+",";
						}else {
							paidMonth += data.paid_months.split(",")[j]+",";
						}
					}
				}
				Utilities.logD("paidMonth "+paidMonth);
				// monthly
				if (data.due_type.equalsIgnoreCase("monthly") && (Integer.parseInt(data.amount) == 0)) {
					monthcount = 0;
					for (int j = 0; j < monthcomma.length; j++) {
						if (!paidMonth.contains(monthcomma[j])) {
							monthcount++;
						}
					}
					Utilities.logE("monthcount1==> "+monthcount);
					feesHeaderList.get(i).monthcount = monthcount;
					if (!(monthcount == 0)) {
						
						if (data.prev_paid.equalsIgnoreCase("")) {
							if (data.amount.equalsIgnoreCase("0")) {
								txtTuitionFees.setText("");
							}else {
								txtTuitionFees.setText(""+Integer.parseInt(data.amount));
							}
						}else {
							txtTuitionFees.setText(""+Integer.parseInt(data.prev_paid));
						}
						txtTuitionFees.setEnabled(true);
						txtTuitionFees.setFocusable(true);

						lblFeesMultiple.setVisibility(View.VISIBLE);
						lblFeesMultiple.setText("x"+monthcount);
					}else {
						lblFeesMultiple.setVisibility(View.GONE);
						txtTuitionFees.setText("PAID");
						txtTuitionFees.setEnabled(false);
						txtTuitionFees.setFocusable(false);
					}
				}
				// annual == 0
				else if (!data.due_type.equalsIgnoreCase("monthly") && (Integer.parseInt(data.amount) == 0)) {
					monthcount = 1;
					feesHeaderList.get(i).monthcount = monthcount;
					Utilities.logD("annual_count :" +monthcount);

					txtTuitionFees.setEnabled(true);
					txtTuitionFees.setFocusable(true);

					if(data.amount.equalsIgnoreCase("0")){
						txtTuitionFees.setText("");
					}
					else{
						txtTuitionFees.setText(data.amount);
					}
				}
				// annual != 0
				else if (!data.due_type.equalsIgnoreCase("monthly") && (Integer.parseInt(data.amount) != 0)) {
					monthcount = 1;
					feesHeaderList.get(i).monthcount = monthcount;
					Utilities.logD("annual_count :" +monthcount);

					txtTuitionFees.setEnabled(true);
					txtTuitionFees.setFocusable(true);
					if(data.amount.equalsIgnoreCase("0")){
						txtTuitionFees.setText("");
					}
					else{
						txtTuitionFees.setText(data.amount);
					}
				}
				// monthly != 0	
				else if (data.due_type.equalsIgnoreCase("monthly") && (Integer.parseInt(data.amount) != 0)) {
					monthcount = 0;
					for (int j = 0; j < monthcomma.length; j++) {
						if (!paidMonth.contains(monthcomma[j])) {
							monthcount++;
						}
					}
					feesHeaderList.get(i).monthcount = monthcount;
					Utilities.logE("monthcount2==> "+monthcount);

					txtTuitionFees.setEnabled(true);
					txtTuitionFees.setFocusable(true);
					lblFeesMultiple.setVisibility(View.GONE);
					if (!(monthcount == 0)) {
						if(data.prev_paid.equalsIgnoreCase("")){
							if(data.amount.equalsIgnoreCase("0")){
								txtTuitionFees.setText("");
							}else{
								txtTuitionFees.setText(""+Integer.parseInt(data.amount));
							}
						}
						else{
							txtTuitionFees.setText(""+Integer.parseInt(data.prev_paid));
						}
						lblFeesMultiple.setVisibility(View.VISIBLE);
						lblFeesMultiple.setText("x"+monthcount);
					}else {
						txtTuitionFees.setEnabled(false);
						txtTuitionFees.setFocusable(false);
						txtTuitionFees.setText("PAID");
					}
				}else {

					txtTuitionFees.setEnabled(true);
					txtTuitionFees.setFocusable(true);
					txtTuitionFees.setText(data.amount);
				}

				// Rows are numbered from 1 in the order of the selected headers.
				lblFeesTitle.setText(s+". "+data.feeshead_name+": ");
				
				Utilities.logD("datas: " +data.month_count);
				
				edittextList.add(txtTuitionFees);
				lnrReceipt.addView(View); 
				// Initial subtotal: a monthly row adds its field value times monthcount, others
				// add the value once, and blank or PAID rows add nothing. For example, 500 over 3
				// unpaid months adds 1500.
				if (data.due_type.equalsIgnoreCase("monthly")) {
					
					if (!txtTuitionFees.getText().toString().trim().equalsIgnoreCase("PAID") 
							&& !txtTuitionFees.getText().toString().trim().equalsIgnoreCase("")) {
						subtotal = subtotal + (monthcount * Integer.parseInt(txtTuitionFees.getText().toString()));
					}
					
				}else {
					
					if (!txtTuitionFees.getText().toString().trim().equalsIgnoreCase("PAID") 
							&& !txtTuitionFees.getText().toString().trim().equalsIgnoreCase("")) {
						subtotal = subtotal + Integer.parseInt(txtTuitionFees.getText().toString());
					}
					
				}

				// Seeds myArray with this row's amount; a PAID or blank row goes in as "0".
				try {
					JSONObject obj = new JSONObject();
					obj.put("id", data.fees_head_id);
					if (!txtTuitionFees.getText().toString().trim().equalsIgnoreCase("PAID") 
							&& !txtTuitionFees.getText().toString().trim().equalsIgnoreCase("")) {
						obj.put("amount", txtTuitionFees.getText().toString().trim());
					}else {
						obj.put("amount", "0");
					}
					myArray.put(obj);
					Utilities.logI("myArray "+myArray);
				}catch (Exception e) {
				}
			}
		}

		// Only the first student in the list is shown and submitted.
		StudentBean data = studentList.get(0);
		txtStudentName.setText(data.first_name+" "+data.last_name);
		txtClassSec.setText(data.class_name);
		// Month numbers above 3 take academic_yearfrom and 1 to 3 take academic_yearto. For
		// example, "12,01" with names "DEC,JAN" shows DEC with the from-year and JAN with the
		// to-year. The lookups expect payfor_months to have at least as many items as the names.
		// With no names, the span APR to MAR is shown.
		String[] yearcomma = selectedMonths.split(",");
		if (!selectedMonths.equalsIgnoreCase("")) {
			
			if (yearcomma.length > 1) {
				String syear;
				if(Integer.parseInt(payfor_months.split(",")[0]) > 3){
					syear = data.academic_yearfrom;
				}
				else{
					syear = data.academic_yearto;
				}		
				String eyear;
				if(Integer.parseInt(payfor_months.split(",")[(yearcomma.length)-1]) > 3){
					eyear = data.academic_yearfrom;
				}
				else{
					eyear = data.academic_yearto;
				}	
				txtYear.setText(yearcomma[0]+" "+syear+" - "+yearcomma[(yearcomma.length)-1]+" "+eyear);

			}
			else {
				String oyear;
				if(Integer.parseInt(payfor_months.split(",")[0]) > 3){
					oyear = data.academic_yearfrom;
				}
				else{
					oyear = data.academic_yearto;
				}	
				txtYear.setText(yearcomma[0]+" "+oyear);
			}
		}
		else {

			txtYear.setText("APR "+data.academic_yearfrom+" - MAR "+data.academic_yearto);
		}

		txtBalanceDue.setText(data.prev_due_balance);
		// The previous due balance is parsed as a float and truncated, so "120.75" counts as 120.
		// The total is that plus subtotal, and received starts equal to the total.
		int balancedue = Float.valueOf(data.prev_due_balance).intValue();
		overalltotal = 0 + balancedue;
		txttotal.setText(""+(overalltotal + subtotal));
		txtReceived.setText(""+txttotal.getText().toString());
	}

	/**
	 *  Text Watchers
	 */ 

	/**
	 *  Edit text listeners 
	 */

	public void EditTextWatcher() {

		// Each fee row gets the shared focus listener.
		for (EditText object : edittextList) {

			object.setOnFocusChangeListener(focusListener);
		}

		// A blank MISC field counts as 0; text that does not parse leaves misc_amount unchanged.
		// Each change recomputes the total.
		txtMISC.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				try {
					if (!txtMISC.getText().toString().equals("")) 
						misc_amount = Integer.parseInt(txtMISC.getText().toString());
					else
						misc_amount = 0;
				} 
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				updateTotal();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// clearall starts as the initial total, the cap for a discount until updateTotal
		// recomputes it.
		if (!txttotal.getText().toString().trim().equalsIgnoreCase("")) {
			clearall = Integer.parseInt(txttotal.getText().toString());
		}
		// A discount above clearall raises an alert and empties the field. That setText fires this
		// watcher again with empty text, leaving lessAmount 0. For example, with clearall 1500,
		// typing 2000 is rejected and 1000 is kept.
		txtless.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (!txtless.getText().toString().trim().equalsIgnoreCase("")) {
					// check; a value beyond int range keeps the last discount
					try {
						if (clearall >= Integer.parseInt(txtless.getText().toString())) {
							lessAmount = Integer.parseInt(txtless.getText().toString());
						}
						else {
							lessAmount = 0;
							Utilities.showAlert(thisActivity, "Less amount should not be higher than total amount");
							txtless.setText("");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				else {
					lessAmount = 0;
				}

				updateTotal();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		txtReceived.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Balance is total minus received. A value that does not parse as an int, such as
				// one beyond int range, keeps the last balance.
				try {
					if (!txtReceived.getText().toString().equalsIgnoreCase("")) {
						balance = Integer.parseInt(txttotal.getText().toString()) - Integer.parseInt(txtReceived.getText().toString());
					}
					else {
						balance = Integer.parseInt(txttotal.getText().toString());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				updateBalance();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// pos and edittext are captured per row so the watcher updates the matching
		// selectedFeesList entry.
		for ( int i = 0; i < edittextList.size(); i++) {		
		   final EditText edittext = edittextList.get(i);
			final int pos =i;
			edittextList.get(i).addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence fees_amount, int arg1, int arg2, int arg3) {
					Utilities.logE("onTextChanged");
					Utilities.logE("subtotal: "+subtotal);

					int lastSubtotal = subtotal;
					subtotal = 0;
					
					Utilities.logD("month_count1:"+monthcount);
					Utilities.logD("month_size:"+edittextList.size());
					for (int j = 0; j < edittextList.size(); j++) {
						Utilities.logD("totalas1 :" +subtotal);
						if (!edittextList.get(j).getText().toString().trim().equals("") 
								&& !edittextList.get(j).getText().toString().trim().equals("PAID")) {
							
							Utilities.logD("Alert : "+((FeesViewEditBean)edittextList.get(j).getTag()).monthcount+" i: "+j);
							Utilities.logD("subtotal1:"+subtotal);
							 Utilities.logD("alert i: "+j+" amount: "+edittextList.get(j).getText().toString()+""
										+ "month :"+((FeesViewEditBean)edittextList.get(j).getTag()).monthcount );
							// Each row counts as its typed amount times the month count stored on
							// the bean in its tag; annual rows carry 1. Example: 500 typed with a
							// monthcount of 3 adds 1500. Rows left blank or showing "PAID" add
							// nothing, and an entry beyond int range keeps the last subtotal.
							try {
								subtotal += Integer.parseInt(edittextList.get(j).getText().toString().trim())*((FeesViewEditBean)edittextList.get(j).getTag()).monthcount;
							} catch (NumberFormatException e) {
								subtotal = lastSubtotal;
								break;
							}
							Utilities.logD("sub :"+subtotal);
						}
					}
					Utilities.logD("subtotal2:"+subtotal);

					// The bean's amount and fees_amount follow the typed text only when more than
					// one row exists; a single row keeps its starting values.
					if (edittextList.size() > 1) {
						selectedFeesList.get(pos).amount = edittext.getText().toString();
						if (!edittext.getText().toString().trim().equalsIgnoreCase("")) {
							// an amount beyond int range keeps the last value
							try {
								selectedFeesList.get(pos).fees_amount = Integer.valueOf(edittext.getText().toString());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}

					// updateTotal also resets received to the new total.
					updateTotal();
				}
				@Override
				public void beforeTextChanged(CharSequence fees_amount, int arg1, int arg2,int arg3) {

					Utilities.logE("before change");
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					Utilities.logE("afterTextChanged");
				}
			});
		}
	}

	/**
	 * Shows the balance the received watcher last computed.
	 */
	private void updateBalance() {

		txtBalance.setText(""+balance);	
	}

	/**
	 * Total is subtotal plus previous due plus misc minus discount, for example 1500 + 120 + 50 −
	 * 100 = 1570, while clearall keeps the pre-discount 1670 as the discount cap. Writing received
	 * fires its watcher, so the balance returns to 0 after each recompute.
	 */
	private int updateTotal()
	{
		Utilities.logE("selectedsize"+selectedFeesList.size());
		if (selectedFeesList.size() > 1) {

			for (FeesViewEditBean data : selectedFeesList) {
			}
		}

		Utilities.logD("less"+lessAmount);
		txttotal.setText(""+ (subtotal + overalltotal + misc_amount - lessAmount));
		clearall = subtotal + overalltotal + misc_amount;
		Utilities.logE("clearall"+clearall);
		txtReceived.setText(txttotal.getText().toString());
		return 0;
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Pay flow: rebuild myArray, check connectivity, copy form values into the request
			// fields, validate, then confirm in the popup, whose Submit starts SendMessageTask.
			if (v.getId() == R.id.btnPayFees) {
				generateFeesJSON();
				if (Utilities.haveInternet(thisActivity)) {
					total_amount = txttotal.getText().toString().trim();
					amount_received = txtReceived.getText().toString().trim();
					discount_amount = txtless.getText().toString().trim();
					receipt_number = txtReceiptNo.getText().toString().trim();
					MISC = txtMISC.getText().toString().trim();
					misc_remarks = txtMiscRemarks.getText().toString().trim();

					// validate the amount of every selected fees head
					boolean valid = true;
					// j walks edittextList in step with the state-1 headers, since the rows were
					// built in that order.
					int j = 0;
					for (int i = 0; i < feesHeaderList.size(); i++) {
						FeesViewEditBean data = feesHeaderList.get(i);
						if (data.state == 1) {
							if (edittextList.get(j).getText().toString().trim().equalsIgnoreCase("")) {
								Utilities.showAlert(thisActivity, "Please enter " + data.feeshead_name.toLowerCase() + " amount");
								valid = false;
								break;
							}
							// A row must show PAID or a nonzero number, so both "0" and "0.00" are
							// rejected.
							if (!edittextList.get(j).getText().toString().trim().equalsIgnoreCase("PAID")
									&& Float.parseFloat(edittextList.get(j).getText().toString().trim()) == 0) {
								Utilities.showAlert(thisActivity, "Please enter valid " + data.feeshead_name.toLowerCase() + " amount");
								valid = false;
								break;
							}
							j++;
						}
					}

					if (valid) {
						if (amount_received.equalsIgnoreCase("")) {
							Utilities.showAlert(thisActivity, "Please enter received amount");
							return;
						}
						// Received may equal but not exceed the total. Both values are read as
						// numbers, so one beyond int range does not throw.
						if (Double.parseDouble(amount_received) > Double.parseDouble(total_amount)) {
							Utilities.showAlert(thisActivity, "Received amount is higher than total amount");
							return;
						}
						showVoucherConfirmPopup(getActivity());
					}
				}else {
					Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
				}
			}
		}
	}

	/**
	 *  Focus listeners 
	 */

	int lessAmount = 0, balance = 0, overalltotal = 0, clearall = 0, subtotal = 0, misc_amount = 0, sub = 0;
	boolean rcvFocus = false;

	/**
	 * Losing focus empties myArray and logs each selected head; the pay button rebuilds myArray in
	 * generateFeesJSON before it is sent.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (!hasFocus) {
				myArray = new JSONArray();
				String[] month = payfor_months.split(",");
				for (int i = 0; i < feesHeaderList.size(); i++) {
					FeesViewEditBean data = feesHeaderList.get(i);
					if (data.state == 1) {
						Utilities.logD("mnths :"+data.month_count);
					}
				}
			}
		}
	};
}
