/*
 * Shows either the terms-and-conditions label or the privacy-policy label from one shared layout,
 * choosing between them by the "tag" string in the fragment's arguments.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleren.R;

public class TermsAndConditions extends SchoolFragment {

    Activity thisActivity;
    Resources res;
    View v;
    Bundle b;
    String tag;

    TextView lblTermsAndConditions, lblPrivacyPolicy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        v = inflater.inflate(R.layout.terms_and_conditions, container, false);
        init(v);
        return v;
    }

    /**
     * Expects the fragment's arguments to hold a "tag" string, since both are read without a null
     * check. A tag of "terms" in any letter case shows only the terms label; any other value shows
     * only the privacy label.
     */
    private void init(View view) {
        b = getArguments();
        tag = b.getString("tag");

        lblTermsAndConditions = view.findViewById(R.id.lblTermsAndConditions);
        lblPrivacyPolicy = view.findViewById(R.id.lblPrivacyPolicy);

        if(tag.equalsIgnoreCase("terms")){
            lblTermsAndConditions.setVisibility(View.VISIBLE);
            lblPrivacyPolicy.setVisibility(View.GONE);
        }else {
            lblTermsAndConditions.setVisibility(View.GONE);
            lblPrivacyPolicy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
