/*
 * Shows a menu of three buttons, each of which opens a report-card screen in HomeActivity's
 * frmRoot container. onCreateView inflates the layout only once per fragment instance and calls
 * init every time; init hides three HomeActivity header views, binds the buttons and hides the
 * exams button unless the stored account type is admin. The shared Onclick listener checks
 * connectivity, then replaces the content of frmRoot and adds the transaction to the back stack
 * under the name used as its tag, or shows an offline alert. onResume and onDestroy toggle
 * HomeActivity's static frmBack, frmNext and frmNextBack frames.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class ReportCardSelection extends Fragment {

	/**
	 * Kept across onCreateView calls so the same inflated layout is returned each time.
	 */
	View v;

	Button btnManageExams, btnEntermarks, btnManage_report_card;
	Resources res;
	Activity thisActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();

		// When the fragment comes back from the back stack, onCreateView runs again on the same
		// instance; v is then non-null, so the layout is reused and init rebinds listeners on the
		// same buttons.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_report_card_selection,
					container, false);
		}
		init();

		return v;
	}

	/**
	 * The casts require the host activity to be a HomeActivity; any other host throws
	 * ClassCastException here.
	 */
	public void init() {
		((HomeActivity) thisActivity).rlyCicoHeaderMain
				.setVisibility(View.GONE);
		((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);
		((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.GONE);
		btnManageExams = (Button) v.findViewById(R.id.btnManageExams);
		btnEntermarks = (Button) v.findViewById(R.id.btnEntermarks);
		btnManage_report_card = (Button) v
				.findViewById(R.id.btnManage_report_card);

		btnManageExams.setOnClickListener(new Onclick());
		btnEntermarks.setOnClickListener(new Onclick());
		btnManage_report_card.setOnClickListener(new Onclick());

		// The comparison ignores case, so "Admin" also shows the exams button; every other account
		// type hides it with GONE, which also frees its layout space.
		if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase(
				"admin")) {
			btnManageExams.setVisibility(View.VISIBLE);
		} else {
			btnManageExams.setVisibility(View.GONE);
		}

	}

	public class Onclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// All three cases follow the same steps and differ only in the fragment class and the
			// tag/back-stack name.
			switch (v.getId()) {
			case R.id.btnManageExams:

				if (Utilities.haveInternet(thisActivity)) {
					ExamListFragment frag = new ExamListFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fmt = fragmentManager
							.beginTransaction();
					Utilities.setAnimation(fmt);
					// replace plus addToBackStack lets Back undo the transaction and bring this
					// menu back into frmRoot.
					fmt.replace(R.id.frmRoot, frag, "ExamList");
					fmt.addToBackStack("ExamList");
					fmt.commit();
				} else {
					// The OK listener does nothing, so the button only dismisses the dialog and
					// the user stays on this menu.
					AlertDialog popup = new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create();

					popup.show();
				}
				break;

			case R.id.btnEntermarks:

				if (Utilities.haveInternet(thisActivity)) {
					EnterMarksFragment frag = new EnterMarksFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fmt = fragmentManager
							.beginTransaction();
					Utilities.setAnimation(fmt);
					fmt.replace(R.id.frmRoot, frag, "EnterMarks");
					fmt.addToBackStack("EnterMarks");
					fmt.commit();
				} else {
					AlertDialog popup = new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create();
					popup.show();
				}
				break;

			case R.id.btnManage_report_card:

				if (Utilities.haveInternet(thisActivity)) {
					ManageReportCardFragment frag = new ManageReportCardFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fmt = fragmentManager
							.beginTransaction();
					Utilities.setAnimation(fmt);
					fmt.replace(R.id.frmRoot, frag, "ManageReportCardFragment");
					fmt.addToBackStack("ManageReportCardFragment");
					fmt.commit();
				} else {
					AlertDialog popup = new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create();

					popup.show();
				}
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// While this menu is on screen frmBack and frmNextBack are shown and frmNext is hidden;
		// onDestroy hides all three.
		HomeActivity.frmBack.setVisibility(View.VISIBLE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HomeActivity.frmBack.setVisibility(View.GONE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.GONE);
	}

}
