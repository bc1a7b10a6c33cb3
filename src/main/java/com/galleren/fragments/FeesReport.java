/*
 * Shows the fee report menu, where four buttons each log an analytics event and, when a connection
 * is available, replace the root container with a report screen added to the back stack. The view
 * is inflated in onCreateView, and the buttons are wired in onActivityCreated, once the activity
 * is known. onResume sets the shared title bar and header buttons held in HomeActivity. A single
 * OnClick class serves all four buttons and tells them apart by view id.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class FeesReport extends SchoolFragment {

	View feesView;
	Resources res;
	Activity thisActivity;
	
	Button btnByStudent, btnByMonth, btnFeesGroup, btnReceiptBalance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		feesView = inflater.inflate(R.layout.fee_report_search, container, false);

		return feesView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Fetched here, after onCreateView, because init and the click handlers use thisActivity
		// and res.
		thisActivity = getActivity();

		res = thisActivity.getResources();

		init();

		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		btnByStudent = feesView.findViewById(R.id.btnByStudent);
		btnByMonth = feesView.findViewById(R.id.btnByMonth);
		btnFeesGroup = feesView.findViewById(R.id.btnFeesGroup);
		btnReceiptBalance = feesView.findViewById(R.id.btnReceiptBalance);

		// Each button gets its own OnClick instance, but they share no state, so the behaviour
		// depends only on the clicked view's id.
		btnByStudent.setOnClickListener(new FeesReport.OnClick());
		btnByMonth.setOnClickListener(new FeesReport.OnClick());
		btnFeesGroup.setOnClickListener(new FeesReport.OnClick());
		btnReceiptBalance.setOnClickListener(new FeesReport.OnClick());

			// Every button gets the same blue drawable and colour for its touch handling.
			btnByStudent
					.setOnTouchListener(new SchoolFragment.OnTouchEvent(R.drawable.button_blue,
							Color.parseColor("#23598f")));
			btnByMonth
					.setOnTouchListener(new SchoolFragment.OnTouchEvent(R.drawable.button_blue,
							Color.parseColor("#23598f")));
			btnFeesGroup
					.setOnTouchListener(new SchoolFragment.OnTouchEvent(R.drawable.button_blue,
							Color.parseColor("#23598f")));
			btnReceiptBalance
					.setOnTouchListener(new SchoolFragment.OnTouchEvent(R.drawable.button_blue,
							Color.parseColor("#23598f")));

		
	}

	@Override
	public void onResume() {
		super.onResume();

		final String text = "FEES REPORT";
		// Every character but the last gets a trailing space, so "FEES REPORT" becomes "F E E S
		// R E P O R T", with three spaces where the word break was. The upper-casing loop changes
		// nothing for this already upper-case text.
		final StringBuilder builder = new StringBuilder(text.replaceAll(".(?!$)", "$0 "));
		for (int i = 0; i < builder.length(); i++) {
			final char c = builder.charAt(i);
			if (Character.isLowerCase(c)) {
				builder.setCharAt(i, Character.toUpperCase(c));
			}
		}
		HomeActivity.lblTitle.setText(builder);
		// The background, the title and the frame visibilities are static views of HomeActivity,
		// so this screen sets them each time it resumes.
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));

		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.btnByStudent:

					Bundle btnByStudent = new Bundle();
					btnByStudent.putString("user_id",""+SchoolPreferences.getTeacherId(thisActivity));
					btnByStudent.putString("action_name", "button_click");
					// The event is logged before the connection check, so it is recorded even when
					// navigation does not happen.
					HomeActivity.getFireBaseObject().logEvent("BY_STUDENT",btnByStudent);

					if(Utilities.haveInternet(thisActivity)) {

						FragmentTransaction ft;

						// Only this button sets strFrom to "feesReport", which makes
						// FeesRecordSearchStudentList open FeesReportSearchStudentDetails instead
						// of the record details. The other buttons leave strFrom as it was.
						HomeActivity.strFrom ="feesReport";

						Fragment mItem = new FeesRecordSearch();
						ft = getFragmentManager().beginTransaction();

						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, mItem, "FeesRecordSearch");
						ft.addToBackStack("FeesRecordSearch");
						ft.commit();
					}else{
						// Without a connection only this alert is shown and the current screen
						// stays.
						Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
					}
					break;

				case R.id.btnByMonth:

					Bundle btnByMonth = new Bundle();
					btnByMonth.putString("user_id",""+SchoolPreferences.getTeacherId(thisActivity));
					btnByMonth.putString("action_name", "button_click");
					HomeActivity.getFireBaseObject().logEvent("BY_MONTH",btnByMonth);

					if(Utilities.haveInternet(thisActivity)) {

						FragmentTransaction ft;

						Fragment mItem = new FeesReportByMonth();
						ft = getFragmentManager().beginTransaction();

						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, mItem, "FeesReportByMonth");
						ft.addToBackStack("FeesReportByMonth");
						ft.commit();
					}else{
						Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
					}
					break;

				case R.id.btnFeesGroup:

					Bundle btnFeesGroup = new Bundle();
					btnFeesGroup.putString("user_id",""+SchoolPreferences.getTeacherId(thisActivity));
					btnFeesGroup.putString("action_name", "button_click");
					HomeActivity.getFireBaseObject().logEvent("FEES_GROUP",btnFeesGroup);

					if(Utilities.haveInternet(thisActivity)) {

						FragmentTransaction ft;

						Fragment mItem = new FeesReportByGroup();
						ft = getFragmentManager().beginTransaction();

						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, mItem, "FeesReportByGroup");
						ft.addToBackStack("FeesReportByGroup");
						ft.commit();
					}else{
						Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
					}
					break;

				case R.id.btnReceiptBalance:

					Bundle btnReceiptBalance = new Bundle();
					btnReceiptBalance.putString("user_id",""+SchoolPreferences.getTeacherId(thisActivity));
					btnReceiptBalance.putString("action_name", "button_click");
					// Unlike the other three buttons, the event name here comes from a string
					// resource, not a literal.
					HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.receipt_balance_discount),btnReceiptBalance);

					if(Utilities.haveInternet(thisActivity)) {

						FragmentTransaction ft;

						Fragment mItem = new FeesReportDiscountandBalance();
						ft = getFragmentManager().beginTransaction();

						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, mItem, "FeesReportDiscountandBalance");
						ft.addToBackStack("FeesReportDiscountandBalance");
						ft.commit();
					}else{
						Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
					}
					break;
			}
		}
	}

}
