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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ClassListAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageSelectClass extends SchoolFragment{
	View selectClassView;
	Activity thisActivity;
	Resources res;
	Button btnSelectAll;
	GridView grdClassandSections;
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	ClassListAdapter adapter;
	boolean selectall = false,enable = false;
	ProgressDialog loading;
	StringRequest stringRequest;
	TextView lblNoClassFound;
	String selectedClassesId,selectedClassesName;
	int pos;	//position of selected item (listitem)
	/**
	 * Handler which is notified when a class is selected or unselected
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message code 101 carries the position of the item that was toggled in arg1. Any
			// other code is ignored.
			if(msg.what==101){
				pos = msg.arg1;
				fromHandler();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and the classes are fetched only once. When the fragment comes back
		// from the back stack, the same view and selection are reused and no new request is made.
		if(selectClassView==null){
			selectClassView = inflater.inflate(R.layout.mark_attendance_select_class, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}

		// The listener is set again on every onCreateView because the Next button belongs to the
		// activity and is shared, and other fragments may have replaced its listener.
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {	//Sets onclick listener to the Next button which appears at the top right of the page
			@Override
			public void onClick(View v) {
				if(Utilities.haveInternet(thisActivity)){
					selectedClassesId = "";
					selectedClassesName = "";
					ArrayList<ClassListBean> selectedClass = new ArrayList<ClassListBean>();	//Carries selected class list to the message prepare fragment

					for(ClassListBean cls : classlist){	//Iterates through class list collecting the selected classes and appending their ids and names
						if(cls.state==1){
							selectedClass.add(cls);
							// Each id and name is followed by a comma, so two selected classes
							// give "3,7," with a trailing comma that the next page receives
							// unchanged.
							selectedClassesId+=cls.class_id+",";
							Utilities.logI("class id"+cls.class_id);
							selectedClassesName+=cls.class_name+",";
						}
					}
					
					// The enable flag is kept by fromHandler and selectAll, not by the loop above,
					// so it has to match the states of the list for this check to be right.
					if(enable){	//If atleast one class is selected
						Bundle bundle=new Bundle();
						bundle.putString("id",selectedClassesId);
						Utilities.logI("class id"+selectedClassesId);
						bundle.putString("name",selectedClassesName);
						bundle.putSerializable("selectedList", selectedClass);
						MessagePrepareFragment mpf = new MessagePrepareFragment();
						mpf.setArguments(bundle);
						FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(transaction);
						transaction.replace(R.id.frmRoot, mpf, "MessagePrepareFragment");
						transaction.addToBackStack("MessagePrepareFragment");
						transaction.commit();	//Moves on to the next page with the bundle containing the ids of the selected classes and their names
						// Clears the flag after navigating, and onResume calls fromHandler to set
						// it again from the class states, so the flag and the list stay in
						// agreement.
						enable = false;
					}else{
						Utilities.showAlert(thisActivity, "Please select atleast one class");
					}
				}else{
					new AlertDialog.Builder(thisActivity)
					.setTitle(thisActivity.getResources().getString(R.string.app_name))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					})
					.setMessage("Unable to connect server. Please try again later!")
					.create().show();
				}
			}
		});
		return selectClassView;
	}
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init(){
		// initializing components
		grdClassandSections = (GridView) selectClassView.findViewById(R.id.grdClassandSections);	//Initializing the gridview on which classes are shown in terms of list item
		btnSelectAll = (Button) selectClassView.findViewById(R.id.btnSelectAll);	//Initializing select all button which allows to select or deselect whole list items
		lblNoClassFound = (TextView) selectClassView.findViewById(R.id.lblNoClassFound);
		btnSelectAll.setOnClickListener(new OnClick());
		btnSelectAll.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
		PostMethod();
	}

	/**
	 * Api call which fetches the classes list on the basis of teacher id
	 */
	private void PostMethod(){
		loading = ProgressDialog.show(thisActivity, "", "Loading... Please wait"); //displays progress dialog till the classes are fetched
		String url = res.getString(R.string.API_SERVER_URL)+ "www-command=home-teacher_classes&teacher_id="+ SchoolPreferences.getTeacherId(thisActivity) 
				+ "&session_token="+ SchoolPreferences.getSessionToken(thisActivity) + "&account_type="+ SchoolPreferences.getAccountType(thisActivity)
				+ "&admin_id="+ SchoolPreferences.getAdminId(thisActivity);
		Utilities.logE("url :"+url.replaceAll("session_token=[^&]*", "session_token=***"));
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {	//Api request success
						Utilities.logE("result :"+result);
						new GetClassesTask(result).execute();	//Task which extracts class list and performs operations on them
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {	//Api request fails and error message appears
						error.printStackTrace();
						// The request is cancelled so that no response listener runs after this
						// error.
						stringRequest.cancel();
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						try {
							new AlertDialog.Builder(thisActivity)
							.setTitle(thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// The only way out of this dialog closes the whole activity,
									// not just this fragment.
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
		SchoolApplication.getRequestQueue(thisActivity).add(stringRequest);
		// Sets a 10 second timeout per attempt with the default retries and backoff. It is set
		// after add(), so it applies only if the queue has not started the request yet.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public void onResume() {
		// Regex ".(?!$)" puts a space after every character except the last, so "Abc" becomes "A b
		// c" before the loop uppercases it to "A B C".
		StringBuilder builder = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)","$0 "));
		for(int i=0;i<builder.length();i++){	//Spaces out the letters of the school name and converts them all to capitals
			char ch = builder.charAt(i);
			if(Character.isLowerCase(ch)){
				builder.setCharAt(i, Character.toUpperCase(ch));
			}
		}
		Utilities.logI("length"+builder.length());
		HomeActivity.lblTitle.setText(builder);	//Sets title as the school name
		btnSelectAll.setVisibility(View.VISIBLE);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		// Recomputes the button text and the enable flag from the current states, so returning to
		// this page from the message screen shows the same selection the list holds.
		fromHandler();
		super.onResume();
	}

	/**
	 * Updates the selection state when the class list adapter reports a change through the handler
	 */
	public void fromHandler(){
		int count = 0;
		for(ClassListBean cls : classlist){
			if(cls.state==1){
				count++;
			}
		}
		// enable is true when at least one class is selected. selectall is true only when every
		// class is selected, so with a list of 3 and 2 selected the button stays "SELECT ALL".
		if(count>0){	//When minimum one class is selected the enable variable becomes true
			enable =  true;
			if(count==classlist.size()){	//When all classes selected the selectall becomes true
				btnSelectAll.setText("DESELECT ALL");
				selectall = true;
			}else{
				btnSelectAll.setText("SELECT ALL");
				selectall = false;
			}
		}else{
			btnSelectAll.setText("SELECT ALL");
			selectall = false;
			enable = false;
		}
	}

	/**
	 * Function which sets the selection text of the button on click and the select status of the classes based on the selectall variable
	 */
	public void selectAll(){	//Button Selectall
		// Toggles every state based on the selectall flag rather than on the current count, so a
		// partial selection becomes all selected.
		if(!selectall){	//When classes are not all selected, select them all
			btnSelectAll.setText("DESELECT ALL");
			int i = 0;
			for(ClassListBean cls : classlist){	//corresponding selection state will be set 1
				cls.state=1;
				classlist.set(i, cls);
				i++;
			}
			enable = true;
			selectall = true;
		}else{
			btnSelectAll.setText("SELECT ALL");
			int j = 0;
			for(ClassListBean cls : classlist){	//selection state will be set 0
				cls.state=0;
				classlist.set(j, cls);
				j++;
			}
			selectall = false;
			enable = false;
		}
		// The adapter is created only after a non-empty fetch, and OnClick calls this method only
		// when the list has items, so adapter is set here.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Listener class which is assigned to the selectall button
	 *
	 */
	public class OnClick implements View.OnClickListener{	//Button onclick listener
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnSelectAll:		//Select all button
				// Guards against an empty list, since selectAll would otherwise mark an empty
				// selection as all selected.
				if(classlist.size()>0){	//Only when the list has items
					selectAll();
				}
				break;
			}
		}
	}

	/**
	 * Task which extracts the class list from the response of the api call
	 *
	 */
	public class GetClassesTask extends AsyncTask<String, String, String>{	//Task which performs some operations after completion of api request
		String strResponse,SERVER_URL;
		JSONObject teacherObj,classObj;
		JSONArray teacherArr,classArr;
		String class_list = "",session_expire = "";
		ArrayList<ClassListBean> parsedList = new ArrayList<ClassListBean>();
		public GetClassesTask(String str){
			strResponse = str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				classObj = new JSONObject(strResponse);
				Utilities.logI("Response while api call : "+ strResponse);
				// A missing "class_list" leaves the list empty, and the page then shows the "no
				// class found" label. Fields missing in an entry stay at the bean's defaults.
				if(classObj.has("class_list")){
					classArr = classObj.getJSONArray("class_list");
					for(int i=0;i<classArr.length();i++){
						ClassListBean classdata = new ClassListBean();
						JSONObject childclassobj = classArr.getJSONObject(i);
						if(childclassobj.has("class_id"))
							classdata.class_id = childclassobj.getString("class_id");

						if(childclassobj.has("class_name"))
							classdata.class_name = childclassobj.getString("class_name");

						if(childclassobj.has("class_status"))
							classdata.class_status = childclassobj.getString("class_status");
						parsedList.add(classdata);	//Adds the class to the parsed list, which replaces the list backing the grid view
					}
				}
				// Any non-empty "session_error" is taken as an expired session and ends in a
				// logout, even if classes were returned in the same response.
				if(classObj.has("session_error")){
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error"+session_expire);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// The list is replaced on the UI thread once parsing is done. The adapter keeps using
			// this same list object, so a later fetch refreshes it in place.
			classlist.clear();
			classlist.addAll(parsedList);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// session_expire starts as "" and is set only from the response, so the comparison
			// cannot meet a null.
			if(!session_expire.equalsIgnoreCase("")){
				Utilities.logI("session expired..");
				Login.session="1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			}else{
				if(classlist.size()>0){
					grdClassandSections.setVisibility(View.VISIBLE);
					Utilities.logI("list has value");
					lblNoClassFound.setVisibility(View.GONE);
					adapter = new ClassListAdapter(thisActivity,classlist,handler, "selectClass");
					grdClassandSections.setAdapter(adapter);

				}else{
					Utilities.logI("list has no value");
					grdClassandSections.setVisibility(View.GONE);
					lblNoClassFound.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
