/*
 * Looks up the students that match the filter values passed in the fragment arguments, lists them,
 * and opens a fee details screen for the row the user picks. onCreateView inflates the layout once
 * and calls init, which reads the arguments and calls PostMethod. PostMethod shows a progress
 * dialog and posts a Volley request, and its response is handed to GetSearchList. GetSearchList
 * fills the shared searchList off the main thread, then on the main thread either sends the user
 * to Login on a session error, binds the rows to an adapter, or shows the not-found label. The
 * handler is given to that adapter, and it opens the details screen for a chosen row index.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.FeesRecordSearchAdapter;
import com.galleren.bean.SearchListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeesRecordSearchStudentList extends SchoolFragment {

	View v;
	Bundle b;
	ListView lstDetails;
	TextView lblNotFound;
	ArrayList<SearchListBean> searchList = new ArrayList<>();
	Resources res;
	
	ProgressDialog loading;

	Activity thisActivity;
	StringRequest stringRequest;
	/**
	 * Static, so the queue is created once from the application context and reused by every
	 * instance of this fragment and every request it posts.
	 */
	private static RequestQueue sharedQueue;

	
	String mobile;
	String firstname;
	String classname;
	String rollno;

	/**
	 * A message with what 111 carries in arg1 an index into searchList, and it must be below the
	 * list's current size or get throws; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 111) {
				SearchListBean data = searchList.get(msg.arg1);
				FragmentTransaction ft;
				
				Bundle b = new Bundle();
				b.putString("student_id", data.student_id);

				// HomeActivity.strFrom picks the target screen: "feesRecord", in any case, opens
				// the record details, and any other value, such as "feesReport" set by FeesReport,
				// opens the report details. Both get the same student_id argument and go on the
				// back stack, so Back returns to this list.
				if(HomeActivity.strFrom.equalsIgnoreCase("feesRecord")) {
					Fragment mItem = new FeesRecordSearchStudentDetails();
					mItem.setArguments(b);

					ft = thisActivity.getFragmentManager().beginTransaction();

					Utilities.setAnimation(ft);
					ft.replace(R.id.frmRoot, mItem,
							"FeesRecordSearchStudentDetails");
					ft.addToBackStack("FeesRecordSearchStudentDetails");

					ft.commit();
				}else {
					Fragment mItem = new FeesReportSearchStudentDetails();
					mItem.setArguments(b);

					ft = thisActivity.getFragmentManager().beginTransaction();

					Utilities.setAnimation(ft);
					ft.replace(R.id.frmRoot, mItem,
							"FeesReportSearchStudentDetails");
					ft.addToBackStack("FeesReportSearchStudentDetails");

					ft.commit();
				}

			}

		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in a field, so when the fragment comes back from the back
		// stack the same view is returned and init does not send the request again.
		if (v == null) {

			v = inflater.inflate(R.layout.fees_record_search_list, container,
					false);

			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return v;
	}

	private void init() {
		// Without arguments the four filter fields stay null and the request is still sent.
		b = getArguments();
		if (b != null) {
			mobile = b.getString("mobile");
			firstname = b.getString("firstname");
			classname = b.getString("class");
			rollno = b.getString("rollno");

			Utilities.logV("mobile " + mobile + " firstname " + firstname
					+ " classname " + classname  +" rollno " + rollno);
		}
		PostMethod();

		Utilities.logV("ContactList Called: " + "mobile=> " + mobile
				+ "firstname=> " + firstname + "classname=> " + classname);
	}

	/**
	 * The progress dialog shown here is dismissed either in onErrorResponse or in
	 * GetSearchList.onPostExecute, whichever path the request takes.
	 */
	private void PostMethod() {
		loading = ProgressDialog.show(thisActivity, "",
				"Loading... Please wait");

		// Filter values are percent-encoded, so a name with spaces or '&' stays in its own
		// parameter. Only the first name is used as the name filter.
		String URL = res.getString(R.string.API_SERVER_URL)
				+ "www-command=feesrecord-students_list&teacher_id="
				+ SchoolPreferences.getTeacherId(thisActivity)
				+ "&session_token="
				+ SchoolPreferences.getSessionToken(thisActivity)
				+ "&filter_student_name=" + Uri.encode(firstname)
				+ "&filter_student_mobnumber=" + Uri.encode(mobile)
				+ "&filter_student_classname=" + Uri.encode(classname)
				+ "&filter_student_rollnumber=" + Uri.encode(rollno);
		// the session token is left out of the logged URL
		Utilities.logE("post url" + URL.replace("&session_token="
				+ SchoolPreferences.getSessionToken(thisActivity), ""));

		// Looked up before the request is queued because the response path reads both views.
		lstDetails = (ListView) v.findViewById(R.id.lstDetails);
		lblNotFound = (TextView) v.findViewById(R.id.lblNotFound);

		stringRequest = new StringRequest(Request.Method.POST, URL,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

						Utilities.logI("result :" + result);

						// Volley calls this on the main thread, so the JSON parsing is moved to an
						// AsyncTask.
						new GetSearchList(result).execute();
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Pressing OK finishes the whole host activity, not just this fragment.
						stringRequest.cancel();
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						// Any exception from building or showing the alert is printed and dropped.
						try {
							AlertDialog alertDialog = new AlertDialog.Builder(
									thisActivity)
									.setTitle(
											thisActivity.getResources().getString(
													R.string.app_name))

									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													thisActivity.finish();
												}
											})
									.setMessage(
											"Something went wrong! Please restart the app again.")
									.create();
							alertDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(thisActivity.getApplicationContext());
		}
		RequestQueue requestQueue = sharedQueue;
		requestQueue.add(stringRequest);
		// 10000 ms first timeout and one retry; with a multiplier of 1.0 the retry waits 10000 +
		// 10000 × 1.0 = 20000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

	}

	
	/**
	 * The raw response comes in through the constructor; doInBackground does not read its varargs.
	 */
	public class GetSearchList extends AsyncTask<String, String, String> {
		JSONObject classObj, teacherObj;
		JSONArray classArr, teacherArr;
		String strResponse = "";

		public GetSearchList(String result) {
			strResponse = result;
		}

		String class_list = "";
		String session_expire = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread before parsing, so a new response replaces the previous rows
			// instead of appending to them.
			if (searchList.size() > 0) {
				searchList.clear();
			}

		}

		@Override
		protected String doInBackground(String... url) {

			try {
				classObj = new JSONObject(strResponse);

				// A response without students_list leaves the list empty. Each student key is
				// optional, and a missing key leaves that bean field at its default.
				if (classObj.has("students_list")) {
					classArr = classObj.getJSONArray("students_list");
					for (int i = 0; i < classArr.length(); i++) {
						SearchListBean data = new SearchListBean();
						JSONObject obj = classArr.getJSONObject(i);
						if (obj.has("student_id")) {
							data.student_id = obj.getString("student_id");
						}
						if (obj.has("first_name")) {
							data.first_name = obj.getString("first_name");
						}
						if (obj.has("last_name")) {
							data.last_name = obj.getString("last_name");
						}
						if (obj.has("roll_number")) {
							data.roll_number = obj.getString("roll_number");

						}
						if (obj.has("mobile_number")) {
							data.mobile_number = obj.getString("mobile_number");

						}
						if (obj.has("student_status")) {
							data.student_status = obj
									.getString("student_status");
						}
						if (obj.has("class_name")) {
							data.class_name = obj.getString("class_name");
						}
						if (obj.has("student_dob")) {
							data.dob = obj.getString("student_dob");
						}
						if (obj.has("gender")) {
							data.gender = obj.getString("gender");
						}
						if (obj.has("email_id")) {
							data.email_id = obj.getString("email_id");
						}
						if (obj.has("alternate_phoneno")) {
							data.alternate_mobile_number = obj.getString("alternate_phoneno");
						}

						searchList.add(data);
					}
				}
				// Read even when students were parsed; onPostExecute checks it before the list.
				if (classObj.has("session_error")) {
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error" + session_expire);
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
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			// Any non-empty session_error wins over the results: the stored login is cleared and
			// the Login screen is opened.
			if (!session_expire.equalsIgnoreCase("")) {
				Utilities.logI("session expired..");

				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			} else if (searchList.size() > 0) {

				lstDetails.setVisibility(View.VISIBLE);

				Utilities.logI("list has value");
				lblNotFound.setVisibility(View.GONE);
				// The handler passed here is how a row tap reaches the details navigation above.
				FeesRecordSearchAdapter adapter = new FeesRecordSearchAdapter(thisActivity,
						searchList, handler);
				lstDetails.setAdapter(adapter);

			} else {
				Utilities.logI("list has no value");
				lstDetails.setVisibility(View.GONE);
				lblNotFound.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		final String text = SchoolPreferences.getSchoolName(thisActivity);
		// ".(?!$)" matches every character except the last, and "$0 " appends a space after each
		// one; for example "Ab" becomes "A b" and, after the loop, "A B".
		final StringBuilder builder = new StringBuilder(text.replaceAll(".(?!$)", "$0 "));
		for (int i=0; i<builder.length(); i++) {
			final char c = builder.charAt(i);
			if (Character.isLowerCase(c)) {
				builder.setCharAt(i, Character.toUpperCase(c));
			}
		}

		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		super.onResume();
	}

}
