/*
 * Shows the main fees menu and routes each of its four buttons to a fee screen by replacing the
 * content of HomeActivity's frmRoot container and pushing it on the back stack. onCreateView
 * inflates the layout, then onActivityCreated caches the activity and resources and wires the
 * buttons in init, and the inner OnClick handler uses those cached fields. Three buttons first
 * check Utilities.haveInternet, and all four log a Firebase analytics event with the teacher id
 * before navigating. The masters button skips the connectivity check and is shown only for admin
 * accounts. onResume clears the shared strFrom flag and titles the screen with the stored school
 * name.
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
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class Fees extends SchoolFragment {

    /**
     * Root view kept from onCreateView; init finds the four buttons inside it, so it must exist
     * before onActivityCreated.
     */
    View feesView;
    Activity thisActivity;
    Button btnRecordFee, btnFeesReport, btnFeesDue, btnFeesMasters;
    Resources res;

    public Fees() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        feesView =  inflater.inflate(R.layout.fees, container, false);
        return feesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Cached for the click handler's connectivity checks, alerts and preference reads; init
        // runs after this and before the superclass call.
        thisActivity =   getActivity();
        res = thisActivity.getResources();
        init();
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {

        btnRecordFee = (Button) feesView.findViewById(R.id.btnRecordFee);
        btnFeesReport = (Button) feesView.findViewById(R.id.btnFeesReport);
        btnFeesDue = (Button) feesView.findViewById(R.id.btnFeesDue);
        btnFeesMasters = (Button) feesView.findViewById(R.id.btnFeesMasters);

        // Separate OnClick instances are created, but dispatch inside the handler depends only on
        // the clicked view's id.
        btnRecordFee.setOnClickListener(new OnClick());
        btnFeesReport.setOnClickListener(new OnClick());
        btnFeesDue.setOnClickListener(new OnClick());
        btnFeesMasters.setOnClickListener(new OnClick());

        // Record and Due share one drawable and colour for their touch listeners, while Report and
        // Masters each get their own.
        btnRecordFee.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnFeesReport.setOnTouchListener(new OnTouchEvent(R.drawable.button_border, Color.parseColor("#ED7431")));
        btnFeesDue.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue, Color.parseColor("#23598f")));
        btnFeesMasters.setOnTouchListener(new OnTouchEvent(R.drawable.black_button_border, Color.parseColor("#505050")));

        // The account type is compared case-insensitively, so "Admin" or "ADMIN" also shows the
        // masters button; any other value hides it with GONE, so it takes no layout space.
        if (SchoolPreferences.getAccountType(thisActivity).equalsIgnoreCase("admin")) {
            btnFeesMasters.setVisibility(View.VISIBLE);
        } else {
            btnFeesMasters.setVisibility(View.GONE);
        }

    }


    /**
     * Inner, non-static class so it can use the fragment's cached fields and getFragmentManager;
     * in each case the new fragment's class name serves as both the transaction tag and the
     * back-stack name.
     */
    public class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            switch (view.getId()){

                case R.id.btnRecordFee:

                    if(Utilities.haveInternet(thisActivity)){

                        // Records the flow being entered in the static strFrom field before
                        // navigating; this fragment's onResume clears it when the user comes back.
                        HomeActivity.strFrom = "feesRecord";

                        // Call at Analytical event
                        Bundle bundle = new Bundle();
                        // The empty-string concatenation converts the teacher id to its string
                        // form for the bundle.
                        bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle.putString("action_name", "button_click");
                        // The event is logged only after connectivity has been confirmed, just
                        // before the transaction; the masters case below logs its event with no
                        // check.
                        HomeActivity.getFireBaseObject().logEvent("COLLECT_FEES", bundle);

                        FeesRecordSearch frag = new FeesRecordSearch();

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction);
                        transaction.replace(R.id.frmRoot, frag, "FeesRecordSearch");
                        transaction.addToBackStack("FeesRecordSearch");
                        transaction.commit();
                    }
                    else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;

                // The bundle, frag and transaction declared in this case are scoped to the whole
                // switch body rather than a block, which is why the later cases use distinct names
                // such as bundle_Report and transaction_due.
                case R.id.btnFeesMasters:

                    // Call at Analytical event
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                    bundle.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("FEES_MASTER", bundle);

                    // Opens FeesViewEdit with no connectivity check and does not set strFrom,
                    // which onResume left empty; FeeMasters' edit button opens the same class
                    // after setting strFrom to "editFeesGroup".
                    FeesViewEdit frag = new FeesViewEdit();

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transaction);
                    transaction.replace(R.id.frmRoot, frag, "FeesViewEdit");
                    transaction.addToBackStack("FeesViewEdit");
                    transaction.commit();
                    break;

                case R.id.btnFeesReport:

                    if(Utilities.haveInternet(thisActivity)){

                        // Set to "feesReport" before the FeesReport fragment is created and its
                        // transaction committed.
                        HomeActivity.strFrom = "feesReport";

                        // Call at Analytical event
                        Bundle bundle_Report = new Bundle();
                        bundle_Report.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle_Report.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent("FEES_REPORT", bundle_Report);

                        FeesReport feesReport = new FeesReport();

                        FragmentTransaction transaction_Report = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction_Report);
                        transaction_Report.replace(R.id.frmRoot, feesReport, "FeesReport");
                        transaction_Report.addToBackStack("FeesReport");
                        transaction_Report.commit();
                    }
                    else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;

                case R.id.btnFeesDue:

                    if(Utilities.haveInternet(thisActivity)){

                        FeesDue due = new FeesDue();

                        // Call at Analytical event
                        Bundle bundle_due = new Bundle();
                        bundle_due.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        bundle_due.putString("action_name", "button_click");
                        HomeActivity.getFireBaseObject().logEvent("FEES_DUE_UNPAID", bundle_due);

                        FragmentTransaction transaction_due = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(transaction_due);
                        transaction_due.replace(R.id.frmRoot, due, "FeesDue");
                        transaction_due.addToBackStack("FeesDue");
                        transaction_due.commit();

                    }
                    else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;

            }


        }
    }


    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.strFrom = "";
        // The title is the stored school name with a space appended after every character but the
        // last; for example, "Oak Hill" becomes "O a k   H i l l", with three spaces where the
        // original single space was.
        StringBuilder sb = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));

        // Uppercases letter by letter in place, so the spacing is kept and "O a k   H i l l"
        // becomes "O A K   H I L L".
        for (int i = 0; i < sb.length(); i++) {
            char currentChar = sb.charAt(i);
            if (Character.isLowerCase(currentChar)) {
                sb.setCharAt(i, Character.toUpperCase(currentChar));
            }
        }
        HomeActivity.lblTitle.setText(sb);
        // Sets the same grey background and toolbar visibility as the masters screen, with the
        // back frames shown and the next and profile frames hidden.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores only the white background and hides the profile frame, leaving the title and
        // the other frames for the next screen to set.
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);

    }
}
