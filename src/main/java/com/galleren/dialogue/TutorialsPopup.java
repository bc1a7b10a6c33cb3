/*
 * Shows a multi-page tutorial in a Dialog built from R.layout.tutorial_new and moves between pages
 * by switching view visibility. onCreate sets the content view and then calls init, which clears
 * the tutorial flag in SchoolPreferences, fills in the school name, looks up every page and
 * button, shows the first page and gives each button an OnClick listener. OnClick steps forward
 * through the First, Second, Seventh, Third and Fourth pages and back again. Each step hides one
 * content panel with its blur panel and shows the next pair, and any skip button dismisses the
 * dialog.
 */
package com.galleren.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;

public class TutorialsPopup extends Dialog {
	Context thisContext;
	Activity thisActivity;
	TextView lblSchoolName;
	/**
	 * Navigation buttons. The page each one leads to is set by the switch in OnClick, not by its
	 * name: for example, imgFirstNext leaves the Second page for the Seventh.
	 */
	ImageView imgMainSkip, imgHowitWorks, imgFirstPrevious, imgFirstSkip, imgFirstNext, imgSecondPrevious, imgSecondSkip,
			imgSecondNext, imgFirstPrevious7, imgFirstNext7, imgFirstSkip7, imgThirdPrevious, imgThirdSkip;
	/**
	 * Each content panel has a blur panel of the same ordinal on the next line. Every OnClick case
	 * changes a content panel and its blur panel together, so the two stay in step.
	 */
	LinearLayout lnrFirstTutorial, lnrSecondTutorial, lnrThirdTutorial, lnrFourthTutorial, lnrSeventhTutorial;
	RelativeLayout rlyFirstTutorialBlur, rlySecondTutorialBlur, rlyThirdTutorialBlur, rlyFourthTutorialBlur, rlySeventhTutorialBlur;
	
	/**
	 * Leaves thisActivity null; init needs only thisContext, for its SchoolPreferences calls.
	 */
	public TutorialsPopup(Context context, int theme) {
		super(context, theme);
		thisContext = context;

	}

	public TutorialsPopup(Context context, Activity activity, int theme) {
		super(context, theme);
		thisContext = context;
		thisActivity = activity;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must follow setContentView, because each findViewById in it searches this layout.
		// An id missing from the layout leaves a null field that fails on its first use in init.
		setContentView(R.layout.tutorial_new);
		init();
	}
	
	/**
	 * Every button gets its own instance of this listener. It holds no state, reads the outer
	 * dialog's fields and picks the action from the clicked view's id.
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Any of these five skip ids closes the dialog from whatever page is showing. The
			// tutorial flag was already cleared in init, so skipping writes no preference.
			case R.id.imgMainSkip:
			case R.id.imgFirstSkip:
			case R.id.imgFirstSkip7:
			case R.id.imgSecondSkip:
			case R.id.imgThirdSkip:
				dismiss();
				break;

			case R.id.imgHowitWorks:
				lnrFirstTutorial.setVisibility(View.GONE);
				rlyFirstTutorialBlur.setVisibility(View.GONE);
				lnrSecondTutorial.setVisibility(View.VISIBLE);
				rlySecondTutorialBlur.setVisibility(View.VISIBLE);
				break;

			case R.id.imgFirstNext:
				lnrSecondTutorial.setVisibility(View.GONE);
				rlySecondTutorialBlur.setVisibility(View.GONE);
				lnrSeventhTutorial.setVisibility(View.VISIBLE);
				rlySeventhTutorialBlur.setVisibility(View.VISIBLE);
				break;

			case R.id.imgFirstPrevious: 
				lnrSecondTutorial.setVisibility(View.GONE);
				rlySecondTutorialBlur.setVisibility(View.GONE);
				lnrFirstTutorial.setVisibility(View.VISIBLE);
				rlyFirstTutorialBlur.setVisibility(View.VISIBLE);
				break;

			// Goes back from the Third page to the Seventh, undoing imgFirstNext7.
			case R.id.imgSecondPrevious:
				lnrThirdTutorial.setVisibility(View.GONE);
				rlyThirdTutorialBlur.setVisibility(View.GONE);
				lnrSeventhTutorial.setVisibility(View.VISIBLE);
				rlySeventhTutorialBlur.setVisibility(View.VISIBLE);
				break;
			case R.id.imgFirstPrevious7: 
				lnrSeventhTutorial.setVisibility(View.GONE);
				rlySeventhTutorialBlur.setVisibility(View.GONE);
				lnrSecondTutorial.setVisibility(View.VISIBLE);
				rlySecondTutorialBlur.setVisibility(View.VISIBLE);
				break;
			case R.id.imgThirdPrevious:
				lnrFourthTutorial.setVisibility(View.GONE);
				rlyFourthTutorialBlur.setVisibility(View.GONE);
				lnrThirdTutorial.setVisibility(View.VISIBLE);
				rlyThirdTutorialBlur.setVisibility(View.VISIBLE);
				break;
			// This case shows the new pair before hiding the old one, unlike the other cases. All
			// four calls run in one click handler, so the result is the same.
			case R.id.imgFirstNext7:
				lnrThirdTutorial.setVisibility(View.VISIBLE);
				rlyThirdTutorialBlur.setVisibility(View.VISIBLE);
				lnrSeventhTutorial.setVisibility(View.GONE);
				rlySeventhTutorialBlur.setVisibility(View.GONE);
				break;
			case R.id.imgSecondNext:
				lnrThirdTutorial.setVisibility(View.GONE);
				rlyThirdTutorialBlur.setVisibility(View.GONE);
				lnrFourthTutorial.setVisibility(View.VISIBLE);
				rlyFourthTutorialBlur.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	public void init() {
		// Runs on every creation, before any view lookup, so the flag is cleared even if the user
		// skips at once.
		SchoolPreferences.setTutorial(thisContext, false);
		lblSchoolName = (TextView) findViewById(R.id.lblSchoolName);
		lblSchoolName.setText(SchoolPreferences.getSchoolName(thisContext));
		imgMainSkip = (ImageView) findViewById(R.id.imgMainSkip);
		imgHowitWorks = (ImageView) findViewById(R.id.imgHowitWorks);
		imgFirstPrevious = (ImageView) findViewById(R.id.imgFirstPrevious);
		imgFirstSkip = (ImageView) findViewById(R.id.imgFirstSkip);
		imgFirstNext = (ImageView) findViewById(R.id.imgFirstNext);
		imgSecondPrevious = (ImageView) findViewById(R.id.imgSecondPrevious);
		imgSecondSkip = (ImageView) findViewById(R.id.imgSecondSkip);
		imgSecondNext = (ImageView) findViewById(R.id.imgSecondNext);
		imgFirstPrevious7 = (ImageView) findViewById(R.id.imgFirstPrevious7);
		imgFirstNext7 = (ImageView) findViewById(R.id.imgFirstNext7);
		imgFirstSkip7 = (ImageView) findViewById(R.id.imgFirstSkip7);
		imgThirdPrevious = (ImageView) findViewById(R.id.imgThirdPrevious);
		imgThirdSkip = (ImageView) findViewById(R.id.imgThirdSkip);
		lnrFirstTutorial = (LinearLayout) findViewById(R.id.lnrFirstTutorial);
		lnrSecondTutorial = (LinearLayout) findViewById(R.id.lnrSecondTutorial);
		lnrThirdTutorial = (LinearLayout) findViewById(R.id.lnrThirdTutorial);
		lnrFourthTutorial = (LinearLayout) findViewById(R.id.lnrFourthTutorial);
		lnrSeventhTutorial = (LinearLayout) findViewById(R.id.lnrSeventhTutorial);
		rlyFirstTutorialBlur = (RelativeLayout) findViewById(R.id.rlyFirstTutorialBlur);
		rlySecondTutorialBlur = (RelativeLayout) findViewById(R.id.rlySecondTutorialBlur);
		rlyThirdTutorialBlur = (RelativeLayout) findViewById(R.id.rlyThirdTutorialBlur);
		rlyFourthTutorialBlur = (RelativeLayout) findViewById(R.id.rlyFourthTutorialBlur);
		rlySeventhTutorialBlur = (RelativeLayout) findViewById(R.id.rlySeventhTutorialBlur);
		// Only the First pair is made visible here. The starting visibility of the other pages
		// comes from the layout file.
		lnrFirstTutorial.setVisibility(View.VISIBLE);
		rlyFirstTutorialBlur.setVisibility(View.VISIBLE);
		// All 13 buttons are wired to OnClick, including imgSecondPrevious, which moves from Third
		// back to Seventh.
		imgMainSkip.setOnClickListener(new OnClick());
		imgHowitWorks.setOnClickListener(new OnClick());
		imgFirstPrevious.setOnClickListener(new OnClick());
		imgFirstSkip.setOnClickListener(new OnClick());
		imgFirstNext.setOnClickListener(new OnClick());
		imgFirstPrevious7.setOnClickListener(new OnClick());
		imgFirstSkip7.setOnClickListener(new OnClick());
		imgFirstNext7.setOnClickListener(new OnClick());
		imgSecondPrevious.setOnClickListener(new OnClick());
		imgSecondSkip.setOnClickListener(new OnClick());
		imgSecondNext.setOnClickListener(new OnClick());
		imgThirdPrevious.setOnClickListener(new OnClick());
		imgThirdSkip.setOnClickListener(new OnClick());
	}
}
