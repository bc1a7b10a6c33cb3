/*
 * Loads the signed-in teacher's classes from the server, shows them in a grid, and on the shared
 * Next button opens the screen that HomeActivity.strFrom selects, passing along the chosen class.
 * onCreateView builds the view once, reads the arguments, and calls init, which starts the request
 * in PostMethod. The Volley response goes to GetClassesTask, which parses it off the UI thread;
 * only its onPostExecute fills classList and sets the adapter. The Next listener later scans
 * classList for a chosen entry. The progress dialog in loading is shared by the request callbacks,
 * the task and onDestroy, and each of them dismisses it only if it is still showing.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.galleren.adapters.ClassSelectAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectClassSectionFragment extends SchoolFragment
{
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	TextView lblNoClassFound;
	GridView grdClassandSections;
	Activity thisActivity;
	StringRequest stringRequest;
	Resources res;

	ProgressDialog loading;
	View selectClassView;
	TextView lblSelectClass;
	ClassSelectAdapter adapter;
	/**
	 * Copied from HomeActivity.strFrom in init and passed to ClassSelectAdapter, so the adapter
	 * sees the value that was current when the view was first built.
	 */
	String from = "";
	/**
	 * Only the values "absent" and "absentreport" (any letter case) change the header styling
	 * below; any other value, including the default "", leaves it untouched.
	 */
	String absent = "";
	/**
	 * Appended to only in GetClassesTask.onPostExecute and never cleared; the Next listener reads
	 * the state of each entry here.
	 */
	ArrayList<ClassListBean> classList = new ArrayList<>();
	Bundle bundle;
	/**
	 * Both come from the arguments, default to "", and are forwarded unchanged to
	 * ClassSelectAdapter and to SelectStudentFragment.
	 */
	String str_callFrom = "";
	String action_name = "";

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so when the fragment comes back from the back stack no new request
		// is made and the existing list is reused; the Next listener below is still set again on
		// every call.
		if (selectClassView == null)
		{
			selectClassView = inflator.inflate(R.layout.mark_attendance_select_class, container, false);
			thisActivity = getActivity();
			res= thisActivity.getResources();
			lblSelectClass = (TextView) selectClassView.findViewById(R.id.lblSelectClass);
			bundle = getArguments();

			// Arguments are optional; a missing bundle or key leaves the field at its "" default.
			if (bundle != null)
			{
				if (bundle.containsKey("click_from"))
				{
					str_callFrom = bundle.getString("click_from", "");
					Utilities.print("click_from str_callFrom ====> " + str_callFrom);


				}
				if (bundle.containsKey("action_name"))
				{
					action_name = bundle.getString("action_name", "");
					Utilities.print("click_from str_callFrom ====> " + str_callFrom);


				}
				if (bundle.containsKey("absent"))
				{
					absent = bundle.getString("absent", "");

					Utilities.print("absent ====> " + absent);

				}

				if (bundle.containsKey("absent"))
				{
					absent = bundle.getString("absent", "");

					Utilities.print("absent ====> " + absent);

				}
			}

			// "absent" sets the title text to MARK ABSENT, while "absentreport" only shows the
			// title bar and keeps whatever title text is already there.
			if(absent.equalsIgnoreCase("absent"))
			{
				((HomeActivity)thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
				((HomeActivity)thisActivity).lblmainTitle.setText("MARK ABSENT");
				lblSelectClass.setBackgroundColor(Color.parseColor("#F0F0F2"));
				lblSelectClass.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else if(absent.equalsIgnoreCase("absentreport"))
			{
				((HomeActivity)thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
				lblSelectClass.setBackgroundColor(Color.parseColor("#F0F0F2"));
				lblSelectClass.setGravity(Gravity.CENTER_HORIZONTAL);

			}
			init();
		}		
		// frmNext is a static view on HomeActivity, so setting the listener on every onCreateView
		// makes this fragment's handler the active one whenever its view is shown.
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				ClassListBean selectedClassList = new ClassListBean();
				ArrayList<ClassListBean> sel_arrClassList = new ArrayList<ClassListBean>();
				// When several entries have state 1, the later one wins: with matches at positions
				// 2 and 5, selectedClassList ends up as the entry at 5.
				for (ClassListBean cl : classList) 
				{
					if(cl.state ==1)
					{
						sel_arrClassList.add(cl);
						selectedClassList = cl;
					}
				}
				 // When no entry matched, selectedClassList is still the freshly built bean, so
				 // the alert path depends on a new ClassListBean not having state 1.
				 if(selectedClassList.state ==1)
				 {
					 if(Utilities.haveInternet(thisActivity)){
						 // An empty strFrom leads to the contact list, which receives the class
						 // name under the key "class".
						 if(HomeActivity.strFrom.equalsIgnoreCase(""))
						 {
							 Bundle bundle = new Bundle();
							 bundle.putString("mobile", "");
							 bundle.putString("firstname", "");
							 bundle.putString("class", selectedClassList.class_name);
							 bundle.putString("class_id", selectedClassList.class_id);
							 ViewRecordsContactList fragment = new ViewRecordsContactList();
							 fragment.setArguments(bundle);
							 FragmentTransaction fts = getFragmentManager().beginTransaction();
							 Utilities.setAnimation(fts);
							 fts.replace(R.id.frmRoot,fragment,"ViewRecordsContactList");
							 fts.addToBackStack("ViewRecordsContactList");
							 fts.commit();
						 }
						 else if(HomeActivity.strFrom.equalsIgnoreCase("fees") ||  HomeActivity.strFrom.equalsIgnoreCase("absent") ||  HomeActivity.strFrom.equalsIgnoreCase("general_student"))
						 {
							 SelectStudentFragment fragment = new SelectStudentFragment();
							 Bundle bundle   = new Bundle();
							 bundle.putString("class_id", selectedClassList.class_id);
							 bundle.putString("class_name", selectedClassList.class_name);

							 bundle.putString("call_from", str_callFrom);
							 bundle.putString("select1",HomeActivity.strFrom );

							 bundle.putString("action_name",action_name);
							 fragment.setArguments(bundle);
							 FragmentTransaction fts = getFragmentManager().beginTransaction();
							 Utilities.setAnimation(fts);
							 fts.replace(R.id.frmRoot,fragment,"SelectStudentFragment");
							 fts.addToBackStack("SelectStudentFragment");
							 fts.commit();
						 }
						 else if(HomeActivity.strFrom.equalsIgnoreCase("feesRecord") || HomeActivity.strFrom.equalsIgnoreCase("feesReport"))
						 {
							 Bundle bundle = new Bundle();
							 bundle.putString("mobile", "");
							 bundle.putString("firstname", "");
							 // Here the key "class" carries the class id, unlike the empty-strFrom
							 // branch, which puts the class name under it.
							 bundle.putString("class", selectedClassList.class_id);
							 bundle.putString("rollno", "");
							 FeesRecordSearchStudentList fragment = new FeesRecordSearchStudentList();
							 fragment.setArguments(bundle);
							 FragmentTransaction fts = getFragmentManager().beginTransaction();
							 Utilities.setAnimation(fts);
							 fts.replace(R.id.frmRoot,fragment,"FeesRecordSearchStudentList");
							 fts.addToBackStack("FeesRecordSearchStudentList");
							 fts.commit();
						 }
					 }
					 else{
						 // The OK button only closes the dialog, and the user stays on the class
						 // grid.
						 new AlertDialog.Builder(thisActivity)
				         .setTitle(thisActivity.getResources().getString(R.string.app_name))
				         .setPositiveButton("OK", new DialogInterface.OnClickListener(){
			      			    public void onClick(DialogInterface dialog1, int which)
			      			    {
			      			    
			      			    }
				         }).setMessage("Unable to connect server. Please try again later!").create().show();
					 }
				 }
				 else
				 {
					 Utilities.showAlert(thisActivity, "Please select a class");
				 }
			}
		});
		return selectClassView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	private void init()
	{
		grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
		lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);
		from = HomeActivity.strFrom;
		PostMethod();
	}


	
	
	private void PostMethod()
	{
	    // Dismissed in onPostExecute, in the offline branch of the success listener, in the error
	    // listener, or in onDestroy.
	    loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait");

		// Teacher id, session token, account type and admin id are read from SchoolPreferences and
		// sent as query parameters, even though the request method is POST.
		String url = res.getString(R.string.API_SERVER_URL)+"www-command=home-teacher_classes"+"&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&account_type="+SchoolPreferences.getAccountType(thisActivity)+"&admin_id="+SchoolPreferences.getAdminId(thisActivity);
		// the session token is kept out of the log
		Utilities.logE("result :" + res.getString(R.string.API_SERVER_URL)+"www-command=home-teacher_classes");
	
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Utilities.logE("result :" + response);
				// Connectivity is checked again after a response arrives; when offline, OK pops
				// the back stack and leaves this screen.
				if(Utilities.haveInternet(thisActivity)){
					new GetClassesTask(response).execute();
				}else{
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
					new AlertDialog.Builder(thisActivity)
					.setTitle(thisActivity.getResources().getString(R.string.app_name))
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							getFragmentManager().popBackStack();
						}
					}).setMessage("Unable to connect server. Please try again later!").create().show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// On failure the OK button finishes the whole hosting activity, not just this
				// fragment.
				stringRequest.cancel();
				try{
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
					
					new AlertDialog.Builder(thisActivity)
					.setTitle(thisActivity.getResources().getString(R.string.app_name))
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
									thisActivity.finish();
						}
					}).setMessage("Something went wrong! Please restart the app again.").create().show();
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
		// The app's one request queue takes the request.
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest); 
		// The first timeout is 10000 ms, and Volley's default retry count and backoff multiplier
		// apply.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	
	/**
	 * Parses the response off the UI thread; the fragment's classList and the UI are updated only
	 * in onPostExecute.
	 */
	public class GetClassesTask extends AsyncTask<String, String, String>
	{
		JSONObject classObj;
		JSONArray classArr;
		String SERVER_URL;
		String strResponse = "";
		JSONObject teacherObj;
		JSONArray teacherArr;
		String class_list ="";
		/**
		 * Built on the background thread and handed to classList only in onPostExecute, so
		 * classList is never touched off the UI thread.
		 */
		ArrayList<ClassListBean> parsedList = new ArrayList<>();
		
		public GetClassesTask(String response) {
			strResponse  = response;
		}

		String session_expire ="";
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
		}
		
		@Override
		protected String doInBackground(String... params){
			
			try {
				// Any parse error is caught below. Entries parsed before it are kept: if the third
				// array element is not an object, the first two still reach classList.
				classObj = new JSONObject(strResponse);
				Utilities.logD("classList :" + classObj);
				if(classObj.has("class_list"))
				{
					classArr = classObj.getJSONArray("class_list");
					for (int j = 0; j < classArr.length(); j++)
					{
						ClassListBean singlecategoryList = new ClassListBean();
						JSONObject classobj = classArr.getJSONObject(j);
						// A missing key leaves that bean field at its default rather than failing
						// the entry.
						if(classobj.has("class_id"))
						singlecategoryList.class_id = classobj.getString("class_id");
						if(classobj.has("class_name"))
						singlecategoryList.class_name = classobj.getString("class_name");
						if(classobj.has("class_status"))
						singlecategoryList.class_status = classobj.getString("class_status");
						// Items are appended to classList in onPostExecute, never cleared, so
						// running the task twice on one instance would duplicate entries.
						parsedList.add(singlecategoryList);
					}
				}
				
				// Any non-empty session_error value counts as an expired session in onPostExecute.
				if(classObj.has("session_error"))
				{
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error"+session_expire);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utilities.logV("Response while api call : " + strResponse);
			// The returned value is unused, because onPostExecute reads only the task's fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(loading != null && loading.isShowing()){
				loading.dismiss();
			}
			// The parsed entries are added before the session check, so classList fills even when
			// the user is then sent to Login.
			classList.addAll(parsedList);
			// An expired session sets Login.session to "1", clears the saved login through
			// SchoolPreferences.logout, and opens the Login activity.
			if(!session_expire.equalsIgnoreCase(""))
			{
				Utilities.logI("session expired..");
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}
			else
			{
				// Either the grid or the empty-list label is shown, never both; an empty or
				// unparsable response shows the label.
				if(classList.size() >0)
				{
					grdClassandSections.setVisibility(View.VISIBLE);
					Utilities.logI("list has value");
					lblNoClassFound.setVisibility(View.GONE);
					adapter = new ClassSelectAdapter(thisActivity, classList,from, str_callFrom, action_name );
					grdClassandSections.setAdapter(adapter);
				}
				else
				{
					Utilities.logI("list has no value");
					grdClassandSections.setVisibility(View.GONE);
					lblNoClassFound.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Back, Next and their container are made visible on every resume, since the cached-view
		// path in onCreateView does not change their visibility.
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
	}
	

	
	@Override
	public void onDestroy() {
		
		// Dismissing here stops the dialog from outliving the fragment when it is destroyed while
		// the request or parse is still pending.
		if(loading != null && loading.isShowing()){
			loading.dismiss();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Reads the clicked view's id and discards it; no other action is taken.
	 */
	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			v.getId();
		}
	}

}
