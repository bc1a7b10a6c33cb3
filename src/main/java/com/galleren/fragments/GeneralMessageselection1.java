/*
 * Lets a user choose how to address a general message: by class, by a single student, or by group.
 * onCreateView inflates the layout, and init wires all three buttons to one shared click handler.
 * onResume rewrites the title bar and navigation frames that live as static fields on
 * HomeActivity. Each click logs an analytics event, sets HomeActivity.strFrom to a tag for the
 * chosen path, and swaps the next fragment into frmRoot on the back stack. With no connection it
 * shows an alert instead. Only the student path passes on this fragment's action_name argument.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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

public class GeneralMessageselection1 extends SchoolFragment{
    View rootView;
    Button btnSelectClass,btnSelectStudent,btnSelectGroup;
    Activity thisActivity;
    Resources res;
    Bundle args;
    /**
     * Defaults to empty, so a missing argument bundle or key still forwards a non-null value to
     * SelectClassSectionFragment1.
     */
    String action_name="";
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        thisActivity = getActivity();
        res = thisActivity.getResources();
        rootView = inflater.inflate(R.layout.general_message_selection,container,false);
        init();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every findViewById here is called on rootView.
     */
    private void init(){
        args = getArguments();
        if(args!=null){
            action_name = args.getString("action_name", "");
        }
        btnSelectClass = (Button)rootView.findViewById(R.id.btnSelectClass);
        btnSelectStudent = (Button)rootView.findViewById(R.id.btnSelectStudent);
        btnSelectGroup = (Button)rootView.findViewById(R.id.btnSelectGroup);

        btnSelectClass.setOnClickListener(new OnClick());
        btnSelectStudent.setOnClickListener(new OnClick());
        btnSelectGroup.setOnClickListener(new OnClick());


        // Each button gets its own listener instance, built from the same drawable and colour
        // values.
        btnSelectClass.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
        btnSelectStudent.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
        btnSelectGroup.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
    }

    @Override
    public void onResume(){
        super.onResume();
        String school_name = SchoolPreferences.getSchoolName(thisActivity);
        // The regex matches every character not at the end of the string, and "$0 " appends a
        // space after it. So "abc" becomes "a b c", with no trailing space. The loop below then
        // uppercases it to "A B C".
        StringBuilder str = new StringBuilder(school_name.replaceAll(".(?!$)","$0 "));
        for(int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            if(Character.isLowerCase(c)) {
                str.setCharAt(i, Character.toUpperCase(c));
            }
        }
        // Set in onResume rather than onCreateView, so the title is applied again each time this
        // fragment returns from the back stack.
        HomeActivity.lblTitle.setText(str);
        // These frames are static and shared with other screens, so each resume re-applies this
        // screen's back and next visibility.
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.naviation="";
    }
    public class OnClick implements  View.OnClickListener{
        @Override
        public void onClick(View v) {
            FragmentTransaction ft;
            Fragment form;
            // One listener class serves all three buttons and dispatches on the view id. Any other
            // id matches no case and does nothing.
            switch (v.getId()){
                case R.id.btnSelectClass:
                    // On this path the analytics event is logged only when online; the group and
                    // student paths log before checking connectivity.
                    if(Utilities.haveInternet(thisActivity)) {
                        Bundle bundel = new Bundle();
                        bundel.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundel.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent("SELECT_CLASS", bundel);
                        // Set before the transaction commits; each path stores a different tag
                        // here.
                        HomeActivity.strFrom = "general_class";
                        form = new SendMessageSelectClass1();
                        ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, form, "SendMessageSelectClass");
                        // Adding the transaction to the back stack lets Back return to this
                        // selection screen instead of leaving it.
                        ft.addToBackStack("SendMessageSelectClass");
                        ft.commit();
                    }else{
                        // The OK listener is empty, so the button only dismisses the dialog.
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                })
                                .setMessage("Unable to connect server. Please try again later!")
                                .create()
                                .show();
                    }
                    break;
                case R.id.btnSelectGroup:
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id",""+ SchoolPreferences.getTeacherId(thisActivity));
                    bundle.putString("action_name","button_click");
                    HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.select_group), bundle);
                    if (Utilities.haveInternet(thisActivity)) {
                        HomeActivity.strFrom = "general_message";
                        form = new GroupSelectClass1();
                        ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, form, "GroupSelectClass");
                        ft.addToBackStack("GroupSelectClass");
                        ft.commit();
                    } else {
                        // This path uses the shared Utilities.showAlert with a string resource,
                        // while the other two paths build the dialog inline with a fixed message.
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.API_PROBLEM));
                    }
                    break;
                case R.id.btnSelectStudent:
                    // Reuses the bundle variable declared in the group case, since all cases of a
                    // switch share one scope; it is reassigned here, not redeclared.
                    bundle = new Bundle();
                    bundle.putString("user_id",""+ SchoolPreferences.getTeacherId(thisActivity));
                    bundle.putString("action_name","button_click");
                    HomeActivity.getFireBaseObject().logEvent(thisActivity.getResources().getString(R.string.select_student), bundle);
                    if (Utilities.haveInternet(thisActivity)) {
                        // A separate bundle becomes the next fragment's arguments and carries only
                        // action_name, apart from the analytics bundle above.
                        Bundle bundel = new Bundle();
                        bundel.putString("action_name", action_name);
                        HomeActivity.strFrom = "general_student";
                        Fragment callForm = new SelectClassSectionFragment1();
                        callForm.setArguments(bundel);
                        ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, callForm, "SelectClassSectionFragment");
                        ft.addToBackStack("SelectClassSectionFragment");
                        ft.commit();
                    } else {
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.app_name))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                })
                                .setMessage("Unable to connect server. Please try again later!")
                                .create()
                                .show();
                    }
                    break;
            }
        }
    }
}
