/*
 * Lets a teacher pick one class from a server-fetched grid, then opens either the homework list
 * for that class or a blank add-homework screen. Loading starts once, in init, when the view is
 * first inflated: a Volley POST returns the class JSON, GetClassesTask parses it off the main
 * thread, and its onPostExecute fills the shared classList and binds the grid. Both click handlers
 * later scan that same classList for beans whose state is 1. The progress dialog stored in loading
 * is dismissed by whichever of the network or parse paths finishes.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.adapters.ClassSelectAdapter;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.HomeWorkBean;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.galleren.utilities.SchoolApplication;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SingleClassSelectionFragment extends SchoolFragment {
	View selectClassView;
	GridView grdClassandSections;
	Bundle b;
	ClassSelectAdapter adapter;
	Activity thisActivity;
	ArrayList<ClassListBean> classList = new ArrayList<ClassListBean>();
	MultipartEntity reqEntity = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE);
	StringRequest stringRequest;
	ProgressDialog loading;
	Resources res;
	LinearLayout lnrAddHomework;
	TextView lblNoClassFound;
	ImageView imgAddHomework;
	String selectedClassesId = "", selectedClassesName = "";
	String from = "homework";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field, so when this fragment returns from the back
		// stack the same view is reused and init is skipped. This avoids a second fetch, which
		// would append every class to classList again.
		if (selectClassView == null) {
			
			selectClassView = inflater.inflate(
					R.layout.mark_attendance_select_class1, container, false);
			
			thisActivity = getActivity();
			res = getActivity().getResources();
			// A non-empty "backstack" argument sets HomeActivity.strFrom to "root" before loading
			// begins.
			if (getArguments()!=null && getArguments().get("backstack") != null && !getArguments().getString("backstack").equalsIgnoreCase(""))
				HomeActivity.strFrom="root";
			init();
		}
		// frmNext is a static view of HomeActivity, so its listener is set again on every view
		// creation to make Next act on this fragment's selection.
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassListBean cBean = new ClassListBean();
				
				ArrayList<ClassListBean> sList = new ArrayList<ClassListBean>();
				// After the loop, cBean is the last bean in list order with state 1. If no bean is
				// selected, it stays the freshly constructed bean, and that bean's state decides
				// the branch below.
				for (ClassListBean classBean : classList) {
			
					if (classBean.state == 1) {
						cBean = classBean;
						sList.add(classBean);
					}
				}
				if (cBean.state == 1) {
					if (Utilities.haveInternet(thisActivity)) {
						ManageHomeworkFragment manageHomework = new ManageHomeworkFragment();
						Bundle bundle = new Bundle();
						bundle.putString("class_id", cBean.class_id);
						bundle.putString("start","main");
						manageHomework.setArguments(bundle);
						// The replace is added to the back stack, so Back returns here and the
						// cached view is shown again.
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, manageHomework,"ManageHomeworkFragment");
						ft.addToBackStack("ManageHomeworkFragment");
						ft.commit();
					}else {
						new AlertDialog.Builder(thisActivity)
						.setTitle(thisActivity.getResources().getString(R.string.app_name))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.setMessage("Unable to connect server. Please try again later!").create().show();
					}
					
				} else {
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

	/**
	 * Initialize Values
	 */
	private void init() {
		grdClassandSections = (GridView) selectClassView
				.findViewById(R.id.grdClassandSections);
		lblNoClassFound = (TextView) selectClassView
				.findViewById(R.id.lblNoClassFound);
		lnrAddHomework = (LinearLayout) selectClassView
				.findViewById(R.id.lnrAddHomework);
		OnClick onClick = new OnClick();

		lnrAddHomework.setOnClickListener(onClick);

		PostMethod();

	}

	/**
	 * Request api servers using post parameters
	 */
	private void PostMethod() {

		// Every outcome of the request must dismiss this dialog: the error listener, the offline
		// branch, or GetClassesTask.onPostExecute.
		loading = ProgressDialog.show(thisActivity, "",
				"Loading... Please wait");
		// All parameters, including the session token, travel in the query string and the POST has
		// no body. The resource string is joined directly, so it must already end where a query
		// can begin.
		String url = res.getString(R.string.API_SERVER_URL)
				+ "www-command=home-teacher_classes" + "&teacher_id="
				+ SchoolPreferences.getTeacherId(thisActivity)
				+ "&session_token="
				+ SchoolPreferences.getSessionToken(thisActivity)
				+ "&account_type="
				+ SchoolPreferences.getAccountType(thisActivity) + "&admin_id="
				+ SchoolPreferences.getAdminId(thisActivity);

		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utilities.logE("result :" + response);
						// The connection is checked again even after a response arrives. When
						// offline, parsing is skipped and confirming the dialog pops this fragment
						// off the back stack.
						if (Utilities.haveInternet(thisActivity))
							new GetClassesTask(response).execute();
						else
						{
							if (loading != null && loading.isShowing())
								loading.dismiss();
							new AlertDialog.Builder(thisActivity)
							.setTitle(thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getFragmentManager().popBackStack();
								}
							})
							.setMessage("Unable to connect server. Please try again later!").create().show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Any Volley error cancels the request and offers a dialog whose OK button
						// finishes the whole activity. The try block catches failures while
						// building or showing that dialog.
						stringRequest.cancel();
						if (loading != null && loading.isShowing())
							loading.dismiss();
						// something went wrong
						try {
									new AlertDialog.Builder(thisActivity)
											.setTitle(thisActivity.getResources().getString(R.string.app_name))
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													thisActivity.finish();
												}
											})
											.setMessage("Something went wrong! Please restart the app again.").create().show();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		// Add the request to the queue
		SchoolApplication.getRequestQueue(thisActivity).add(stringRequest);
		// Sets a 10000 ms first timeout with one retry. Under Volley's backoff the retry waits
		// 10000 + 10000 × 1.0 = 20000 ms.
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(
						10000, 1,
						1.0f));
	}

	/**
	 * Parses the class list response off the main thread, then updates the grid on the main
	 * thread. Beans are appended to the fragment's shared classList in onPostExecute, so running
	 * it twice for one list would show every class twice.
	 */
	public class GetClassesTask extends AsyncTask<String, String, String> {
		String strResponse = "";
		JSONObject classObj, teacherObj;
		JSONArray classArr, teacherArr;
		/**
		 * session_expire stays "" unless the response carries session_error. An empty
		 * session_error value is therefore treated as no error.
		 */
		String class_list = "", SERVER_URL, session_expire = "";
		ArrayList<ClassListBean> parsedList = new ArrayList<ClassListBean>();

		public GetClassesTask(String response) {
			this.strResponse = response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
		
			try {
				// Each class_list item becomes a bean, and keys missing from an item leave that
				// bean field unset. If an item fails to parse, for example when the third entry is
				// not an object, the exception ends the loop, but beans already built stay in
				// parsedList and are still shown.
				classObj = new JSONObject(strResponse);
	
				Utilities.logD("classList :" + classObj);
				if (classObj.has("class_list")) {
				
					classArr = classObj.getJSONArray("class_list");
					for (int i = 0; i < classArr.length(); i++) {
						ClassListBean cBean = new ClassListBean();
						JSONObject classChildObj = classArr.getJSONObject(i);
						if (classChildObj.has("class_id"))
							cBean.class_id = classChildObj.getString("class_id");
						if (classChildObj.has("class_name"))
							cBean.class_name = classChildObj
									.getString("class_name");
						if (classChildObj.has("class_status"))
							cBean.class_status = classChildObj
									.getString("class_status");
						parsedList.add(cBean);
					}
				}
				// session_error is read whether or not class_list is present. A response carrying
				// both still adds its classes before the logout below.
				if (classObj.has("session_error")) {
					session_expire = classObj.getString("session_error");
					Utilities.logI("session_error" + session_expire);
				}
			} catch (Exception e) {
			
				e.printStackTrace();
			}
			Utilities.logV("Response while api call : " + strResponse);

			// The return value is unused. Results pass to onPostExecute through the task's fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing())
				loading.dismiss();
			// Parsed beans are added before the session check, so classList is filled even when
			// the user is sent to Login.
			classList.addAll(parsedList);
			if (!session_expire.equalsIgnoreCase("")) {
				Utilities.logI("session expired..");
				// On an expired session, the flag is set on Login, stored preferences are cleared
				// through logout, and the Login screen is opened in place of the grid.
				Login.session = "1";
				SchoolPreferences.logout(thisActivity);
				Utilities.showActivity(thisActivity, Login.class);
			} else {
				if (classList.size() > 0) {
					grdClassandSections.setVisibility(View.VISIBLE);
					Utilities.logI("list has value");
					lblNoClassFound.setVisibility(View.GONE);
					// The adapter gets the same classList instance that both click handlers scan
					// for state == 1.
					adapter = new ClassSelectAdapter(thisActivity, classList, from, "");
					grdClassandSections.setAdapter(adapter);
				} else {
					Utilities.logI("list has no value");
					grdClassandSections.setVisibility(View.GONE);
					lblNoClassFound.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the add-homework row is handled. Clicks on other views with this listener do
			// nothing.
			if (v.getId() == lnrAddHomework.getId()) {

				ClassListBean cBean = new ClassListBean();
				
				ArrayList<ClassListBean> sList = new ArrayList<ClassListBean>();
				for (ClassListBean classBean : classList) {
			
					if (classBean.state == 1) {
						cBean = classBean;
						sList.add(classBean);
					}
				}
				// When any class is selected, both selection strings are cleared. The add screen
				// then receives whatever these fields hold at that moment.
				if (cBean.state == 1) {
					selectedClassesId = "";
					selectedClassesName = "";
				}
			
				AddOrEditHomeworkFragment addOrEditHomeworkFragment = new  AddOrEditHomeworkFragment ();
				Bundle bundle = new Bundle();
					bundle.putString("user_id",""+SchoolPreferences.getTeacherId(thisActivity));
					bundle.putString("singleclass","button_click");
					// Logs an analytics event named after the target screen, carrying the teacher
					// id and the "button_click" marker.
					HomeActivity.getFireBaseObject().logEvent("AddOrEditHomeworkFragment",bundle);
				Bundle b = new Bundle();
				// Passes an empty HomeWorkBean with view "add", so the next screen opens for a new
				// entry rather than an edit.
				b.putSerializable("HomeWorkBean", new HomeWorkBean());
				b.putSerializable("selectedClassesId", selectedClassesId);
				b.putSerializable("selectedClassesName", selectedClassesName);
				b.putSerializable("from", "mainscreen");
				b.putString("view", "add");
				b.putString("start", "main");
				addOrEditHomeworkFragment.setArguments(b);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Utilities.setAnimation(ft);
				ft.replace(R.id.frmRoot, addOrEditHomeworkFragment,"AddOrEditHomeworkFragment");
				ft.addToBackStack("AddOrEditHomeworkFragment");
				ft.commit();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Shows the shared header frames and clears HomeActivity.naviation each time this fragment
		// resumes, including on return from the back stack.
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.naviation = "";
		
	}
}
