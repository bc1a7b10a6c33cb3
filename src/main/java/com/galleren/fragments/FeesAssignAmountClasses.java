/*
 * Shows the classes passed in through the fragment arguments in a grid, and on submit sends every
 * selected class with its own amount to the fee-head assignment API. The click handler builds a
 * JSON array from the list and hands it to AssignFees. AssignFees runs on a one-thread executor,
 * posts a multipart request, and then goes back to the UI thread. There it either logs the user
 * out on a session error or shows the server message. After a success, confirming that message
 * clears the back stack to the FeesViewEdit screen and marks its list for reload.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.FeesAssignClassAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeesAssignAmountClasses extends SchoolFragment {

	View selectClassView;
	Resources res;
	Activity thisActivity;
	GridView grdClassandSections;
	TextView lblNoClassFound;
	/**
	 * Starts empty so the size check in init takes the "no class" branch when the fragment has no
	 * arguments, instead of reading a null list.
	 */
	ArrayList<FeesViewEditBean> feesClassesList = new ArrayList<FeesViewEditBean>();
	Bundle arguments;
	FeesAssignClassAdapter adapter;
	ProgressDialog loading;
	/**
	 * Rebuilt by each submit click on the UI thread, then read by AssignFees on the worker thread
	 * to fill the assign_classes part.
	 */
	JSONArray myArray;
	/**
	 * The multipart entity is a field; every AssignFees run replaces it with a fresh entity
	 * before adding its parts, so each submit sends only its own values.
	 */
	MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);
	String feesHeadId = "";
	String fessHead = "";
	String assignAmount = "";
	/**
	 * Holds "monthly" only until init copies feesDueType from the arguments, and that value is
	 * sent as due_type.
	 */
	String feesGroupType = "monthly";
	TextView lblFeesHeadName, lblFeesHeadAmount;
	Button btnSubmit;
	StringRequest stringRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a fragment coming back from the back stack reuses it and
		// skips init, keeping the selections already made in the grid.
		if (selectClassView == null) {
			selectClassView = inflater.inflate(R.layout.fees_masters_assign_class,container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return selectClassView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void init() {
		arguments = this.getArguments();
		grdClassandSections = (GridView) selectClassView
				.findViewById(R.id.grdClassandSections);
		lblNoClassFound = (TextView) selectClassView
				.findViewById(R.id.lblNoClassFound);
		lblFeesHeadName = (TextView) selectClassView
				.findViewById(R.id.lblFeesHeadName);
		lblFeesHeadAmount = (TextView) selectClassView
				.findViewById(R.id.lblFeesHeadAmount);
		btnSubmit = (Button) selectClassView.findViewById(R.id.btnSubmit);
		if (arguments != null) {
			feesClassesList = (ArrayList<FeesViewEditBean>) arguments
					.getSerializable("classList");
			lblFeesHeadName.setText(arguments.getString("feesHeadName"));
			// The label joins amount and due type, e.g. amount "500" and feesDueType "monthly"
			// show as "500 (monthly)".
			lblFeesHeadAmount.setText(arguments.getString("amount") + " ("
					+ arguments.getString("feesDueType") + ")");
			assignAmount = arguments.getString("amount");
			fessHead = arguments.getString("feesHeadName");
			feesGroupType = arguments.getString("feesDueType");
			feesHeadId = arguments.getString("feesHeadId");
		}

		// Reaching the adapter means the list was filled from the arguments, so the
		// arguments.getString call on the next line cannot see a null bundle.
		if (feesClassesList.size() > 0) {
			btnSubmit.setVisibility(View.VISIBLE);
			adapter = new FeesAssignClassAdapter(thisActivity, feesClassesList,
					arguments.getString("amount"));
			grdClassandSections.setAdapter(adapter);
		} else {
			lblNoClassFound.setVisibility(View.VISIBLE);
			grdClassandSections.setVisibility(View.GONE);
		}
		btnSubmit.setOnClickListener(new OnClick());
	}
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			switch (clickView.getId()) {
				case R.id.btnSubmit:
					 Bundle params = new Bundle();
					params.putString("user_id",
							""+ SchoolPreferences.getTeacherId(thisActivity));
					params.putString("action_name", "button_click");
					HomeActivity.getFireBaseObject().logEvent("ASSIGN_CLASS", params);


					// A new array each click, so classes deselected since an earlier submit are
					// not sent again.
					myArray = new JSONArray();
				Utilities.logE("List Detaills===>>>" +feesClassesList);
					boolean isSelected = false;
					boolean isNotSelected =false;
					for (FeesViewEditBean feeList : feesClassesList) {
						// Only entries with class_state 1 go into the request, each with its own
						// fees_amount, so per-class amounts can differ from the head amount shown
						// in the label.
						if (feeList.class_state == 1) {
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("id", feeList.class_id);
								jsonObject.put("amount", feeList.fees_amount);
								myArray.put(jsonObject);
								Utilities.logI("myArray " + myArray);
							} catch (Exception ex) {
							}
							// Set even when the put above threw, so a class whose JSON failed
							// still counts as a selection.
							isSelected = true;
							isNotSelected = true;
						}
					}
					// Both flags are always set together, so the else-if branch runs exactly when
					// no class was selected, and the request then carries an empty array "[]".
					if (isSelected) {
						AssignFees task = new AssignFees();
						ExecutorService executor = Executors
								.newFixedThreadPool(1);
						executor.submit(task);
						executor.shutdown();
					}else if(!isNotSelected){
						Utilities.logI("myArray " + myArray);
						AssignFees task = new AssignFees();
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(task);
						executor.shutdown();
					}
					break;
				default:
					break;
			}
		}
	}
	private class AssignFees implements Runnable {
		String strResponse = "";
		String strStatus = "";
		String strMessage = "";
		String session_error = "";

		@Override
		public void run() {
			// run() executes on the executor thread, so the dialog is posted to the UI thread.
			// Both UI runnables go to the main queue in order, so the dialog is shown before the
			// closing runnable cancels it.
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = ProgressDialog.show(thisActivity,
							res.getString(R.string.app_name),
							"Loading... Please wait");
				}
			});
			try {
				reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("teacher_id", new StringBody(
						SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(
						SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("fees_head_id", new StringBody(feesHeadId));
				// Only the fee-head name and the class array are Base64-encoded. The other parts
				// are sent as plain strings.
				reqEntity.addPart("feeshead_name", new StringBody(
						Utilities.base64Encode(fessHead)));
				reqEntity.addPart("due_type", new StringBody(feesGroupType));
				reqEntity.addPart("amount", new StringBody(assignAmount));
				reqEntity.addPart("assign_classes", new StringBody(Utilities
						.base64Encode(myArray.toString())));
				Utilities.logV("feesAssignamountclass fees_head_id-->> "
						+ feesHeadId);
				Utilities.logV("feesAssignamountclass feeshead_name-->> "
						+ fessHead);
				Utilities.logV("feesAssignamountclass duetype-->> "
						+ feesGroupType);
				Utilities.logV("feesAssignamountclass amount-->> "
						+ assignAmount);
				Utilities.logE("feesAssignamountclass Encoded class -->> "
						+ Utilities.base64Encode(myArray.toString()));
				Utilities.logV("feesAssignamountclass assign_classes-->> "
						+ myArray.toString());
				Utilities.logE("Request===>>>" +reqEntity);
				strResponse = Utilities.callPostAPI(thisActivity,
						res.getString(R.string.assign_feeshead), reqEntity);
				Utilities.logV("UpdateStudent Response ==>> " + strResponse);
				// A response equal to "error" (any case) is treated as a failed call and shows the
				// generic API_PROBLEM text instead of parsing JSON.
				if (!strResponse.equalsIgnoreCase("error")) {
					JSONObject jsonResponse = new JSONObject(strResponse);
					if (jsonResponse.has("status"))
						strStatus = jsonResponse.getString("status");
					if (jsonResponse.has("message"))
						strMessage = jsonResponse.getString("message");
					// When a response has both "message" and "error", the error text wins because
					// it is read last.
					if (jsonResponse.has("error"))
						strMessage = jsonResponse.getString("error");
					if (jsonResponse.has("session_error"))
						session_error = jsonResponse
								.getString("session_error");

					Utilities.logV("strStatus" + strStatus);
					Utilities.logV("strMessage" + strMessage);
					Utilities.logV("session_error" + session_error);
				} else
					strMessage = res
							.getString(R.string.API_PROBLEM);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception, including JSON parse failure or a null value in a StringBody,
				// ends in the same generic message.
				strMessage = res.getString(R.string.API_PROBLEM);
			}
			thisActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loading != null) {
						loading.cancel();
						loading = null;
					}

					// A non-empty session_error takes precedence over any status or message and
					// sends the user to Login.
					if (!session_error.equalsIgnoreCase("")) {
						Utilities.logI("session expired..");
						Login.session = "1";
						SchoolPreferences.logout(thisActivity);
						Utilities.showActivity(thisActivity, Login.class);

					} else {
						new AlertDialog.Builder(thisActivity)
								.setTitle(res.getString(R.string.app_name))
								.setCancelable(false)
								.setMessage(strMessage)
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
												// Only a status of "success" (any case) leaves this
												// screen; other results just close the dialog and
												// keep the selections.
												if (strStatus
														.equalsIgnoreCase("success")) {
													Utilities.fragmentSelectClear(thisActivity, "FeesViewEdit");
													FeesViewEdit.listUpdate="yes";
												}

											}
										}).create().show();
					}

				}

			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Toolbar state for this screen: Back and the Next/Back container are visible, Next is
		// hidden.
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
	}
}
