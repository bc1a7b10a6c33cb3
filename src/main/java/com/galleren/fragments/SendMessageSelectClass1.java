/*
 * Loads the teacher's classes from the server into a grid, lets the user select classes one at a
 * time or all at once, and passes the selection on to the message preview screen. The POST
 * request's response is parsed off the UI thread by GetClassesTask, which then fills the shared
 * classlist and builds the grid adapter. Each ClassListBean's state field marks selection (1 means
 * selected), and fromHandler or selectAll turns that into the enable and selectall flags. The Next
 * button in HomeActivity reads those flags to decide whether to open the preview.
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
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.galleren.adapters.ClassListAdapter1;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageSelectClass1 extends SchoolFragment {
		
	/**
	 * Inflated only once, so init and the class request run on the first onCreateView and not on
	 * later ones.
	 */
	View selectClassView;
	GridView grdClassandSections;
	Button btnSelectAll;
	ClassListAdapter1 adapter;
	ArrayList<ClassListBean> classlist = new ArrayList<>();
	Activity thisActivity;
	Resources res;
	/**
	 * True when every class is selected, which makes the select-all button deselect everything
	 * instead.
	 */
	boolean selectall=false;
	/**
	 * True when at least one class is selected; the Next click handler only moves on when this is
	 * set.
	 */
	boolean enable=false;
	ProgressDialog loading;
	StringRequest stringRequest;
	TextView lblNoClassFound;
	String selectedClassesId, selectedClassesName;
	int pos;
	
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup container,Bundle savedInstanceState) {
		// A cached view keeps the loaded list and selections when the fragment comes back from the
		// back stack.
		if (selectClassView == null) {
			selectClassView = _inflater.inflate(R.layout.mark_attendance_select_class, container, false);
			thisActivity = getActivity();
			res =thisActivity.getResources();
			init();
		}
		// The listener is set again on every onCreateView because the Next button belongs to
		// HomeActivity and is shared with other screens.
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utilities.haveInternet(thisActivity)){
					selectedClassesId = "";
					selectedClassesName = "";
					ArrayList<ClassListBean> tempList = new ArrayList<>();
					for(ClassListBean bean:classlist){
						if(bean.state==1){
							tempList.add(bean);
							// Each id gets a trailing comma, so ids "3" and "7" give "3,7,"; names
							// are joined the same way.
							selectedClassesId += bean.class_id+",";
							Utilities.logI("class id"+bean.class_id);
							selectedClassesName+= bean.class_name+",";
						}
					}
					if(enable){
						Bundle b=new Bundle();
						b.putString("id", selectedClassesId);
						Utilities.logI("class id"+selectedClassesId);
						b.putString("name", selectedClassesName);
						b.putSerializable("selectedList", tempList);
						b.putString("Mode", "SendMessageSelectClass1");
						SendMessagePreviewFragment1 frag = new SendMessagePreviewFragment1();
						frag.setArguments(b);
						FragmentTransaction ftNextFrag = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ftNextFrag);
						ftNextFrag.replace(R.id.frmRoot, frag,"SendMessagePreviewFragment1");
						ftNextFrag.addToBackStack("SendMessagePreviewFragment1");
						ftNextFrag.commit();
						// Cleared after navigating; when this screen resumes, fromHandler sets it
						// again from the bean states.
						enable=false;
					}else{
						Utilities.showAlert(thisActivity,"Please select atleast one class");
					}
				}
				else{
					AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity);
					alert.setTitle(thisActivity.getResources().getString(R.string.app_name))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							})
							.setMessage("Unable to connect server. Please try again later!").create().show();
				}
			}
		});
		
		return selectClassView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void init(){
		grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);
		btnSelectAll=(Button) selectClassView.findViewById(R.id.btnSelectAll);
		lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);
		
		btnSelectAll.setOnClickListener(new OnClick());
		// Presumably swaps the background drawable and colour while the button is pressed.
		btnSelectAll.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
		PostMethod();	
	}
		
	private void PostMethod() {
		// The dialog stays up until the parse task finishes, the request fails, or the fragment is
		// destroyed.
		loading = ProgressDialog.show(thisActivity,"","Loading... Please wait");
		String SERVER_URL = res.getString(R.string.API_SERVER_URL);
		// The teacher id, session token, account type and admin id from SchoolPreferences go into
		// the query string, even though the request is sent as POST.
		String URL_FOR_CLASS_ACTIVITY = SERVER_URL+"www-command=home-teacher_classes&teacher_id="+SchoolPreferences.getTeacherId(thisActivity)+"&session_token="+SchoolPreferences.getSessionToken(thisActivity)+"&account_type="+SchoolPreferences.getAccountType(thisActivity)+"&admin_id="+SchoolPreferences.getAdminId(thisActivity);
		Utilities.logE("url :"+ SERVER_URL);
		
		stringRequest = new StringRequest(Request.Method.POST, URL_FOR_CLASS_ACTIVITY,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Utilities.logE("result :"+ result);
						// Parsing is handed to an AsyncTask so the JSON work runs off the UI
						// thread.
						new GetClassesTask(result).execute();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						stringRequest.cancel();
						if (loading != null && loading.isShowing())
							loading.dismiss();
						AlertDialog.Builder alert;
						// Building and showing the alert is wrapped so that an exception here is
						// only printed; pressing OK closes the whole activity.
						try {
							alert = new AlertDialog.Builder(thisActivity);
							alert.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													thisActivity.finish();
												}
											})
											.setMessage("Something went wrong! Please restart the app again.")
											.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// The app's one request queue takes the request. The retry policy allows a 10 s timeout and one
		// retry with backoff multiplier 1.0.
		RequestQueue requestQueue = SchoolApplication.getRequestQueue(thisActivity);
		requestQueue.add(stringRequest);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
	}
		
	@Override
	public void onResume() {
		// The regex adds a space after every character except the last, so "abc" becomes "a b c",
		// and the loop then uppercases it to "A B C".
		StringBuilder result = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)","$0 "));
		for(int i=0; i < result.length(); i++){
		    char c = result.charAt(i);
		    if(Character.isLowerCase(c)){
		        result.setCharAt(i, Character.toUpperCase(c));
		    };
		}
		Utilities.logI("length"+result.length());
		HomeActivity.lblTitle.setText(result);
		btnSelectAll.setVisibility(View.VISIBLE);
		
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		
		// Recomputes the flags and the button label from the current bean states, for example
		// after returning from the preview screen.
		fromHandler();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Closes a loading dialog that is still showing so it doesn't outlive the fragment.
		if (loading != null && loading.isShowing()) 
			loading.dismiss();
		super.onDestroy();
	}

	/**
	 * Parses the class list response into a local list, then publishes it on the UI thread and
	 * either shows the grid or handles an expired session.
	 */
	public class GetClassesTask extends AsyncTask<String, String, String>{
		String strResponse = "";
		JSONObject classObj;
		JSONArray classArr;
		JSONObject teacherObj;
		JSONArray teacherArr;
		String session_expire = "";
		String class_list = "";
		ArrayList<ClassListBean> parsedList = new ArrayList<>();

		public GetClassesTask(String result) {
			strResponse = result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				classObj = new JSONObject(strResponse);
				Utilities.logI("Response while api call : " + strResponse);

				if (classObj.has("class_list")) {
					classArr = classObj.getJSONArray("class_list");
					
					for (int j = 0; j < classArr.length(); j++) {
						ClassListBean bean = new ClassListBean();
						JSONObject lstClasses = classArr.getJSONObject(j);
						// A missing key leaves that bean field at its default value rather than
						// failing the whole entry.
						if (lstClasses.has("class_id")) 
							bean.class_id = lstClasses.getString("class_id");
						if (lstClasses.has("class_name")) 
							bean.class_name = lstClasses.getString("class_name");
						if (lstClasses.has("class_status")) 
							bean.class_status = lstClasses.getString("class_status");
						parsedList.add(bean);
					}
				}
				if (classObj.has("session_error")) {
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error" + session_expire);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is not used; results are passed through parsedList and
			// session_expire.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (loading != null && loading.isShowing())
				loading.dismiss();
			// classlist is replaced here so a repeated load doesn't append duplicates.
			classlist.clear();
			classlist.addAll(parsedList);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// Any non-empty session_error ends the session: the user is logged out and sent to the
			// Login activity.
			if (!session_expire.equalsIgnoreCase("")) {
				Utilities.logI("session expired..");
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			} else {
				if (classlist.size()>0) {
					grdClassandSections.setVisibility(View.VISIBLE);
					Utilities.logI("list has value");
					lblNoClassFound.setVisibility(View.GONE);
					// A new adapter is built on each successful load; it gets the handler so that
					// toggling a class can report back through message 101.
					adapter = new ClassListAdapter1(thisActivity, classlist,handler,"selectClass");
					grdClassandSections.setAdapter(adapter);	
				} else {
					Utilities.logI("list has no value");
					grdClassandSections.setVisibility(View.GONE);
					lblNoClassFound.setVisibility(View.VISIBLE);
				}				
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 101 signals that one class was toggled; arg1 is stored as pos and the flags
			// are recomputed.
			case 101:
				SendMessageSelectClass1.this.pos=msg.arg1;
				fromHandler();
				break;
			}
		}
	};

	/**
	 * Counts the selected beans and sets the flags: with 3 classes, 3 selected gives "DESELECT
	 * ALL" with enable true; 2 selected gives "SELECT ALL" with enable true; 0 selected gives
	 * "SELECT ALL" with enable false.
	 */
	public void fromHandler(){
		int count = 0;
		for(ClassListBean bean:classlist){
			if(bean.state==1)
				count ++;
		}
		if(count>0){
			enable=true;
			if(count==classlist.size()){
				btnSelectAll.setText("DESELECT ALL");
				selectall=true;
			}
			else{
				btnSelectAll.setText("SELECT ALL");
				selectall=false;
			}
		}else{
			btnSelectAll.setText("SELECT ALL");
			selectall=false;
			enable=false;
		}
	}

	public class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSelectAll){
				// An empty list is ignored, so selectAll is never reached with nothing to toggle.
				if(classlist.size()>0)
					selectAll(); 
			}
		}
	}

	/**
	 * Sets every bean's state to 1 or to 0 depending on selectall, updates both flags to match,
	 * and refreshes the grid.
	 */
	public void selectAll(){
		if(!selectall){
			btnSelectAll.setText("DESELECT ALL");
			int i=0;
			for(ClassListBean bean : classlist){
				bean.state=1;
				// The same bean object is written back at its own index, so the list's contents
				// stay as they were.
				classlist.set(i, bean);
				i++;
			}
			enable=true;
			selectall=true;
		}
		else{
			btnSelectAll.setText("SELECT ALL");
			int i=0;
			for(ClassListBean bean : classlist){
				bean.state=0;
				classlist.set(i, bean);
				i++;
			}
			selectall=false;
			enable=false;
		}
		// Redraws the grid so that each cell shows its new state.
		adapter.notifyDataSetChanged();
	}
}
