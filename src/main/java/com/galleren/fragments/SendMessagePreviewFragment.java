/*
 * A preview screen that shows a composed message with its selected classes or students, then posts
 * it to the school server. init reads the message parts and the selection from the fragment
 * arguments and fills the labels. HomeActivity.strFrom decides whether the class grid or the
 * student list is shown and which send task the button starts. The click handler turns the checked
 * beans into a comma-separated id string in selectedClassesId, which the chosen AsyncTask then
 * sends. After the reply, the task shows the result and clears the back stack to
 * MenuScreenFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ClassListAdapter;
import com.galleren.adapters.StudentListAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.StudentBean;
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

/**
 * Holds the views, the message parts and the selection for one preview. A fragment instance keeps
 * its inflated view and these fields across later onCreateView calls.
 */
public class SendMessagePreviewFragment extends SchoolFragment {

	View 					   	messagePreviewView;
	Activity					thisActivity;
	TextView					lblClassName,lblCount,lblTo,lblMessage,lblSender,lblSchool;
	Button						btnSend;
	Resources					res;
	ExpandableHeightGridView				gridView;
	ExpandableHeightListView				lstStudents;
	Bundle								b;
	/**
	 * Created once per fragment and filled only inside a send task's doInBackground. Because the
	 * click listener is removed before a task starts, the button starts at most one task per
	 * fragment.
	 */
	MultipartEntity						reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	Handler								handler;
	/**
	 * selectedClassesId is rebuilt on each Send click and holds class ids or student ids,
	 * depending on the mode. The other strings are copied from the arguments in init.
	 */
	String								messages="",selectedClassesName="",selectedClassesId="",sender="",to="";
	/**
	 * Both lists are read from the same "selectedList" argument. The generic casts check no
	 * element type, so only the list that matches HomeActivity.strFrom has its elements read.
	 */
	ArrayList<ClassListBean> 			selectedList = new ArrayList<ClassListBean>();
	ArrayList<StudentBean> 			selectedList1 = new ArrayList<StudentBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflation and init run only on the first call. Later calls return the same view, so
		// listeners are not attached twice and earlier checkbox states are kept.
		if(messagePreviewView==null){
			messagePreviewView            		= inflater.inflate(R.layout.send_message_preview, container, false);
			thisActivity                    	= getActivity();
			res 								= thisActivity.getResources();
			init();
		}
		return messagePreviewView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init(){
		// Expects arguments with the keys name, sender, to, message and selectedList.
		b = getArguments();
		selectedClassesName=b.getString("name");
		sender=b.getString("sender");
		to=b.getString("to");
		messages=b.getString("message");
		selectedList=(ArrayList<ClassListBean>)b.getSerializable("selectedList");
		selectedList1=(ArrayList<StudentBean>)b.getSerializable("selectedList");
		gridView=(ExpandableHeightGridView)messagePreviewView.findViewById(R.id.gridView);
		gridView.setExpanded(true);
		lstStudents=(ExpandableHeightListView)messagePreviewView.findViewById(R.id.lstStudents);
		lstStudents.setExpanded(true);
		lblMessage=(TextView)messagePreviewView.findViewById(R.id.lblMessage);
		lblSender=(TextView)messagePreviewView.findViewById(R.id.lblSender);
		lblSchool=(TextView)messagePreviewView.findViewById(R.id.lblSchool);
		lblClassName=(TextView)messagePreviewView.findViewById(R.id.lblClassName);
		lblCount=(TextView)messagePreviewView.findViewById(R.id.lblCount);
		lblTo=(TextView)messagePreviewView.findViewById(R.id.lblTo);
		btnSend=(Button)messagePreviewView.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClick());
		btnSend.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));

		lblMessage.setText(messages);
		lblSender.setText(sender);
		lblTo.setText("Dear "+to+",");
		Utilities.logV("c name "+selectedClassesName);
			// When the selection is empty, or strFrom is neither mode, both views keep their
			// layout state and the count label is never set.
			if (selectedList.size() > 0) {

				// The count set here is the list size, not the number of checked beans; the
				// refresh methods below count only state 1.
				if(HomeActivity.strFrom.equalsIgnoreCase("general_class")) {
					ClassListAdapter classListAdapter = new ClassListAdapter(thisActivity, selectedList, handler, "preview", this);
					gridView.setAdapter(classListAdapter);
					gridView.setVisibility(View.VISIBLE);
					lstStudents.setVisibility(View.GONE);
					lblCount.setText("Selected: " + selectedList.size());
				}else if(HomeActivity.strFrom.equalsIgnoreCase("general_student")) {
					StudentListAdapter studentListAdapter=new StudentListAdapter(thisActivity,selectedList1,handler,this);
					lstStudents.setAdapter(studentListAdapter);
					gridView.setVisibility(View.GONE);
					lstStudents.setVisibility(View.VISIBLE);
					lblClassName.setText(selectedClassesName);
					lblCount.setText("Selected: " +selectedList1.size());
				}
			}
			lblSchool.setText(SchoolPreferences.getSchoolName(thisActivity));
		// Lets the list scroll inside a scrolling parent. On ACTION_DOWN the parent is blocked
		// from stealing the gesture, and on ACTION_UP it is allowed again.
		lstStudents.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// Disallow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						// Allow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}

				// Handle ListView touch events.
				v.onTouchEvent(event);
				// The event has already been forwarded to the list itself, so returning true keeps
				// the parent from handling it as well.
				return true;

			}

		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// Hides the shared "next" control in HomeActivity while the preview is on screen.
		HomeActivity.frmNext.setVisibility(View.GONE);
	}
	/**
	 * Counts only the student beans whose state is 1. For example, beans with states 1, 0 and 1
	 * show "Selected: 2".
	 */
	public void countRefresh(){
		int count=0;
		for (StudentBean bean : selectedList1) {
			if (bean.state==1) {
				count++;
			}
		}
		lblCount.setText("Selected: " +count);
	}
	/**
	 * Same count as countRefresh, but over the class beans, which are used in "general_class"
	 * mode.
	 */
	public void ClassCountRefresh(){
		int count=0;
		for (ClassListBean bean : selectedList) {
			if (bean.state==1) {
				count++;
			}
		}
		lblCount.setText("Selected: " +count);
	}
	//////////click Event //
	public class OnClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSend:
				/* Firebase analytics event for the send button click */
				Bundle bundle = new Bundle();
				// The teacher id is concatenated with "" so the bundle gets a String value.
				bundle.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
				bundle.putString("action_name", "button_click");
				HomeActivity.getFireBaseObject().logEvent("MESSAGE_SEND", bundle);
				// Reset on every click, so ids from an earlier click that ended in an alert are
				// not counted twice.
				selectedClassesId="";
				if (Utilities.haveInternet(thisActivity)) {

					if (HomeActivity.strFrom.equalsIgnoreCase("general_class")) {
						for (ClassListBean bean : selectedList) {
							if (bean.state == 1) {
								// Each checked id is followed by a comma. For example, classes 4
								// and 7 give "4,7," with a trailing comma, which is the form sent
								// to the server.
								selectedClassesId += bean.class_id + ",";
								Utilities.logI("class id" + bean.class_id);

							}
						}
						// An empty string means no bean had state 1, so only an alert is shown and
						// the button stays active.
						if (selectedClassesId.equalsIgnoreCase("")) {
							Utilities.showAlert(thisActivity,		"Please select atleast one class!");
						} else {
							btnSend.setBackgroundResource(R.drawable.button_grey);
							// Greying the button and removing its listener stops a second tap from
							// starting another task while the first one runs.
							btnSend.setOnClickListener(null);
							new SendMeassageTask().execute();

						}
					}else if (HomeActivity.strFrom.equalsIgnoreCase("general_student")) {
						for (StudentBean bean : selectedList1) {
							if (bean.state == 1) {
								// Builds the same trailing-comma list as the class branch, but
								// from student_id.
								selectedClassesId += bean.student_id + ",";
							}
						}
						Utilities.logI("student ids" + selectedClassesId);
						if (selectedClassesId.equalsIgnoreCase("")) {
							Utilities.showAlert(thisActivity,		"Please select atleast one Student!");
						} else {
							btnSend.setBackgroundResource(R.drawable.button_grey);
							btnSend.setOnClickListener(null);
							new SendStudentMeassageTask().execute();

						}

					}
				} else {
					// Shown when Utilities.haveInternet reports no connection; no task starts in
					// that case.
					Utilities.showAlert(thisActivity,			"Unable to connect to the server, try again!");
				}
				break;

			default:
				break;
			}

		}
	}
	/////////////////SEND MESSAGE
	class SendMeassageTask extends AsyncTask<String, String, String>{
		ProgressDialog loading;
		/**
		 * The results are passed from doInBackground to onPostExecute through these fields, not
		 * through the return value. Each field stays "" unless the reply sets it.
		 */
		String response="",message="",status = "",general_message = "",students = "",error = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");
			thisActivity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					btnSend.setText("sending message...");			
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// The signature is built on the device. For example, to "Parents", message "Hi"
				// and sender "Ann" give "Dear Parents,\r\nHi\r\nRegards,\r\nAnn\r\n" followed by
				// the school name.
				general_message = "Dear "+to+",\r\n"+messages+"\r\n"+"Regards,"+"\r\n"+sender+"\r\n"+SchoolPreferences.getSchoolName(thisActivity);
				Utilities.logD("general message"+general_message+" count"+general_message.length());
				Utilities.logI("message content"+messages);
				// The command part picks the server action. The class variant sends ids under
				// selected_class_ids, and the message is the only part given UTF-8 explicitly.
				reqEntity.addPart("www-command", new StringBody("send_alerts-mobile_general_msg_sending"));
				reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("school_admin_id", new StringBody(SchoolPreferences.getAdminId(thisActivity)));
				reqEntity.addPart("selected_class_ids", new StringBody(selectedClassesId));
				reqEntity.addPart("general_message", new StringBody(general_message, StandardCharsets.UTF_8));
				// A returned text of exactly "error" (any case) is taken as a failed call. Any
				// other text is parsed as a JSON object.
				response = Utilities.callPostAPI(thisActivity, "", reqEntity);
				Utilities.logI("url "+SchoolPreferences.getTeacherId(thisActivity)
						+"admin  "+SchoolPreferences.getAdminId(thisActivity)+selectedClassesId+general_message);

				Utilities.logI("response= "+ response);

				// Every key is optional. A reply with only "status":"success" leaves message as
				// "", so the success dialog shows an empty text.
				if (!response.equalsIgnoreCase("error")) {

					JSONObject jObj = new JSONObject(response);
					if (jObj.has("status")) {
						status = jObj.getString("status");
						Utilities.logI("status==>" + status);
					}
					if (jObj.has("message")) {
						message = jObj.getString("message");
						Utilities.logI("message==>" + message);
					}
					if (jObj.has("students")) {
						students = jObj.getString("students");
						Utilities.logI("message==>" + message);
					}
					if (jObj.has("session_error")) {
						error = jObj.getString("session_error");
						Utilities.logV("session error" + error);
					}

				}else {
					message=res.getString(R.string.API_PROBLEM);
				}

			} catch (Exception e) {
				// Resources are read only while the fragment is attached. When it is detached,
				// message stays "" and onPostExecute falls back to the generic connection text.
				if ( thisActivity!=null && isAdded()) {
				e.printStackTrace();
					message = getResources().getString(R.string.API_PROBLEM);
				}
			}
			
			// The null return is ignored; onPostExecute reads the task fields.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... prog) {
			if (prog[0].equals("error")) {
				Toast.makeText(thisActivity, "Connection Busy", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// Runs on the main thread. The checks go in this order: success, then session_error,
			// then the students text, then message, then a generic text.
			if (!status.equals("") && status.equalsIgnoreCase("success")) {

				new AlertDialog.Builder(thisActivity)
						.setTitle(
								thisActivity.getResources().getString(R.string.app_name))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								})
						.setMessage("" + message)
						.create().show();
				// The dialog is shown first and the back stack is then cleared to
				// MenuScreenFragment, so the result is still visible after leaving the preview.
				Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
			} else {
				// Any session_error value forces a logout. Login.session is set to "1" before the
				// Login activity opens.
				if (!error.equalsIgnoreCase("")) {
					Login.session = "1";
					SchoolPreferences.logout(thisActivity);
					Utilities.showActivity(thisActivity, Login.class);
				} else {
					// A non-empty students text is shown in place of message, even when both are
					// present.
					if (!students.equalsIgnoreCase("")) {
						Utilities.showAlert(
								thisActivity, students);
					} else {
						if (message.equals("")){
							Utilities.showAlert(
									thisActivity,
									"Unable to connect to the server, try again!");
						}
						else{
							Utilities.showAlert(
									thisActivity,
									message);
						}	}

				}
				// Runs on every failure path, including after a logout, so the preview is never
				// left on screen with a disabled button.
				Utilities.fragmentTrancationClear(
						thisActivity, "MenuScreenFragment");
			}
		}
	}

	class SendStudentMeassageTask extends AsyncTask<String, String, String>{
		ProgressDialog loading;
		String response="",message="",status = "",general_message = "",students = "",error = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity, "", "Sending Message... Please wait");
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnSend.setText("sending message...");
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				general_message = "Dear "+to+",\r\n"+messages+"\r\n"+"Regards,"+"\r\n"+sender+"\r\n"+SchoolPreferences.getSchoolName(thisActivity);
				Utilities.logD("general message"+general_message+" count"+general_message.length());
				Utilities.logI("message content"+messages);
				// The same flow as the class task, but with the student command and the
				// selected_student_ids part.
				reqEntity.addPart("www-command", new StringBody("send_alerts-mobile_selected_student_generalmsgsending"));
				reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("school_admin_id", new StringBody(SchoolPreferences.getAdminId(thisActivity)));
				reqEntity.addPart("selected_student_ids", new StringBody(selectedClassesId));
				reqEntity.addPart("general_message", new StringBody(general_message, StandardCharsets.UTF_8));
				response = Utilities.callPostAPI(thisActivity, "", reqEntity);
				Utilities.logI("url "+SchoolPreferences.getTeacherId(thisActivity)
						+"admin  "+SchoolPreferences.getAdminId(thisActivity)+selectedClassesId+general_message);

				Utilities.logI("response= "+ response);
				if (!response.equalsIgnoreCase("error")) {

					JSONObject jObj = new JSONObject(response);
					if (jObj.has("status")) {
						status = jObj.getString("status");
						Utilities.logI("status==>" + status);
					}
					if (jObj.has("message")) {
						message = jObj.getString("message");
						Utilities.logI("message==>" + message);
					}
					if (jObj.has("students")) {
						students = jObj.getString("students");
						Utilities.logI("message==>" + message);
					}
					if (jObj.has("session_error")) {
						error = jObj.getString("session_error");
						Utilities.logV("session error" + error);
					}

				}else {
					// Shown when callPostAPI reports "error". Parse and other exceptions reach the
					// catch below instead.
					message=res.getString(R.string.API_PROBLEM);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the class task this does not check isAdded(); the resources cached from the
				// activity are read instead, so this also works when the fragment is detached.
				message=res.getString(R.string.API_PROBLEM);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// Unlike the class task, a successful reply with an empty message shows the generic
			// connection text instead of an empty dialog.
			if (!status.equals("") && status.equalsIgnoreCase("success")) {

				if (message.equals("")){
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
									})
							.setMessage("Unable to connect to the server, try again!")
							.create().show();
				} else{
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
									})
							.setMessage("" + message)
							.create().show();}
				Utilities.fragmentTrancationClear(thisActivity, "MenuScreenFragment");
			} else {
				// The order of the failure checks is the same as in the class task: session
				// logout, then students, then message, then the generic text.
				if (!error.equalsIgnoreCase("")) {
					Login.session = "1";
					SchoolPreferences.logout(thisActivity);
					Utilities.showActivity(thisActivity, Login.class);
				} else {
					if (!students.equalsIgnoreCase("")) {
						Utilities.showAlert(
								thisActivity, students);
					} else {
						if (message.equals(""))
							Utilities.showAlert(
									thisActivity,
									"Unable to connect to the server, try again!");
						else
							Utilities.showAlert(
									thisActivity,
									message);}

				}
				// This always returns to MenuScreenFragment after a failure, so the user cannot
				// retry from this preview.
				Utilities.fragmentTrancationClear(
						thisActivity, "MenuScreenFragment");
			}
		}
	}

}
