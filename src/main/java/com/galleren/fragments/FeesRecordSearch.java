/*
 * Lets a user look up students' fee records by one criterion: mobile number, first name, roll
 * number or class. Text watchers hide the other inputs and show the search button once one field
 * holds text, and restore them when it is emptied. On search, the first visible field picks the
 * criterion and one of four boolean flags is set. Its value then goes in a Bundle to
 * FeesRecordSearchStudentList. The view and flags are kept across back-stack returns, so onResume
 * can rebuild the same layout through ResumeSearch.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class FeesRecordSearch extends SchoolFragment {

	Activity thisActivity;
	View v;
	Resources res;
	EditText txtMobile, txtFirstName, txtRollNo;
	TextView btnClass;
	Button btnSearch;
	TextWatcher textWatcher;
	/**
	 * Search values; BtnSearch resets all four to "" before filling one, so at most one non-empty
	 * value reaches RecordList.
	 */
	String mobile = "", firstname = "", classname = "", strRollNo = "";
	/**
	 * Records which field was used last for ResumeSearch; each place that sets them sets exactly
	 * one to true.
	 */
	boolean mob = false, fname = false, cname = false, roll = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so init and listener registration run once, and typed text
		// survives a return from the back stack.
		if (v == null) {
			v = inflater.inflate(R.layout.fees_record_search, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}
		return v;
	}

	private void init() {
		txtMobile = (EditText) v.findViewById(R.id.txtMobile);
		txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
		txtRollNo = (EditText) v.findViewById(R.id.txtRollNo);
		btnClass = (TextView) v.findViewById(R.id.btnClass);
		btnSearch = (Button) v.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClick());
		btnClass.setOnClickListener(new OnClick());

		Search();
		btnSearch.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
	}

	@Override
	public void onResume() {
		String heading = "";
		if (HomeActivity.strFrom.equalsIgnoreCase("feesReport")) {
			heading = "FEES REPORT BY STUDENT";
		} else {
			heading = "COLLECT FEES";
		}
		// The regex matches every character not at the end, and "$0 " appends a space after it.
		// "COLLECT FEES" becomes "C O L L E C T   F E E S", with three spaces where the original
		// space was.
		StringBuilder sb = new StringBuilder(heading.replaceAll(".(?!$)", "$0 "));
		// Upper-cases any lowercase letter left in the spaced heading.
		for (int x = 0; x < sb.length(); x++) {
			char ch = sb.charAt(x);
			if (Character.isLowerCase(ch))
				sb.setCharAt(x, Character.toUpperCase(ch));
		}
		// The title bar and navigation frames are static views on HomeActivity, shared by every
		// fragment it hosts, so each fragment sets them when it resumes.
		HomeActivity.lblTitle.setText(sb);
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		// Runs before super.onResume, so the field layout matches the saved flags by the time the
		// fragment is shown.
		ResumeSearch();
		super.onResume();
	}

	/**
	 * Rebuilds field visibility from the flags. The cname branch shows every field and hides
	 * search, like the default branch, but moves focus to the class button.
	 */
	private void ResumeSearch() {
		if (mob) {
			txtMobile.requestFocus();
			txtMobile.setVisibility(View.VISIBLE);
			txtFirstName.setVisibility(View.GONE);
			btnClass.setVisibility(View.GONE);
			txtRollNo.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			Utilities.logD("open");
		} else if (fname) {
			txtFirstName.requestFocus();
			txtMobile.setVisibility(View.GONE);
			txtFirstName.setVisibility(View.VISIBLE);
			btnClass.setVisibility(View.GONE);
			txtRollNo.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			Utilities.logD("openf");
		} else if (cname) {
			btnClass.requestFocus();
			txtMobile.setVisibility(View.VISIBLE);
			txtFirstName.setVisibility(View.VISIBLE);
			btnClass.setVisibility(View.VISIBLE);
			txtRollNo.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
			Utilities.logD("openc");
		} else if (roll) {
			txtRollNo.requestFocus();
			txtMobile.setVisibility(View.GONE);
			txtFirstName.setVisibility(View.GONE);
			btnClass.setVisibility(View.GONE);
			txtRollNo.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.VISIBLE);
			Utilities.logD("opencloseroll");
		} else {
			txtMobile.setVisibility(View.VISIBLE);
			txtFirstName.setVisibility(View.VISIBLE);
			btnClass.setVisibility(View.VISIBLE);
			txtRollNo.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
			Utilities.logD("openclosec");
		}
	}

	/**
	 * One listener class serves both the search button and the class button, dispatching on the
	 * clicked view's id.
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btnSearch:
				// The SEARCH analytics event, carrying the teacher id, is logged before the
				// connectivity check, so it is logged even when the search is refused.
				Bundle bundle = new Bundle();
				bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
				bundle.putString("action_name", "button_click");
				HomeActivity.getFireBaseObject().logEvent("SEARCH", bundle);
				if (Utilities.haveInternet(thisActivity)) {
					BtnSearch();
				} else {
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}
				break;
			case R.id.btnClass:
				if (Utilities.haveInternet(thisActivity)) {
					// Clears every value and sets only cname before leaving, so ResumeSearch shows
					// all fields with focus on the class button on return.
					mobile = "";
					firstname = "";
					classname = "";
					strRollNo = "";
					mob = false;
					fname = false;
					cname = true;
					roll = false;
					Fragment fragment = new SelectClassSectionFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					Utilities.setAnimation(transaction);
					// Replacing frmRoot and adding to the back stack lets the back action return
					// to this form.
					transaction.replace(R.id.frmRoot, fragment, "SelectClassSectionFragment");
					transaction.addToBackStack("SelectClassSectionFragment");
					transaction.commit();
				} else {
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes the first visible field in the order mobile, first name, roll number, class. The
	 * watchers hide the others once a field has text, so this is normally the field being edited.
	 * If all are visible, mobile is chosen and, being empty, gives the mobile alert.
	 */
	public void BtnSearch() {
		mobile = "";
		firstname = "";
		classname = "";
		strRollNo = "";
		if (txtMobile.getVisibility() == View.VISIBLE) {
			mob = true;
			fname = false;
			cname = false;
			roll = false;
			// The mobile value is passed untrimmed.
			if (txtMobile.getText().toString().length() > 0) {
				mobile = txtMobile.getText().toString();
				RecordList();
			} else if (txtMobile.getText().toString().length() == 0) {
				Utilities.showAlert(thisActivity, "Please enter mobile number");
				txtMobile.requestFocus();
			}
		} else if (txtFirstName.getVisibility() == View.VISIBLE) {
			mob = false;
			fname = true;
			cname = false;
			roll = false;
			// Length is measured before trimming, so "a " passes with length 2 and is sent as "a",
			// while "a" alone gets the alert.
			if (txtFirstName.getText().toString().length() >= 2) {
				firstname = txtFirstName.getText().toString().trim();
				RecordList();
			} else if (txtFirstName.getText().toString().length() < 2) {
				Utilities.showAlert(thisActivity, "Please enter minimum 2 characters");
				txtFirstName.requestFocus();
			}
		} else if (txtRollNo.getVisibility() == View.VISIBLE) {
			mob = false;
			fname = false;
			cname = false;
			roll = true;
			if (txtRollNo.getText().toString().length() >= 1) {
				strRollNo = txtRollNo.getText().toString();
				RecordList();
			} else if (txtRollNo.getText().toString().length() == 0) {
				Utilities.showAlert(thisActivity, "Please enter minimum 2 characters");
				txtRollNo.requestFocus();
			}
		} else if (btnClass.getVisibility() == View.VISIBLE) {
			mob = false;
			fname = false;
			cname = true;
			roll = false;
			// The class criterion is whatever text the class button currently shows.
			if (btnClass.getText().toString().length() >= 1) {
				classname = btnClass.getText().toString();
				RecordList();
			} else if (btnClass.getText().toString().length() == 0) {
				Utilities.showAlert(thisActivity, "Please enter minimum 2 characters");
				btnClass.requestFocus();
			}
		} else {
			Utilities.showAlert(thisActivity, "Please give anyone detail for search");
		}
	}

	/**
	 * Guards against every value being empty, then hands all four to FeesRecordSearchStudentList
	 * under keys mobile, firstname, class and rollno, adding it to the back stack.
	 */
	private void RecordList() {
		if (mobile.equalsIgnoreCase("") && firstname.equalsIgnoreCase("") && classname.equalsIgnoreCase("") && strRollNo.equalsIgnoreCase("")) {
			Utilities.showAlert(thisActivity, "Please give anyone detail for search");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("mobile", mobile);
			bundle.putString("firstname", firstname);
			bundle.putString("class", classname);
			bundle.putString("rollno", strRollNo);
			Fragment fragment = new FeesRecordSearchStudentList();
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Utilities.setAnimation(transaction);
			transaction.replace(R.id.frmRoot, fragment, "FeesRecordSearchStudentList");
			transaction.addToBackStack("FeesRecordSearchStudentList");
			transaction.commit();
		}
	}

	// While one search field has text, the other fields are hidden and the search button is shown
	private void Search() {
		// A leading space clears the whole field. setText("") fires this watcher again with length
		// 0, which brings the other fields back.
		txtMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().startsWith(" ")) {
					txtMobile.setText("");
				} else if (s.length() == 0) {
					txtFirstName.setVisibility(View.VISIBLE);
					btnClass.setVisibility(View.VISIBLE);
					txtRollNo.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				} else {
					txtFirstName.setVisibility(View.GONE);
					btnClass.setVisibility(View.GONE);
					txtRollNo.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		txtFirstName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().startsWith(" ")) {
					txtFirstName.setText("");
				} else if (s.length() == 0) {
					txtMobile.setVisibility(View.VISIBLE);
					btnClass.setVisibility(View.VISIBLE);
					txtRollNo.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				} else {
					txtMobile.setVisibility(View.GONE);
					btnClass.setVisibility(View.GONE);
					txtRollNo.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Unlike the editable fields, the class button's watcher has no leading-space check; any
		// non-empty text hides the other inputs.
		btnClass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					txtFirstName.setVisibility(View.VISIBLE);
					txtMobile.setVisibility(View.VISIBLE);
					txtRollNo.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				} else {
					txtFirstName.setVisibility(View.GONE);
					txtMobile.setVisibility(View.GONE);
					txtRollNo.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same rule for roll number: any text hides the other three inputs and shows search.
		txtRollNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().startsWith(" ")) {
					txtRollNo.setText("");
				} else if (s.length() == 0) {
					txtFirstName.setVisibility(View.VISIBLE);
					txtMobile.setVisibility(View.VISIBLE);
					btnClass.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
				} else {
					txtFirstName.setVisibility(View.GONE);
					txtMobile.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
					btnClass.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each of the four inputs calls Utilities.hideKeypad with itself when it loses focus.
		txtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeypad(thisActivity, txtMobile);
				}
			}
		});

		txtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeypad(thisActivity, txtFirstName);
				}
			}
		});

		btnClass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeypad(thisActivity, btnClass);
				}
			}
		});

		txtRollNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeypad(thisActivity, txtRollNo);
				}
			}
		});
	}
}
