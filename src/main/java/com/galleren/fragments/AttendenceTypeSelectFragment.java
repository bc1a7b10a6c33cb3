/*
 * Shows an attendance menu with two labels. When a label is tapped and a connection is available,
 * the fragment in the frmRoot container is replaced by either the class-and-section picker or the
 * absent report, and that change is added to the back stack. onCreateView inflates the layout and
 * calls init, which sets up HomeActivity's header views and gives both labels a click listener.
 * onResume resets HomeActivity's static navigation frames. The casts in init require the host
 * activity to be a HomeActivity.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class AttendenceTypeSelectFragment extends SchoolFragment {

    /**
     * Captured in onCreateView; init and the click handler read it, so they depend on onCreateView
     * having run first.
     */
    Activity thisActivity;
    Context context;
    View rootView;
    Resources res;
    private TextView lblMarkAbsent, lblViewAbsentReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        context = thisActivity.getApplicationContext();
        res = thisActivity.getResources();

        rootView = inflater.inflate(R.layout.fragment_attendence_type_select, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Shows the main title with the attendance string and hides the rlyCicoHeader layout before
     * the labels are wired.
     */
    private void init(View rootView) {
        ((HomeActivity) thisActivity).lnrMainTitle.setVisibility(View.VISIBLE);
        ((HomeActivity) thisActivity).lblmainTitle.setText(thisActivity.getString(R.string.attendence));
        ((HomeActivity) thisActivity).rlyCicoHeader.setVisibility(View.GONE);

        lblMarkAbsent = (TextView) rootView.findViewById(R.id.lblMarkAbsent);
        lblViewAbsentReport = (TextView) rootView.findViewById(R.id.lblViewAbsentReport);

        lblMarkAbsent.setOnClickListener(new OnClick());
        lblViewAbsentReport.setOnClickListener(new OnClick());
    }

    /**
     * Runs again when back navigation returns here from a pushed fragment, so the back frames are
     * shown and next is hidden each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
    }

    /**
     * Branches on the clicked view's id; any other id does nothing.
     */
    private class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle args;
            Fragment fmnt;
            FragmentTransaction ft;
            switch (v.getId()) {
                case R.id.lblMarkAbsent:
                    if (Utilities.haveInternet(thisActivity)) {
                        // Static flag on HomeActivity, set only on this path; the report path
                        // leaves it unchanged.
                        HomeActivity.strFrom = "absent";
                        args = new Bundle();
                        // The same Bundle is logged as a MARK_ATTENDANCE event and then passed to
                        // SelectClassSectionFragment, so it carries the user_id, action_name and
                        // absent keys.
                        args.putString("user_id", "" + SchoolPreferences.getTeacherId(thisActivity));
                        args.putString("action_name", "button_click");
                        args.putString("absent", "absent");
                        HomeActivity.getFireBaseObject().logEvent("MARK_ATTENDANCE", args);
                        fmnt = new SelectClassSectionFragment();
                        ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        fmnt.setArguments(args);
                        ft.replace(R.id.frmRoot, fmnt, "SelectClassSectionFragment");
                        ft.addToBackStack("SelectClassSectionFragment");
                        ft.commit();
                    } else {
                        // With no connection nothing is replaced; only this alert appears.
                        Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
                    }
                    break;
                case R.id.lblViewAbsentReport:
                    if (Utilities.haveInternet(thisActivity)) {
                        args = new Bundle();
                        // Only the absent key is passed here, and no analytics event is logged.
                        args.putString("absent", "absent");
                        fmnt = new ViewAbsentReportWithSearch();
                        ft = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        fmnt.setArguments(args);
                        ft.replace(R.id.frmRoot, fmnt, "ViewAbsentReportWithSearch");
                        ft.addToBackStack("ViewAbsentReportWithSearch");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, "Unable to connect server. Please try again later!");
                    }
                    break;
            }
        }
    }
}
