/*
 * Lists the fee payments recorded under one fee head on one date, one row per record with the
 * student and class, plus a total for that day. init reads the date, fee head id and fee head name
 * from the arguments and posts a request. GetFeesHeaderListTask parses the reply into
 * feesHeaderList off the main thread, then fills the header labels and the list. The adapter
 * reports row taps as messages to handler, which opens the receipt fragment for the tapped record.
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
import com.galleren.adapters.FeesReportStudentDetailsAdapter;
import com.galleren.bean.FeesReportBean;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.ExpandableHeightListView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesReportByGroupPaymentList extends SchoolFragment 
{
	View feesView;
	Resources res;

	Activity thisActivity;  Bundle bundle; StringRequest stringRequest; ProgressDialog loading;
	TextView lblPayment,lblAmount,lblNotFound,lblFeeHead;
	ExpandableHeightListView lstFeesHeader;

	/**
	 * This list is filled by GetFeesHeaderListTask and read by handler by position, so a row index
	 * from the adapter refers to the list as it was last loaded.
	 */
	ArrayList<FeesReportBean> feesHeaderList= new ArrayList<>();
	ArrayList<StudentBean> studentList= new ArrayList<>();
	FeesReportStudentDetailsAdapter adapter;

	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

	String date_value = "",fees_head_id = "";
	String feeshead_name = "";

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		thisActivity = getActivity();
		res = thisActivity.getResources();

		// The view is inflated and the request is sent only on the first call; after a return from
		// the back stack the cached view is shown as it was.
		if (feesView == null) 
		{
			feesView = inflater.inflate(R.layout.fees_report_bymonth_date, container, false);  init();
		}
		

		return feesView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void init()
	{
		bundle = getArguments();

		lblPayment = feesView.findViewById(R.id.lblPayment);
		lblAmount = feesView.findViewById(R.id.lblAmount);
		lstFeesHeader = feesView.findViewById(R.id.lstFeesHeader);
		lstFeesHeader.setExpanded(true);
		lblNotFound = feesView.findViewById(R.id.lblNotFound);
		lblFeeHead = feesView.findViewById(R.id.lblFeeHead);

		if (bundle != null)
		{
			date_value = bundle.getString("date_value");
			fees_head_id = bundle.getString("fees_head_id");
			feeshead_name = bundle.getString("feeshead_name");
		}

		// The date from the arguments is shown until a result with records replaces it with the
		// server's display_date.
		lblPayment.setText(date_value);
		lblFeeHead.setVisibility(View.VISIBLE);
		lblFeeHead.setText(feeshead_name);

		PostMethod();
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));


		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		// Next is hidden because this screen moves on only through a row tap.
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	//-----------------------------------
	//  Fees Paid Group By Student Details
	//-----------------------------------
	private void PostMethod()
	{
		loading = ProgressDialog.show(thisActivity,"","Loading... Please wait");
		// This uses the same request pattern as the month report, with date_value added alongside
		// fees_head_id in the query string; the token is masked before logging.
		final String SERVER_URL = res.getString(R.string.API_SERVER_URL) + "www-command=feesreport-feeshead_date_feesrecords&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&date_value="+date_value+"&fees_head_id="+fees_head_id;

		Utilities.logE("url :" + SERVER_URL.replace("&session_token="+SchoolPreferences.getSessionToken(thisActivity), "&session_token=***"));

		stringRequest = new StringRequest(Request.Method.POST, SERVER_URL, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String result) 
			{
				Utilities.logE("result :" + result);
				new GetFeesHeaderListTask(result).execute();
			}
		}, 
		new Response.ErrorListener() 
		{ 
			@Override 
			public void onErrorResponse(VolleyError volleyError) 
			{ 
				volleyError.printStackTrace();
				// On failure the dialog closes and the user is asked to restart; OK finishes the
				// host activity, and any error while showing the alert is only printed.
				stringRequest.cancel();
				if (loading != null && loading.isShowing())
				{
					loading.dismiss();
				}

				try {
					new AlertDialog.Builder(thisActivity)
							.setTitle(thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									thisActivity.finish();
								}
							})
							.setMessage("Something went wrong! Please restart the app again.")
							.create()
							.show();
				}catch (Exception e){e.printStackTrace();}
			}
		});

		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		// The same retry policy applies: a 10 000 ms timeout and one retry with backoff 1, so the
		// retry waits 20 000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));

	}

	public class GetFeesHeaderListTask extends AsyncTask<String, String, String>
	{
		JSONObject responseObj,headerObj;
		JSONArray headerArr,studentArr;
		String strResponse="", SERVER_URL;
		String error="",status="",message = "";
		int strSNo;
		String display_date = "",overall_total = "";

		public GetFeesHeaderListTask(String response)
		{
			strResponse = response;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			// Both lists are emptied on the main thread before the background parse adds the new
			// records.
			feesHeaderList.clear();
			studentList.clear();
		}

		protected String doInBackground(String... params)
		{
			try
			{
				responseObj = new JSONObject(strResponse);
				if (responseObj.has("status"))
					status = responseObj.getString("status");
				if (responseObj.has("message"))
					message = responseObj.getString("message");
				if (responseObj.has("fees_records")) 
				{	   
					if (!responseObj.getString("fees_records").equals(""))
					{
						headerObj = responseObj.getJSONObject("fees_records");	
						
						if(headerObj.has("records"))
						{
							headerArr = headerObj.getJSONArray("records");
							for(int i = 0; i < headerArr.length(); i++)
							{
								FeesReportBean bean = new FeesReportBean();

								JSONObject jsonObj = headerArr.getJSONObject(i);

								// Each field is copied only when its key is present, so a missing
								// key leaves that bean field at its default instead of throwing.
								if (jsonObj.has("feesrecord_id")) 	   
									bean.feesrecord_id = jsonObj.getString("feesrecord_id");
								if (jsonObj.has("student_id")) 	   
									bean.student_id = jsonObj.getString("student_id");
								if (jsonObj.has("amount_received")) 	   
									bean.amount_received = jsonObj.getString("amount_received");
								if (jsonObj.has("paid_date")) 	   
									bean.paid_date = jsonObj.getString("paid_date");
								if (jsonObj.has("display_date")) 	   
									bean.display_date = jsonObj.getString("display_date");
								if (jsonObj.has("student_name")) 	   
									bean.student_name = jsonObj.getString("student_name");
								if (jsonObj.has("class_name")) 	   
									bean.class_name = jsonObj.getString("class_name");

								// A JSONException on record i, such as an entry that is not an
								// object, ends parsing through the outer catch, keeps records 0 to
								// i-1 and skips reading the date and total below.
								feesHeaderList.add(bean);
							}
						}
						// The day's display date and overall total sit beside records inside
						// fees_records and are read after the loop.
						if (headerObj.has("display_date")) 	   
							display_date = headerObj.getString("display_date");
						if (headerObj.has("overall_total")) 	   
							overall_total = headerObj.getString("overall_total");
					}
				}
				if (responseObj.has("session_error")) 
				{
					error = responseObj.getString("session_error");
					Utilities.logV("session error"+error);
				}
			} catch (Exception e) {e.printStackTrace();}

			Utilities.logV("Response  : "+strResponse);
			return null;
		}

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if (loading != null && loading.isShowing()) 
			{
				loading.dismiss();
			}
			
			// On a session error, Login.session is set to "1", the stored login is cleared and the
			// Login screen opens instead of the list.
			if(!error.equalsIgnoreCase("")) 
			{
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);// logout
				Utilities.showActivity(thisActivity, Login.class);
			}
			else 
			{
				// With at least one record, the labels take the server's date and total; for
				// example, overall_total "1500.00" shows "Total Rs 1500.00". With none, the list
				// is hidden, lblNotFound is shown and lblPayment keeps the argument date.
				if (feesHeaderList.size() > 0 ) 
				{
					lblPayment.setText(display_date);
					lblAmount.setText("Total Rs "+overall_total);

					lstFeesHeader.setVisibility(View.VISIBLE);
					lblNotFound.setVisibility(View.GONE);
					adapter = new FeesReportStudentDetailsAdapter(thisActivity,feesHeaderList,handler,"studentList");
					lstFeesHeader.setAdapter(adapter);
				}
				else
				{
					lstFeesHeader.setVisibility(View.GONE);
					lblNotFound.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	//-----------------------------------
	//  Handler Clicks
	//-----------------------------------
	Handler handler = new Handler()
	{
		// The Handler is created along with the fragment, so handleMessage runs on the looper of
		// the thread that built it.
		public void handleMessage(Message msg)
		{
			// 112 is sent by the adapter when a record row is tapped
			if(msg.what == 112)
			{
				if(Utilities.haveInternet(thisActivity))
				{
					// msg.arg1 is the tapped row's position in feesHeaderList; only the record id
					// and the student id are passed on to FeesReportReceipt.
					FeesReportBean bean = feesHeaderList.get(msg.arg1);
					Bundle argument = new Bundle();
					argument.putString("feesrecord_id", bean.feesrecord_id);
					argument.putString("student_id", bean.student_id);

					FeesReportReceipt fragment = new FeesReportReceipt();
					fragment.setArguments(argument);
					FragmentTransaction ft= getFragmentManager().beginTransaction();
					Utilities.setAnimation(ft);
					ft.replace(R.id.frmRoot, fragment, "FeesReportReceipt");
					ft.addToBackStack("FeesReportReceipt");
					ft.commit();
				}
				else
				{
					// Without a connection the receipt is not opened, and the internet_problem
					// string is shown instead.
					Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
				}
			}
		}
	};

}
