/*
 * Adds or edits a school class. Any argument bundle switches the screen into edit mode and
 * prefills the name, section and status. Two radio-style rows choose an active or inactive status.
 * Submit checks the class name, then runs AddClass on a single background thread. That task builds
 * a multipart form from stored login preferences plus the form values and posts it. It parses the
 * JSON reply and returns to the UI thread to either log out on a session problem or show the
 * message, popping the back stack on success. strFrom ("add" or "edit") and strClassStatus ("1" or
 * "0") decide which endpoint and field names are sent.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.HomeActivity;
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

public class AddOrEditClassView extends SchoolFragment {

	ImageView imgActive, imgInactive;
	LinearLayout lnrActive, lnrInactive;

	private View v;
	private Activity thisActivity;
	private TextView lblAddEditClass, lblSubmit, lblActive, lblInactive;
	/**
	 * Shared by the two UI-thread posts in AddClass; null means no progress dialog is showing,
	 * which keeps a second one from being stacked.
	 */
	private ProgressDialog loading;

	private EditText txtClassName, txtSectionName;
    private Resources res;
	
	/**
	 * Filled from the trimmed text fields at the moment Submit is clicked and read later by the
	 * background task.
	 */
	String strClassName, strSectionName;
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	/**
	 * Defaults describe add mode with status active; init switches to edit mode when the fragment
	 * has arguments.
	 */
	String strClassId = "", strClassStatus = "1", strFrom="add";
	private Bundle extras;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		v = inflater.inflate(R.layout.addoreditclassview,
				container, false);
		init(v);
		return v;
	}

	@Override
	public void onResume() {
		// The regex inserts a space after every character except the last, and the loop then
		// uppercases each lowercase letter, so "Abc" becomes "A b c" and then "A B C".
		StringBuilder stringBuilder = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
		for (int i = 0; i < stringBuilder.length(); i++) {
			char c = stringBuilder.charAt(i);
			if (Character.isLowerCase(c))
				stringBuilder.setCharAt(i, Character.toUpperCase(c));
		}

		// The header views are static fields on HomeActivity; this screen shows the back areas and
		// hides next.
		HomeActivity.lblTitle.setText(stringBuilder);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		super.onResume();
	}

	private void init(View v) {

		Utilities.setupUI(v.findViewById(R.id.root), thisActivity);
		lnrActive = (LinearLayout) v.findViewById(R.id.lnrActive);
		lnrInactive = (LinearLayout) v.findViewById(R.id.lnrInactive);
		lblAddEditClass = (TextView) v.findViewById(R.id.lblAddEditClass);
		lblSubmit = (TextView) v.findViewById(R.id.lblSubmit);
		lblActive = (TextView) v.findViewById(R.id.lblActive);
		lblInactive = (TextView) v.findViewById(R.id.lblInactive);
		imgActive = (ImageView) v.findViewById(R.id.imgActive);
		imgInactive = (ImageView) v.findViewById(R.id.imgInactive);
		txtClassName = (EditText) v.findViewById(R.id.txtClassName);
		txtSectionName = (EditText) v.findViewById(R.id.txtSectionName);

		// getArguments returns null for a fragment created without arguments, which keeps add
		// mode; any non-null bundle enters edit mode.
		extras = getArguments();

		if (extras != null && !extras.equals("")) {
			lblAddEditClass.setText("EDIT CLASS");
			strFrom="edit";
			strClassId = extras.getString("edit_class_id");
			txtClassName.setText(extras.getString("edit_class_number"));
			txtSectionName.setText(extras.getString("edit_class_section"));
			strClassStatus = extras.getString("edit_class_status");

			// Only "1" (case-insensitive) selects Active; any other value selects Inactive and is
			// normalized to "0". btnActive clears both rows first so only one looks selected.
			if (strClassStatus.equalsIgnoreCase("1")) {
				Utilities.logD("strClassStatus "+strClassStatus);
				btnActive();
				imgActive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblActive.setTextColor(Color.parseColor("#32B4DE"));
				strClassStatus = "1";
			} else {
				Utilities.logD("strClassStatus "+strClassStatus);
				btnActive();
				imgInactive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblInactive.setTextColor(Color.parseColor("#32B4DE"));
				strClassStatus = "0";
			}
		}

		lblSubmit.setOnClickListener(new OnClick());
		lnrActive.setOnClickListener(new OnClick());
		lnrInactive.setOnClickListener(new OnClick());
		txtClassName.setOnFocusChangeListener(new OnFocus());
		txtSectionName.setOnFocusChangeListener(new OnFocus());
		lblSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
	}

	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.lblSubmit:

					strClassName = txtClassName.getText().toString().trim();
					strSectionName = txtSectionName.getText().toString().trim();

					// Rejects an empty name or the literal "Select" in any case; the section name
					// may be empty and is sent as entered.
					if (strClassName.equals("") || strClassName.equalsIgnoreCase("Select")) {
						Utilities.showAlert(thisActivity, "Please enter Class Name!");
						txtClassName.requestFocus();
					}
					else {
						if (Utilities.haveInternet(thisActivity)) {
							Utilities.logE("Inside the Add record API calling with internet!");
							// The one-thread executor runs AddClass once; shutdown lets the queued
							// task finish and then releases the thread. Each valid tap creates its
							// own executor.
							ExecutorService executor = Executors.newFixedThreadPool(1);
							executor.submit(new AddClass());
							executor.shutdown();
						} else {
							Utilities.logE("Outside the Add record API calling without internet!");
							Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
						}
					}
					break;

				// Choosing Active never asks for confirmation.
				case R.id.lnrActive:
					btnActive();
					imgActive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblActive.setTextColor(Color.parseColor("#32B4DE"));
					strClassStatus = "1";
					break;

				case R.id.lnrInactive:
					// In edit mode, switching to inactive waits for confirmation and changes state
					// only on Ok; Cancel keeps the previous selection. In add mode it applies at
					// once.
					if (strFrom.equalsIgnoreCase("edit")) {
						new AlertDialog.Builder(thisActivity)
								.setTitle(thisActivity.getResources()
										.getString(R.string.app_name))
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										btnActive();
										imgInactive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
										lblInactive.setTextColor(Color.parseColor("#32B4DE"));
										strClassStatus = "0";
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.setMessage("Are you sure?")
								.create().show();
					} else {
						btnActive();
						imgInactive.setImageDrawable(res.getDrawable(R.drawable.radio_select));
						lblInactive.setTextColor(Color.parseColor("#32B4DE"));
						strClassStatus = "0";
					}
					break;
			}
		}
	}

	/**
	 * Resets both rows to the unselected look; every caller then highlights exactly one row.
	 */
	private void btnActive() {
		lblActive.setTextColor(res.getColor(R.color.text));
		lblInactive.setTextColor(res.getColor(R.color.text));
		imgActive.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
		imgInactive.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
	}
	
	/**
	 * Background job whose result fields are written on the worker thread and read only by the
	 * UI-thread runnable it posts at the end.
	 */
	private class AddClass implements Runnable{
		
		/**
		 * Empty session_expire and session_error mean the reply reported no session problem;
		 * strStatus stays empty unless the reply has a status.
		 */
		String strStatus = "", strMessage = "", session_expire = "", session_error = "", strResponse = "";

		@Override
		public void run() {
			
			// The worker thread cannot touch views, so the progress dialog is posted to the UI
			// thread and created only if none is showing.
			thisActivity
            .runOnUiThread(new Runnable() {
                     public void run() {
                             if (loading == null) {
                                     loading = ProgressDialog.show(
                                                     thisActivity, res.getString(R.string.app_name), "Loading... Please wait");
                             }
                     }
             });
			
			try {
				// fresh entity per request so parts from an earlier submit are not sent again
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Credential parts come from stored preferences. The user-typed name and section
				// use UTF-8 so non-ASCII text is encoded correctly, while the id and status use
				// StringBody's default charset.
				reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("school_admin_id", new StringBody(SchoolPreferences.getAdminId(thisActivity)));
				reqEntity.addPart("account_type", new StringBody(SchoolPreferences.getAccountType(thisActivity)));

				// Add mode posts the txt_ fields to add_new_class; edit mode adds class_id and
				// posts the edit_ fields to edit_class.
				if (strFrom.equalsIgnoreCase("add")) {
					reqEntity.addPart("txt_class_number", new StringBody(strClassName, StandardCharsets.UTF_8));
					reqEntity.addPart("txt_class_section", new StringBody(strSectionName, StandardCharsets.UTF_8));
					reqEntity.addPart("rdo_class_status", new StringBody(strClassStatus));

					Utilities.logV("txt_class_number " + strClassName);
					Utilities.logV("txt_class_section-->> " + strSectionName);
					Utilities.logV("rdo_class_status-->> " + strClassStatus);

					strResponse = Utilities.callPostAPI(thisActivity, res.getString(R.string.add_new_class), reqEntity);
				}
				else{
					reqEntity.addPart("class_id", new StringBody(strClassId));
					reqEntity.addPart("edit_class_number", new StringBody(strClassName, StandardCharsets.UTF_8));
					reqEntity.addPart("edit_class_section", new StringBody(strSectionName, StandardCharsets.UTF_8));
					reqEntity.addPart("edit_class_status", new StringBody(strClassStatus));

					Utilities.logV("class_id " + strClassId);
					Utilities.logV("edit_class_number " + strClassName);
					Utilities.logV("edit_class_section-->> " + strSectionName);
					Utilities.logV("edit_class_status-->> " + strClassStatus);

					strResponse = Utilities.callPostAPI(thisActivity, res.getString(R.string.edit_class), reqEntity);
				}

				Utilities.logV("UpdateStudent Response ==>> "+strResponse);

				// callPostAPI returning "error" means the call failed. Otherwise each key is read
				// only if present, so a missing key leaves its empty default.
				if (!strResponse.equalsIgnoreCase("error")) {
					JSONObject object = new JSONObject(strResponse);
					if(object.has("status")){
						strStatus = object.getString("status");
					}
					if(object.has("message")){
						strMessage = object.getString("message");
					}
					if(object.has("session_expire")){
						session_expire = object.getString("session_expire");
					}
					if(object.has("session_error")){
						session_error = object.getString("session_error");
					}

					Utilities.logV("strStatus" + strStatus);
					Utilities.logV("strMessage" + strMessage);
					Utilities.logV("session_error" + session_error);
				} else {
					strMessage = res.getString(R.string.API_PROBLEM);
				}
			}
			catch (Exception e){
				e.printStackTrace();
				strMessage = res.getString(R.string.API_PROBLEM);
			}
			
			// Dismisses the dialog and clears the field so the next submit can show a fresh one.
			thisActivity
            .runOnUiThread(new Runnable() {
                     public void run() {
                             if (loading != null) {
                                     loading.cancel();
                                     loading = null;
                             }

						// A non-empty session_expire or session_error leads to the same handling:
						// set Login.session to "1", clear stored login data and open Login. Only
						// when both are empty is the message shown.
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
						}
						else{
                             // The dialog cannot be cancelled, so the user must press OK. Only a
                             // "success" status pops back to the previous screen and sets
                             // AddOrEditClassList.updated to "yes".
                             new AlertDialog.Builder(thisActivity).setTitle(res.getString(R.string.app_name))
                                     .setCancelable(false)
                                     .setMessage(strMessage)
                                     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface arg0, int arg1) {
                                                     arg0.cancel();
                                                     if(strStatus.equalsIgnoreCase("success")){
	                                                     thisActivity.getFragmentManager().popBackStack();
	                                                     AddOrEditClassList.updated = "yes";
                                                     }
                                             }
                                     }).create().show();
						}
                     }
             });
		}
		
	}
	
	/**
	 * Hides the soft keyboard whenever either text field loses focus.
	 */
	private class OnFocus implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				Utilities.hideSoftKeyboard(thisActivity);
			}
		}
	}

}
