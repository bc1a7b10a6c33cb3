/*
 * Collects a feedback text and posts it as a multipart form with the home-feedback command, the
 * stored teacher id and the session token. A tap on the submit label checks the text and the
 * connection, then starts SendFeedbackTask. The task reads the message from the fragment's
 * strMessage field, so that field must be set before execute. The background step only fills the
 * task's string fields, and onPostExecute branches on them: a session flag logs out, success
 * returns to the menu, and anything else shows the server's or a generic message.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Lets the teacher write a feedback message and send it to the school's provider. After a
 * successful send the server's message is shown and the screen goes back to the menu.
 */
public class FeedbackFragment extends SchoolFragment {

	private View v;
	private Activity thisActivity;
	private Resources res;
	private EditText txtMessage;
	private TextView lblSubmit;
	private ProgressDialog loading;
	/**
	 * Trimmed text captured on each submit tap; SendFeedbackTask reads it on its background
	 * thread, after the tap has set it.
	 */
	String strMessage = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		v = inflater.inflate(R.layout.fragment_feedback, container, false);
		init(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// HomeActivity's header frames are static, so each screen sets them again when it resumes;
		// here back is shown and next is hidden.
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
	}

	private void init(View view) {
		((HomeActivity) thisActivity).rlyCicoHeaderMain.setVisibility(View.VISIBLE);
		((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
		((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
		((HomeActivity) thisActivity).lblmainTitle.setText(res.getString(R.string.feedback1));

		Utilities.setupUI(view.findViewById(R.id.root), thisActivity);
		txtMessage = (EditText) view.findViewById(R.id.txtMessage);
		lblSubmit = (TextView) view.findViewById(R.id.lblSubmit);

		lblSubmit.setOnClickListener(new OnClick());
		lblSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));
	}

	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.lblSubmit) {
				strMessage = txtMessage.getText().toString().trim();
				// A text of only spaces trims to "" and is refused here.
				if (strMessage.equals("")) {
					Utilities.showAlert(thisActivity, "Please enter your feedback!");
					txtMessage.requestFocus();
				} else if (Utilities.haveInternet(thisActivity)) {
					Utilities.hideSoftKeyboard(thisActivity);
					new SendFeedbackTask().execute();
				} else {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.internet_problem));
				}
			}
		}
	}

	// ------- Feedback API implementation --------//

	class SendFeedbackTask extends AsyncTask<String, String, String> {

		/**
		 * All start empty; a key the reply lacks keeps its "", which onPostExecute treats as
		 * absent.
		 */
		String strResponse = "", strStatus = "", strResult = "",
				session_expire = "", session_error = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity,
					res.getString(R.string.app_name), "Loading... Please wait");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("www-command", new StringBody("home-feedback"));
				reqEntity.addPart("teacher_id", new StringBody(
						SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(
						SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("message", new StringBody(strMessage,
						StandardCharsets.UTF_8));

				// callPostAPI answers the literal "error" when the call fails; any other text is
				// parsed as JSON, and a parse failure lands in the catch with the generic API
				// message.
				strResponse = Utilities.callPostAPI(thisActivity, "", reqEntity);
				Utilities.logV("home-feedback Response ==>> " + strResponse);

				if (!strResponse.equalsIgnoreCase("error")) {
					JSONObject objJson = new JSONObject(strResponse);
					if (objJson.has("status"))
						strStatus = objJson.getString("status");
					if (objJson.has("message"))
						strResult = objJson.getString("message");
					if (objJson.has("session_expire"))
						session_expire = objJson.getString("session_expire");
					if (objJson.has("session_error"))
						session_error = objJson.getString("session_error");
				} else {
					strResult = res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				strResult = res.getString(R.string.API_PROBLEM);
			}
			// The result travels through the task's fields, not through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// Cleared so that a later task starts with no dialog.
			loading = null;

			// Either session key being non-empty wins over the status: a status of success with
			// session_error set still logs out.
			if (!session_expire.equalsIgnoreCase("")
					|| !session_error.equalsIgnoreCase("")) {
				Utilities.logI("session expired..");
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			} else if (strStatus.equalsIgnoreCase("success")) {
				// The status match ignores case, so "Success" also reaches this branch.
				Utilities.showAlert(thisActivity, strResult);
				// Back to the menu, which is never on the back stack itself.
				Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
			} else {
				Utilities.showAlert(thisActivity, strResult);
			}
		}
	}
}
