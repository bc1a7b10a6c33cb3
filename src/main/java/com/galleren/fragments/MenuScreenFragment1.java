/*
 * Builds the main menu screen: it inflates the menu layout, wires every menu entry to one click
 * dispatcher, and hides entries based on stored school preferences. Each entry either opens a
 * browser or a popup, or swaps the content of HomeActivity's R.id.frmRoot container for another
 * fragment, adding it to the back stack so Back returns here. Several entries check connectivity
 * first and show a retry message instead when offline. Before navigating, the code sets the static
 * HomeActivity.strFrom and logs an analytics event tagged with the teacher id. It also adjusts
 * HomeActivity's static header views as the fragment resumes and pauses.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.HomeActivity;
import com.galleren.Login;
import com.galleren.R;
import com.galleren.dialogue.TutorialsPopup;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class MenuScreenFragment1 extends SchoolFragment {

	/**
	 * Root view inflated in onCreateView; init looks up every child view through it, so it must be
	 * set before onActivityCreated runs.
	 */
	View menuView;
	Button btnMarkAttendance, btnSendMessage, btnFeeNotification,
			btnViewRecords, btnlogout, btnFeedback, btnFees, btnHomeWorks,
			btnMakePayment, btnEditProfile;
	ImageView imgFaq, imgTour;
	TextView btnUpload, lblSchoolName;
	LinearLayout lnrEditProfile, lnrWelcome;

	/**
	 * Context references captured in onActivityCreated; the click handlers and dialogs use them
	 * after the fragment is attached.
	 */
	Resources res;
	Activity thisActivity;
	Context thisContext;

	/**
	 * Kept in a field so the tour popup created by imgTour outlives the click handler that shows
	 * it.
	 */
	TutorialsPopup tutorialsPopup;

	/**
	 * Only inflates and stores the layout; wiring is deferred to onActivityCreated, where
	 * getActivity() is available for preferences and dialogs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		menuView = inflater.inflate(R.layout.menu_screen1, container, false);
		return menuView;
	}

	/**
	 * Order matters: thisActivity and thisContext are set before init(), which reads preferences
	 * and builds dialogs through them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		thisActivity = getActivity();
		thisContext = getActivity();
		res = thisActivity.getResources();

		init();

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Binds views, applies preference-driven visibility, attaches listeners, and finally runs the
	 * version check that may pop the update dialog.
	 */
	private void init() {

		btnUpload = (Button) menuView.findViewById(R.id.btnUpload);
		lnrEditProfile = (LinearLayout) menuView
				.findViewById(R.id.lnrEditProfile);
		lblSchoolName = (TextView) menuView.findViewById(R.id.lblSchoolName);
		btnMarkAttendance = (Button) menuView
				.findViewById(R.id.btnMarkAttendance);
		btnSendMessage = (Button) menuView.findViewById(R.id.btnSendMessage);
		btnFeeNotification = (Button) menuView
				.findViewById(R.id.btnFeesNotification);
		btnViewRecords = (Button) menuView.findViewById(R.id.btnViewRecords);
		btnFeedback = (Button) menuView.findViewById(R.id.btnFeedback);
		btnHomeWorks = (Button) menuView.findViewById(R.id.btnHomeWorks);
		btnMakePayment = (Button) menuView.findViewById(R.id.btnMakePayment);
		btnFees = (Button) menuView.findViewById(R.id.btnFees);
		btnEditProfile = (Button) menuView.findViewById(R.id.btnEditProfile);
		btnlogout = (Button) menuView.findViewById(R.id.btnlogout);
		imgFaq = (ImageView) menuView.findViewById(R.id.imgFaq);
		imgTour = (ImageView) menuView.findViewById(R.id.imgTour);

		lnrWelcome = (LinearLayout) menuView.findViewById(R.id.lnrWelcome);

		// The school name comes from stored preferences, not from the layout.
		lblSchoolName.setText(SchoolPreferences.getSchoolName(thisActivity));

		// The fees entry is hidden only when the stored fees-access value is "no" in any letter
		// case; any other value leaves it visible.
		if (SchoolPreferences.getFeesAccess(thisActivity)
				.equalsIgnoreCase("no")) {
			btnFees.setVisibility(View.GONE);
		}

		Utilities.print("GetTutorial=========>"
				+ SchoolPreferences.getTutorial(thisContext));

		// A separate OnClick instance goes on each view, but every instance behaves the same,
		// dispatching on the clicked view's id.
		btnUpload.setOnClickListener(new OnClick());
		btnMarkAttendance.setOnClickListener(new OnClick());
		btnSendMessage.setOnClickListener(new OnClick());
		btnFeeNotification.setOnClickListener(new OnClick());
		btnViewRecords.setOnClickListener(new OnClick());
		btnFeedback.setOnClickListener(new OnClick());
		btnHomeWorks.setOnClickListener(new OnClick());
		btnMakePayment.setOnClickListener(new OnClick());
		btnFees.setOnClickListener(new OnClick());
		btnEditProfile.setOnClickListener(new OnClick());
		btnlogout.setOnClickListener(new OnClick());
		imgFaq.setOnClickListener(new OnClick());
		imgTour.setOnClickListener(new OnClick());

		// The same drawable and colour are passed for each of these buttons; btnUpload,
		// btnEditProfile, imgFaq and imgTour get no touch listener.
		btnMarkAttendance.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnSendMessage.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnFeeNotification.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnViewRecords.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnFeedback.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnHomeWorks.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnMakePayment.setOnTouchListener(new OnTouchEvent(
				R.drawable.button_blue, Color.parseColor("#23598f")));
		btnFees.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));
		btnlogout.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,
				Color.parseColor("#23598f")));

		if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase(
				"admin")) {
			lnrEditProfile.setVisibility(View.GONE);
		} else {
			lnrEditProfile.setVisibility(View.GONE);
		}

		// Offer an update when the installed version differs from the one stored in preferences
		PackageManager manager = thisActivity.getPackageManager();
		// Stays null if the package lookup fails; the exception is only printed.
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(thisActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String verName = info.versionName;
		int verCode = info.versionCode;
		Utilities.logD("Ver name " + verName + " ver code " + verCode);
		// An update is offered when the installed version name differs from the stored one,
		// ignoring case, or the installed code is lower than the stored code. For example,
		// installed "1.4"/14 against stored "1.4"/15 triggers it through the code check alone. The
		// stored code is parsed with Integer.parseInt, so it must be a numeric string.
		if ((!verName.equalsIgnoreCase(SchoolPreferences
				.getVersionName(thisActivity)))
				|| (verCode < Integer.parseInt(SchoolPreferences
						.getVersionCode(thisActivity)))) {
			// HomeActivity.strUpdate works as a once-only flag. The dialog appears only while it
			// is empty, and it is then set to "yes", so re-creating this fragment doesn't prompt
			// again. Logout sets it back to empty.
			if (HomeActivity.strUpdate.equalsIgnoreCase("")) {
				showUpdateDialog();
			}
			HomeActivity.strUpdate = "yes";
		}
	}

	/**
	 * Builds a non-cancelable prompt offering to open the app's store listing.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
				.setTitle(thisActivity.getResources().getString(
						R.string.app_name));
		// This second setTitle replaces the app-name title set on the builder just above.
		builder.setTitle("A New Update is Available");

		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.galleren")));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// With cancel disabled, Back or an outside touch won't close the dialog; only Update or
		// Cancel will.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Shared click dispatcher. Each case picks a destination by view id, optionally checks
	 * connectivity, logs an analytics event, then runs a fragment transaction with animation,
	 * replace into frmRoot, and addToBackStack, using the same tag and back-stack name.
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The upload screen opens with no connectivity check and no analytics event.
			case R.id.btnUpload:
				UploadImageorVideoFragment uploadImageorVideo = new UploadImageorVideoFragment();
				FragmentTransaction fragTransaction = getFragmentManager()
						.beginTransaction();

				Utilities.setAnimation(fragTransaction);
				fragTransaction.replace(R.id.frmRoot, uploadImageorVideo,
						"UploadImageorVideoFragment");
				fragTransaction.addToBackStack("UploadImageorVideoFragment");
				fragTransaction.commit();
				break;
			// Mark attendance and fees notification both open SelectClassSectionFragment; they
			// differ only in the strFrom value set first ("absent" versus "fees") and in the event
			// they log.
			case R.id.btnMarkAttendance:
				if (Utilities.haveInternet(thisActivity)) {
					// HomeActivity.strFrom is static shared state, assigned before the next
					// fragment is created so that screen sees the new value.
					HomeActivity.strFrom = "absent";
					Bundle paramsForAttendance = new Bundle();
					paramsForAttendance.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
					paramsForAttendance.putString("action_name",
							 "button_click");
					// The teacher id is prefixed with "" to turn it into a String for the Bundle;
					// the same pattern is used for every event in this class.
					HomeActivity.getFireBaseObject().logEvent("MARK_ATTENDANCE", paramsForAttendance);

					SelectClassSectionFragment selectClassSectionFragment = new SelectClassSectionFragment();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();

					Utilities.setAnimation(fragmentTransaction);
					fragmentTransaction.replace(R.id.frmRoot,
							selectClassSectionFragment,
							"SelectClassSectionFragment");
					fragmentTransaction
							.addToBackStack("SelectClassSectionFragment");
					fragmentTransaction.commit();
				} else {
					// Offline fallback: a dialog with an OK button that does nothing but close it,
					// and no navigation happens.
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create().show();
				}

				break;
			// Sets strFrom to "general" and opens GeneralMessageselection, only when a connection
			// is available.
			case R.id.btnSendMessage:
				if (Utilities.haveInternet(thisActivity)) {

					Bundle paramsForSEND_GENERAL_MESSAGE = new Bundle();
					paramsForSEND_GENERAL_MESSAGE.putString("user_id", ""
							+ SchoolPreferences.getTeacherId(thisActivity));
					paramsForSEND_GENERAL_MESSAGE.putString("action_name",
							 "button_click");
					HomeActivity.getFireBaseObject().logEvent("SEND_GENERAL_MESSAGE",
							paramsForSEND_GENERAL_MESSAGE);

					HomeActivity.strFrom = "general";
					GeneralMessageselection generalMessage = new GeneralMessageselection();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();

					Utilities.setAnimation(fragmentTransaction);
					fragmentTransaction.replace(R.id.frmRoot,
							generalMessage, "GeneralMessage");
					fragmentTransaction.addToBackStack("GeneralMessage");
					fragmentTransaction.commit();
				} else {
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create().show();
				}

				break;
			// Uses the same SelectClassSectionFragment tag as mark attendance, so either path
			// leaves one back-stack entry with that name.
			case R.id.btnFeesNotification:
				if (Utilities.haveInternet(thisActivity)) {

					HomeActivity.strFrom = "fees";
					Bundle paramsForSEND_GENERAL_MESSAGE = new Bundle();
					paramsForSEND_GENERAL_MESSAGE.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
					paramsForSEND_GENERAL_MESSAGE.putString("action_name",
							 "button_click");
					HomeActivity.getFireBaseObject().logEvent("SEND_GENERAL_MESSAGE",
							paramsForSEND_GENERAL_MESSAGE);
					SelectClassSectionFragment selectClassSectionFragment = new SelectClassSectionFragment();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();

					Utilities.setAnimation(fragmentTransaction);
					fragmentTransaction.replace(R.id.frmRoot,
							selectClassSectionFragment,
							"SelectClassSectionFragment");
					fragmentTransaction
							.addToBackStack("SelectClassSectionFragment");
					fragmentTransaction.commit();
				} else {
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create().show();
				}
				break;
			// Clears strFrom to the empty string before opening ViewRecords.
			case R.id.btnViewRecords:
				if (Utilities.haveInternet(thisActivity)) {
					HomeActivity.strFrom = "";
					Bundle paramsForAddGroup = new Bundle();
					paramsForAddGroup.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
					paramsForAddGroup.putString("action_name",
							 "button_click");
					// Unlike the other events, this event's name is read from a string resource at
					// runtime.
					HomeActivity.getFireBaseObject().logEvent(
							 thisActivity.getResources().
							getString(R.string.add_group), paramsForAddGroup);
					ViewRecords viewRecords = new ViewRecords();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();

					Utilities.setAnimation(fragmentTransaction);
					fragmentTransaction.replace(R.id.frmRoot, viewRecords,
							"ViewRecords");
					fragmentTransaction.addToBackStack("ViewRecords");

					fragmentTransaction.commit();
				} else {
					new AlertDialog.Builder(thisActivity)
							.setTitle(
									thisActivity.getResources().getString(
											R.string.app_name))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

										}
									})
							.setMessage(
									"Unable to connect server. Please try again later!")
							.create().show();
				}

				break;
			// Feedback, Fees and Make Payment navigate without a connectivity check.
			case R.id.btnFeedback:

				Bundle paramsForFaq = new Bundle();
				paramsForFaq.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
				paramsForFaq.putString("action_name",
						"button_click");
				HomeActivity.getFireBaseObject().logEvent("FEEDBACK",
						paramsForFaq);

				FeedbackFragment feedback = new FeedbackFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();

				Utilities.setAnimation(fragmentTransaction);
				fragmentTransaction.replace(R.id.frmRoot, feedback,
						"FeedbackFragment");
				fragmentTransaction.addToBackStack("FeedbackFragment");

				fragmentTransaction.commit();
				break;

			// Reachable only when init left the fees button visible, that is, when the stored fees
			// access isn't "no".
			case R.id.btnFees:
				Fees fees = new Fees();

				Bundle paramsForFees = new Bundle();
				paramsForFees.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
				paramsForFees.putString("action_name",
						"button_click");
				HomeActivity.getFireBaseObject().logEvent("MANAGE_FEES",
						paramsForFees);

				FragmentTransaction fragemnt = getFragmentManager()
						.beginTransaction();

				Utilities.setAnimation(fragemnt);
				fragemnt.replace(R.id.frmRoot, fees, "Fees");
				fragemnt.addToBackStack("Fees");

				fragemnt.commit();

				break;
			// Admins go to single-class selection with strFrom set to "general_student", behind a
			// connectivity check. Every other account type goes straight to ManageHomeworkFragment
			// with no check. Only the non-admin path logs an event.
			case R.id.btnHomeWorks:
				if (SchoolPreferences.getAccountType(thisActivity)
						.equalsIgnoreCase("admin")) {
					if (Utilities.haveInternet(thisActivity)) {
						HomeActivity.strFrom = "general_student";
						SingleClassSelectionFragment singleClassSelectionFragment = new SingleClassSelectionFragment();
						FragmentTransaction fragmentTransaction1 = getFragmentManager()
								.beginTransaction();
						Utilities.setAnimation(fragmentTransaction1);
						fragmentTransaction1.replace(R.id.frmRoot,
								singleClassSelectionFragment,
								"SingleClassSelectionFragment");
						fragmentTransaction1
								.addToBackStack("SingleClassSelectionFragment");

						fragmentTransaction1.commit();
					} else {
						new AlertDialog.Builder(thisActivity)
								.setTitle(
										thisActivity.getResources().getString(
												R.string.app_name))
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										})
								.setMessage(
										"Unable to connect server. Please try again later!")
								.create().show();
					}

				} else {
					// This branch doesn't touch strFrom, so it keeps whatever value an earlier
					// menu action left there.
					ManageHomeworkFragment manageHomeworkFragment = new ManageHomeworkFragment();
					Bundle paramsForManageHw = new Bundle();
					paramsForManageHw.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
					paramsForManageHw.putString("action_name",
							 "button_click");
					HomeActivity.getFireBaseObject().logEvent("MANAGE_HOMEWORK",
							paramsForManageHw);
					FragmentTransaction fragmentTransaction2 = getFragmentManager()
							.beginTransaction();

					Utilities.setAnimation(fragmentTransaction2);
					fragmentTransaction2.replace(R.id.frmRoot,
							manageHomeworkFragment, "ManageHomeworkFragment");
					fragmentTransaction2
							.addToBackStack("ManageHomeworkFragment");

					fragmentTransaction2.commit();

				}
				break;
			// The event name here is the fragment's class name rather than an upper-case action
			// name.
			case R.id.btnMakePayment:
				MakePaymentFragment makePaymentFragment = new MakePaymentFragment();
				Bundle paramsForMakePay = new Bundle();
				paramsForMakePay.putString("user_id", ""+SchoolPreferences.getTeacherId(thisActivity));
				paramsForMakePay.putString("action_name",
						"button_click");
				HomeActivity.getFireBaseObject().logEvent("MakePaymentFragment",
						paramsForMakePay);
				FragmentTransaction fragmentTMakePay = getFragmentManager()
						.beginTransaction();

				Utilities.setAnimation(fragmentTMakePay);
				fragmentTMakePay.replace(R.id.frmRoot,
						makePaymentFragment, "MakePaymentFragment");
				fragmentTMakePay.addToBackStack("MakePaymentFragment");

				fragmentTMakePay.commit();
				break;
			// Logout runs only after the user confirms; Cancel just closes the dialog.
			case R.id.btnlogout:
				new AlertDialog.Builder(thisActivity)
						.setTitle(
								thisActivity.getResources().getString(
										R.string.app_name))
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Starts the login screen and clears the stored session
										// through SchoolPreferences.logout.
										Utilities
												.showActivity(thisActivity,
														Login.class);
										SchoolPreferences
												.logout(thisActivity);
										// Resetting strUpdate lets the update check in init prompt
										// again after the next login.
										HomeActivity.strUpdate = "";

										Bundle paramsForLogout = new Bundle();
										// The teacher id is read here after
										// SchoolPreferences.logout has already run.
										paramsForLogout.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
										paramsForLogout.putString("action_name",
												"button_click");
										HomeActivity.getFireBaseObject().logEvent("LOGOUT",
												paramsForLogout);

										dialog.cancel();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
						.setMessage("Are sure want to logout?").create().show();
				break;
			// Opens the FAQ page through ACTION_VIEW, so the system picks the browser or app that
			// handles http links.
			case R.id.imgFaq:

				Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.classroom-portal.example/faq/"));
				startActivity(openUrlIntent);
				break;
			// Each tap builds a new TutorialsPopup with the given style and overwrites the field.
			case R.id.imgTour:
				tutorialsPopup = new TutorialsPopup(thisContext,
						R.style.TutorialsDialogue);
				tutorialsPopup.show();
				break;

			}

		}

	}

	/**
	 * HomeActivity's header views are static and shared by all fragments, so this screen sets its
	 * title, background and hidden navigation frames each time it becomes visible again, including
	 * on return from the back stack.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The title text is fixed here rather than read from resources.
		HomeActivity.lblTitle.setText("Get Cico App for Parents");
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));

		HomeActivity.frmBack.setVisibility(View.GONE);
		HomeActivity.frmNext.setVisibility(View.GONE);
		HomeActivity.frmNextBack.setVisibility(View.GONE);
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}

	/**
	 * Restores the white root background and keeps the profile frame hidden as this screen leaves
	 * view; the title and navigation frames are left for the next fragment to set.
	 */
	@Override
	public void onPause() {
		super.onPause();
		HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
		HomeActivity.frmProfile.setVisibility(View.GONE);
	}
}
