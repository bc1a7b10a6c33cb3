/*
 * Collects registration details from nine text boxes, checks them in a fixed order when the submit
 * label is tapped, and posts them as a multipart form on a background thread. onCreateView
 * inflates the layout and calls init, which wires the focus, click and touch listeners and the
 * text-size watchers on the two school-name boxes. OnClick copies each box's trimmed text into the
 * shared str fields, and the Registeration task reads them from its worker thread, so they are
 * filled before the task is submitted. Registeration shows a progress dialog, sends the request
 * and parses the JSON reply, then on the UI thread dismisses the dialog and either logs out or
 * shows the server message.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class Register extends SchoolFragment {

	/**
	 * Root view inflated in onCreateView; init and its helpers look up every widget from it.
	 */
	private View v;
	/**
	 * This private field hides the package-level thisActivity declared in SchoolFragment; every
	 * use in this class reads this one, set in onCreateView.
	 */
	private Activity thisActivity;
	private Resources res;
	private EditText txtFirstName, txtLastName, txtEmailId, txtPassword,
			txtConfirmPassword, txtSchoolName, txtAddress, txtSchoolFullName,
			txtMobileNumber;
	private TextView lblSubmit;
	/**
	 * Trimmed snapshots of the boxes, overwritten on every submit tap, even one that fails
	 * validation; the background task reads these rather than the widgets.
	 */
	String strFirstName, strLastName, strEmailID, strPassword,
			strConfirmPassword, strSchoolName, strAddress, strContactNumber,
			strSchoolFullName;

	/**
	 * Shared by the two UI-thread runnables in Registeration: null means no dialog is showing, so
	 * the show step creates one only when null and the dismiss step resets it to null.
	 */
	private ProgressDialog loading;

	/**
	 * Holds the multipart body of the latest submit; each Registeration run replaces it with a
	 * fresh entity before adding its parts.
	 */
	MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);
	/**
	 * Static, so each onCreateView replaces the instance that every Register fragment then uses
	 * when logging the submit event.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before res and before init, because the resource lookups and every listener
		// use this activity.
		thisActivity = getActivity();
		res = thisActivity.getResources();
		v = inflater.inflate(R.layout.register, container, false);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisActivity);
		init(v);

		return v;
	}

	@Override
	public void onResume() {
		// Makes Login.frmNextBack visible each time this fragment comes back to the foreground.
		Login.frmNextBack.setVisibility(View.VISIBLE);
		super.onResume();
	}

	private void init(View view) {

		Utilities.setupUI(view.findViewById(R.id.root), thisActivity);

		lblSubmit = (TextView) view.findViewById(R.id.lblSubmit);
		txtFirstName = (EditText) view.findViewById(R.id.txtFirstName);
		txtLastName = (EditText) view.findViewById(R.id.txtLastName);

		txtEmailId = (EditText) view.findViewById(R.id.txtEmailId);
		txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) view
				.findViewById(R.id.txtConfirmPassword);
		txtSchoolName = (EditText) view.findViewById(R.id.txtSchoolName);
		txtMobileNumber = (EditText) view.findViewById(R.id.txtMobileNumber);
		txtAddress = (EditText) view.findViewById(R.id.txtAddress);
		txtSchoolFullName = (EditText) view
				.findViewById(R.id.txtSchoolFullName);

		lblSubmit.setOnClickListener(new OnClick());
		txtFirstName.setOnFocusChangeListener(new OnFocus());
		txtLastName.setOnFocusChangeListener(new OnFocus());
		txtEmailId.setOnFocusChangeListener(new OnFocus());
		txtPassword.setOnFocusChangeListener(new OnFocus());
		txtConfirmPassword.setOnFocusChangeListener(new OnFocus());
		txtSchoolName.setOnFocusChangeListener(new OnFocus());
		txtMobileNumber.setOnFocusChangeListener(new OnFocus());
		txtAddress.setOnFocusChangeListener(new OnFocus());
		txtSchoolFullName.setOnFocusChangeListener(new OnFocus());
		// Press paints the label with the flat colour given here, and release or cancel restores
		// the button_blue drawable, as done by SchoolFragment.OnTouchEvent.
		lblSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));

		Utilities.filterSmileyFromEditBox(thisActivity, txtPassword);
		Utilities.filterSmileyFromEditBox(thisActivity, txtConfirmPassword);

		// ------- Check the edit text box is empty or not and
		// increase/decrease the text size -------//

		hintSize();
		hintSizenew();

	}

	// ------- Check the edit text box is empty or not and increase/decrease
	// the text size -------//

	private void hintSize() {
		// The box starts at 11sp, the size used while it is empty.
		txtSchoolName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);

		txtSchoolName.addTextChangedListener(new TextWatcher() {
			// True only after the box has been seen empty; it limits the resize to the
			// empty-to-filled change, so later keystrokes do not call setTextSize again. It starts
			// false, so typing into a box that was never emptied keeps the 11sp set above.
			boolean hint;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: clearing the box sets hint and 11sp; typing "a" next switches to 12sp
				// and clears hint; typing "b" then changes nothing.
				if (s.length() == 0) {
					hint = true;
					txtSchoolName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							11.0f);
				} else if (hint) {
					hint = false;
					txtSchoolName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							12.0f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Same empty/filled text-size switch as hintSize, for the full school-name box, with its own
	 * flag.
	 */
	private void hintSizenew() {
		txtSchoolFullName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);

		txtSchoolFullName.addTextChangedListener(new TextWatcher() {
			boolean hint;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					hint = true;
					txtSchoolFullName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							11.0f);
				} else if (hint) {
					hint = false;
					txtSchoolFullName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							12.0f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// ---------- OnFocus change Listener ---------//

	private class OnFocus implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Hides the keyboard when a box loses focus; gaining focus does nothing here.
			if (!hasFocus) {
				Utilities.hideSoftKeyboard(thisActivity);
			}
		}

	}

	/* OnClickListener will call here */

	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each OnClick is only attached to lblSubmit, so this check always matches in the code
			// shown.
			if (v.getId() == R.id.lblSubmit) {

				// All values are trimmed, so a box holding only spaces counts as empty and lengths
				// below are measured without edge spaces.
				strFirstName = txtFirstName.getText().toString().trim();
				strLastName = txtLastName.getText().toString().trim();
				strEmailID = txtEmailId.getText().toString().trim();
				strPassword = txtPassword.getText().toString().trim();
				strConfirmPassword = txtConfirmPassword.getText().toString()
						.trim();
				strSchoolName = txtSchoolName.getText().toString().trim();

				strSchoolFullName = txtSchoolFullName.getText().toString()
						.trim();

				strContactNumber = txtMobileNumber.getText().toString().trim();

				strAddress = txtAddress.getText().toString().trim();

				// The chain runs top to bottom and stops at the first failure, which shows one
				// alert and moves focus to that box; the request is sent only when every check
				// passes and the device reports internet. The address box is not checked and may
				// be sent empty.
				if (strFirstName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the First Name!");
					txtFirstName.requestFocus();
				} else if (strFirstName.length() < 3) {
					Utilities
							.showAlert(thisActivity,
									"First name should be minimum 3 characters!");
					txtFirstName.requestFocus();
				} else if (strLastName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the Last Name!");
					txtLastName.requestFocus();
				} else if (strLastName.length() < 3) {
					Utilities.showAlert(thisActivity,
							"Last name should be minimum 3 characters!");
					txtLastName.requestFocus();
				}

				else if (strEmailID.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the Email Address!");
					txtEmailId.requestFocus();
				}

				else if (!strEmailID.equals("")
						&& !Patterns.EMAIL_ADDRESS.matcher(strEmailID)
								.matches()) {
					Utilities.showAlert(thisActivity,
							"Please enter the valid Email Address!");
					txtEmailId.requestFocus();
				}

				else if (strPassword.equals("")) {
					Utilities.showAlert(thisActivity, "Please enter Password!");
					txtPassword.requestFocus();
				} else if (strPassword.length() < 5) {
					Utilities
							.showAlert(thisActivity,
									"Password should be minimum 5 characters!");
					txtPassword.requestFocus();
				}

				else if (strConfirmPassword.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter Confirm Password!");
					txtConfirmPassword.requestFocus();
				} else if (strConfirmPassword.length() < 5) {
					Utilities
							.showAlert(thisActivity,
									"Confirm Password should be minimum 5 characters!");
					txtConfirmPassword.requestFocus();
				}

				else if (!strPassword.equals(strConfirmPassword)) {
					Utilities.showAlert(thisActivity,
							"Password & Confirm Password must be Same");
					txtConfirmPassword.requestFocus();
				}

				else if (strSchoolName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the School Name!");
					txtSchoolName.requestFocus();

				} else if (strSchoolName.length() < 3) {
					Utilities
							.showAlert(thisActivity,
									"School name should be minimum 3 characters!");
					txtSchoolName.requestFocus();
				} else if (strSchoolFullName.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the School Name!");
					txtSchoolFullName.requestFocus();

				} else if (strSchoolFullName.length() < 3) {
					Utilities
							.showAlert(thisActivity,
									"School name should be minimum 3 & maximum 50 characters!");
					txtSchoolFullName.requestFocus();
				} else if (strContactNumber.equals("")) {
					Utilities.showAlert(thisActivity,
							"Please enter the Contact Number!");
					txtMobileNumber.requestFocus();
				} else if (strContactNumber.length() < 10) {
					Utilities.showAlert(thisActivity,
							"Contact Number should be 10 digits!");
					txtMobileNumber.requestFocus();
				} else if (strContactNumber.length() > 10) {
					Utilities.showAlert(thisActivity,
							"Contact Number should not be more than 10 digits!");
					txtMobileNumber.requestFocus();

				} else if (Utilities.haveInternet(thisActivity)) {

					// The analytics event is logged before the network call, so it records the
					// attempt whatever the server replies.
					Bundle bundle = new Bundle();
					bundle.putString("user_id", "New User");
					bundle.putString("action_name", "button_click");
					mFirebaseAnalytics.logEvent("REGISTER", bundle);

					Utilities.logE("Inside the Add record API calling with internet!");
					Registeration add = new Registeration();
					// A new single-thread pool runs one Registeration per tap; shutdown right
					// after submit lets that task finish while the pool accepts no further work.
					ExecutorService exec = Executors.newFixedThreadPool(1);
					exec.submit(add);
					exec.shutdown();

				} else {
					Utilities
							.logE("Outside the Add record API calling without internet!");
					Utilities.showAlert(thisActivity,
							res.getString(R.string.internet_problem));
				}

			}
		}
	}

	// ------- Registration API implementation --------//

	private class Registeration implements Runnable {

		/**
		 * Reply fields start empty; keys missing from the JSON leave them empty, and the UI step
		 * treats an empty session_expire or session_error as absent.
		 */
		String strResponse = "", strStatus = "", strMessage = "",
				session_expire = "", session_error = "";

		@Override
		public void run() {

			// To show the progress bar while call the API
			thisActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loading == null) {
						loading = ProgressDialog.show(thisActivity,
								res.getString(R.string.app_name),
								"Loading... Please wait");
					}
				}
			});

			try {
				// A fresh entity per run keeps parts from an earlier submit out of this request.
				reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("first_name", new StringBody(strFirstName, StandardCharsets.UTF_8));
				reqEntity.addPart("last_name", new StringBody(strLastName, StandardCharsets.UTF_8));
				// Email and contact number use StringBody's default charset; the other parts are
				// encoded as UTF-8 explicitly.
				reqEntity.addPart("email_id", new StringBody(strEmailID));
				reqEntity.addPart("password", new StringBody(strPassword, StandardCharsets.UTF_8));
				reqEntity.addPart("school_name", new StringBody(strSchoolName, StandardCharsets.UTF_8));
				reqEntity.addPart("contact_number", new StringBody(
						strContactNumber));
				reqEntity.addPart("address", new StringBody(strAddress, StandardCharsets.UTF_8));
				reqEntity.addPart("school_fullname", new StringBody(
						strSchoolFullName, StandardCharsets.UTF_8));

				Utilities.logV("register_first_name " + strFirstName);
				Utilities.logV("register_last_name-->> " + strLastName);
				Utilities.logV("register_email_id-->> " + strEmailID);
				Utilities.logV("register_school_name " + strSchoolName);
				Utilities.logV("register_contact_number-->> "
						+ strContactNumber);
				Utilities.logV("register_address-->> " + strAddress);
				Utilities.logV("register_school_fullname-->> "
						+ strSchoolFullName);

				// The reply is compared with the literal "error" below; any other text is parsed
				// as a JSON object, so a non-JSON reply throws and lands in the catch.
				strResponse = Utilities.callPostAPI(thisActivity,
						res.getString(R.string.registeration), reqEntity);

				Utilities.logV("UpdateStudent Response ==>> " + strResponse);

				if (!strResponse.equalsIgnoreCase("error")) {
					JSONObject objJson = new JSONObject(strResponse);

					if (objJson.has("status"))
						strStatus = objJson.getString("status");

					if (objJson.has("message"))
						strMessage = objJson.getString("message");

					if (objJson.has("session_expire"))
						session_expire = objJson.getString("session_expire");

					if (objJson.has("session_error"))
						session_error = objJson.getString("session_error");

					Utilities.logV("strStatus" + strStatus);
					Utilities.logV("strMessage" + strMessage);
					Utilities.logV("session_error" + session_error);

				} else {
					// strStatus stays empty here, so the UI step takes the non-success branch and
					// shows this message.
					strMessage = res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				strMessage = res.getString(R.string.API_PROBLEM);
			}

			// Back on the UI thread, the dialog is dismissed before any alert or activity change.
			thisActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (loading != null) {
						loading.cancel();
						loading = null;
					}

					// A non-empty session_expire or session_error wins over status: both set
					// Login.session to "1", clear stored preferences through logout and open Login
					// without showing the message.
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
						// Status is compared ignoring case, so "Success" also counts; any other
						// value, including empty, shows the message and stays on this screen.
						if (strStatus.equalsIgnoreCase("success")) {
							Utilities.showAlert(thisActivity, strMessage);

							// popBackStack throws IllegalStateException once the activity has
							// saved its state; it is caught so the alert already shown is not lost
							// to a crash.
							try {
								thisActivity.getFragmentManager()
										.popBackStack();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}

						} else {
							Utilities.showAlert(thisActivity, strMessage);
						}
					}
				}
			});
		}
	}
}
