/*
 * Shows a day-by-day breakdown of the amounts collected under one fee head in one month, and opens
 * the payment list for a tapped day. The fee head, month, year and total arrive as fragment
 * arguments. init shows the header text and starts a Volley POST, and GetPaidListTask parses the
 * response into paidList, one amount string per day. After parsing, a Calendar set to the first of
 * the selected month drives refreshDays, which turns paidList into MonthBean rows in days and
 * binds them to the list. Taps come back through handler as message 115.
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
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.FeesReportByGroupDateAdapter;
import com.galleren.bean.MonthBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeesReportByGroupDate extends SchoolFragment
{

	Activity thisActivity;
	Bundle b;
	ProgressDialog loading;
	StringRequest stringRequest;

	TextView lblFeeHeader, lblSelectedMonth, lblAmount;
	View feesView;

	ListView gridViewHeader;

	ArrayList<String> lstCalHeaderNames;

	String selectMonth = "";
	String feeshead_name = "";
	String month_name = "";
	String month_amount = "";

	String selcetedDate ="";
	Resources res;
	String selcetedMonthName = "";
	/**
	 * One MonthBean per day of the selected month, rebuilt by refreshDays. handler indexes it by
	 * the tapped position.
	 */
	ArrayList<MonthBean> days = new ArrayList<MonthBean>();
	/**
	 * Per-day amounts as strings, with index 0 for day 1. The list is cleared before each parse.
	 */
	ArrayList<String> paidList = new ArrayList<String>();
	final int FIRST_DAY_OF_WEEK = 0;


	public FeesReportByGroupDate() {
	}

	String year_value = "",fees_head_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		thisActivity = getActivity();
		res = thisActivity.getResources();

		

		// The inflated view is kept, so init and its server request run only on this instance's
		// first onCreateView. thisActivity and res are refreshed on every call.
		if (feesView == null) {
			feesView = inflater.inflate(R.layout.fees_report_bygroup_date,
					container, false);
			init();
		}

		return feesView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void init() {

		b = getArguments();

		lblFeeHeader = (TextView) feesView.findViewById(R.id.lblFeeHeader);
		lblSelectedMonth = (TextView) feesView.findViewById(R.id.lblSelectedMonth);
		lblAmount = (TextView) feesView.findViewById(R.id.lblAmount);
		gridViewHeader = (ListView) feesView.findViewById(R.id.gridViewHeader);

		if(b != null)
		{
			// These keys are read only when arguments exist. selectMonth and year_value must then
			// hold numeric strings, because onPostExecute parses both with Integer.parseInt.
			selectMonth = b.getString("month_value");
			month_name = b.getString("month_name");
			month_amount = b.getString("month_amount");
			year_value = b.getString("year_value");
			fees_head_id = b.getString("fees_head_id");
			Utilities.logE("selectMonth--->" + selectMonth);
			feeshead_name = b.getString("feeshead_name");
		}

		lblFeeHeader.setVisibility(View.GONE);
		lblSelectedMonth.setText(month_name +" "+ year_value);
		lblAmount.setText("Total Rs " + month_amount );

		// init runs from onCreateView on the UI thread, so runOnUiThread runs the runnable at once
		// and the request starts during init.
		thisActivity.runOnUiThread(new UpdateRunnable());

	}

	class UpdateRunnable implements Runnable {
		public void run() {

			PostMethod();

		}
	}

	private void PostMethod()
	{
		loading = ProgressDialog.show(thisActivity, "",
				"Loading... Please wait");

		// The month is sent exactly as received in the arguments, along with the teacher id,
		// session token and fee head id.
		String getUrl =  res.getString(R.string.API_SERVER_URL) + "www-command=feesreport-feeshead_monthdate_feesrecords"+
						 "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
						 "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
						 "&fees_head_id="+ fees_head_id +
						 "&month=" + selectMonth;
		Utilities.logE("url :"+getUrl.replaceAll("session_token=[^&]*", "session_token=***"));

		stringRequest = new StringRequest(
				Request.Method.POST, getUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utilities.logE("result :" + response);

						// GetPaidListTask dismisses the progress dialog in onPreExecute, so the
						// dialog closes before parsing starts.
						new GetPaidListTask(response).execute();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						stringRequest.cancel();

						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}

						try {
							// On a network error the alert's only button finishes the host
							// activity. An exception raised while showing the alert is just
							// printed.
							new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton(
									"OK", new DialogInterface.OnClickListener() {
												 @Override
												 public void onClick(DialogInterface dialog, int which)
												 {
													 thisActivity.finish();
												 }
											 }).setMessage("Something went wrong! Please restart the app again.")
									.create().show();
						}
						catch(Exception e){
							e.printStackTrace();
						}

					}
				}
		);

		// Add the request to the RequestQueue.
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		// 10000 ms initial timeout, at most one retry, and a backoff multiplier of 1.
		RetryPolicy policy = new DefaultRetryPolicy(10000, 1, 1);
		stringRequest.setRetryPolicy(policy);
	}
	
	
	/**
	 * Parses one response into paidList and the status fields. onPostExecute then either logs out
	 * or builds the calendar rows.
	 */
	public class GetPaidListTask extends AsyncTask<String, String, String> 
	{
		String SERVER_URL;
		String strResponse="",error="";
		JSONObject responseObj,headerObj,paidListObj;
		JSONArray headerArr,studentArr;
		int strSNo=0;
		String status="",message = "",display_date = "",overall_total="";

		public GetPaidListTask(String strResponse) {
			this.strResponse=strResponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			paidList.clear();
		}

		@Override
		protected String doInBackground(String... aurl) {

			try
			{
				responseObj = new JSONObject(strResponse);

				if(responseObj.has("status")){
					status = responseObj.getString("status");
				}
				if(responseObj.has("message")){
					message = responseObj.getString("message");
				}
				
				if(responseObj.has("fees_records"))
				{
					// fees_records may come back as an empty string instead of an object. That
					// case is skipped, so getJSONObject is never called on it.
					if(!responseObj.getString("fees_records").equals(""))
					{
						headerObj = responseObj.getJSONObject("fees_records");
						if(headerObj.has("amount_list")){

							paidListObj = headerObj.getJSONObject("amount_list");

							// one entry per day, keyed "01", "02", ...
							String[] jsonElements = (paidListObj.toString().split(","));

							// The entry count is the number of comma-separated pieces in the
							// object's JSON text. Keys are rebuilt as two digits, so i = 0 reads
							// "01" and i = 9 reads "10". A missing key throws and ends parsing,
							// leaving the earlier days in paidList.
							for(int i = 0; i<jsonElements.length; i++)
							{
								if(i<9){
									paidList.add((paidListObj.getString("0" +(i+1))));
								}
								else{
									paidList.add((paidListObj.getString(""+(i+1))));
								}

							}
						}
					}
				}
				
				
				// A session_error key sets error, and onPostExecute then logs out instead of
				// drawing the days.
				if(responseObj.has("session_error"))
				{
					error=responseObj.getString("session_error");

					Utilities.logV("session error"+error);
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			Utilities.logV("Response  : " + strResponse);
			
			return null;
		}


		@Override
		protected void onPostExecute(String unused) 
		{

			super.onPostExecute(unused);

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			// A non-empty session error clears the stored login through SchoolPreferences.logout,
			// sets Login.session to "1" and opens Login.
			if(!error.equalsIgnoreCase(""))
			{
				Login.session="1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				Utilities.logE("month--->" + cal);
				// Day 1 is set before the month so today's day number cannot spill into the next
				// month. For example, the 31st moved into a 30-day month would roll forward.
				cal.set(Calendar.DATE, 1);
				
				if(Integer.parseInt(selectMonth)<=3)
				{
					cal.set(Calendar.YEAR, Integer.parseInt(year_value));
				}
				else
				{
					cal.set(Calendar.YEAR, Integer.parseInt(year_value));
				}
				
				// selectMonth is 1-based while Calendar.MONTH is 0-based, so "4" becomes 3, which
				// is April.
				cal.set(Calendar.MONTH, (Integer.parseInt(selectMonth)-1));
				refreshDays(cal);
			}
			
			
		}
		
	}

	/**
	 * Rebuilds days for the month in the given Calendar, pairing each day with its paidList
	 * amount, and binds a fresh adapter to gridViewHeader.
	 */
	public void refreshDays(Calendar month) {

		days.clear();
		int monthMaxDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int monthStartWeekDay = month.get(Calendar.DAY_OF_WEEK);
		Utilities.logD("first day " + monthStartWeekDay);
		Utilities.logE("hai==>>"+monthMaxDays+" , "+monthStartWeekDay);
		// monthStartWeekDay runs from 1 (Sunday) to 7 (Saturday). Adding it lets the loop below
		// start at that weekday and still cover exactly the days of the month. For example, 30
		// days starting on weekday 4 run i = 4 to 33, which gives thirty rows, with j from 1 to
		// 30.
		monthMaxDays += monthStartWeekDay;

		
		MonthBean monthBean;
		int j = 1;
		for (int i = 1; i < monthStartWeekDay; i++) {
			monthBean = new MonthBean();
		}
		for (int i = monthStartWeekDay; i < monthMaxDays; i++) {
			monthBean = new MonthBean();
			monthBean.monthNumber = (j) + "";
			// Days with no entry in paidList get "0.00".
			monthBean.monthAmount = (j - 1 < paidList.size()) ? paidList.get(j-1) : "0.00";
			
			// Only the exact text 0.00, in any case, marks a day as state 2. Every other amount,
			// including "0", gets state 0.
			if(monthBean.monthAmount.equalsIgnoreCase("0.00"))
			{
				monthBean.state = 2;
			}
			else
			{
				monthBean.state = 0;
			}
			days.add(monthBean);
			j++;
		}

		Utilities.logE("hai==>>"+ j);
		Utilities.logE("hai==>>"+ days.size());
		// The adapter is given lblAmount, the month, year and fee head details, and handler, whose
		// message 115 expects a position in days as arg1.
		FeesReportByGroupDateAdapter adapter = new FeesReportByGroupDateAdapter(thisActivity, days, "calender", lblAmount, month_name, year_value, fees_head_id, feeshead_name, handler);
		gridViewHeader.setAdapter(adapter);

	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 115 carries the tapped position in days. The payment list opens only when
			// Utilities.haveInternet returns true; otherwise an alert is shown.
			if (msg.what == 115)
			{
				if(Utilities.haveInternet(thisActivity))
				{
					MonthBean beannew = days.get(msg.arg1);
					
					Bundle b = new Bundle();
					// The date is joined from the raw strings without zero padding, so month "4"
					// and day "7" give year_value followed by -4-7.
					b.putString("date_value",year_value+"-"+selectMonth+"-"+ beannew.monthNumber);
					b.putString("fees_head_id",fees_head_id );
					b.putString("feeshead_name",feeshead_name );

					FeesReportByGroupPaymentList calFragment = new FeesReportByGroupPaymentList();
					calFragment.setArguments(b);
					
					String fragmentTag = "FeesReportByGroupPaymentList";
					
					// Replaces frmRoot with the payment list and adds it to the back stack under
					// its tag, so Back returns to this day list.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Utilities.setAnimation(ft);
					ft.replace(R.id.frmRoot, calFragment, fragmentTag);
					
					ft.addToBackStack(fragmentTag);
					
					ft.commit();
				}
				else
				{
					Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
				}
				
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume repaints HomeActivity's root background, shows the back frames and hides
		// frmNext and frmProfile.
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
