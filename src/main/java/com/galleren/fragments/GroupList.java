/*
 * Lists a teacher's groups and lets each one be edited or deleted. When the view is first built,
 * PostMethod posts a Volley request for every group, and GetGroupTask parses the JSON reply off
 * the UI thread into classList, which GroupListAdapter shows. The adapter calls back through
 * addEditGroupInterface either to open GroupAddEdit with the chosen group's fields or to confirm
 * and post a delete through deleteclass and DeleteClassesTask. A successful delete reruns
 * PostMethod. A non-empty session_error in either reply logs the user out and opens Login.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.GroupListAdapter;
import com.galleren.bean.GroupListBean;
import com.galleren.interfaces.AddEditGroupInterface;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupList extends SchoolFragment{
	/**
	 * Root view cached for the fragment's lifetime; onCreateView inflates it and runs init only
	 * while it is null.
	 */
	View addClassView;
	Activity thisActivity;
	ListView lstClassandSections;
	TextView lblNoClassFound,lblTitle;
	ProgressDialog loading;
	StringRequest stringRequest;
	RequestQueue requestQueue;
	Resources res;
	Button imgAddClass;
	ImageView img_info;
	/**
	 * Static, so one value is shared by every instance; onResume refetches the list when it equals
	 * "yes" in any case, then sets it back to "no".
	 */
	public static String updated="no";
	GroupListAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so the positions passed to EditGroup and
	 * DeleteGroup index into it and must match the rows on screen.
	 */
	ArrayList<GroupListBean> classList=new ArrayList<GroupListBean>();
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	/**
	 * Set from the tapped group by the adapter callbacks; deleteclass reads delete_class_id from
	 * here rather than taking a parameter.
	 */
	String delete_class_id,edit_class_id,edit_class_number,edit_class_status,delete_student_count;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		// An existing view is returned untouched, so coming back from the back stack neither
		// re-inflates the layout nor refetches the list.
		if (addClassView != null) {
		} else {
			addClassView = inflater.inflate(R.layout.addoreditclasslist, container, false);
			// The activity and resources are captured before init because PostMethod needs both to
			// build the URL and show dialogs.
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return addClassView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}
	private void init() {
		lstClassandSections = (ListView) addClassView.findViewById(R.id.lstClassandSections);
		lblNoClassFound = (TextView) addClassView.findViewById(R.id.lblNoClassFound);
		lblTitle = (TextView) addClassView.findViewById(R.id.lblTitle);
		imgAddClass = (Button) addClassView.findViewById(R.id.imgAddClass);
		img_info = (ImageView) addClassView.findViewById(R.id.img_info);
		
		// The fetch starts as soon as the views are found, so the loading dialog appears right
		// when the screen is built.
		PostMethod();
		img_info.setVisibility(View.VISIBLE);
		imgAddClass.setOnClickListener(new OnClick());
		img_info.setOnClickListener(new OnClick());
		lblTitle.setText("Select Group");
	}
	
	/**
	 * Shows a blocking progress dialog, then posts with every parameter in the URL query string. A
	 * reply goes to GetGroupTask, which dismisses the dialog when it finishes. A network error
	 * dismisses the dialog at once and shows an alert instead.
	 */
	private void PostMethod() {
		loading=ProgressDialog.show(thisActivity, "", "Loading... Please wait");
		// One page from the start with no practical limit, so every group is listed.
		String url= res.getString(R.string.API_SERVER_URL)+"www-command=school_groups-list_all_groups&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="
				+SchoolPreferences.getSessionToken(thisActivity)+"&paging_start_value=0&paging_limit_value="+Integer.MAX_VALUE+"&school_admin_id="+SchoolPreferences.getAdminId(thisActivity);
		// The stringRequest field is shared with deleteclass, so each error listener cancels
		// whichever request the field holds when it runs.
		stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Utilities.logE("result :" + response);
				// Connectivity is checked only after a response has already arrived; when it
				// fails, the loading dialog is dismissed and the OK button pops this fragment off
				// the back stack.
				if(Utilities.haveInternet(thisActivity)){
					new GetGroupTask(response).execute();
				}
				else{
					if(loading!=null && loading.isShowing()){
						loading.dismiss();
					}
					new AlertDialog.Builder(thisActivity)
					.setTitle(thisActivity.getResources().getString(R.string.app_name))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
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
					// Cancelling the failed request keeps Volley from delivering anything more for
					// it.
					stringRequest.cancel();
					if(loading!=null && loading.isShowing()){
						loading.dismiss();
					}
					try{
						new AlertDialog.Builder(thisActivity)
						.setTitle(thisActivity.getResources().getString(R.string.app_name))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// OK finishes the whole host activity, not just this fragment.
								thisActivity.finish();
							}
						})
						.setMessage("Something went wrong! Please restart the app again.")
						.create().show();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		// Add the request to the RequestQueue.
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		// DefaultRetryPolicy(10000, 1, 1.0f) gives a 10 second timeout and one retry, and the 1.0
		// multiplier keeps the retry at 10 seconds too.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,1.0f));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The regex matches every character that is not at the end of the input, and "$0 " puts a
		// space after each match. The loop then upper-cases the letters, so "Abc" becomes "A b c"
		// and then "A B C".
		StringBuilder sb = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
		for(int i = 0 ; i < sb.length() ; i++){
			char ch = sb.charAt(i);
			if(Character.isLowerCase(ch)) {
			    sb.setCharAt(i,Character.toUpperCase(ch));
			}
		}
		// These are static views on HomeActivity, so that activity must have set them up before
		// this fragment resumes.
		HomeActivity.lblTitle.setText(sb);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		if(updated.equalsIgnoreCase("yes"))
		{
			PostMethod();
			updated="no";
		}
	}
	/**
	 * Parses the list reply. doInBackground fills newList and session_expire, and onPostExecute
	 * reads them back on the UI thread.
	 */
	public class GetGroupTask  extends AsyncTask<String, String, String> {
		String strResponse="",SERVER_URL,class_list="";
		JSONObject classObj;
		JSONArray classArr;
		JSONObject teacherObj;JSONArray teacherArr;
		ArrayList<GroupListBean> newList=new ArrayList<GroupListBean>();
		public GetGroupTask(String strResponse ) {
			this.strResponse=strResponse;
		}
		String session_expire="";
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared list is cleared on the UI thread and the adapter notified; parsing fills
			// a separate list that onPostExecute copies in.
			if (classList.size() > 0){
				classList.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any parse failure is caught and only printed. Groups parsed before it stay in
				// newList: if item 2 is malformed, items 0 and 1 are still shown.
				classObj=new JSONObject(strResponse);
				if(classObj.has("groups_list")){
					classArr=classObj.getJSONArray("groups_list");
					for (int j = 0; j < classArr.length(); j++) {
						GroupListBean obj=new GroupListBean();
						JSONObject sc=classArr.getJSONObject(j);
						// Each key is copied only if present; a missing key leaves that bean field
						// as the bean sets it.
						if(sc.has("group_id")){
							obj.group_id=sc.getString("group_id");
						}
						if(sc.has("student_count")){
							obj.student_count=sc.getString("student_count");
						}
						if(sc.has("group_name")){
							obj.group_name=sc.getString("group_name");
						}
						if(sc.has("group_status")){
							obj.group_status=sc.getString("group_status");
						}
						
						// Parsed groups go to a separate list; onPostExecute copies them into the
						// list the adapter holds on the UI thread before notifyDataSetChanged.
						newList.add(obj);
					}	
				}
				// Logout follows only when this value is non-empty; a session_error key holding an
				// empty string is treated as no error.
				if(classObj.has("session_error")){
					session_expire=classObj.getString("session_error");
					Utilities.logI("session_error"+session_expire);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utilities.logV("Response while api call : " + strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loading!=null && loading.isShowing()){
				loading.dismiss();
			}
			// The parsed groups are added before the session check, so classList is filled even
			// when the code goes on to log out.
			classList.addAll(newList);
			if(!session_expire.equalsIgnoreCase("")){
				Utilities.logI("session expired..");
				Login.session="1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}
			else{
				if(classList.size()>0){
					lstClassandSections.setVisibility(View.VISIBLE);
					Utilities.logI("list has value "+adapter);
					lblNoClassFound.setVisibility(View.GONE);
					// The adapter is built only once; later loads hand it the same classList
					// through setNewlist and notify it.
					if (adapter==null) {
						Utilities.logI("adapter "+adapter);
						adapter = new GroupListAdapter(thisActivity,classList,addEditGroupInterface);
						lstClassandSections.setAdapter(adapter);
					} else {
						Utilities.logI("adapter "+adapter);
						adapter.setNewlist(classList);
						adapter.notifyDataSetChanged();
					}
					// The row listener only logs the position; edit and delete reach this fragment
					// through addEditGroupInterface instead.
					lstClassandSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							Utilities.logE("Item position: " + position);
						}
					});
				}
				else{
					Utilities.logI("list has no value");
					// An empty reply, or one whose first group fails to parse, hides the list and
					// shows the "No Group Found!" label.
					lstClassandSections.setVisibility(View.GONE);
					lblNoClassFound.setText("No Group Found!");
					lblNoClassFound.setVisibility(View.VISIBLE);
				}	
			}
		}
	}
	
	/**
	 * Shared by the add button and the info icon, and picks the action by view id.
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgAddClass:
				if (Utilities.haveInternet(thisActivity)) {
					GroupAddEdit addoredit=new GroupAddEdit();
					FragmentTransaction transaction=getFragmentManager().beginTransaction();
					Utilities.setAnimation(transaction);
					// This replaces frmRoot and adds the change to the back stack, so Back returns
					// here with the cached view. Unlike EditGroup, no arguments are set, which is
					// how GroupAddEdit is opened for adding rather than editing.
					transaction.replace(R.id.frmRoot,addoredit, "GroupAddEdit");
					transaction.addToBackStack("GroupAddEdit"); 
					transaction.commit();
				} else
					Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));	
				break;
			case R.id.img_info:
				Utilities.showAlert(thisActivity, res.getString(R.string.group_alert));
				break;
			}
		}
	}
	
	/**
	 * Same request shape as PostMethod, but it sends the delete command with group_id taken from
	 * delete_class_id. Unlike PostMethod, the reply goes straight to DeleteClassesTask with no
	 * connectivity check.
	 */
	private void deleteclass() {
		loading=ProgressDialog.show(thisActivity, "", "Loading... Please wait");
		String url= res.getString(R.string.API_SERVER_URL)+"www-command=school_groups-delete_group&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="
				+SchoolPreferences.getSessionToken(thisActivity)+"&school_admin_id="+SchoolPreferences.getAdminId(thisActivity)+"&group_id="+delete_class_id;
		stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Utilities.logE("result :" + response);
				new DeleteClassesTask(response).execute();
			}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					stringRequest.cancel();
					if(loading!=null && loading.isShowing()){
						loading.dismiss();
					}
					try{
						new AlertDialog.Builder(thisActivity)
						.setTitle(thisActivity.getResources().getString(R.string.app_name))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								thisActivity.finish();
							}
						})
						.setMessage("Something went wrong! Please restart the app again.")
						.create().show();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		// Add the request to the RequestQueue.
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,1.0f));
	}
	/**
	 * Reads status, message and session_error from the delete reply; each one keeps its empty
	 * default when its key is missing.
	 */
	public class DeleteClassesTask  extends AsyncTask<String, String, String> {
		String strResponse="",SERVER_URL,status = "",message = "",session_expire="";
		JSONObject classObj;
		JSONArray classArr;
		JSONObject teacherObj;JSONArray teacherArr;
		public DeleteClassesTask(String strResponse) {
			this.strResponse=strResponse;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays as it is until the delete result is known; on success PostMethod
			// reloads it.
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				classObj=new JSONObject(strResponse);
				if(classObj.has("status")){
					status=classObj.getString("status");
					Utilities.logI("status"+status);
				}
				if(classObj.has("message")){
					message=classObj.getString("message");
					Utilities.logI("message"+message);
				}
				if(classObj.has("session_error")){
					session_expire=classObj.getString("session_error");
					Utilities.logI("session_error"+session_expire);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the message becomes the API_PROBLEM string, while status
				// stays empty, so the user sees that text and no reload follows.
				message = res.getString(R.string.API_PROBLEM);
			}
			Utilities.logV("Response while api call : " + strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loading!=null && loading.isShowing()){
				loading.dismiss();
			}
			if(!session_expire.equalsIgnoreCase("")){
				Utilities.logI("session expired..");
				Login.session="1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}
			else{
				// Status is compared with "success" ignoring case. On success the server message
				// is shown and PostMethod opens a new loading dialog to refetch the list;
				// otherwise only the message is shown.
				if(status.equalsIgnoreCase("success")){
					Utilities.showAlert(thisActivity, message);
					PostMethod();	
				}else
					Utilities.showAlert(thisActivity, message);
			}
		}
	}
	
	/**
	 * Handed to GroupListAdapter when the adapter is first built; both methods look up classList
	 * by the position the adapter passes.
	 */
	AddEditGroupInterface addEditGroupInterface=new AddEditGroupInterface() {
		
		@Override
		public void EditGroup(int position) {
			GroupListBean obj=classList.get(position);
			Utilities.logE("msg.arg1 "+position);
			// The chosen group's id, name and status are stored in fields and then copied into the
			// Bundle under the keys GroupAddEdit receives.
			GroupList.this.edit_class_id=obj.group_id;
			GroupList.this.edit_class_number=obj.group_name;
			GroupList.this.edit_class_status=obj.group_status;
			Utilities.logE("edit_class_id "+edit_class_id);
			Utilities.logE("edit_class_number "+edit_class_number);
			Utilities.logE("edit_class_number "+edit_class_status);
			// The connectivity check runs before navigating, so an offline tap only shows the
			// internet_problem alert.
			if(Utilities.haveInternet(thisActivity)){
				Bundle b=new Bundle();
				b.putString("edit_class_id", edit_class_id);
				b.putString("edit_class_number", edit_class_number);
				b.putString("edit_class_status", edit_class_status);
				GroupAddEdit fr=new GroupAddEdit();
				fr.setArguments(b);
				FragmentTransaction tx=getFragmentManager().beginTransaction();
				Utilities.setAnimation(tx);
				tx.replace(R.id.frmRoot,fr, "GroupAddEdit");
				tx.addToBackStack("GroupAddEdit");
				tx.commit();
			}
			else
				Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}

		@Override
		public void DeleteGroup(int msg) {
			// The group is recorded before the confirm dialog is shown, and deleteclass reads
			// delete_class_id only when Yes is pressed. If DeleteGroup runs again before then, the
			// last call decides which group is sent.
			GroupListBean obj=classList.get(msg);
			Utilities.logE("msg.arg1 "+msg);
			GroupList.this.delete_class_id=obj.group_id;
			GroupList.this.delete_student_count=obj.student_count;
			Utilities.logE("delete class id "+delete_class_id);
			Utilities.logE("delete_student_count "+delete_student_count);
			if(Utilities.haveInternet(thisActivity)){
				new AlertDialog.Builder(thisActivity)
				.setTitle(thisActivity.getResources().getString(R.string.app_name))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request starts before the dialog is cancelled; No only closes the
						// dialog and leaves the recorded ids in place.
						deleteclass();
						dialog.cancel();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setMessage("Do you want to delete this group?")
				.create().show();
				
			}
			else
				Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	};
}
