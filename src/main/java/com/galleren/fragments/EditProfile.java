/*
 * Loads a teacher's profile from the server into an edit form, checks the user's edits, and posts
 * them back as a profile update. On creation the fragment sends a Volley POST; the reply is parsed
 * on a background thread by GetProfileTask, which writes the shared str* fields and then copies
 * them into the views. Submitting reads the views back into those same fields, runs a chain of
 * checks in OnClick, and only when all pass hands UpdateProfile to a one-thread executor.
 * UpdateProfile builds a multipart body from the fields and preferences, and reports back through
 * runOnUiThread. Both server calls treat a non-empty session_expire or session_error as a signal
 * to log out and open Login.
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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditProfile extends SchoolFragment
{
	private Resources res;
	private Activity thisActivity;
	private View v;
	private ProgressDialog loading;
	private TextView lblSubmit;
	private EditText txtFirstName, txtLastName, txtEmailId, txtMobileNumber,
			txtPassword,txtCurrentPassword, txtConfirmPassword, txtAddress, txtSenderId, txtSchoolName;
	/**
	 * Shared between the fetch, the submit checks and the update: GetProfileTask fills them from
	 * the server, OnClick overwrites all but strEmailID and strSenderID from the views, and
	 * UpdateProfile sends them.
	 */
	String strFirstName, strLastName, strEmailID, strContactNumber, strPassword,strCurrentPassword,
			strConfirmPassword, strAddress, strSenderID, strSchoolName;

	StringRequest stringRequest;
	
	/**
	 * thisActivity and res are set before init runs, because init and PostMethod read both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		thisActivity = getActivity();
		res = thisActivity.getResources();

		v = inflater.inflate(R.layout.edit_profile, container, false);

		init(v);

		return v;
	}

	/**
	 * Adjusts static header views owned by HomeActivity each time this screen returns to the
	 * front, hiding the title and showing the back controls.
	 */
	@Override
	public void onResume() {
		HomeActivity.lblTitle.setVisibility(View.GONE);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * Binds the views and listeners, then starts the profile fetch, so the form is filled in once
	 * the reply arrives.
	 */
	private void init(View v) {
		Utilities.setupUI(v.findViewById(R.id.root), thisActivity);
		
		lblSubmit = (TextView) v.findViewById(R.id.lblSubmit);
		txtSenderId = (EditText) v.findViewById(R.id.txtSenderId);
		// The sender id and email fields are disabled. OnClick never reads email back from its
		// field, so the email it checks is only the value the fetch stored.
		txtSenderId.setEnabled(false);
		txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
		txtLastName = (EditText) v.findViewById(R.id.txtLastName);
		txtEmailId = (EditText) v.findViewById(R.id.txtEmailId);
		txtEmailId.setEnabled(false);
		txtCurrentPassword = (EditText) v.findViewById(R.id.txtCurrentPassword);
		txtPassword = (EditText) v.findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) v.findViewById(R.id.txtConfirmPassword);
		txtSchoolName = (EditText) v.findViewById(R.id.txtSchoolName);
		txtMobileNumber = (EditText) v.findViewById(R.id.txtMobileNumber);
		txtAddress = (EditText) v.findViewById(R.id.txtAddress);
		
		lblSubmit.setOnClickListener(new OnClick());

		txtFirstName.setOnFocusChangeListener(new OnFocus());
		txtLastName.setOnFocusChangeListener(new OnFocus());
		txtEmailId.setOnFocusChangeListener(new OnFocus());
		txtPassword.setOnFocusChangeListener(new OnFocus());
		txtConfirmPassword.setOnFocusChangeListener(new OnFocus());
		txtSchoolName.setOnFocusChangeListener(new OnFocus());
		txtMobileNumber.setOnFocusChangeListener(new OnFocus());
		txtAddress.setOnFocusChangeListener(new OnFocus());

		lblSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));

		// Shows the loading dialog and queues the request. The form stays empty until
		// GetProfileTask finishes.
		PostMethod ();

		Utilities.filterSmileyFromEditBox(thisActivity,txtCurrentPassword);
		Utilities.filterSmileyFromEditBox(thisActivity,txtPassword);
		Utilities.filterSmileyFromEditBox(thisActivity,txtConfirmPassword);

	}

	/**
	 * Fetches the profile. The progress dialog stays up until GetProfileTask finishes, or the
	 * no-internet branch or the error listener dismisses it.
	 */
	private void PostMethod () {

		loading = ProgressDialog.show(thisActivity, "",
				"Loading... Please wait");

		String SERVER_URL;
		// All parameters go in the query string of the URL, built from the saved session
		// preferences. The POST itself carries no body fields.
		SERVER_URL = res.getString(R.string.API_SERVER_URL) + "www-command=home-teacher_profile" +
				"&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity)+
				"&session_token=" + SchoolPreferences.getSessionToken(thisActivity)+
				"&account_type=" +SchoolPreferences.getAccountType(thisActivity)+
				"&school_admin_id="+SchoolPreferences.getAdminId(thisActivity);


		stringRequest = new StringRequest(Request.Method.POST, SERVER_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Utilities.logE("result :" + result);


						// The reply has already arrived, yet connectivity is checked again. When
						// it reports none, the dialog is dismissed and the alert's OK pops this
						// fragment off the back stack instead of parsing.
						if (Utilities.haveInternet(thisActivity)) {
							new GetProfileTask(result).execute();
						}else{
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}

							AlertDialog alertDialog = new AlertDialog.Builder(thisActivity)
									.setTitle(thisActivity.getResources().getString(R.string.app_name))
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getFragmentManager().popBackStack();

										}
									})
									.setMessage("Unable to connect server. Please try again later!")
									.create();
							alertDialog.show();

						}
					}}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError VolleyErrorObj) {
				VolleyErrorObj.printStackTrace();
				// On a Volley error the dialog is closed and an alert is shown whose OK finishes
				// the whole activity. Any exception while building or showing that alert is caught
				// and only printed.
				stringRequest.cancel();

				if (loading != null) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}

				try {
					AlertDialog alertDialog = new AlertDialog.Builder(thisActivity)
							.setTitle(thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									thisActivity.finish();
								}
							})
							.setMessage("Something went wrong! Please restart the app again.")
							.create();
					alertDialog.show();

				} catch ( Exception NullPointerExceptionObj) {
					NullPointerExceptionObj.printStackTrace();

				}
			}
		});

		SchoolApplication.getRequestQueue(thisActivity).add(stringRequest);
		// Initial timeout is 10000 ms with Volley's default retry count. With a backoff multiplier
		// of 1 each retry's timeout grows by 100%, so 10000 ms becomes 20000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES , 1f));

	}

	/**
	 * Parses the fetched JSON off the main thread and copies the results into the form. Results
	 * travel through the outer fields rather than through the return value.
	 */
	public class GetProfileTask extends AsyncTask<String, String, String> {

		String SERVER_URL;
		String strResponse = "";

		JSONObject classObj, classArr, teacherObj;
		JSONArray teacherArr;
		String class_list = "";
		String session_expire = "";
		String session_error = "";


		public GetProfileTask(String data) {
			this.strResponse = data;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args0) {

			try {

				// Each key is copied only if present. Any parse exception is printed and
				// swallowed, leaving fields at earlier values (null on first load) and both
				// session strings empty.
				classObj = new JSONObject(strResponse);
				if (classObj.has("teacher_profile")) {
					classArr = classObj.getJSONObject("teacher_profile");

					if (classArr.has("sender_id")) {
						strSenderID = classArr.getString("sender_id");
					}
					if (classArr.has("first_name")) {
						strFirstName = classArr.getString("first_name");
					}
					if (classArr.has("last_name")) {
						strLastName = classArr.getString("last_name");
					}
					if (classArr.has("email_id")) {
						strEmailID = classArr.getString("email_id");
					}

					if (classArr.has("school_name")) {
						strSchoolName = classArr.getString("school_name");
					}
					if (classArr.has("mobile_number")) {
						strContactNumber = classArr.getString("mobile_number");
					}
					if (classArr.has("address")) {
						strAddress = classArr.getString("address");
					}

				}

				if (classObj.has("session_expire")) {
					session_expire = classObj.getString("session_expire");
				}

				if (classObj.has("session_error")) {
					session_error = classObj.getString("session_error");
				}
				Utilities.logV("session_error" + session_error);


			} catch (Exception e) {
				e.printStackTrace();
			}

			Utilities.logV("Response while api call : " + strResponse);

			// Always returns null, so onPostExecute's parameter carries nothing.
			return null;
		}

		@Override
		protected void onPostExecute(final String strResponse) {
			super.onPostExecute(strResponse);

			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}

			// A field still null here is shown as empty text, since TextView.setText treats null
			// as an empty string.
			txtSenderId.setText(strSenderID);
			txtFirstName.setText(strFirstName);
			txtLastName.setText(strLastName);
			txtEmailId.setText(strEmailID);
			txtSchoolName.setText(strSchoolName);
			txtMobileNumber.setText(strContactNumber);
			txtAddress.setText(strAddress);

			// Each session string is tested on its own; any non-empty value sets Login.session to
			// "1", clears preferences through logout, and opens Login.
			if (!session_expire.equalsIgnoreCase("")) {
				Utilities.logI("session expired..");
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}


			if (!session_error.equalsIgnoreCase("")) {
				Utilities.logI("session expired..");
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}

		}
	}

	/**
	 * Replaced with a fresh entity at the start of every UpdateProfile run, so parts never pile up
	 * across submits.
	 */
	MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);

	/**
	 * Runs on a worker thread from OnClick's executor. It does the network call there, and only
	 * dialog and view work is sent to the UI thread.
	 */
	private class UpdateProfile implements Runnable {
		String strResponse = "", strStatus = "", strMessage = "",
				session_expire="", session_error="";

		@Override
		public void run() {
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A new dialog is created only when the loading field holds no dialog object.
					// The result block below nulls it so a later submit can create one again.
					if (loading == null) {
						loading = ProgressDialog.show(thisActivity,
								res.getString(R.string.app_name),
								"Loading... Please wait");
					}
				}
			});
			try {

				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("school_admin_id", new StringBody(SchoolPreferences.getAdminId(thisActivity)));
				reqEntity.addPart("account_type", new StringBody(SchoolPreferences.getAccountType(thisActivity)));
				// Free-text fields are encoded as UTF-8; the ids, token, account type and contact
				// number use StringBody's default charset.
				reqEntity.addPart("edit_first_name", new StringBody(strFirstName, StandardCharsets.UTF_8));
				reqEntity.addPart("edit_last_name", new StringBody(strLastName, StandardCharsets.UTF_8));
				reqEntity.addPart("edit_current_password", new StringBody(strCurrentPassword, StandardCharsets.UTF_8));
				// Empty when the user leaves the new password blank; OnClick allows that and the
				// empty value is sent as is.
				reqEntity.addPart("edit_new_password", new StringBody(strPassword, StandardCharsets.UTF_8));
				reqEntity.addPart("edit_school_name", new StringBody(strSchoolName, StandardCharsets.UTF_8));
				reqEntity.addPart("edit_contact_number", new StringBody(strContactNumber));
				reqEntity.addPart("edit_address", new StringBody(strAddress, StandardCharsets.UTF_8));

				Utilities.logV("first_name "+strFirstName);
				Utilities.logV("last_name-->> "+strLastName);
				Utilities.logV("school_name "+strSchoolName);
				Utilities.logV("contact_number-->> "+ strContactNumber);
				Utilities.logV("address-->> "+ strAddress);

				strResponse = Utilities.callPostAPI(thisActivity, res.getString(R.string.update_profile), reqEntity);
				Utilities.logV("UpdateStudent Response ==>> " + strResponse);
				// Utilities.callPostAPI answers "error" (any case) for a failed call. That, like
				// any exception below, produces the API_PROBLEM message with strStatus left empty.
				if (!strResponse.equalsIgnoreCase("error")) {
					JSONObject tempObj = new JSONObject(strResponse);
					if (tempObj.has("status"))
						strStatus = tempObj.getString("status");

					if (tempObj.has("message"))
						strMessage = tempObj.getString("message");

					if (tempObj.has("session_expire")) {
						session_expire = tempObj.getString("session_expire");
					}
					if (tempObj.has("session_error")) {
						session_error = tempObj.getString("session_error");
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

			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loading != null) {
						// cancel closes the dialog, and nulling the field lets the next run's null
						// check show a new one.
						loading.cancel();
						loading = null;
					}


					// Session expiry is checked before status, and session_expire wins over
					// session_error. Only a "success" status, compared ignoring case, closes the
					// form by popping the activity's fragment back stack.
					if (!session_expire.equalsIgnoreCase("")) {
						Utilities.logI("session expired..");
						Login.session = "1";
						SchoolPreferences.logout(thisActivity);
						Utilities.showActivity(thisActivity, Login.class);
					} else if (!session_error.equalsIgnoreCase("")) {
						Utilities.logI("session expired..");
						Login.session = "1";
						SchoolPreferences.logout(thisActivity);
						Utilities.showActivity(thisActivity, Login.class);
					} else {
						if (strStatus.equalsIgnoreCase("success")) {
							Utilities.showAlert(thisActivity, strMessage);
							thisActivity.getFragmentManager().popBackStack();
						} else {
							Utilities.showAlert(thisActivity, strMessage);
						}

					}


				}

			});

		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, showing an alert and focusing
	 * that field. The update starts only when every check passes.
	 */
	private class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			if (v.getId() == R.id.lblSubmit) {
				// Values are trimmed first, so "  Al " becomes "Al" (length 2) and fails the
				// 3-character minimum.
				strFirstName = txtFirstName.getText().toString().trim();
				strLastName = txtLastName.getText().toString().trim();
				strCurrentPassword = txtCurrentPassword.getText().toString().trim();
				strPassword = txtPassword.getText().toString().trim();
				strConfirmPassword = txtConfirmPassword.getText().toString().trim();
				strSchoolName = txtSchoolName.getText().toString().trim();
				strContactNumber = txtMobileNumber.getText().toString().trim();
				strAddress = txtAddress.getText().toString().trim();


				if (strFirstName.equals("")) {
					Utilities.showAlert(thisActivity, "Please enter the First Name!");
					txtFirstName.requestFocus();

				}

				else if (strFirstName.length() < 3) {
					Utilities.showAlert(thisActivity, "First name should be minimum 3 characters!");
					txtFirstName.requestFocus();

				}

				else if (strLastName.equals("")) {
					Utilities.showAlert(thisActivity, "Please enter the Last Name!");
					txtLastName.requestFocus();

				}

				else if (strLastName.length() < 3) {
					Utilities.showAlert(thisActivity, "Last name should be minimum 3 characters!");
					txtLastName.requestFocus();

				}

				else if (strEmailID == null || strEmailID.equals("")) {
					Utilities.showAlert(thisActivity,  "Please enter the Email Address!");
					txtEmailId.requestFocus();
				}

				else if (!strEmailID.equals(""))
				{
					if (!Patterns.EMAIL_ADDRESS.matcher(strEmailID).matches()) {
						Utilities.showAlert(thisActivity,  "Please enter the valid Email Address!");
						txtEmailId.requestFocus();
					}
					else
					{
						if (strSchoolName.equals("")) {
							Utilities.showAlert(thisActivity,  "Please enter the School Name!");
							txtSchoolName.requestFocus();
						}
						else if(strSchoolName.length() < 3)
						{
							Utilities.showAlert(thisActivity, "School name should be minimum 3 characters!");
							txtSchoolName.requestFocus();

						}
						else {
							if(strContactNumber.equals(""))
							{
								Utilities.showAlert(thisActivity,"Please enter the Contact Number!");
								txtMobileNumber.requestFocus();
							}
							else if (strContactNumber.length() < 10) {
								Utilities.showAlert(thisActivity, "Contact Number should be 10 digits!");
								txtMobileNumber.requestFocus();
							}
							else if (strContactNumber.length() > 10) {
								Utilities.showAlert(thisActivity,"Contact Number should not be more than 10 digits!");
								txtMobileNumber.requestFocus();
							}
							else
							{
								// The current password is always required with at least 5
								// characters. Every new-password check is guarded by a non-empty
								// new password, so a blank one skips them all. For example, "abcd"
								// as a new password fails at length 4.
								if (strCurrentPassword.equals(""))
								{
									Utilities.showAlert(thisActivity, "Please enter Current Password");
									txtCurrentPassword.requestFocus();
								}
								
								else if (strCurrentPassword.length() < 5){
									Utilities.showAlert(thisActivity, "Current Password should be minimum 5 characters!");
									txtCurrentPassword.requestFocus();
									
								}

								else if(!strPassword.equals("") && strPassword.length() <5){
									Utilities.showAlert(thisActivity, "New Password should be minimum 5 characters!");
									txtPassword.requestFocus();
								}
								else if(!strPassword.equals("") && strConfirmPassword.equals("")){
									Utilities.showAlert(thisActivity, "Please enter Confirm New Password!");
									txtConfirmPassword.requestFocus();
								}
								else if(!strPassword.equals("") && strConfirmPassword.length() <5){
									Utilities.showAlert(thisActivity, "Confirm New Password should be minimum 5 characters!");
									txtConfirmPassword.requestFocus();
								}
								else if(!strPassword.equals("") && !strPassword.equals(strConfirmPassword))
								{
									Utilities.showAlert(thisActivity, "New Password & Confirm New Password must be Same");
									txtConfirmPassword.requestFocus();
								}
								else {
									if (Utilities.haveInternet(thisActivity))
									{
										Utilities.logE("Inside the Add record API calling with internet!");
										UpdateProfile obj = new UpdateProfile();
										// A one-thread pool is made per submit. shutdown lets the
										// queued UpdateProfile finish and then stops the thread.
										ExecutorService threads = Executors.newFixedThreadPool(1);
										threads.submit(obj);
										threads.shutdown();
									} else {
										Utilities.logE("Outside the Add record API calling without internet!");
										Utilities.showAlert(
												thisActivity,
												res.getString(R.string.internet_problem));
									}
								}
							}

						}
					}

				}
			}

		}

	}

	/**
	 * Hides the soft keyboard whenever a field that has this listener loses focus.
	 */
	private class OnFocus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus)
				Utilities.hideSoftKeyboard(thisActivity);
		}
	}
}
