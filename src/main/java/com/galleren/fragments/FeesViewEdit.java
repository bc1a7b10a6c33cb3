/*
 * Shows a list of fee heads that can be filtered by class, lets the user delete a head whose
 * assigned_count is "0", and opens FeeCreateEdit to add or edit a head. Each server call builds a
 * POST URL from SchoolPreferences values and queues a Volley StringRequest. The raw reply then
 * goes to an AsyncTask, which parses the JSON off the UI thread and applies the result in
 * onPostExecute. The class-list reply fills classMap and classArray for the class picker. The
 * fee-head reply fills fessviewlist, which both the adapter and the Handler index by row position.
 * A session_error in the fee-head or delete reply logs the user out, and a successful delete
 * reloads the list.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.galleren.adapters.FeesViewEditAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed data and the inflated view live in fields, so they outlast the fragment being taken off
 * and put back from the back stack.
 */
public class FeesViewEdit extends SchoolFragment {

	Activity thisActivity;
	/**
	 * Inflated once and then kept; onCreateView returns this same view on every call, so init()
	 * and its first loads run only once per fragment instance.
	 */
	View feesView;

	Resources res;
	ListView lstDetails;
	TextView lblNotFound;
	Button btnCreateMasters;
	/**
	 * Progress dialog shared by the fee-head load and the delete call; each path that finishes one
	 * of those calls dismisses it if it is showing.
	 */
	ProgressDialog loading;

	/**
	 * Holds whichever request ClasslistMethod, PostMethod or deleteFees built most recently; each
	 * error listener cancels the request this field holds at that moment.
	 */
	StringRequest stringRequest;
	EditText txtClassName;
	/**
	 * strClassName is the name picked in the class dialog, and strClassId is its id looked up in
	 * classMap; strClassId becomes the class_id parameter of the fee-head list URL.
	 */
	String strClassName, strClassId;
	/**
	 * Picker entries: "All" first, then the class names in classMap iteration order, which HashMap
	 * does not define.
	 */
	private String[] classArray;
	/**
	 * Index checked in the picker; it starts at 0, the "All" entry.
	 */
	int class_selected_pos;
	FeesViewEditAdapter adapter;
	/**
	 * Rows shown by the current adapter; the Handler uses msg.arg1 as an index into this list.
	 */
	ArrayList<FeesViewEditBean> fessviewlist = new ArrayList<FeesViewEditBean>();
	/**
	 * Any non-empty value makes the next onResume reload the fee-head list and then reset this to
	 * ""; because it is static, it is shared across fragment instances.
	 */
	public static String listUpdate = "";

	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Maps class name to class id; when two rows have the same name, only the later row's id is
	 * kept.
	 */
	private HashMap<String, String> classMap = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Activity and resources are fetched again on every call, because the fragment can be
		// attached again after coming back from the back stack.
		thisActivity = getActivity();
		res = thisActivity.getResources();
		if (feesView == null) {
			feesView = inflater.inflate(R.layout.fees_masters_edit, container,
					false);
			init();
		}
		return feesView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {

		Utilities.logD("Init Fees view edit");
		lstDetails = (ListView) feesView.findViewById(R.id.lstDetails);
		lblNotFound = (TextView) feesView.findViewById(R.id.lblNotFound);
		btnCreateMasters = (Button) feesView
				.findViewById(R.id.btnCreateMasters);
		txtClassName = (EditText) feesView.findViewById(R.id.txtClassName);

		// Both views share one OnClick class, which branches on the view id.
		btnCreateMasters.setOnClickListener(new OnClick());
		txtClassName.setOnClickListener(new OnClick());

		btnCreateMasters.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));

		// Starts the fee-head load, with its progress dialog, and the class-list load; the two
		// requests run independently, and their replies may arrive in either order.
		PostMethod();
		ClasslistMethod();

	}

	@Override
	public void onResume() {
		super.onResume();
		HomeActivity.strFrom = "";
		String title = "FEES MASTER";
		// Inserts a space after every character except the last, so "FEES MASTER" becomes "F E E S
		// M A S T E R", with three spaces where the original space was.
		String stringresult = title.replaceAll(".(?!$)", "$0 ");
		StringBuilder t_title = new StringBuilder(stringresult);
		// Upper-cases any lowercase letter, so a mixed-case title would still display in capitals.
		for (int i = 0; i < t_title.length(); i++) {
			char currentChar = t_title.charAt(i);
			if (Character.isLowerCase(currentChar))
				t_title.setCharAt(i, Character.toUpperCase(currentChar));
		}
		// The title bar and frames are static views in HomeActivity that other screens also
		// change, so they are set again on every resume.
		HomeActivity.lblTitle.setText(t_title);
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));

		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.frmProfile.setVisibility(View.GONE);

		// This also runs right after init() on the first display, so a pending listUpdate then
		// triggers a second PostMethod immediately after the one from init().
		if(!listUpdate.equalsIgnoreCase("")){
			PostMethod();
			listUpdate = "";
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Calling This Api To List The Class In Admin Id
	 * */
	private void ClasslistMethod() {

		// Unlike the other two calls, the class-list URL also carries account_type, alongside the
		// ids and the session token.
		final String url = res.getString(R.string.API_SERVER_URL)
				+ "www-command=home-teacher_classes&teacher_id="
				+ SchoolPreferences.getTeacherId(thisActivity)
				+ "&session_token"
				+ "="
				+ SchoolPreferences.getSessionToken(thisActivity)
				+ "&account_type="
				+ SchoolPreferences.getAccountType(thisActivity) + "&admin_id"
				+ "=" + SchoolPreferences.getAdminId(thisActivity);

		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Utilities.logE("result :" + result);

						// Connectivity is checked only after a reply has arrived; without a
						// connection, the loading dialog is closed and pressing OK pops this
						// fragment off the back stack, with no parsing.
						if (Utilities.haveInternet(thisActivity)) {
							new GetClassesTask(result).execute();
						} else {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}
							new AlertDialog.Builder(thisActivity)
									.setTitle(
											thisActivity.getResources()
													.getString(R.string.app_name))
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													getFragmentManager()
															.popBackStack();
												}
											})
									.setMessage(
											"Unable to connect server. Please try again later!")
									.create().show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						stringRequest.cancel();
						// Any exception from building or showing the dialog is caught and only
						// logged; once the dialog is shown, pressing OK finishes the whole
						// activity.
						try {
							new AlertDialog.Builder(thisActivity)
									.setTitle(
											thisActivity.getResources()
													.getString(R.string.app_name))
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													thisActivity.finish();
												}
											})
									.setMessage(
											"Something went wrong! Please restart the app again.")
									.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// The app's one request queue takes the request. The retry policy is set after add(); it
		// takes effect because Volley reads it only when the request is actually sent.
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	/**
	 * Calling This Api To List The Details
	 * */
	private void PostMethod() {

		// The dialog is dismissed in GetFeesHeaderListTask.onPostExecute or in the error listener.
		// A dialog still showing from an earlier call, such as the one from init() when onResume
		// reloads at once, is closed before the loading field is replaced.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		loading = ProgressDialog.show(thisActivity, "",
				"Loading... Please wait");

		// class_id is strClassId: empty after "All" is chosen in the picker, otherwise the id
		// found in classMap for the chosen name.
		final String url = res.getString(R.string.API_SERVER_URL)
				+ "www-command=feeshead-feeshead_list&teacher_id="
				+ SchoolPreferences.getTeacherId(thisActivity)
				+ "&session_token"
				+ "="
				+ SchoolPreferences.getSessionToken(thisActivity)
				+ "&admin_id"
				+ "="
				+ SchoolPreferences.getAdminId(thisActivity)
				+ "&class_id"
				+ "=" + strClassId;

		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Utilities.logE("result :" + result);

						// Parsing moves to GetFeesHeaderListTask, and the loading dialog stays up
						// until its onPostExecute.
						new GetFeesHeaderListTask(result).execute();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						stringRequest.cancel();

						// The success path never runs after an error, so without this dismissal
						// nothing would close the dialog.
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						try {
							new AlertDialog.Builder(thisActivity)
									.setTitle(
											thisActivity.getResources()
													.getString(R.string.app_name))
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													thisActivity.finish();

												}
											})
									.setMessage(
											"Something went wrong! Please restart the app again.")
									.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Calling This Api To Delete The Details
	 * */
	public void deleteFees(String fees_head_id) {

		// Called from the Handler's confirm dialog with the row's fees_head_id; the dialog opened
		// here is closed by DeleteFeesTask or by the error listener.
		loading = ProgressDialog.show(thisActivity, "",
				"Loading... Please wait");

		final String deleteurl = res.getString(R.string.API_SERVER_URL)
				+ "www-command=feeshead-feeshead_delete&teacher_id="
				+ SchoolPreferences.getTeacherId(thisActivity)
				+ "&session_token"
				+ "="
				+ SchoolPreferences.getSessionToken(thisActivity)
				+ "&admin_id"
				+ "="
				+ SchoolPreferences.getAdminId(thisActivity)
				+ "&fees_head_id"
				+ "=" + fees_head_id;

		stringRequest = new StringRequest(Request.Method.POST, deleteurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Utilities.logE("result :" + result);

						// DeleteFeesTask reads status, message and session_error, and reloads the
						// list on success.
						new DeleteFeesTask(result).execute();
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
									.setTitle(
											thisActivity.getResources()
													.getString(R.string.app_name))
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													thisActivity.finish();

												}
											})
									.setMessage(
											"Something went wrong! Please restart the app again.")
									.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Getting The Class List From The Api
	 * */
	public class GetClassesTask extends AsyncTask<String, String, String> {

		String SERVER_URL;
		String strResponse = "", strClass_id = "",
				strClass_name = "", session_expire = "";
		JSONObject classObj, teacherObj;
		JSONArray classArr, teacherArr;

		public GetClassesTask(String response) {
			this.strResponse = response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {

			// The list is rebuilt on every reply so that repeated loads don't stack entries; "All"
			// always goes back in at index 0.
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
						JSONObject classDetailsObj = classArr
								.getJSONObject(i);
						// A row without class_id or class_name keeps the value from the previous
						// row, because these task fields are not reset inside the loop.
						if (classDetailsObj.has("class_id")) {
							strClass_id = classDetailsObj
									.getString("class_id");
						}
						if (classDetailsObj.has("class_name")) {
							strClass_name = classDetailsObj
									.getString("class_name");
						}
						// Keyed by name, so two classes with the same name leave a single entry
						// holding the later id.
						classMap.put(strClass_name, strClass_id);

					}
				}
				// Here a session_error is only logged; logout happens only in the fee-head and
				// delete tasks.
				if (classObj.has("session_error")) {
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error" + session_expire);
				}

				// Besides building the picker entries, this loop restores strClassId for a class
				// already chosen, matching names case-insensitively; while strClassName is null,
				// nothing matches.
				for (Entry<String, String> me : classMap.entrySet()) {
					arrayList.add(me.getKey().toString());

					if (me.getKey().toString()
							.equalsIgnoreCase(strClassName)) {
						Utilities.logV("me.getValue()==>> " + me.getValue());
						strClassId = me.getValue().toString();
						Utilities.logV("GetClass strClassId==>> "
								+ strClassId);
					}
				}

				// classArray is written on the background thread and read by the class picker; it
				// stays null until a reply has been parsed without an exception.
				classArray = arrayList
						.toArray(new String[arrayList.size()]);

			} catch (Exception e) {
				// A parse failure leaves arrayList with only the entries added so far and leaves
				// classArray from the previous load.
				e.printStackTrace();
			}
			Utilities.logV("Response while api call : " + strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Posting The Class Id To The Api And Getting The Fees Details List
	 * */
	public class GetFeesHeaderListTask extends AsyncTask<String, String, String> {

		String SERVER_URL;
		String strResponse = "", error = "";
		JSONObject responseObj;
		JSONArray messageArr, studentArr;
		int strSNo;
		/**
		 * Filled only on the background thread; the shared fessviewlist is touched only in
		 * onPostExecute.
		 */
		ArrayList<FeesViewEditBean> parsedList = new ArrayList<FeesViewEditBean>();

		public GetFeesHeaderListTask(String response) {
			this.strResponse = response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Rows are parsed into parsedList. fessviewlist, which the adapter from the last load
			// still holds, is replaced on the UI thread in onPostExecute.
		}

		@Override
		protected String doInBackground(String... strings) {

			try {

				responseObj = new JSONObject(strResponse);
				if (responseObj.has("feeshead_list")) {
					studentArr = responseObj.getJSONArray("feeshead_list");
					// An empty or missing feeshead_list leaves parsedList empty, and onPostExecute
					// then shows the not-found label.
					if (studentArr.length() > 0) {

						for (int i = 0; i < studentArr.length(); i++) {
							FeesViewEditBean bean = new FeesViewEditBean();
							JSONObject messageDetailsObj = studentArr
									.getJSONObject(i);

							// A missing key leaves that bean field at its default; the Handler
							// later reads assigned_count and fees_head_id from these beans.
							if (messageDetailsObj.has("fees_head_id")) {
								bean.fees_head_id = messageDetailsObj
										.getString("fees_head_id");

							}
							if (messageDetailsObj.has("feeshead_name")) {
								bean.feeshead_name = messageDetailsObj
										.getString("feeshead_name");

							}
							if (messageDetailsObj.has("due_type")) {
								bean.due_type = messageDetailsObj
										.getString("due_type");

							}
							if (messageDetailsObj.has("amount")) {
								bean.amount = messageDetailsObj
										.getString("amount");

							}
							if (messageDetailsObj.has("assigned_count")) {
								bean.assigned_count = messageDetailsObj
										.getString("assigned_count");

							}

							parsedList.add(bean);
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// A non-empty session_error wins over any parsed rows: Login.session is set to "1",
			// the preferences are logged out, and Login is opened.
			if (!error.equalsIgnoreCase("")) {
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			} else {
				// Clearing and refilling keeps the same list object that the adapter and the
				// Handler index; a new adapter is then set for the refreshed rows.
				fessviewlist.clear();
				fessviewlist.addAll(parsedList);
				if (fessviewlist.size() > 0) {
					lstDetails.setVisibility(View.VISIBLE);
					lblNotFound.setVisibility(View.GONE);

					// The adapter receives the Handler, so row actions come back as messages
					// carrying the row position in arg1.
					FeesViewEditAdapter adapter = new FeesViewEditAdapter(thisActivity,
							fessviewlist, handler);
					lstDetails.setAdapter(adapter);

				} else {
					lstDetails.setVisibility(View.GONE);
					lblNotFound.setVisibility(View.VISIBLE);

				}

			}
		}

	}

	/**
	 * Posting The Fees Head id To The Api And Getting The Fees Details List
	 * */
	public class DeleteFeesTask extends AsyncTask<String, String, String> {

		String SERVER_URL;
		String strResponse = "", status = "", message = "", error = "";
		JSONObject classObj, teacherObj;
		JSONArray classArr, teacherArr;

		public DeleteFeesTask(String response) {
			this.strResponse = response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {

			try {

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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// Matched case-insensitively; on success the server's message is shown and PostMethod
			// reloads the list with the current class filter.
			if (status.equalsIgnoreCase("success")) {
				Utilities.showAlert(thisActivity, message);
				PostMethod();
			} else {
				// A failed delete without a session_error only closes the loading dialog; no
				// message is shown.
				if (!error.equalsIgnoreCase("")) {
					Login.session = "1";
					SchoolPreferences.logout(thisActivity);
					Utilities.showActivity(thisActivity, Login.class);
				}
			}
		}

	}

	/**
	 * Handles two message codes sent with a row index in arg1: 109 leads to the delete
	 * confirmation, and 110 opens the row in FeeCreateEdit.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 109:

				// The index refers to fessviewlist, the same list object that each load clears and
				// refills.
				final FeesViewEditBean bean = fessviewlist.get(msg.arg1);

				if (Utilities.haveInternet(thisActivity)) {
					// Only a head whose assigned_count is exactly "0" can be deleted, and only
					// after the user confirms; any other count shows a refusal message.
					if (bean.assigned_count.equalsIgnoreCase("0")) {

						new AlertDialog.Builder(thisActivity)
								.setTitle(
										thisActivity.getResources().getString(
												R.string.app_name))
								.setPositiveButton(
										"Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteFees(bean.fees_head_id);
												dialog.cancel();
											}
										})
								.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setMessage(
										"Do you want to delete this fees group?")
								.create().show();

					} else if (Integer.parseInt(bean.assigned_count) > 1) {
						Utilities.showAlert(thisActivity,"This fees group has fees records");
					} else {
						Utilities.showAlert(thisActivity,"This fees group has fees records");
					}

				} else {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.internet_problem));
				}

				break;
			case 110:

				if (Utilities.haveInternet(thisActivity)) {
					int pos = msg.arg1;

					FeesViewEditBean list = fessviewlist.get(pos);

					// FeeCreateEdit receives these four keys for an existing head, while the
					// create button opens it with no arguments.
					Bundle args = new Bundle();
					args.putString("headerName", list.feeshead_name);
					args.putString("amount", list.amount);
					args.putString("dueType", list.due_type);
					args.putString("feesHeadId", list.fees_head_id);

					Fragment mFragment = new FeeCreateEdit();
					mFragment.setArguments(args);
					FragmentTransaction mTransaction = getFragmentManager()
							.beginTransaction();
					Utilities.setAnimation(mTransaction);
					// Replacing frmRoot and adding the transaction to the back stack lets Back
					// return here, where onCreateView reuses feesView.
					mTransaction.replace(R.id.frmRoot, mFragment,
							"FeeCreateEdit");
					mTransaction.addToBackStack("FeeCreateEdit");
					mTransaction.commit();
				} else {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.internet_problem));
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @see View.OnClickListener
	 */

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Fragment mFragment = null;
			FragmentTransaction ft;
			switch (v.getId()) {
			case R.id.txtClassName: {
				// Lists classArray, which must already be loaded, with class_selected_pos checked,
				// so the previous choice is marked when the picker reopens.
				new AlertDialog.Builder(thisActivity)
						.setTitle("Class Name")
						.setIcon(res.getDrawable(R.drawable.ic_launcher))
						.setSingleChoiceItems(classArray, class_selected_pos,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										dialog.cancel();

										class_selected_pos = item;
										strClassName = classArray[item]
												.toString();
										txtClassName.setText(strClassName);
										// Cleared first, so a name with no classMap entry, such as
										// "All", sends an empty class_id.
										strClassId = "";
										for (Entry<String, String> me : classMap
												.entrySet()) {
											Utilities.logV("me.getKey()==>> "
													+ me.getKey()
															.toString());
											if (me.getKey().toString()
													.equalsIgnoreCase(
															strClassName)) {
												Utilities
														.logV("me.getValue()==>> "
																+ me.getValue());
												strClassId = me.getValue()
														.toString();
											}
										}

										// Each pick reloads the fee heads for the new class_id and
										// replaces the previous rows.
										PostMethod();

									}
								}).show();
			}
				break;

			case R.id.btnCreateMasters: {

				if (Utilities.haveInternet(thisActivity)) {
					mFragment = new FeeCreateEdit();
					ft = getFragmentManager().beginTransaction();
					Utilities.setAnimation(ft);
					ft.replace(R.id.frmRoot, mFragment, "FeeCreateEdit");
					ft.addToBackStack("FeeCreateEdit");
					ft.commit();

				} else {
					// This branch shows the API_PROBLEM string, while the Handler's offline
					// branches show internet_problem.
					Utilities.showAlert(thisActivity,
							res.getString(R.string.API_PROBLEM));
				}
			}
				break;

			default:
				break;
			}

		}
	}

}
