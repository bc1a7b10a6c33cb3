/*
 * Shows a read-only preview of a group message built from the fragment's arguments (sender,
 * recipient name, message text and a list of groups), and sends it to the server when the send
 * button is tapped. The click listener collects the ids of groups whose state is 1, disables the
 * button and starts a background task. The task builds the full text with greeting, sign-off and
 * school name, posts it as multipart form fields and reads status, message, students and
 * session_error from the JSON reply. On completion it either shows the server message and moves to
 * the menu screen, or re-enables the button and reports the failure.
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
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.GroupSelectClassAdapter;
import com.galleren.bean.GroupListBean;
import com.galleren.utilities.ExpandableHeightGridView;
import com.galleren.utilities.ExpandableHeightListView;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class GroupGeneralMessagePreview extends SchoolFragment {
	View messagePreviewView;
	/**
	 * A fresh multipart body is built for each send, so a resend after a failed attempt posts
	 * only the current fields.
	 */
	MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);
	Activity thisActivity;
	Bundle b;
	Handler handler;
	Button btnSend;
	Resources res;
	GroupSelectClassAdapter adapter;
	ExpandableHeightGridView gridView;
	TextView lblTo, lblMessage, lblSender, lblSchool, lblCount;
	FrameLayout frmCount;
	ExpandableHeightListView lstStudents;
	/**
	 * These start empty and are filled from the arguments in init; the listener and the task read
	 * them from here.
	 */
	String messages = "";
	String selectedClassesId = "";
	String sender = "";
	String to = "";
	/**
	 * Replaced in init by the list passed in the arguments; entries whose state is 1 are the
	 * groups the message goes to.
	 */
	ArrayList<GroupListBean> selectedList1 = new ArrayList<GroupListBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, so init and the argument reads run once per
		// fragment instance, not on every view recreation.
		if (messagePreviewView == null) {
			messagePreviewView = inflater.inflate(
					R.layout.send_message_preview, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return messagePreviewView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		// Expects arguments holding the sender, to, message and selectedList keys; if selectedList
		// is absent the list becomes null and the size check below throws.
		b = getArguments();
		sender = b.getString("sender");
		to = b.getString("to");
		messages = b.getString("message");
		selectedList1 = (ArrayList<GroupListBean>) b
				.getSerializable("selectedList");
		gridView = (ExpandableHeightGridView) messagePreviewView
				.findViewById(R.id.gridView);
		gridView.setExpanded(true);
		gridView.setNumColumns(2);
		lstStudents = (ExpandableHeightListView) messagePreviewView
				.findViewById(R.id.lstStudents);
		lstStudents.setExpanded(true);
		lblMessage = (TextView) messagePreviewView.findViewById(R.id.lblMessage);
		lblSender = (TextView) messagePreviewView.findViewById(R.id.lblSender);
		lblSchool = (TextView) messagePreviewView.findViewById(R.id.lblSchool);
		frmCount = (FrameLayout) messagePreviewView.findViewById(R.id.frmCount);
		lblCount = (TextView) messagePreviewView.findViewById(R.id.lblCount);
		lblTo = (TextView) messagePreviewView.findViewById(R.id.lblTo);
		btnSend = (Button) messagePreviewView.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClick());
		btnSend.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));
		lblMessage.setText(messages);
		lblSender.setText(sender);
		lblTo.setText("Dear " + to + ",");
		// The count badge is hidden in this preview.
		frmCount.setVisibility(View.GONE);
		// With an empty list no adapter is built, so the grid below gets a null adapter and shows
		// nothing.
		if (selectedList1.size() > 0) {
			adapter = new GroupSelectClassAdapter(thisActivity, handler,
					selectedList1, "selectClass");
		}
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.VISIBLE);
		lstStudents.setVisibility(View.GONE);
		lblSchool.setText(SchoolPreferences.getSchoolName(thisActivity));
		// On press the list stops its parent from intercepting touches, so it can scroll inside a
		// scrolling container; on release the parent may intercept again.
		lstStudents.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Handle ListView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the home screen's shared next-button frame each time this preview becomes active.
		HomeActivity.frmNext.setVisibility(View.GONE);
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSend) {
				// Reset on every tap so ids from an earlier attempt are not appended twice.
				selectedClassesId = "";
				if (Utilities.haveInternet(thisActivity)) {

					for (GroupListBean dto : selectedList1) {
						if (dto.state == 1) {
							// Each id keeps a trailing comma: groups 12 and 7 with state 1 give
							// "12,7,", which is sent as it stands.
							selectedClassesId += dto.group_id + ",";
							Utilities.logI("class id" + dto.group_id);
						}
					}
					// An empty id string means no group has state 1.
					if (selectedClassesId.equalsIgnoreCase("")) {

						Utilities.showAlert(thisActivity, "Please select atleast one group!");
					} else {
						// Greying the button and removing its listener blocks a second send while
						// the task runs; onPostExecute restores both on failure.
						btnSend.setBackgroundResource(R.drawable.button_grey);
						btnSend.setOnClickListener(null);
						new SendMeassageTask().execute();
					}
				} else {
					Utilities.showAlert(thisActivity,
							"Unable to connect to the server, try again!");
				}
			}
		}
	}

	class SendMeassageTask extends AsyncTask<String, String, String> {
		ProgressDialog loading;
		/**
		 * All start empty; onPostExecute picks its branch from which of them the reply filled in.
		 */
		String response = "", message = "", status = "", general_message = "",
				students = "", error = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity, "",
					"Sending Message... Please wait");

			// onPreExecute already runs on the UI thread, so this label change runs there as well.
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnSend.setText("Sending message...");
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// For to "Parents", message "Hi" and sender "Teacher" this yields "Dear
				// Parents,\r\nHi\r\nRegards,\r\nTeacher\r\n" followed by the school name.
				general_message = "Dear " + to + ",\r\n" + messages
						+ "\r\nRegards,\r\n" + sender + "\r\n"
						+ SchoolPreferences.getSchoolName(thisActivity);
				Utilities.logD("general message" + general_message + " count"
						+ general_message.length());
				Utilities.logI("message content" + messages);
				reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("www-command", new StringBody(
						"school_groups-group_general_msg_sending"));
				reqEntity.addPart("teacher_id", new StringBody(
						SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(
						SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("school_admin_id", new StringBody(
						SchoolPreferences.getAdminId(thisActivity)));
				reqEntity.addPart("selected_group_ids", new StringBody(
						selectedClassesId));
				// Only the message text is encoded as UTF-8 explicitly; the other parts use
				// StringBody's default charset.
				reqEntity.addPart("general_message", new StringBody(
						general_message, StandardCharsets.UTF_8));
				response = Utilities.callPostAPI(thisActivity, "", reqEntity);
				Utilities.logI("url "
						+ SchoolPreferences.getTeacherId(thisActivity) + "admin  "
						+ SchoolPreferences.getAdminId(thisActivity)
						+ selectedClassesId + general_message);
				Utilities.logI("response= " + response);
				// The literal "error" is treated as a failed call; any other text is parsed as
				// JSON, and a parse failure lands in the catch below.
				if (!response.equalsIgnoreCase("error")) {
					JSONObject jobject = new JSONObject(response);

					// Each key is optional; a key the reply lacks leaves its field empty.
					if (jobject.has("status")) {
						status = jobject.getString("status");
						Utilities.logI("status==>" + status);
					}
					if (jobject.has("message")) {
						message = jobject.getString("message");
						Utilities.logI("message==>" + message);

					}
					if (jobject.has("students")) {
						students = jobject.getString("students");
						Utilities.logI("message==>" + message);

					}
					if (jobject.has("session_error")) {
						error = jobject.getString("session_error");
						Utilities.logV("session error" + error);
					}
				} else {
					message = res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a JSON parse error, leaves the generic API problem text
				// in message for onPostExecute to show.
				message = res.getString(R.string.API_PROBLEM);
			}
			// The result is not used; the outcome reaches onPostExecute through the task's fields.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows a short busy notice only when the first progress value is "error".
			if (values[0].equals("error")) {
				Toast.makeText(thisActivity,
						"Connection Busy",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
				// Success is matched case-insensitively; any other status, including none, takes
				// the failure branch.
				if (!status.equals("") && status.equalsIgnoreCase("success")) {
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).setMessage("" + message).create().show();

					// Navigates with the MenuScreenFragment tag after showing the dialog, so the
					// preview is left once the send succeeds.
					Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
				} else {
					// Restores the button to its original label, colour and listener so the user
					// can retry.
					btnSend.setText("SEND");
					btnSend.setBackgroundResource(R.drawable.button_blue);
					btnSend.setOnClickListener(new OnClick());
					// Failure handling checks in order: session error, then students text, then
					// message, then a fixed connection text. A reply with both session_error and
					// message logs the user out without showing the message.
					if (!error.equalsIgnoreCase("")) {

						// The session flag is set before the stored login is cleared and the Login
						// screen is opened.
						Login.session = "1";
						SchoolPreferences.logout(thisActivity);
						Utilities.showActivity(thisActivity, Login.class);
					} else {
						if (!students.equalsIgnoreCase("")) {
							Utilities.showAlert(thisActivity, students);
						} else {
							if (message.equals("")) {
								Utilities.showAlert(thisActivity, 
										"Unable to connect to the server, try again!");
							} else {
								Utilities.showAlert(thisActivity, message);
							}
						}
					}
				}
		}
	}
}
