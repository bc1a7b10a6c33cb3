/*
 * Validates the user name and password typed into the form, then runs LoginTask, which posts them
 * with the home-login command. Only when the reply's status is success does it write the returned
 * ids, token, account type and school settings into SchoolPreferences and open HomeActivity. The
 * other links swap this form for another fragment in Login's frmLoginRoot through showFragment,
 * each added to the back stack under its tag. strUserName and strPassword are set by the click
 * handler and read by the task in the background, so they must be filled before the task starts.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.nio.charset.StandardCharsets;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Login form shown inside Login's frmLoginRoot. It checks the fields, posts them to the login
 * command and, on success, stores the session and the school settings before opening HomeActivity.
 * It also links to Register, ForgotPassword and the terms / privacy texts.
 */
public class LoginFragment extends SchoolFragment {

	private View v;
	private Activity thisActivity;
	private Resources res;
	private EditText txtUserName, txtPassword;
	private Button btnLogin;
	private TextView lblRegister, lblForgotPassword, lblTermsAndConditions,
			lblPrivacyPolicy;
	/**
	 * Filled on each login or forgot-password tap and read by LoginTask.
	 */
	String strUserName = "", strPassword = "";

	/**
	 * Shared by the click path and LoginTask: onPreExecute shows it, and onPostExecute dismisses
	 * and clears it.
	 */
	private ProgressDialog loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		v = inflater.inflate(R.layout.fragment_login, container, false);
		init(v);
		return v;
	}

	@Override
	public void onResume() {
		// Register and ForgotPassword show the back frame; it is hidden again on the login form.
		Login.frmNextBack.setVisibility(View.GONE);
		super.onResume();
	}

	private void init(View view) {

		Utilities.setupUI(view.findViewById(R.id.root), thisActivity);

		txtUserName = (EditText) view.findViewById(R.id.txtUserName);
		txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		lblRegister = (TextView) view.findViewById(R.id.lblRegister);
		lblForgotPassword = (TextView) view.findViewById(R.id.lblForgotPassword);
		lblTermsAndConditions = (TextView) view
				.findViewById(R.id.lblTermsAndConditions);
		lblPrivacyPolicy = (TextView) view.findViewById(R.id.lblPrivacyPolicy);

		btnLogin.setOnClickListener(new OnClick());
		lblRegister.setOnClickListener(new OnClick());
		lblForgotPassword.setOnClickListener(new OnClick());
		lblTermsAndConditions.setOnClickListener(new OnClick());
		lblPrivacyPolicy.setOnClickListener(new OnClick());
		// Both fields hide the keypad when they lose focus.
		txtUserName.setOnFocusChangeListener(new OnFocus());
		txtPassword.setOnFocusChangeListener(new OnFocus());
		btnLogin.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));

		// Only the password field gets this filter.
		Utilities.filterSmileyFromEditBox(thisActivity, txtPassword);
	}

	// ---------- OnFocus change Listener ---------//

	private class OnFocus implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				Utilities.hideKeypad(thisActivity, v);
			}
		}
	}

	/**
	 * Opens a screen in Login's container and puts it on the back stack, so Login.onBackPressed
	 * comes back to this form.
	 */
	private void showFragment(SchoolFragment fragment, String tag) {
		Utilities.hideSoftKeyboard(thisActivity);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Utilities.setAnimation(transaction);
		transaction.replace(R.id.frmLoginRoot, fragment, tag);
		// The back-stack entry's name equals the tag, so the terms and privacy screens share the
		// name "TermsAndConditions" even though they carry different arguments.
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle;
			switch (v.getId()) {
			case R.id.btnLogin:
				strUserName = txtUserName.getText().toString().trim();
				strPassword = txtPassword.getText().toString().trim();

				// The checks stop at the first failure, like Register.
				if (strUserName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the Email Address!");
					txtUserName.requestFocus();
				} else if (strUserName.contains("@")
						&& !Patterns.EMAIL_ADDRESS.matcher(strUserName).matches()) {
					Utilities.showAlert(thisActivity,
							"Please enter the valid Email Address!");
					txtUserName.requestFocus();
				} else if (strPassword.equals("")) {
					Utilities.showAlert(thisActivity, "Please enter Password!");
					txtPassword.requestFocus();
				} else if (strPassword.length() < 5) {
					// The length is taken after trimming, so "abcd " counts as 4 and is refused,
					// while "abcde" passes.
					Utilities.showAlert(thisActivity,
							"Password should be minimum 5 characters!");
					txtPassword.requestFocus();
				} else if (Utilities.haveInternet(thisActivity)) {
					Utilities.hideSoftKeyboard(thisActivity);
					new LoginTask().execute();
				} else {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.internet_problem));
				}
				break;

			case R.id.lblRegister:
				showFragment(new Register(), "Register");
				break;

			case R.id.lblForgotPassword:
				// Read again here, because this link may be tapped before any login attempt.
				strUserName = txtUserName.getText().toString().trim();
				// ForgotPassword sends the typed address, so it has to be a valid email first.
				if (strUserName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the Email Address!");
					txtUserName.requestFocus();
				} else if (!Patterns.EMAIL_ADDRESS.matcher(strUserName).matches()) {
					Utilities.showAlert(thisActivity,
							"Please enter the valid Email Address!");
					txtUserName.requestFocus();
				} else {
					ForgotPassword forgotPassword = new ForgotPassword();
					bundle = new Bundle();
					bundle.putString("email", strUserName);
					// The checked address travels to ForgotPassword under the "email" key.
					forgotPassword.setArguments(bundle);
					showFragment(forgotPassword, "ForgotPassword");
				}
				break;

			case R.id.lblTermsAndConditions:
				TermsAndConditions terms = new TermsAndConditions();
				bundle = new Bundle();
				// The two links differ only in this "tag" argument.
				bundle.putString("tag", "terms");
				terms.setArguments(bundle);
				showFragment(terms, "TermsAndConditions");
				break;

			case R.id.lblPrivacyPolicy:
				TermsAndConditions privacy = new TermsAndConditions();
				bundle = new Bundle();
				bundle.putString("tag", "privacy");
				privacy.setArguments(bundle);
				showFragment(privacy, "TermsAndConditions");
				break;
			}
		}
	}

	// ------- Login API implementation --------//

	/**
	 * Posts the user name and password as a multipart form. On success the session and the school
	 * settings are stored (the same ones HomeActivity refreshes on resume) and HomeActivity opens.
	 */
	class LoginTask extends AsyncTask<String, String, String> {

		/**
		 * New for each task, so every attempt starts with an empty status and message.
		 */
		String strResponse = "", strStatus = "", strMessage = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity,
					res.getString(R.string.app_name), "Loading... Please wait");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A fresh entity per attempt, so a retry after a refused login sends each part once.
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("www-command", new StringBody("home-login"));
				reqEntity.addPart("user_name", new StringBody(strUserName, StandardCharsets.UTF_8));
				// The password is sent but left out of the log line below.
				reqEntity.addPart("password", new StringBody(strPassword, StandardCharsets.UTF_8));
				Utilities.logV("login user_name-->> " + strUserName);

				strResponse = Utilities.callPostAPI(thisActivity, "", reqEntity);
				Utilities.logV("home-login Response ==>> " + strResponse);

				// callPostAPI's literal "error" marks a failed call; anything else must parse as
				// JSON or the catch below takes over.
				if (!strResponse.equalsIgnoreCase("error")) {
					JSONObject objJson = new JSONObject(strResponse);

					if (objJson.has("status"))
						strStatus = objJson.getString("status");
					if (objJson.has("message"))
						strMessage = objJson.getString("message");

					// Nothing is stored unless the status is success, so a refused login leaves
					// the stored session as it was.
					if (strStatus.equalsIgnoreCase("success")) {
						// optString gives "" for a missing key, so on success these four are
						// written even when empty; the settings below are written only when their
						// key is present.
						SchoolPreferences.setTeacherId(thisActivity,
								objJson.optString("teacher_id", ""));
						SchoolPreferences.setSessionToken(thisActivity,
								objJson.optString("session_token", ""));
						SchoolPreferences.setAdminId(thisActivity,
								objJson.optString("admin_id", ""));
						SchoolPreferences.setAccountType(thisActivity,
								objJson.optString("account_type", ""));
						if (objJson.has("student_edit"))
							SchoolPreferences.setStudentAccess(thisActivity,
									objJson.getString("student_edit"));
						if (objJson.has("fees_access"))
							SchoolPreferences.setFeesAccess(thisActivity,
									objJson.getString("fees_access"));
						if (objJson.has("logo"))
							SchoolPreferences.setLogo(thisActivity,
									objJson.getString("logo"));
						if (objJson.has("school_name"))
							SchoolPreferences.setSchoolName(thisActivity,
									objJson.getString("school_name"));
						// Falls back to the short name when the full name is missing, like
						// HomeActivity.
						String schoolFullName = objJson.optString("school_fullname", "");
						if (schoolFullName.equalsIgnoreCase("")) {
							SchoolPreferences.setSchooFulllName(thisActivity,
									SchoolPreferences.getSchoolName(thisActivity));
						} else {
							SchoolPreferences.setSchooFulllName(thisActivity,
									schoolFullName);
						}
						if (objJson.has("smslimit"))
							SchoolPreferences.setsmslimit(thisActivity,
									objJson.getString("smslimit"));
						if (objJson.has("general_sms"))
							SchoolPreferences.setgeneral_sms(thisActivity,
									objJson.getString("general_sms"));
						if (objJson.has("fees_notification"))
							SchoolPreferences.setfees_notification(thisActivity,
									objJson.getString("fees_notification"));
						if (objJson.has("manage_records"))
							SchoolPreferences.setmanage_records(thisActivity,
									objJson.getString("manage_records"));
						if (objJson.has("videocompression"))
							SchoolPreferences.setvideocompression(thisActivity,
									objJson.getString("videocompression"));
						if (objJson.has("videosizeallowed"))
							SchoolPreferences.setvideosizeallowed(thisActivity,
									objJson.getString("videosizeallowed"));
					}

					Utilities.logV("strStatus" + strStatus);
					Utilities.logV("strMessage" + strMessage);
				} else {
					strMessage = res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reset so that an exception thrown after a success status, for instance while
				// saving a setting, shows the error instead of opening HomeActivity.
				strStatus = "";
				strMessage = res.getString(R.string.API_PROBLEM);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			loading = null;

			// Only a success status opens HomeActivity; otherwise the server's message or the
			// generic API text is shown.
			if (strStatus.equalsIgnoreCase("success")) {
				Utilities.showActivity(thisActivity, HomeActivity.class);
			} else {
				Utilities.showAlert(thisActivity, strMessage);
			}
		}
	}
}
