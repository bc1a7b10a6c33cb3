/*
 * Shows the list of fee heads fetched from the server and lets the user pick one to open a
 * per-month report. Creating the view inflates the layout once and sends a Volley POST. The
 * response string goes to GetFeesHeaderListTask, which parses it in the background into
 * feesHeaderList and the two academic-year fields, then fills the ListView or shows the not-found
 * label. The adapter reports a tapped row through handler, which reads the same list and year
 * fields to build the arguments for FeesReportByGroupMonth. A session_error in the response logs
 * the user out instead.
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
import com.galleren.adapters.FeesReportByGroupAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeesReportByGroup extends SchoolFragment {


	public FeesReportByGroup() {
	}

	View view;
	ListView lstDetails;
	TextView lblNotFound, lblHeader;
	ProgressDialog loading;
	StringRequest stringRequest;
	Activity thisActivity;
	Resources res;
	/**
	 * Shared by the parse task, which refills it, the adapter built from it, and the handler,
	 * which indexes it by the tapped row. Adapter positions must therefore match list positions.
	 */
	ArrayList<FeesViewEditBean> feesHeaderList = new ArrayList<FeesViewEditBean>();
	/**
	 * Both year fields are filled from the response only when present and are passed on unchanged
	 * to the month report. They stay empty strings if the server omits them.
	 */
	String academic_yearfrom = "";
	String academic_yearto = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. Coming back through the back stack
		// reuses it and does not repeat init or the server request.
		if (view == null) {
			view = inflater.inflate(R.layout.fees_record_search_list, container,
					false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}

		return view;
	}

	private void init() {

		lstDetails = (ListView) view.findViewById(R.id.lstDetails);
		lblNotFound = (TextView) view.findViewById(R.id.lblNotFound);
		lblHeader = (TextView) view.findViewById(R.id.lblHeader);
		lblHeader.setText("Select Fees Head");
		PostMethod();
	}


	private void PostMethod() {
		loading = ProgressDialog.show(thisActivity, "",
                 "Loading... Please wait");

        // The query carries the teacher id, session token and admin id read from SchoolPreferences
        // for this activity.
        String getUrl = res.getString(R.string.API_SERVER_URL) + "www-command=feeshead-feeshead_list"+
                        "&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
                        "&session_token=" + SchoolPreferences.getSessionToken(thisActivity) +
                        "&admin_id=" + SchoolPreferences.getAdminId(thisActivity);
        // The session token is masked before logging: the text after session_token= up to the next
        // & becomes ***.
        Utilities.logE("post url" + getUrl.replaceAll("session_token=[^&]*", "session_token=***"));

		 
         stringRequest = new StringRequest(
                 Request.Method.POST, getUrl,
                 new Response.Listener<String>() {
                     @Override
                     public void onResponse(String response) {
                         Utilities.logI("result :" + response);

                         // Parsing moves off the UI thread, and the progress dialog stays up until
                         // the task's onPostExecute dismisses it.
                         new GetFeesHeaderListTask(response).execute();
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

                         // The alert's only button finishes the whole host activity, not just this
                         // fragment. Any exception while building or showing the alert is only
                         // printed.
                         try {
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
	 * Parses one response string. onPreExecute clears the shared list on the UI thread,
	 * doInBackground refills it, and onPostExecute chooses between logout, the list and the empty
	 * message.
	 */
	public class GetFeesHeaderListTask extends AsyncTask<String, String, String> 
	{
		String SERVER_URL;
		String strResponse="",error="";
		JSONObject responseObj;
		JSONArray studentArr,classArr;
		int strSNo=0;

		public GetFeesHeaderListTask(String strResponse) {
			this.strResponse=strResponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			feesHeaderList.clear();

		}

		@Override
		protected String doInBackground(String... aurl) {

			try
			{
				// Any JSON error is caught below and only printed. A malformed reply keeps the
				// rows added before the failure and still reaches the list-or-empty branch.
				responseObj = new JSONObject(strResponse);

				if(responseObj.has("academic_yearfrom"))
				{
					academic_yearfrom=responseObj.getString("academic_yearfrom");
				}
				
				if(responseObj.has("academic_yearto"))
				{
					academic_yearto=responseObj.getString("academic_yearto");
				}
				if(responseObj.has("feeshead_list"))
				{
					studentArr=responseObj.getJSONArray("feeshead_list");
					
					if(studentArr.length()>0){
						for(int i=0;i<studentArr.length();i++)
						{
							FeesViewEditBean calBean=new FeesViewEditBean();
							JSONObject studentObj = studentArr.getJSONObject(i);
							
							// Each field is copied only when its key is present, and absent keys
							// leave the bean's field at its default. amount_received is stored in
							// the bean's amount field.
							if(studentObj.has("fees_head_id"))
							{
								calBean.fees_head_id = studentObj.getString("fees_head_id");
							}
							
							if(studentObj.has("feeshead_name"))
							{
								calBean.feeshead_name = studentObj.getString("feeshead_name");
							}
							
							if(studentObj.has("due_type"))
							{
								calBean.due_type = studentObj.getString("due_type");
							}
							
							if(studentObj.has("amount_received"))
							{
								calBean.amount = studentObj.getString("amount_received");
							}

							if(studentObj.has("assigned_count"))
							{
								calBean.assigned_count = studentObj.getString("assigned_count");
							}


							feesHeaderList.add(calBean);
						}
					}
				}
				
				
				// session_error is checked after the list is parsed. When present, it sets error,
				// so onPostExecute logs out regardless of any rows found.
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

			// Close progress dialog
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			// A non-empty session error clears the stored login through SchoolPreferences.logout,
			// sets Login.session to "1" and opens the Login activity.
			if(!error.equalsIgnoreCase(""))
			{
				Login.session="1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}
			else
			{
				// Zero rows, whether from an empty array, a missing key or a parse failure, hide
				// the list and show lblNotFound.
				if(feesHeaderList.size()>0)
				{
					lstDetails.setVisibility(View.VISIBLE);
					lblNotFound.setVisibility(View.GONE);

					// The handler goes to the adapter so that a row tap can come back here as
					// message 112 with the row position.
					FeesReportByGroupAdapter feesGroup = new FeesReportByGroupAdapter(thisActivity, feesHeaderList, handler);
					lstDetails.setAdapter(feesGroup);
				}
				else
				{
					lstDetails.setVisibility(View.GONE);
					lblNotFound.setVisibility(View.VISIBLE);
				}
			}
			
			
		}
		
	}

	Handler handler = new Handler()
	{
	  @Override
	  public void handleMessage(Message msg)
		{
			// Only message 112 is handled. arg1 is a position in feesHeaderList and must be below
			// its size, or get throws.
			if (msg.what == 112) 
			{
				FeesViewEditBean bean = feesHeaderList.get(msg.arg1);

				Bundle b = new Bundle();
				b.putString("fees_head_id",bean.fees_head_id );
				b.putString("feeshead_name",bean.feeshead_name );
				b.putString("academic_yearfrom", academic_yearfrom);
				b.putString("academic_yearto",academic_yearto);
				FeesReportByGroupMonth calFragment = new FeesReportByGroupMonth();
				calFragment.setArguments(b);

				String fragmentTag = "FeesReportByGroupMonth";

				// The month report replaces the content of frmRoot and is pushed on the back stack
				// under its tag. Back then returns to this list with its cached view.
				FragmentTransaction ft = thisActivity
						.getFragmentManager().beginTransaction();
				Utilities.setAnimation(ft);
				ft.replace(R.id.frmRoot, calFragment, fragmentTag);

				ft.addToBackStack(fragmentTag);

				ft.commit();

			}
		}
	};

	public void onResume() {
		// The regex puts a space after every character except the last, so "FEES" becomes "F E E
		// S". The loop then upper-cases any lower-case letters.
		StringBuilder str = new StringBuilder("FEES REPORT BY GROUP".replaceAll(".(?!$)", "$0 "));
		for(int i = 0 ; i<str.length(); i++)
		{
			char c = str.charAt(i);
			if(Character.isLowerCase(c)){
				str.setCharAt(i, Character.toUpperCase(c));
			}
		}
		// Each time this fragment resumes, it sets HomeActivity's static title, shows the back
		// frames and hides frmNext.
		HomeActivity.lblTitle.setText(str);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);

		super.onResume();

	}

	
	
	
}
