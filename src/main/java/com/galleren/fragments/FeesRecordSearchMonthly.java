/*
 * Lets the user choose months to collect fees for one student. init reads the fee head, receipt
 * number, header and student lists and a list of disabled month numbers from the arguments. It
 * then builds twelve MonthBean entries from April to March, giving disabled months state 2, and
 * shows them in a grid. The host's Next button joins the months whose state is 1 into comma lists
 * and opens FeesRecordReceipt with them.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.adapters.FeesAssignAmountAdapter;
import com.galleren.adapters.FeesRecordSearchMonthsAdapter;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.bean.MonthBean;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class FeesRecordSearchMonthly  extends SchoolFragment {

	Activity thisActivity;
	View feesView;
	Bundle bundle;
	Resources res;
	StringRequest stringRequest;
	ProgressDialog loading;
	ArrayList<FeesViewEditBean> feesHeaderList = new ArrayList<>();
	ArrayList<StudentBean> studentList = new ArrayList<>();
	ArrayList<MonthBean> monthList = new ArrayList<>();
	ArrayList<String> disableList = new ArrayList<>();
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	FeesAssignAmountAdapter adapter;
	/**
	 * Parallel arrays: index i names and numbers the same month, starting at April, so APR pairs
	 * with "04" and MAR with "03".
	 */
	String[] monthName = {"APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC","JAN","FEB","MAR"};
	String[] monthNumber = {"04","05","06","07","08","09","10","11","12","01","02","03"};
	String selcetedMonth = "";
	String selcetedMonthName = "";
	String feesHeadId = "", receipt_no = "", prev_due_balance = "";
	TextView lblStudentName, lblClassName, lblRollNo;
	GridView grdMonths;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		// Building once matters: monthList is a field and init appends to it, so a second init
		// would duplicate the months.
		if (feesView == null) {
			feesView = inflater.inflate(R.layout.fees_record_search_months, container, false);
			init();
		}

		// frmNext is a static view shared by HomeActivity's fragments. The listener is set on
		// every onCreateView, not only in init, so Next acts for this fragment again after a
		// return.
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				selcetedMonth = "";
				selcetedMonthName = "";
				for(MonthBean bean : monthList) {
					if (bean.state == 1) {
						selcetedMonth = selcetedMonth + bean.monthNumber + ",";
						selcetedMonthName = selcetedMonthName + bean.monthname + ",";
					}
				}
				Utilities.logI("selcetedMonth "+selcetedMonth);
				// An empty string means no month had state 1, so the user is asked to select one.
				if (!selcetedMonth.equalsIgnoreCase("")) {
					selcetedMonthName = selcetedMonthName.substring(0,selcetedMonthName.length()-1);
					if (Utilities.haveInternet(thisActivity)) {
						Bundle bundle = new Bundle();
						bundle.putString("fees_head_id", feesHeadId);
						bundle.putString("receipt_no", receipt_no);
						bundle.putSerializable("headerList", feesHeaderList);
						bundle.putSerializable("studentList", studentList);
						bundle.putString("selcetedMonth", selcetedMonth);
						bundle.putString("selcetedMonthName", selcetedMonthName);

						FeesRecordReceipt fragment = new FeesRecordReceipt();
						fragment.setArguments(bundle);
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						Utilities.setAnimation(transaction);
						transaction.replace(R.id.frmRoot, fragment, "FeesRecordReceipt");
						transaction.addToBackStack("FeesRecordReceipt");
						transaction.commit();
					} else {
						Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
					}
				} else {
					Utilities.showAlert(thisActivity, "Please select a month");
				}
			}
		});
		return feesView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		// Without arguments none of the lists are replaced and the grid gets no adapter.
		bundle = getArguments();
		lblStudentName = (TextView)feesView.findViewById(R.id.lblStudentName);
		lblClassName = (TextView)feesView.findViewById(R.id.lblClassName);
		lblRollNo = (TextView)feesView.findViewById(R.id.lblRollNo);
		grdMonths = (GridView)feesView.findViewById(R.id.grdMonths);

		if (bundle != null) {
			feesHeadId = bundle.getString("fees_head_id");
			feesHeaderList = (ArrayList<FeesViewEditBean>) bundle.getSerializable("headerList");
			studentList = (ArrayList<StudentBean>) bundle.getSerializable("studentList");
			disableList = (ArrayList<String>) bundle.getSerializable("disableList");
			receipt_no  = bundle.getString("receipt_no");
			prev_due_balance  = bundle.getString("prev_due_balance");

			// Months already paid are marked with state 2
			if (disableList.size() > 0) {
				for (int i=0; i<monthName.length; i++) {
					MonthBean bean = new MonthBean();
					bean.monthname = monthName[i];
					bean.monthNumber = monthNumber[i];
					for (int j=0; j<disableList.size(); j++){
						// Compared as integers, so a disabled entry "4" or "04" matches month
						// "04". A non-numeric entry throws NumberFormatException.
						if (Integer.parseInt(disableList.get(j)) == Integer.parseInt(bean.monthNumber)) {
							bean.state = 2;
						}
					}
					monthList.add(bean);
				}
			} else {
				// With nothing disabled, every month keeps MonthBean's initial state.
				for (int i=0; i<monthName.length; i++) {
					MonthBean bean = new MonthBean();
					bean.monthname = monthName[i];
					bean.monthNumber = monthNumber[i];
					monthList.add(bean);
				}
			}

			// The header shows the first student, so studentList must be non-empty or get(0)
			// throws IndexOutOfBoundsException.
			StudentBean bean = studentList.get(0);

			lblClassName.setText(bean.class_name);
			lblRollNo.setText(bean.roll_number);
			lblStudentName.setText(bean.first_name+" "+bean.last_name);
			FeesRecordSearchMonthsAdapter adapter = new FeesRecordSearchMonthsAdapter(thisActivity,monthList);
			grdMonths.setAdapter(adapter);
		}
	}

	@Override	
	public void onResume() {
		super.onResume();
		// Next is shown here, unlike on the search form, because it drives the move to the
		// receipt.
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
