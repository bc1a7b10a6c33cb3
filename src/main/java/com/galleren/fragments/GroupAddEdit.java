/*
 * Screen for creating or editing a named group of students, with a status and a member list. In
 * edit mode, init reads the arguments and EditStudentsList fetches the members with a Volley POST;
 * GetGroupTask then parses the reply off the UI thread and fills groupStudentList for the
 * ListView. Select Students passes the current member ids to GroupSelectClass, and onResume
 * reloads the list when the static assigned flag is "yes". Submit gathers the ids of rows whose
 * state is 0 and runs AddClass on a one-thread executor, which posts a multipart form and either
 * shows the server message or logs out on a session error. Fields such as strClassId,
 * strClassName, strStudentIds, groupStudentList and loading are shared by all these paths.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galleren.adapters.GroupDetailStudentAdapter;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding the add/edit form; its nested listeners and tasks read and write its fields
 * directly rather than receiving values as parameters.
 */
public class GroupAddEdit extends SchoolFragment {
	
	private Activity thisActivity;
	/**
	 * Root view kept across onCreateView calls, so the form, list and listeners are built only
	 * once per fragment instance.
	 */
	private View v;
	private Resources res;
	StringRequest stringRequest;
	/**
	 * Progress dialog shared by the fetch and the submit; each path dismisses it only if it is
	 * still showing.
	 */
	private ProgressDialog loading;

	private EditText txtClassName;
	private TextView lblSubmit,lblSelectStudents,lblAddEditClass,lblNotFound;
	ListView lstStudents;

	private Bundle extras;
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
	/**
	 * strClassId stays empty in add mode until the server returns a group_id; strStudentIds is a
	 * comma-separated id list with a trailing comma.
	 */
	String strClassId = "",strClassName = "",strStudentIds = "";
	/**
	 * strClassStatus holds "1" or "0" and is sent as rdo_group_status.
	 */
	String strClassStatus = "1",strFrom = "add";
	
	/**
	 * Static, so the values are shared across instances; onResume consumes them once and resets
	 * assigned to "no".
	 */
	public static String assigned = "no",newGroupId = "";

	/**
	 * Current members on screen, replaced wholesale by each completed fetch.
	 */
	ArrayList<StudentBean> groupStudentList = new ArrayList<StudentBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();

		// When the fragment comes back from the back stack, onCreateView runs again; reusing v
		// keeps typed text and the loaded list instead of re-running init.
		if (v == null){
			v = inflater.inflate(R.layout.addeditgroup, container, false);
			init(v);
		}
		return v;
	}

	@Override
	public void onResume() {
		String title = SchoolPreferences.getSchoolName(thisActivity);
		// Inserts a space after every character except the last, e.g. "Abc" becomes "A b c"; the
		// loop below then upper-cases it to "A B C".
		String replacedString = title.replaceAll(".(?!$)","$0 ");
		StringBuilder builder = new StringBuilder(replacedString);

		for(int i = 0; i < builder.length(); i++) {
			char c = builder.charAt(i);
			if(Character.isLowerCase(c)) {
				builder.setCharAt(i, Character.toUpperCase(c));
			}
		}
		HomeActivity.lblTitle.setText(builder);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);

		super.onResume();
		
		// Runs after super.onResume, so the reload uses the group id set before this screen was
		// shown again.
		if(assigned.equalsIgnoreCase("yes")){
			strClassId = newGroupId;
			EditStudentsList();
			assigned = "no";
		}
	}
	
	private void init(View v) {
		Utilities.setupUI(v.findViewById(R.id.root),thisActivity);
		
		lblAddEditClass = (TextView) v.findViewById(R.id.lblAddEditClass);
		lblSubmit = (TextView) v.findViewById(R.id.lblSubmit);
		lblSelectStudents = (TextView) v.findViewById(R.id.lblSelectStudents);
		lblNotFound = (TextView) v.findViewById(R.id.lblNotFound);
		txtClassName = (EditText) v.findViewById(R.id.txtClassName);
		lstStudents = (ListView) v.findViewById(R.id.lstStudents);
		
		extras = getArguments();
		
		// Arguments are present only when opened for editing; without them the form stays in add
		// mode with an empty group id and no initial fetch.
		if(extras != null && !extras.equals("")){
			lblAddEditClass.setText("EDIT GROUP");
			strFrom = "edit";
			strClassId = extras.getString("edit_class_id");
			txtClassName.setText(extras.getString("edit_class_number"));

			strClassStatus = extras.getString("edit_class_status");

			// Normalises the passed status: "1" in any case stays "1", and every other value, e.g.
			// "2", is sent as "0".
			if(strClassStatus.equalsIgnoreCase("1")){
				Utilities.logD("strClassStatus "+strClassStatus);
				strClassStatus = "1";
			}else{
				Utilities.logD("strClassStatus "+strClassStatus);
				strClassStatus = "0";
			}
			
			// Loads the existing members right away so they are shown and included when Select
			// Students or Submit is pressed.
			EditStudentsList();
		}
	    
	    lblSubmit.setOnClickListener(new OnClick());
	    lblSelectStudents.setOnClickListener(new OnClick());

	    txtClassName.setOnFocusChangeListener(new OnFocus());

		lblSelectStudents.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
		lblSubmit.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));

	}
	
	private void EditStudentsList(){
		// Blocks the screen until GetGroupTask's onPostExecute or the error listener dismisses
		// this dialog.
		loading = ProgressDialog.show(thisActivity,"","Loading... Please wait");
		// Every parameter travels in the query string even though the method is POST; in add mode
		// group_id is appended empty.
		String url = res.getString(R.string.API_SERVER_URL) + "www-command=school_groups-group_students_listing" +
				"&teacher_id=" + SchoolPreferences.getTeacherId(thisActivity) +
				"&session_token=" + SchoolPreferences.getSessionToken(thisActivity)+
				"&school_admin_id="+SchoolPreferences.getAdminId(thisActivity)+
				"&group_id="+strClassId;
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Utilities.logE("result :" + response);
				// The reply has already arrived here; if no connection is reported at this point,
				// the list is not parsed and the screen is popped once the user presses OK.
				if(Utilities.haveInternet(thisActivity)){
					// Get Student list
					new GroupAddEdit.GetGroupTask(response).execute();
				} else{
					if(loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					new AlertDialog.Builder(thisActivity)
							.setTitle(thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getFragmentManager().popBackStack();
								}
							})
							.setMessage("Unable to connect server. Please try again later!")
							.create().show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Cancels the failed request before the dialog appears, so Volley delivers nothing
				// more for it.
				stringRequest.cancel();
				
				if(loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				
				try {
					new AlertDialog.Builder(thisActivity)
					.setTitle(thisActivity.getResources().getString(R.string.app_name))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							// On a fetch error, OK closes the whole activity rather than just this
							// fragment.
							thisActivity.finish();
						}
					})
					.setMessage("Something went wrong! Please restart the app again.")
					.create().show();
				} catch (Exception e) {e.printStackTrace();}
			}
		});
		
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		// Ten-second timeout, with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	/**
	 * Parses into its own loadedList in the background, so groupStudentList is touched only on the
	 * UI thread in onPostExecute.
	 */
	public class GetGroupTask extends AsyncTask<String, String, String> {
		
		String strResponse = "";
		JSONObject classObj,teacherObj;
		JSONArray classArr,teacherArr;
		String class_list = "",SERVER_URL,session_expire = "";
		ArrayList<StudentBean> loadedList = new ArrayList<StudentBean>();
		
		public GetGroupTask(String response) {
			strResponse = response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				classObj = new JSONObject(strResponse);
				if(classObj.has("student_list")){
					classArr = classObj.getJSONArray("student_list");
					for(int i = 0;i < classArr.length(); i++) {
						StudentBean sb = new StudentBean();

						JSONObject c = classArr.getJSONObject(i);
						if (c.has("student_id")) {
							sb.student_id = c.getString("student_id");
						}

						// One-based position in the reply, e.g. the first entry gets "1"; it is
						// assigned before the optional fields.
						sb.strStudentSNo = "" + (i + 1);
						if (c.has("first_name")) {
							sb.first_name = c.getString("first_name");
						}
						if (c.has("last_name")) {
							sb.last_name = c.getString("last_name");
						}
						if (c.has("roll_number")) {
							sb.roll_number = c.getString("roll_number");
						}
						if (c.has("class_id")) {
							sb.class_id = c.getString("class_id");
						}
						if (c.has("class_name")) {
							sb.class_name = c.getString("class_name");
						}
						if (c.has("dob")) {
							sb.dob = c.getString("dob");
						}
						if (c.has("gender")) {
							sb.gender = c.getString("gender");
						}
						if (c.has("contact_type")) {
							sb.contact_type = c.getString("contact_type");
						}
						if (c.has("father_name")) {
							sb.father_name = c.getString("father_name");
						}
						if (c.has("mother_name")) {
							sb.mother_name = c.getString("mother_name");
						}
						if (c.has("guardian_name")) {
							sb.guardian_name = c.getString("guardian_name");
						}
						if (c.has("mobile_number")) {
							sb.mobile_number = c.getString("mobile_number");
						}
						if (c.has("alt_mobile_number")) {
							sb.alt_mobile_number = c.getString("alt_mobile_number");
						}
						if (c.has("address")) {
							sb.address = c.getString("address");
						}
						if (c.has("student_status")) {
							sb.student_status = c.getString("student_status");
						}

						loadedList.add(sb);
					}
				}
				// Checked whether or not student_list exists; any non-empty value sends
				// onPostExecute to the logout path.
				if(classObj.has("session_error")){
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error" + session_expire);
				}
			} catch (Exception e) {e.printStackTrace();}
			Utilities.logV("Response while api call : "+ strResponse);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// Replaces the members rather than appending, so repeated reloads do not duplicate
			// rows.
			if(groupStudentList.size() > 0) {
				groupStudentList.clear();
			}
			groupStudentList.addAll(loadedList);

			// The list is updated before this check, but on a session error it is never bound to
			// the view.
			if(!session_expire.equalsIgnoreCase("")){
				Utilities.logI("session expired..");

				Login.session = "1";
				SchoolPreferences.logout(thisActivity);

				Utilities.showActivity(thisActivity, Login.class);
			}else{
				// An empty result hides the list and shows the not-found label instead of an empty
				// adapter.
				if(groupStudentList.size() > 0){
					lstStudents.setVisibility(View.VISIBLE);
					lblNotFound.setVisibility(View.GONE);
					GroupDetailStudentAdapter gda = new GroupDetailStudentAdapter(thisActivity, groupStudentList);
					lstStudents.setAdapter(gda);
				}else{
					lstStudents.setVisibility(View.GONE);
					lblNotFound.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Submits the group on a worker thread; both dialog calls are posted to the UI thread so the
	 * network call can block here.
	 */
	private class AddClass implements Runnable {
		String strResponse = "",strStatus = "",strMessage = "", session_expire = "", session_error = "";

		@Override
		public void run() {
			thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading = ProgressDialog.show(thisActivity, res.getString(R.string.app_name), "Loading... Please wait");
				}
			});
			try {
				// reqEntity is recreated for each submit, so each run sends only its own parts.
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Teacher, token and admin ids come from SchoolPreferences at submit time, not
				// from when the screen opened.
				reqEntity.addPart("teacher_id", new StringBody(SchoolPreferences.getTeacherId(thisActivity)));
				reqEntity.addPart("session_token", new StringBody(SchoolPreferences.getSessionToken(thisActivity)));
				reqEntity.addPart("school_admin_id", new StringBody(SchoolPreferences.getAdminId(thisActivity)));
				// Only the group name is encoded explicitly as UTF-8, so non-ASCII names are sent
				// intact.
				reqEntity.addPart("group_name", new StringBody(strClassName, StandardCharsets.UTF_8));
				reqEntity.addPart("rdo_group_status", new StringBody(strClassStatus));
				// Empty in add mode; after a first successful save it holds the id the server
				// returned.
				reqEntity.addPart("group_id", new StringBody(strClassId));
				reqEntity.addPart("selected_student_ids", new StringBody(strStudentIds));

				Utilities.logV("group_name " + strClassName);
				Utilities.logV("rdo_class_status-->> " + strClassStatus);
				Utilities.logV("group_id-->> " + strClassId);
				Utilities.logV("selected_student_ids-->> " + strStudentIds);

				// The literal string "error" from this call is treated as a transport failure and
				// replaced by the API_PROBLEM message.
				strResponse = Utilities.callPostAPI(thisActivity, res.getString(R.string.add_new_group), reqEntity);

				Utilities.logV("UpdateStudent Response ==>> " + strResponse);

				if (!strResponse.equalsIgnoreCase("error")) {

					JSONObject jobj = new JSONObject(strResponse);

					if (jobj.has("status")) {
						strStatus = jobj.getString("status");
					}
					if (jobj.has("message")) {
						strMessage = jobj.getString("message");
					}
					// Writes the fragment field, so a later reload or a second submit targets the
					// saved group instead of creating another.
					if (jobj.has("group_id")) {
						strClassId = jobj.getString("group_id");
					}
					if (jobj.has("session_expire")) {
						session_expire = jobj.getString("session_expire");
					}
					if (jobj.has("session_error")) {
						session_error = jobj.getString("session_error");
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
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					// Either session_expire or session_error being non-empty logs the teacher out
					// and opens Login; otherwise the message dialog appears.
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
						// Not cancelable, so the user must press OK, which is the only place the
						// reload can start.
						final AlertDialog.Builder finalMessage = new AlertDialog.Builder(thisActivity)
								.setTitle(res.getString(R.string.app_name))
								.setCancelable(false)
								.setMessage(strMessage)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Reload the group's students after a successful save
										dialog.cancel();
										// Any status other than "success" just closes the dialog,
										// leaving the form as it was for another try.
										if (strStatus.equalsIgnoreCase("success")) {
											EditStudentsList();
											GroupList.updated = "yes";
										}
									}
								});
						finalMessage.create().show();
					}
				}
			});

		}
	}
	
	/**
	 * One listener shared by both buttons and dispatched on view id.
	 */
	private class OnClick implements View.OnClickListener  {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.lblSelectStudents:
					if (Utilities.haveInternet(thisActivity)) {
						HomeActivity.strFrom = "";
						strClassName = txtClassName.getText().toString().trim();
						// The name is trimmed first; an empty name or the word "Select" in any
						// case is rejected before navigating.
						if(!strClassName.equals("") && !strClassName.equalsIgnoreCase("Select")){
							strStudentIds = "";
							// Passes every current member, whatever its state, e.g. ids 5 and 9
							// give "5,9,".
							for (int i =0; i<groupStudentList.size(); i++)
							{
								StudentBean bean = groupStudentList.get(i);
								strStudentIds = strStudentIds + bean.student_id + ",";
							}

							Bundle bundle = new Bundle();
							// The group id, name and member ids go to GroupSelectClass so it can
							// preselect the existing members.
							bundle.putString("group_id", strClassId);
							bundle.putString("group_name", strClassName);
							bundle.putString("group_students", strStudentIds);

							GroupSelectClass fragment = new GroupSelectClass();
							fragment.setArguments(bundle);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Utilities.setAnimation(ft);
							ft.replace(R.id.frmRoot, fragment, "GroupSelectClass");
							ft.addToBackStack("GroupSelectClass");
							ft.commit();
							Utilities.hideSoftKeyboard(thisActivity);
						}else{
							Utilities.showAlert(thisActivity, "Please enter Group Name!");
							txtClassName.requestFocus();
						}
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
					}
					break;
				case R.id.lblSubmit:
					strClassName = txtClassName.getText().toString().trim();
					strStudentIds = "";
					for (int i = 0; i < groupStudentList.size(); i++)
					{
						StudentBean bean = groupStudentList.get(i);
						// Only rows whose state is 0 are kept, e.g. rows 5 (0), 7 (1) and 9 (0)
						// give "5,9,"; ids are collected before the name check.
						if(bean.state == 0) {
							strStudentIds = strStudentIds + bean.student_id + ",";
						}
					}
					Utilities.logI("strStudentIds "+strStudentIds);

					if(!strClassName.equals("") && !strClassName.equalsIgnoreCase("Select")){
						if (Utilities.haveInternet(thisActivity)) {
							Utilities.logE("Inside the Add record API calling with internet!");

							//API Call
							AddClass ac = new AddClass();
							// A new single-thread pool per press; shutdown right after submit lets
							// the queued AddClass finish and then frees the thread.
							ExecutorService eService = Executors.newFixedThreadPool(1);
							eService.submit(ac);
							eService.shutdown();
						} else {
							Utilities.logE("Outside the Add record API calling without internet!");
							Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
						}
					}else{
						Utilities.showAlert(thisActivity, "Please enter Group Name!");
						txtClassName.requestFocus();
					}
					break;
			}
		}
	}

	private class OnFocus implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			// Hides the keyboard when the name field loses focus; gaining focus does nothing.
			if (!hasFocus) {
				Utilities.hideSoftKeyboard(thisActivity);
			}
		}
	}

}
