/*
 * Shows the fee-masters menu with three buttons and, on a click, swaps the content of
 * HomeActivity's frmRoot container for the chosen fee screen, pushing it on the back stack so Back
 * returns here. onCreateView inflates the layout, then onActivityCreated caches the activity and
 * resources before wiring the buttons, and the OnClick handler reads those cached fields.
 * Navigation happens only when Utilities.haveInternet reports a connection; otherwise an alert is
 * shown. While visible, the fragment drives HomeActivity's static title and toolbar views and
 * clears the static strFrom flag each time it resumes.
 */
package com.galleren.fragments;

import android.app.Activity;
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
import com.galleren.utilities.Utilities;

public class FeeMasters extends SchoolFragment{

    /**
     * Root view kept from onCreateView; init looks the buttons up inside it, so it must be set
     * before onActivityCreated runs.
     */
    View feesView;
    Activity thisActivity;
    Button btnCreateFee, btnEditFee, btnAssignFee;
    Resources res;

    public FeeMasters() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        feesView =  inflater.inflate(R.layout.fees_masters, container, false);
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Cached here because the click handler later needs the activity for the connectivity
        // check and alerts, and res supplies the alert text; init runs after this and before the
        // superclass call, relying on feesView already being inflated.
        thisActivity =   getActivity();
        res = thisActivity.getResources();
        init();
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {

        btnCreateFee = (Button) feesView.findViewById(R.id.btnCreateFee);
        btnEditFee = (Button) feesView.findViewById(R.id.btnEditFee);
        btnAssignFee = (Button) feesView.findViewById(R.id.btnAssignFee);

        // Each button gets its own OnClick instance, but the handler tells buttons apart only by
        // view id, so they all behave as one shared handler would.
        btnCreateFee.setOnClickListener(new OnClick());
        btnEditFee.setOnClickListener(new OnClick());
        btnAssignFee.setOnClickListener(new OnClick());

        btnCreateFee.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnEditFee.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnAssignFee.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
    }


    /**
     * Inner, non-static class so it can reach the fragment's cached activity, resources and
     * getFragmentManager; each case uses the new fragment's class name as both the transaction tag
     * and the back-stack name.
     */
    public class OnClick implements View.OnClickListener{


        @Override
        public void onClick(View view) {
            switch (view.getId()){

                case R.id.btnAssignFee:
                    if(Utilities.haveInternet(thisActivity)){

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        FeesAssignAmount frag = new FeesAssignAmount();

                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, frag, "FeesAssignAmount");
                        transaction.addToBackStack("FeesAssignAmount");
                        transaction.commit();
                    }
                    else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;

                case R.id.btnCreateFee:

                    if(Utilities.haveInternet(thisActivity)){

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        FeeCreateEdit frag = new FeeCreateEdit();

                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, frag, "FeeCreateEdit");
                        transaction.addToBackStack("FeeCreateEdit");
                        transaction.commit();
                    }
                    else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;

                case R.id.btnEditFee:


                    if(Utilities.haveInternet(thisActivity)){

                        // Set before the transaction is committed, so the value is in place when
                        // FeesViewEdit starts; the static field keeps it until some screen changes
                        // it, and this fragment clears it again in onResume.
                        HomeActivity.strFrom = "editFeesGroup";
                        FeesViewEdit frag = new FeesViewEdit();

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, frag, "FeesViewEdit");
                        transaction.addToBackStack("FeesViewEdit");
                        transaction.commit();
                    }
                    else {

                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;
            }


        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Clears the shared flag so a value set by the edit button does not carry over after the
        // user comes back here via Back.
        HomeActivity.strFrom = "";
        // The regex appends a space after every character except the last, so "FEES MASTER"
        // becomes "F E E S   M A S T E R", with three spaces between the words because the
        // original space also gets one appended.
        StringBuilder sb = new StringBuilder("FEES MASTER".replaceAll(".(?!$)", "$0 "));

        // Uppercases any lowercase letters in place; this literal is already uppercase, so here
        // the loop leaves it unchanged.
        for (int i = 0; i < sb.length(); i++) {
            char currentChar = sb.charAt(i);
            if (Character.isLowerCase(currentChar)) {
                sb.setCharAt(i, Character.toUpperCase(currentChar));
            }
        }
        HomeActivity.lblTitle.setText(sb);
        // Sets the grey background and toolbar state for this screen; onPause only restores the
        // white background and hides the profile frame, so the back and next frames keep whatever
        // the following screen sets.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);

    }
}
