/*
 * Offers two ways into message sending, by class or by student, both opening
 * SelectClassSectionFragment in frmRoot on the back stack. The only difference between the two
 * buttons is the value written to the static HomeActivity.strFrom before the transaction commits.
 * onResume sets the HomeActivity title to the spaced, upper-cased school name and shows the header
 * frames. With no connection a dialog is shown instead and nothing is navigated.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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

public class GeneralMessageClassSelection extends SchoolFragment {
    Activity thisActivity;
    View v;
    Resources res;
    Button btnSelectClass, btnSelectStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        v = inflater.inflate(R.layout.general_message_class_selection, container, false);
        init();
        return v;
    }

    private void init() {

        btnSelectClass = (Button) v.findViewById(R.id.btnSelectClass);
        btnSelectStudent = (Button) v.findViewById(R.id.btnSelectStudent);

        // One OnClick class serves both buttons and chooses the action by view id.
        btnSelectClass.setOnClickListener(new OnClick());
        btnSelectStudent.setOnClickListener(new OnClick());

        // Both buttons get the same drawable and colour for their touch feedback.
        btnSelectClass.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnSelectStudent.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));


    }

    @Override
    public void onResume() {
        super.onResume();
        // The regex adds a space after every character except the last, so a school name "Oak"
        // becomes "O a k"; '.' does not match line breaks, so none is added after one.
        final StringBuilder str = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        // Upper-cases each lower-case letter in place, turning "O a k" into "O A K".
        for (int i = 0; i < str.length(); i++) {
            char currentChar = str.charAt(i);
            if (Character.isLowerCase(currentChar)) {
                currentChar = Character.toUpperCase(currentChar);
                str.setCharAt(i, currentChar);
            }
        }
        // Writes straight to HomeActivity's static views, so that activity must already have set
        // them up.
        HomeActivity.lblTitle.setText(str);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
    }

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

                case R.id.btnSelectClass: {
                    if (Utilities.haveInternet(thisActivity)) {
                        // strFrom must be set before the commit, since it is the only thing that
                        // tells the two buttons' paths apart.
                        HomeActivity.strFrom = "general_class";
                        Fragment fr = new SelectClassSectionFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, fr, "SelectClassSectionFragment");
                        // The back-stack entry lets Back return to this selection screen.
                        ft.addToBackStack("SelectClassSectionFragment");
                        ft.commit();
                    } else {
                        // The OK handler is empty, so the button only closes the dialog and the
                        // user stays on this screen.
                        AlertDialog alertDialog = new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setMessage("Unable to connect server. Please try again later!").create();
                        alertDialog.show();
                    }
                }
                break;

                case R.id.btnSelectStudent: {
                    if (Utilities.haveInternet(thisActivity)) {
                        HomeActivity.strFrom = "general_student";
                        Fragment fr = new SelectClassSectionFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, fr, "SelectClassSectionFragment");
                        ft.addToBackStack("SelectClassSectionFragment");
                        ft.commit();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setMessage("Unable to connect server. Please try again later!").create();
                        alertDialog.show();
                    }
                }
                break;
            }
        }
    }
}
