/*
 * Builds a short text message of at most 160 characters in two steps: first choosing a sender and
 * a recipient, then typing the body, before handing off to a preview screen. The fixed overhead of
 * a message is the school name length plus 21 (startcount), plus the sender's length plus 8
 * (totalcount), and filterCount = 160 - totalcount is the budget left for the body. The selection
 * handler, the text watcher and the Next handler all read and rewrite these shared fields. The
 * Next button held by HomeActivity first reveals the body panel. A later press checks the length
 * and replaces the root frame with SendMessagePreviewFragment1, passing the ids, name, sender,
 * recipient, body and selected list.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class MessagePrepareFragment1 extends SchoolFragment {

	/**
	 * Inflated once and kept, so when this fragment comes back from the back stack it reuses the
	 * same widgets and any typed body instead of inflating again.
	 */
	View messagePrepareView;
	Activity thisActivity;
	Resources res;

	/**
	 * Static, so these panels are reachable through the class itself; they are reassigned each
	 * time init runs for a new instance.
	 */
	public static LinearLayout lnrFromParent, lnrToParent;
	ImageView imgToParents, imgToTeacher, imgPrincipal, imgHeadMistress,
			imgDirector, imgManager, imgTeacher, imgOthers;
	TextView lblSchool, lblToParents, lblToTeacher, lblTo, lblToTitle,
			lblFromTitle, lblPrincipal, lblHeadMistress, lblDirector,
			lblManager, lblTeacher, lblOthers, lblCharCount, lblSender;
	LinearLayout lnrTo;
	public static LinearLayout lnrBody;
	EditText txtBody;
	/**
	 * Characters taken by the school name plus 21, set once in init; every budget calculation adds
	 * it.
	 */
	int startcount = 0;
	/**
	 * Overhead for the current sender, startcount + sender length + 8; the Next handler briefly
	 * stores the body length here before the sender branches recompute it.
	 */
	int totalcount = 0;
	/**
	 * Body budget, 160 - totalcount, which the text watcher compares against the text length; it
	 * stays 0 until a sender is tapped or Next reveals the body.
	 */
	int filterCount;
	TextWatcher watcher;
	/**
	 * These defaults mean a sender and recipient are already chosen if the user presses Next
	 * without tapping any option.
	 */
	String sender = "Principal", to = "Parents", strOthersName = "";
	Bundle args;
	String selectedClassesId, selectedClassesName, message;
	/**
	 * Set while the body fits the budget, so the "reached 160" alert shows once when the limit is
	 * first crossed rather than on every further keystroke.
	 */
	boolean finalCount = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initializing
		if (messagePrepareView == null) {
			messagePrepareView = inflater.inflate(R.layout.mark_attendance_prepare_message, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			init();
		}

		/**
		 * Next button action
		 * 
		 */
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only the dialog in the final else branch is shown and no field
				// changes.
				if (Utilities.haveInternet(thisActivity)) {
					message = txtBody.getText().toString().trim();

					Utilities.logI("------- total count ---- " + totalcount);

					// i is the full length reported in the over-limit alert and uses the untrimmed
					// body; e.g. a 19-character school name gives startcount 40, and with
					// Principal (9) and a 100-character body i = 100 + 9 + 40 + 8 = 157.
					int i = txtBody.getText().toString().length()
							+ sender.length() + startcount + 8;

					Utilities.logI("------- total count check ---- " + i);

					// The body length stored here is overwritten with the sender overhead by the
					// branches further down when the body panel is revealed.
					totalcount = message.length();
					// Validating data before sending message
					if (sender.equalsIgnoreCase("")) {
						Utilities.showAlert(thisActivity,
								"Please select sender");
						txtBody.requestFocus();
					} else if (!message.equalsIgnoreCase("")
							&& lnrToParent.getVisibility() != View.VISIBLE) {
						// Totals of 49 or less and totals above 160 are both rejected, so an
						// accepted message totals 50 to 160; with the 57-character overhead from
						// the example above, any non-empty body clears the minimum.
						if (txtBody.getText().toString().length()
								+ sender.length() + startcount + 8 <= 49) {
							Utilities.showAlert(thisActivity,
									"You should enter minimum 49 characters");
							txtBody.requestFocus();
						} else if (txtBody.getText().toString().length()
								+ sender.length() + startcount + 8 > 160) {
							Utilities
									.showAlert(
											thisActivity,
											"You could send 160 characters only! but you have entered "
													+ i + " characters");
							txtBody.requestFocus();
						}
						// call to next screen
						else {
							// The incoming arguments supply the class id, name and selected list,
							// which are passed on unchanged.
							args = getArguments();
							selectedClassesId = args.getString("id");
							selectedClassesName = args.getString("name");

							// Only the general_class and general_student origins navigate; for any
							// other value of HomeActivity.strFrom a valid press leaves the user on
							// this screen with no feedback.
							if (HomeActivity.strFrom
									.equalsIgnoreCase("general_class")) {
								// The new empty list is replaced at once by the one read from the
								// arguments.
								ArrayList sendMsg = new ArrayList();
								sendMsg = (ArrayList) args
										.getSerializable("selectedList");

								Bundle bundle = new Bundle();
								bundle.putString("id", selectedClassesId);
								bundle.putString("name", selectedClassesName);
								bundle.putString("sender", sender);
								bundle.putString("to", to);
								bundle.putString("message", message);
								bundle.putSerializable("selectedList", sendMsg);

								SendMessagePreviewFragment1 sendMessagePreview = new SendMessagePreviewFragment1();
								sendMessagePreview.setArguments(bundle);

								FragmentTransaction ft = getFragmentManager()
										.beginTransaction();
								// The animation is set before replace so it applies to this
								// transaction, and the back stack entry lets Back return here with
								// the cached view and typed body.
								Utilities.setAnimation(ft);
								ft.replace(R.id.frmRoot, sendMessagePreview,
										"SendMessagePreviewFragment1");
								ft.addToBackStack("SendMessagePreviewFragment1");
								ft.commit();
							} else if (HomeActivity.strFrom
									.equalsIgnoreCase("general_student")) {
								ArrayList sendMsg = new ArrayList();
								sendMsg = (ArrayList) args
										.getSerializable("selectedList");

								Bundle bundle = new Bundle();
								bundle.putString("id", selectedClassesId);
								bundle.putString("name", selectedClassesName);
								bundle.putString("sender", sender);
								bundle.putString("to", to);
								bundle.putString("message", message);
								bundle.putSerializable("selectedList", sendMsg);
								// Only the student path adds Mode; apart from that the two bundles
								// are identical.
								bundle.putString("Mode", "messageprepare");

								SendMessagePreviewFragment1 sendMessagePreview = new SendMessagePreviewFragment1();
								sendMessagePreview.setArguments(bundle);

								FragmentTransaction ft = getFragmentManager()
										.beginTransaction();
								Utilities.setAnimation(ft);
								ft.replace(R.id.frmRoot, sendMessagePreview,
										"SendMessagePreviewFragment1");
								ft.addToBackStack("SendMessagePreviewFragment1");
								ft.commit();
							}
						}
					} else {
						// The empty-body alert is shown only when the body panel is already
						// visible; on the first press it is hidden, and the press just moves on to
						// the typing step.
						if (message.equals("")
								&& lnrBody.getVisibility() == View.VISIBLE) {
							Utilities.showAlert(thisActivity,
									"Please enter your message");
						}

						// Shows the chosen sender and switches from the selection panels to the
						// typing panel.
						lblSender.setText(sender);
						lnrFromParent.setVisibility(View.GONE);
						lnrToParent.setVisibility(View.GONE);
						lnrBody.setVisibility(View.VISIBLE);
						txtBody.requestFocus();

						// Each branch recomputes the overhead from the sender's length: 9, 13, 8,
						// 7 and 7 are the lengths of Principal, Head Mistress, Director, Manager
						// and Teacher, and the last branch uses the actual length of a custom
						// name. The label subtracts the current body length, but filterCount does
						// not, because the watcher subtracts the text length itself.
						if (sender.equalsIgnoreCase("principal")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 9 + 8;
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length()) + " left of 160");
							filterCount = 160 - totalcount;
						} else if (sender.equalsIgnoreCase("Head Mistress")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 13 + 8;
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length()) + " left of 160");
							filterCount = 160 - totalcount;
						} else if (sender.equalsIgnoreCase("Director")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 8 + 8;
							// Matching is case-insensitive, so this rewrites a case variant, such
							// as a custom name typed as director, to the capitalised form.
							sender = "Director";
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length()) + " left of 160");
							filterCount = 160 - totalcount;
						} else if (sender.equalsIgnoreCase("Manager")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 7 + 8;
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length()) + " left of 160");
							filterCount = 160 - totalcount;
						} else if (sender.equalsIgnoreCase("Teacher")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 7 + 8;
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length()) + " left of 160");
							filterCount = 160 - totalcount;
						} else {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + sender.length() + 8;
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length()) + " left of 160");
							filterCount = 160 - totalcount;
						}
					}
				} else {
					// The OK listener is empty; an AlertDialog button closes the dialog by itself.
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
			}
		});

		return messagePrepareView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Only calls through to the superclass.
		super.onActivityCreated(savedInstanceState);
	}

	// initialising elements
	private void init() {
		// Each lookup needs the id to exist in mark_attendance_prepare_message; the fields filled
		// here are used by every listener below.
		imgToParents = (ImageView) messagePrepareView
				.findViewById(R.id.imgToParents);
		imgToTeacher = (ImageView) messagePrepareView
				.findViewById(R.id.imgToTeacher);
		imgPrincipal = (ImageView) messagePrepareView
				.findViewById(R.id.imgPrincipal);
		imgHeadMistress = (ImageView) messagePrepareView
				.findViewById(R.id.imgHeadMistress);
		imgDirector = (ImageView) messagePrepareView
				.findViewById(R.id.imgDirector);
		imgManager = (ImageView) messagePrepareView
				.findViewById(R.id.imgManager);
		imgTeacher = (ImageView) messagePrepareView
				.findViewById(R.id.imgTeacher);
		imgOthers = (ImageView) messagePrepareView.findViewById(R.id.imgOthers);
		lblPrincipal = (TextView) messagePrepareView
				.findViewById(R.id.lblPrincipal);
		lblHeadMistress = (TextView) messagePrepareView
				.findViewById(R.id.lblHeadMistress);
		lblDirector = (TextView) messagePrepareView
				.findViewById(R.id.lblDirector);
		lblManager = (TextView) messagePrepareView
				.findViewById(R.id.lblManager);
		lblTeacher = (TextView) messagePrepareView
				.findViewById(R.id.lblTeacher);
		lblOthers = (TextView) messagePrepareView.findViewById(R.id.lblOthers);
		lblCharCount = (TextView) messagePrepareView
				.findViewById(R.id.lblCharCount);
		lblSchool = (TextView) messagePrepareView.findViewById(R.id.lblSchool);
		lblToParents = (TextView) messagePrepareView
				.findViewById(R.id.lblToParents);
		lblToTeacher = (TextView) messagePrepareView
				.findViewById(R.id.lblToTeacher);
		lblTo = (TextView) messagePrepareView.findViewById(R.id.lblTo);
		lblToTitle = (TextView) messagePrepareView.findViewById(R.id.lblToTitle);
		lblFromTitle = (TextView) messagePrepareView.findViewById(R.id.lblFromTitle);
		lblSender = (TextView) messagePrepareView.findViewById(R.id.lblSender);
		txtBody = (EditText) messagePrepareView.findViewById(R.id.txtBody);
		lnrBody = (LinearLayout) messagePrepareView.findViewById(R.id.lnrBody);
		lnrTo = (LinearLayout) messagePrepareView.findViewById(R.id.lnrTo);
		lnrFromParent = (LinearLayout) messagePrepareView
				.findViewById(R.id.lnrFromParent);
		lnrToParent = (LinearLayout) messagePrepareView
				.findViewById(R.id.lnrToParent);

		// Setting onclicks
		imgPrincipal.setOnClickListener(new OnClick());
		imgHeadMistress.setOnClickListener(new OnClick());
		imgDirector.setOnClickListener(new OnClick());
		imgManager.setOnClickListener(new OnClick());
		imgTeacher.setOnClickListener(new OnClick());
		imgOthers.setOnClickListener(new OnClick());
		imgToParents.setOnClickListener(new OnClick());
		imgToTeacher.setOnClickListener(new OnClick());
		lblPrincipal.setOnClickListener(new OnClick());
		lblHeadMistress.setOnClickListener(new OnClick());
		lblDirector.setOnClickListener(new OnClick());
		lblManager.setOnClickListener(new OnClick());
		lblTeacher.setOnClickListener(new OnClick());
		lblOthers.setOnClickListener(new OnClick());
		lblToParents.setOnClickListener(new OnClick());
		lblToTeacher.setOnClickListener(new OnClick());
		// The starting label ignores the sender overhead; it is corrected once a sender is tapped
		// or Next is pressed.
		lblCharCount.setText("Characters 160 left of 160");
		lblTo.setText("Dear " + to + ",");
		lblSchool.setText(SchoolPreferences.getSchoolName(thisActivity));

		// characters used by the school name and the fixed message text
		startcount = SchoolPreferences.getSchoolName(thisActivity).length() + 21;

		watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A count of 0 means text was only removed, so just the label is refreshed and no
				// character checks run.
				if (count == 0) {
					lblCharCount.setText("Characters "
							+ (filterCount - s.length()) + " left of 160");
				} else if (count > 0) {
					// Every character of the whole text is checked, not just the inserted ones,
					// and the budget branch runs once per character, so the label is written
					// repeatedly with the same value.
					for (int i = 0; i < s.length(); i++) {
						// Allowed: ASCII letters, digits, space and the listed punctuation; any
						// other character, such as an accented letter, is removed.
						if (!("ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz1234567890?/>,)(<.:\";'\\{\\}\\[\\]\\|*&^%$#@!~+=-_"
								.contains(String.valueOf(s.charAt(i))))) {
							Toast.makeText(thisActivity,
									"Other languages are not supported",
									Toast.LENGTH_SHORT).show();

							// Removes every occurrence of the rejected character from the trimmed
							// text; setText fires this watcher again, which re-checks the result.
							// A single-character text is simply cleared.
							if (s.length() > 1) {
								String txt = txtBody.getText().toString()
										.trim();
								txtBody.setText("");
								txtBody.setText(txt.replace(
										String.valueOf(s.charAt(i)), ""));
							} else {
								txtBody.setText("");
							}
							// Stops scanning, since the field's text has already been replaced.
							break;
						} else if ((filterCount - s.length()) >= 0) {
							finalCount = true;
							Utilities.logI((filterCount - s.length()) + " == "
									+ filterCount);
							lblCharCount.setText("Characters "
									+ (filterCount - s.length())
									+ " left of 160");
						} else {
							// finalCount is true only if the text was within budget on an earlier
							// pass, so the alert is not repeated while the text stays over the
							// limit.
							if (finalCount) {
								Utilities.showAlert(thisActivity,
										"You have reached 160 characters");
							}
							finalCount = false;
							try {
								// The start offset reduces to filterCount, so everything past the
								// budget is cut; e.g. filterCount 103 and a 106-character text
								// give delete(103, 106). The deletion fires the watcher again with
								// count 0, which refreshes the label.
								txtBody.getText().delete(
										s.length()
												- (s.length() - filterCount),
										s.length());
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					}// for

				}// else
			}
		};
		txtBody.addTextChangedListener(watcher);

		// keypad hiding behavior
		txtBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Hides the keyboard whenever the body field loses focus.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					Utilities.hideKeypad(thisActivity, txtBody);
			}
		});
	}

	// view onclicks created
	public class OnClick implements View.OnClickListener {

		/**
		 * One handler covers every sender and recipient option; the image and label of the same
		 * option share a case.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imgPrincipal:
			case R.id.lblPrincipal:
				// buttonSelectFrom clears all six sender options first, so only the one
				// highlighted next appears selected.
				buttonSelectFrom();
				imgPrincipal
						.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblPrincipal.setTextColor(Color.parseColor("#32B4DE"));
				// Same arithmetic as the Next handler: 9 is the length of Principal; the label
				// subtracts the typed body, filterCount does not.
				totalcount = 0;
				filterCount = 0;
				totalcount = startcount + 9 + 8;
				sender = "Principal";
				lblCharCount.setText("Characters "
						+ (160 - totalcount - txtBody.getText().toString()
								.length()) + " left of 160");
				filterCount = 160 - totalcount;
				break;

			case R.id.imgHeadMistress:
			case R.id.lblHeadMistress:
				buttonSelectFrom();
				imgHeadMistress.setImageDrawable(res
						.getDrawable(R.drawable.radio_select));
				lblHeadMistress.setTextColor(Color.parseColor("#32B4DE"));
				totalcount = 0;
				filterCount = 0;
				totalcount = startcount + 13 + 8;
				sender = "Head Mistress";
				lblCharCount.setText("Characters "
						+ (160 - totalcount - txtBody.getText().toString()
								.length()) + " left of 160");
				filterCount = 160 - totalcount;
				break;

			case R.id.imgDirector:
			case R.id.lblDirector:
				buttonSelectFrom();
				imgDirector.setImageDrawable(res
						.getDrawable(R.drawable.radio_select));
				lblDirector.setTextColor(Color.parseColor("#32B4DE"));
				totalcount = 0;
				filterCount = 0;
				totalcount = startcount + 8 + 8;
				sender = "Director";
				lblCharCount.setText("Characters "
						+ (160 - totalcount - txtBody.getText().toString()
								.length()) + " left of 160");
				filterCount = 160 - totalcount;
				break;

			case R.id.imgManager:
			case R.id.lblManager:
				buttonSelectFrom();
				imgManager
						.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblManager.setTextColor(Color.parseColor("#32B4DE"));
				totalcount = 0;
				filterCount = 0;
				totalcount = startcount + 7 + 8;
				sender = "Manager";
				lblCharCount.setText("Characters "
						+ (160 - totalcount - txtBody.getText().toString()
								.length()) + " left of 160");
				filterCount = 160 - totalcount;
				break;

			case R.id.imgTeacher:
			case R.id.lblTeacher:
				buttonSelectFrom();
				totalcount = 0;
				filterCount = 0;
				imgTeacher
						.setImageDrawable(res.getDrawable(R.drawable.radio_select));
				lblTeacher.setTextColor(Color.parseColor("#32B4DE"));
				totalcount = startcount + 7 + 8;
				sender = "Teacher";
				lblCharCount.setText("Characters "
						+ (160 - totalcount - txtBody.getText().toString()
								.length()) + " left of 160");
				filterCount = 160 - totalcount;
				break;

			case R.id.imgOthers:
			case R.id.lblOthers:
				// The body panel is hidden while the name dialog is open; OK does not show it
				// again, so it returns on the next Next press.
				lnrBody.setVisibility(View.GONE);
				// Back presses and outside touches are disabled further down, so the dialog closes
				// only through OK or Cancel.
				final Dialog dialog = new Dialog(thisActivity,
						android.R.style.Theme_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				LayoutInflater inflater = LayoutInflater.from(thisActivity);
				View dialogView = inflater.inflate(R.layout.other_popup, null);
				final EditText txtName = (EditText) dialogView
						.findViewById(R.id.txtName);
				final TextView btnOk = (TextView) dialogView
						.findViewById(R.id.btnOk);
				final TextView btnCancel = (TextView) dialogView
						.findViewById(R.id.btnCancel);

				// Prefills the last accepted custom name, so reopening Others shows the previous
				// entry.
				if (!txtName.equals(""))
					txtName.setText(strOthersName);

				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = txtName.getText().toString();
						// An empty name keeps the dialog open; the text is not trimmed, so a name
						// of spaces passes.
						if (name.equalsIgnoreCase("")) {
							Utilities.showAlert(thisActivity,
									"Please enter your name");
							txtName.requestFocus();
						} else {
							buttonSelectFrom();
							totalcount = 0;
							filterCount = 0;
							imgOthers
									.setImageDrawable(res
											.getDrawable(R.drawable.radio_select));
							lblOthers.setTextColor(Color.parseColor("#32B4DE"));
							// E.g. a 6-character name with startcount 40 gives totalcount 54 and
							// filterCount 106.
							totalcount = name.length() + startcount + 8;
							sender = name;
							strOthersName = name;
							lblCharCount.setText("Characters "
									+ (160 - totalcount - txtBody.getText()
											.toString().length())
									+ " left of 160");
							filterCount = 160 - totalcount;
							dialog.cancel();
						}
					}
				});

				// Cancel leaves the sender and the highlighted option as they were, but resets the
				// label to the full 160.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lnrBody.setVisibility(View.GONE);
						lblCharCount.setText("Characters 160 left of 160");
						dialog.cancel();
					}
				});

				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setContentView(dialogView);
				dialog.show();
				break;

			case R.id.imgToParents:
			case R.id.lblToParents:
				// Changing the recipient only updates to and the greeting label; it does not
				// affect totalcount or filterCount.
				buttonSelectTo();
				imgToParents.setImageDrawable(res
						.getDrawable(R.drawable.radio_select));
				lblToParents.setTextColor(Color.parseColor("#32B4DE"));
				to = "Parents";
				lblTo.setText("Dear " + to + ",");
				break;

			case R.id.imgToTeacher:
			case R.id.lblToTeacher:
				buttonSelectTo();
				imgToTeacher.setImageDrawable(res
						.getDrawable(R.drawable.radio_select));
				lblToTeacher.setTextColor(Color.parseColor("#32B4DE"));
				to = "Teacher";
				lblTo.setText("Dear " + to + ",");
				break;
			}
		}

		// resetting the sender options to unselected
		private void buttonSelectFrom() {
			// Restores the default colour and radio image on all six sender options; each caller
			// then highlights one.
			lblPrincipal.setTextColor(res.getColor(R.color.text));
			lblHeadMistress.setTextColor(res.getColor(R.color.text));
			lblDirector.setTextColor(res.getColor(R.color.text));
			lblManager.setTextColor(res.getColor(R.color.text));
			lblTeacher.setTextColor(res.getColor(R.color.text));
			lblOthers.setTextColor(res.getColor(R.color.text));
			imgPrincipal.setImageDrawable(res
					.getDrawable(R.drawable.radio_normal));
			imgHeadMistress.setImageDrawable(res
					.getDrawable(R.drawable.radio_normal));
			imgDirector
					.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
			imgManager
					.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
			imgTeacher
					.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
			imgOthers
					.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
		}

		private void buttonSelectTo() {
			// Same reset for the two recipient options.
			lblToParents.setTextColor(res.getColor(R.color.text));
			lblToTeacher.setTextColor(res.getColor(R.color.text));
			imgToParents.setImageDrawable(res
					.getDrawable(R.drawable.radio_normal));
			imgToTeacher.setImageDrawable(res
					.getDrawable(R.drawable.radio_normal));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity's Next button is shown whenever this screen resumes, since this screen
		// depends on it to advance.
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		// Only calls through to the superclass.
		super.onPause();
	}
}
