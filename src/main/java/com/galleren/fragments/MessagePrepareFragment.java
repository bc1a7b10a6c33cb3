/*
 * Builds the second step of a school SMS flow. The user picks a sender and a recipient group,
 * types an ASCII-only body, and the code checks it against a character budget before opening
 * SendMessagePreviewFragment. The budget is the stored SMS limit, or 160 when none is stored,
 * minus a fixed overhead. The overhead is startcount (school name length plus 21), the sender name
 * length and 8. The shared HomeActivity.frmNext button drives two steps: the first tap swaps the
 * sender/recipient panels for the body panel, and a later tap validates and navigates. The budget
 * left for the body is kept in filterCount. The sender click handlers and the first Next tap set
 * it, and the TextWatcher reads it to cut or reject input.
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

public class MessagePrepareFragment extends SchoolFragment
{
	/**
	 * Each sender and recipient option has an image and a label, and both are wired to the same
	 * OnClick handler.
	 */
	ImageView imgToStudents,imgToParents,imgToTeacher;
	ImageView imgPrincipal,imgHeadMistress,imgDirector,imgManager,imgTeacher,imgOthers;
	TextView lblPrincipal,lblHeadMistress,lblDirector,lblManager,lblTeacher,lblOthers, lblCharCount,lblSchool,lblToParents,lblToTeacher,lblToStudents,lblFromTitle,lblToTitle,lblTo,lblSender;
	/**
	 * These layouts are static, so whichever instance last ran init() decides which views every
	 * instance shows and hides.
	 */
	public static LinearLayout lnrBody,lnrFromParent,lnrToParent;
	LinearLayout lnrTo;
	EditText txtBody;

	View messagePrepareView;
	Resources res;
	Activity thisActivity;
	/**
	 * startcount is the overhead added for the school name. totalcount is the full overhead for
	 * the chosen sender. filterCount is the budget left for the body, and it stays 0 until a
	 * sender is chosen or the first Next tap runs.
	 */
	int startcount = 0,totalcount = 0,filterCount;
	/**
	 * The defaults match the initial "Dear Parents," greeting and a Principal sender, but the
	 * counters are not computed for this default until a Next tap or a sender click.
	 */
	String strOthersName = "",message,sender = "Principal",to = "Parents",selectedClassesId,selectedClassesName;
	Bundle args;
	/**
	 * Lets the over-limit alert fire once, until input fits in the budget again.
	 */
	boolean finalCount = false;
	TextWatcher watcher;
	/**
	 * smsLimit holds the raw stored limit, and every budget check tests it for null or empty
	 * before falling back to 160.
	 */
	String smsLimit = "";
	int smslimitCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The inflated view is cached, so init() and its listeners run only once per fragment
		// instance, even when the view is recreated from the back stack.
		if (messagePrepareView == null)
		{
			messagePrepareView = inflater.inflate(R.layout.mark_attendance_prepare_message, container, false);
			thisActivity = getActivity();
			res = thisActivity.getResources();
			smsLimit = SchoolPreferences.getsmslimit(thisActivity);
			// If the stored limit is not a number, smslimitCount stays 0 while smsLimit is still
			// non-empty, so every budget below is computed against 0.
			try {
				smslimitCount = Integer.parseInt(smsLimit);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			Utilities.logD("smsLimit characters count" + smsLimit);

			init();
		}
		// frmNext is shared with HomeActivity, so this listener is installed again on every
		// onCreateView to point the button at this instance.
		HomeActivity.frmNext.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (Utilities.haveInternet(thisActivity)) {
					message = txtBody.getText().toString().trim();
					Utilities.logI("------- total count ---- " + totalcount);
					// Uses the untrimmed body length and is only reported in the over-limit alert.
					// The length checks further down recompute the same sum.
					int tempCount = txtBody.getText().toString().length() + sender.length()+startcount+8;
					Utilities.logI("------- total count check ---- " + tempCount);
					// The trimmed length replaces the sender overhead that was stored in
					// totalcount. Every branch below sets totalcount again before using it.
					totalcount = message.length();
					if (sender.equalsIgnoreCase("")) {
						Utilities.showAlert(thisActivity, "Please select sender");
						txtBody.requestFocus();
					} else if (message.equalsIgnoreCase("") || lnrToParent.getVisibility() == View.VISIBLE) {
						// The empty-body alert only shows when the body panel was already visible.
						// On the first tap it stays silent and the panels are simply swapped.
						if (message.equals("") && lnrBody.getVisibility() == View.VISIBLE)
							Utilities.showAlert(thisActivity, "Please enter your message");

						lblSender.setText(sender);

						lnrFromParent.setVisibility(View.GONE);
						lnrToParent.setVisibility(View.GONE);
						lnrBody.setVisibility(View.VISIBLE);
						txtBody.requestFocus();
						// Each named sender adds its own name length (9, 13, 11, 7, 7) to
						// startcount and 8, the same as sender.length() in the final branch. For
						// example, with a 10-character school name, startcount is 31 and Principal
						// gives 31+9+8=48, so the budget is 160-48=112.
						if (sender.equalsIgnoreCase("principal")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 9 + 8;
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters "
										+ (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of "
										+ smslimitCount);
								filterCount = smslimitCount - totalcount;
							} else {
								lblCharCount.setText("Characters "
										+ (160 - totalcount - txtBody.getText().toString().length())
										+ " left of 160");
								filterCount = 160 - totalcount;
							}
						} else if (sender.equalsIgnoreCase("Head Mistress")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 13 + 8;
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters "
										+ (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of "
										+ smslimitCount);
								filterCount = smslimitCount - totalcount;
							} else {
								lblCharCount.setText("Characters "
										+ (160 - totalcount - txtBody.getText().toString().length())
										+ " left of 160");
								filterCount = 160 - totalcount;
							}
						} else if (sender.equalsIgnoreCase("Coordinator")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 11 + 8;
							// Matching ignores case, so this line stores the name exactly as
							// "Coordinator" for the bundle.
							sender = "Coordinator";
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters "
										+ (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of "
										+ smslimitCount);
								filterCount = smslimitCount - totalcount;
							} else {
								lblCharCount.setText("Characters "
										+ (160 - totalcount - txtBody.getText().toString().length())
										+ " left of 160");
								filterCount = 160 - totalcount;
							}
						} else if (sender.equalsIgnoreCase("Manager")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 7 + 8;
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters "
										+ (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of "
										+ smslimitCount);
								filterCount = smslimitCount - totalcount;
							} else {
								lblCharCount.setText("Characters "
										+ (160 - totalcount - txtBody.getText().toString().length())
										+ " left of 160");
								filterCount = 160 - totalcount;
							}
						} else if (sender.equalsIgnoreCase("Teacher")) {
							totalcount = 0;
							filterCount = 0;
							totalcount = startcount + 7 + 8;
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters "
										+ (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of "
										+ smslimitCount);
								filterCount = smslimitCount - totalcount;
							} else {
								lblCharCount.setText("Characters "
										+ (160 - totalcount - txtBody.getText().toString().length())
										+ " left of 160");
								filterCount = 160 - totalcount;
							}
						} else {
							// Covers a custom name entered through the Others dialog, whose length
							// is counted directly.
							totalcount = 0;
							filterCount = 0;
							totalcount = sender.length() + startcount + 8;
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters "
										+ (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of "
										+ smslimitCount);
								filterCount = smslimitCount - totalcount;
							} else {
								lblCharCount.setText("Characters "
										+ (160 - totalcount - txtBody.getText().toString().length())
										+ " left of 160");
								filterCount = 160 - totalcount;
							}
						}
					} else {
						// This is the same limit the counter uses: the stored limit when present,
						// otherwise 160.
						int limitCount = (smsLimit != null && !smsLimit.equalsIgnoreCase("")) ? smslimitCount : 160;
						// The total is the body, the sender, the school overhead and 8, and it
						// must be over 49. With startcount 31 and Principal (9+8), a 1-character
						// body gives 49 and is rejected, while a 2-character body passes.
						if ((txtBody.getText().toString().length() + sender.length()+startcount+8) <= 49)
						{
							Utilities.showAlert(thisActivity, "You should enter minimum 49 characters");
							txtBody.requestFocus();
						}
						else if ((txtBody.getText().toString().length() + sender.length()+startcount+8) > limitCount)
						{
							Utilities.showAlert(thisActivity, "You could send " + limitCount + " characters only! " + "but you have entered " + (tempCount) + " characters");
							txtBody.requestFocus();
						}
						else
						{
							// The selected class id and name and the serialized selection list
							// come from this fragment's own arguments. They are passed on
							// unchanged, together with sender, to and the trimmed message.
							args = getArguments();
							selectedClassesId = args.getString("id");
							selectedClassesName = args.getString("name");
							// Navigation happens only when HomeActivity.strFrom is general_class
							// or general_student. For any other value, a valid message leaves the
							// screen unchanged.
							if (HomeActivity.strFrom.equalsIgnoreCase("general_class")) {
								ArrayList arrClass = new ArrayList();
								arrClass = (ArrayList) args.getSerializable("selectedList");
								Bundle bundle = new Bundle();
								bundle.putString("id", selectedClassesId);
								bundle.putString("name", selectedClassesName);
								bundle.putString("sender", sender);
								bundle.putString("to", to);
								bundle.putString("message", message);
								bundle.putSerializable("selectedList", arrClass);
								SendMessagePreviewFragment sendMsgPrevFrag = new SendMessagePreviewFragment();
								sendMsgPrevFrag.setArguments(bundle);
								// Replacing the root frame and adding the step to the back stack
								// lets Back return here, where the cached view still holds the
								// typed text.
								FragmentTransaction ft = getFragmentManager().beginTransaction();
								Utilities.setAnimation(ft);
								ft.replace(R.id.frmRoot, sendMsgPrevFrag, "SendMessagePreviewFragment");
								ft.addToBackStack("SendMessagePreviewFragment");
								ft.commit();

							} else if (HomeActivity.strFrom.equalsIgnoreCase("general_student")) {
								// This branch builds the same bundle and transaction as the class
								// branch. Only the strFrom value that leads here differs.
								ArrayList arrClass = new ArrayList();
								arrClass = (ArrayList) args.getSerializable("selectedList");
								Bundle bundle = new Bundle();
								bundle.putString("id", selectedClassesId);
								bundle.putString("name", selectedClassesName);
								bundle.putString("sender", sender);
								bundle.putString("to", to);
								bundle.putString("message", message);
								bundle.putSerializable("selectedList", arrClass);
								SendMessagePreviewFragment sendMsgPrevFrag = new SendMessagePreviewFragment();
								sendMsgPrevFrag.setArguments(bundle);
								FragmentTransaction ft = getFragmentManager().beginTransaction();
								Utilities.setAnimation(ft);
								ft.replace(R.id.frmRoot, sendMsgPrevFrag, "SendMessagePreviewFragment");
								ft.addToBackStack("SendMessagePreviewFragment");
								ft.commit();
							}
						}
					}
				} else {
					// Without connectivity, none of the steps run, and the OK button only
					// dismisses the dialog.
					new AlertDialog.Builder(thisActivity)
							.setTitle(thisActivity.getResources().getString(R.string.app_name))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setMessage("Unable to connect server. Please try again later!")
							.create()
							.show();
				}
			}
		});
		
		return messagePrepareView;
    }

	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
	  super.onActivityCreated(savedInstanceState);
	} 

	/**
	 * Binds every view from the cached layout, attaches one OnClick per option, and sets the
	 * greeting and the full-limit counter. It then computes startcount and installs the body
	 * watcher. It must run after thisActivity, smsLimit and smslimitCount are set, because the
	 * counter text and the school name both depend on them.
	 */
	private void init() {
		imgToStudents = (ImageView)messagePrepareView.findViewById(R.id.imgToStudents);
        imgToParents = (ImageView)messagePrepareView.findViewById(R.id.imgToParents);
        imgToTeacher = (ImageView)messagePrepareView.findViewById(R.id.imgToTeacher);
        imgPrincipal = (ImageView)messagePrepareView.findViewById(R.id.imgPrincipal);
        imgHeadMistress = (ImageView)messagePrepareView.findViewById(R.id.imgHeadMistress);
        imgDirector = (ImageView)messagePrepareView.findViewById(R.id.imgDirector);
        imgManager = (ImageView)messagePrepareView.findViewById(R.id.imgManager);
        imgTeacher = (ImageView)messagePrepareView.findViewById(R.id.imgTeacher);
        imgOthers = (ImageView)messagePrepareView.findViewById(R.id.imgOthers);
        lblPrincipal = (TextView)messagePrepareView.findViewById(R.id.lblPrincipal);
        lblHeadMistress = (TextView)messagePrepareView.findViewById(R.id.lblHeadMistress);
        lblDirector = (TextView)messagePrepareView.findViewById(R.id.lblDirector);
        lblManager = (TextView)messagePrepareView.findViewById(R.id.lblManager);
        lblTeacher = (TextView)messagePrepareView.findViewById(R.id.lblTeacher);
        lblOthers = (TextView)messagePrepareView.findViewById(R.id.lblOthers);
        lblCharCount = (TextView)messagePrepareView.findViewById(R.id.lblCharCount);
        lblSchool = (TextView)messagePrepareView.findViewById(R.id.lblSchool);
        lblToParents = (TextView)messagePrepareView.findViewById(R.id.lblToParents);
        lblToStudents = (TextView)messagePrepareView.findViewById(R.id.lblToStudents);
        lblToTeacher = (TextView)messagePrepareView.findViewById(R.id.lblToTeacher);
        lblTo = (TextView)messagePrepareView.findViewById(R.id.lblTo);
        lblToTitle = (TextView)messagePrepareView.findViewById(R.id.lblToTitle);
        lblFromTitle = (TextView)messagePrepareView.findViewById(R.id.lblFromTitle);
        lblSender = (TextView)messagePrepareView.findViewById(R.id.lblSender);
		txtBody = (EditText)messagePrepareView.findViewById(R.id.txtBody);
		lnrBody = (LinearLayout)messagePrepareView.findViewById(R.id.lnrBody);
		lnrTo = (LinearLayout)messagePrepareView.findViewById(R.id.lnrTo);
		lnrFromParent = (LinearLayout)messagePrepareView.findViewById(R.id.lnrFromParent);
		lnrToParent = (LinearLayout)messagePrepareView.findViewById(R.id.lnrToParent);
		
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
        imgToStudents.setOnClickListener(new OnClick());
        lblToStudents.setOnClickListener(new OnClick());

		// The first counter shows the whole limit, because no sender overhead has been subtracted
		// yet.
		if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
			lblCharCount.setText("Characters " + smslimitCount + " left of " + smslimitCount);
		} else {
			lblCharCount.setText("Characters " + "160" + " left of 160");
		}
		lblTo.setText("Dear " + to + ",");
		lblSchool.setText(SchoolPreferences.getSchoolName(thisActivity));

		// fixed characters added to the message besides the school name
		startcount = SchoolPreferences.getSchoolName(thisActivity).length() + 21;

		// count is the number of characters just inserted, so 0 means a deletion or replacement
		// with nothing, and a positive value means new input to check.
		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// On deletion, only the remaining figure is updated, as filterCount minus the
				// current length.
				if (count == 0)
				{
					if (smsLimit != null && !smsLimit.equalsIgnoreCase(""))
					{
						lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of " + smslimitCount);
					} else {
						lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of " + "160");
					}
				} else if (count > 0) {
					// Scans the whole text, not only the inserted range. For each allowed
					// character it re-checks the budget, and it stops at the first disallowed
					// character.
					for (int i = 0; i < s.length(); i++)
					{
						// Only ASCII letters, digits, space and these symbols are accepted. The
						// escaped sequences also make the backslash an accepted character.
						String allowedChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ "
											+"abcdefghijklmnopqrstuvwxyz"
											+"1234567890"
											+"?/>,)(<.:\";'\\{\\}\\[\\]\\|*&^%$#@!~+=-_";
						if (allowedChar.contains(String.valueOf(s.charAt(i))))
						{
							// While the length is within filterCount, the counter shows the figure
							// left and finalCount re-arms the alert.
							if ((filterCount - s.length()) >= 0)
							{
								finalCount = true;
								Utilities.logI(((filterCount - s.length()) + " == " + filterCount));
									if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
										lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of " + smslimitCount);
									} else {
										lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of " + "160");
									}

							} else {
								// The alert appears only on the first overflow after text fit the
								// budget. Repeated overflow inside the same scan stays silent
								// because finalCount is then false.
								if (finalCount) {
									if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
										Utilities.showAlert(thisActivity, "You have reached " + smslimitCount + " characters");
									} else {
										Utilities.showAlert(thisActivity, "You have reached " + "160 characters");
									}
								}
								finalCount = false;
								try
								{
									// The start index simplifies to filterCount, so the text is
									// cut back to the budget. With filterCount 112 and 115
									// characters, chars 112 to 114 are removed. This is an edit,
									// so the watcher runs again for it.
									txtBody.getText().delete((s.length()-(s.length()-filterCount)), s.length());
								}
								catch (ArrayIndexOutOfBoundsException e)
								{
									e.printStackTrace();
								}
							}
						}else {

							// A character outside the set triggers the toast and removes every
							// occurrence of that character from the trimmed text. A lone character
							// clears the field instead.
							Toast.makeText(thisActivity, "Other languages are not supported", Toast.LENGTH_SHORT).show();
							if (s.length() > 1) {
								String strMsg = txtBody.getText().toString().trim();
								txtBody.setText("");
								strMsg = strMsg.replace(String.valueOf(s.charAt(i)), "");
								txtBody.setText(strMsg);
							} else {
								txtBody.setText("");
							}
							// Stops the scan, because setText has already replaced the text and
							// started a new watcher pass.
							break;
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
					
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		
		txtBody.addTextChangedListener(watcher);
		// Losing focus hides the soft keyboard for the body field.
		txtBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeypad(thisActivity, txtBody);
				}
			}
		});

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The shared Next button is shown again whenever this step returns to the foreground.
		HomeActivity.frmNext.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
	}
	
	/**
	 * One handler serves every sender and recipient option, matched by view id. Each image/label
	 * pair shares a case, so tapping either has the same effect.
	 */
	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// A sender case clears all sender radios, marks this one, sets sender, and
				// recomputes totalcount and filterCount from the current body length. The watcher
				// then cuts input against the new budget.
				case R.id.imgPrincipal:
				case R.id.lblPrincipal:
					buttonSelectFrom();
					imgPrincipal.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblPrincipal.setTextColor(Color.parseColor("#32B4DE"));
					totalcount=0;
					filterCount=0;
					totalcount = startcount + 9 + 8;
					sender = "Principal";
					if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
						lblCharCount.setText("Characters " + (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of " + smslimitCount);
						filterCount = smslimitCount - totalcount;
					} else {
						lblCharCount.setText("Characters " + (160 - totalcount - txtBody.getText().toString().length()) + " left of " + "160");
						filterCount = 160 - totalcount;
					}
					break;

				case R.id.imgHeadMistress:
			    case R.id.lblHeadMistress:	
			    	buttonSelectFrom();
			    	imgHeadMistress.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblHeadMistress.setTextColor(Color.parseColor("#32B4DE"));
					totalcount=0;
					filterCount=0;
					totalcount = startcount + 13 + 8;
					sender = "Head Mistress";
					if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
						lblCharCount.setText("Characters " + (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of " + smslimitCount);
						filterCount = smslimitCount - totalcount;
					} else {
						lblCharCount.setText("Characters " + (160 - totalcount - txtBody.getText().toString().length()) + " left of " + "160");
						filterCount = 160 - totalcount;
					}
			    	break;

			    // The Director image and label set the sender text to "Coordinator", with its 11
			    // characters in the overhead.
			    case R.id.imgDirector:
			    case R.id.lblDirector:	
			    	buttonSelectFrom();
			    	imgDirector.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblDirector.setTextColor(Color.parseColor("#32B4DE"));
					totalcount=0;
					filterCount=0;
					totalcount = startcount + 11 + 8;
					sender = "Coordinator";
					if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
						lblCharCount.setText("Characters " + (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of " + smslimitCount);
						filterCount = smslimitCount - totalcount;
					} else {
						lblCharCount.setText("Characters " + (160 - totalcount - txtBody.getText().toString().length()) + " left of " + "160");
						filterCount = 160 - totalcount;
					}
			    	break;

			    case R.id.imgManager:
			    case R.id.lblManager:	
			    	buttonSelectFrom();
			    	imgManager.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblManager.setTextColor(Color.parseColor("#32B4DE"));
					totalcount=0;
					filterCount=0;
					totalcount = startcount + 7 + 8;
					sender = "Manager";
					if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
						lblCharCount.setText("Characters " + (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of " + smslimitCount);
						filterCount = smslimitCount - totalcount;
					} else {
						lblCharCount.setText("Characters " + (160 - totalcount - txtBody.getText().toString().length()) + " left of " + "160");
						filterCount = 160 - totalcount;
					}
			    	break;

			    case R.id.imgTeacher:
			    case R.id.lblTeacher:	
			    	buttonSelectFrom();
			    	imgTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_select));
					lblTeacher.setTextColor(Color.parseColor("#32B4DE"));
					totalcount=0;
					filterCount=0;
					totalcount = startcount + 7 + 8;
					sender = "Teacher";
					if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
						lblCharCount.setText("Characters " + (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of " + smslimitCount);
						filterCount = smslimitCount - totalcount;
					} else {
						lblCharCount.setText("Characters " + (160 - totalcount - txtBody.getText().toString().length()) + " left of " + "160");
						filterCount = 160 - totalcount;
					}
			    	break;

			    // Others hides the body panel and opens a modal dialog for a custom name. The
			    // sender changes only after OK with a non-empty name.
			    case R.id.imgOthers:
			    case R.id.lblOthers:
					lnrBody.setVisibility(View.GONE);
			    	// A transparent, untitled window shows only the inflated popup layout.
			    	final Dialog dialog = new Dialog(thisActivity, android.R.style.Theme_Dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					LayoutInflater inflater = LayoutInflater.from(thisActivity);
					View view = inflater.inflate(R.layout.other_popup, null);					
					final EditText txtName = (EditText)view.findViewById(R.id.txtName);
					
					TextView btnOk = (TextView)view.findViewById(R.id.btnOk);
					TextView btnCancel = (TextView)view.findViewById(R.id.btnCancel);
					
					// Pre-fills the name kept from an earlier OK, which is empty until one
					// succeeds.
					if (!txtName.equals("")) {
						txtName.setText(strOthersName);
					}
					btnOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String name = txtName.getText().toString();
							if (name.equalsIgnoreCase("")) {
								Utilities.showAlert(thisActivity, "Please enter your name");
								txtName.requestFocus();
							} else {
								buttonSelectFrom();
								imgOthers.setImageDrawable(res.getDrawable(R.drawable.radio_select));
								lblOthers.setTextColor(Color.parseColor("#32B4DE"));
								totalcount=0;
								filterCount=0;
								// A custom name is counted by its real length, the same as the
								// final branch of the Next handler. For example, a 4-character
								// name with startcount 31 gives 43, leaving 117 of 160.
								totalcount = name.length() + startcount + 8;
								sender = name;
								strOthersName = name;
								if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
									lblCharCount.setText("Characters " + (smslimitCount - totalcount - txtBody.getText().toString().length()) + " left of " + smslimitCount);
									filterCount = smslimitCount - totalcount;
								} else {
									lblCharCount.setText("Characters " + (160 - totalcount - txtBody.getText().toString().length()) + " left of " + "160");
									filterCount = 160 - totalcount;
								}
								dialog.cancel();
								
							}
						}
					});
					
					// Cancel keeps the previous sender but resets the counter text to the full
					// limit. filterCount keeps its earlier value.
					btnCancel.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		            	public void onClick(View v) {
							lnrBody.setVisibility(View.GONE);
							if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
								lblCharCount.setText("Characters " + smslimitCount + " left of " + smslimitCount);
							} else {
								lblCharCount.setText("Characters " + "160" + " left of 160");
							}
		            		dialog.cancel();
		            	}
		            });

		            // Outside touches and Back do not close the dialog, so only OK or Cancel can
		            // close it.
		            dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setContentView(view);
		            dialog.show();
			    	break;

			    // A recipient case only changes to and the greeting. The greeting is not part of
			    // the budget arithmetic, so the counters stay as they are.
			    case R.id.imgToParents:
			    case R.id.lblToParents:	
			    	buttonSelectTo();
			    	imgToParents.setImageDrawable(res.getDrawable(R.drawable.radio_select));
			    	lblToParents.setTextColor(Color.parseColor("#32B4DE"));
			    	to = "Parents";
			    	lblTo.setText("Dear " + to + ",");
			    	break;

			    case R.id.imgToTeacher:
			    case R.id.lblToTeacher:	
			    	buttonSelectTo();
			    	imgToTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_select));
			    	lblToTeacher.setTextColor(Color.parseColor("#32B4DE"));
			    	to = "Teacher";
			    	lblTo.setText("Dear " + to + ",");
			    	break;

			    case R.id.imgToStudents:
			    case R.id.lblToStudents:	
			    	buttonSelectTo();
			    	imgToStudents.setImageDrawable(res.getDrawable(R.drawable.radio_select));
			    	lblToStudents.setTextColor(Color.parseColor("#32B4DE"));
			    	to = "Student";
			    	lblTo.setText("Dear " + to + ",");
			    	break;

			    
			}
		}
		
			/**
			 * Resets every sender option to the plain text color and unselected radio, so the
			 * caller can then mark exactly one as selected.
			 */
			private void buttonSelectFrom() 
			{
				lblPrincipal.setTextColor(res.getColor(R.color.text));
				lblHeadMistress.setTextColor(res.getColor(R.color.text));
				lblDirector.setTextColor(res.getColor(R.color.text));
				lblManager.setTextColor(res.getColor(R.color.text));
				lblTeacher.setTextColor(res.getColor(R.color.text));
				lblOthers.setTextColor(res.getColor(R.color.text));
				
				imgPrincipal.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgHeadMistress.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgDirector.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgManager.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgOthers.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				
			}
			
			/**
			 * Does the same reset for the three recipient options before one is marked.
			 */
			private void buttonSelectTo() 
			{
				lblToParents.setTextColor(res.getColor(R.color.text));
				lblToTeacher.setTextColor(res.getColor(R.color.text));
				lblToStudents.setTextColor(res.getColor(R.color.text));
				
				imgToParents.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgToTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				imgToStudents.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
				
			}
		} 
}
