/*
 * Collects one search filter for the absent report and opens the results fragment. Text watchers
 * on the mobile and first-name fields hide the other inputs while one of them has text, so only
 * one filter is active at a time. Search runs only when there is an internet connection: it checks
 * whichever field is visible, puts the filters into a Bundle, and replaces frmRoot with
 * ViewAbsentReportList on the back stack. The class label instead opens SelectClassSectionFragment
 * in the same container.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.Utilities;

public class ViewAbsentReportWithSearch extends SchoolFragment {
    Activity thisActivity;
    View v;
    Resources res;

    Button btnSearch;
    EditText txtMobile, txtFirstName;
    TextView  lblClass;

    String mobile = "", firstname = "",classname = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_absent_report, container, false);
        thisActivity = getActivity();
        res = thisActivity.getResources();
        init(v);
        return v;
    }

    /**
     * Sets the HomeActivity title, wires the watchers, and attaches a separate OnClick instance to
     * the search button and to the class label. Both instances dispatch on the view id.
     */
    private void init(View view) {
        ((HomeActivity) thisActivity).lblmainTitle.setText(thisActivity.getString(R.string.absent_report_new));

        txtMobile = view.findViewById(R.id.txtMobile);
        txtFirstName = view.findViewById(R.id.txtFirstName);

        lblClass = view.findViewById(R.id.lblClass);


        btnSearch = view.findViewById(R.id.btnSearch);

        textWatcher();

        btnSearch.setOnClickListener(new OnClick());
        lblClass.setOnClickListener(new OnClick());
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
    }

    public void textWatcher(){
        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a name hides the mobile field and the class label. Clearing the name
                // shows all three inputs again.
                if(s.length() == 0){
                    txtFirstName.setVisibility(View.VISIBLE);
                     txtMobile.setVisibility(View.VISIBLE);
                     lblClass.setVisibility(View.VISIBLE);
                }else{
                    txtFirstName.setVisibility(View.VISIBLE);
                     txtMobile.setVisibility(View.GONE);
                     lblClass.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a mobile number hides the name field and the class label. Clearing the
                // number shows all three inputs again.
                if(s.length() == 0){
                    txtFirstName.setVisibility(View.VISIBLE);
                    txtMobile.setVisibility(View.VISIBLE);
                    lblClass.setVisibility(View.VISIBLE);
                }else{
                    txtFirstName.setVisibility(View.GONE);
                    txtMobile.setVisibility(View.VISIBLE);
                    lblClass.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void searchAbsentReport() {
        // The filters are reset on every search so values from an earlier search are not sent
        // again.
        mobile = "";
        firstname = "";
        classname = "";

        // The mobile check comes first. With both fields empty, all inputs are visible, so this
        // branch runs and asks for a mobile number. For example, typing "ab" as a name hides the
        // mobile field, so the name branch runs, passes the 2-character minimum, and searches.
        if(txtMobile.getVisibility() == View.VISIBLE){
            if (txtMobile.getText().toString().length() > 0){
                mobile = txtMobile.getText().toString();
                searchStudentRecord();
            }else if (txtMobile.getText().toString().length() == 0) {
                Utilities.showAlert(thisActivity, "Please enter mobile number");
                txtMobile.requestFocus();
            }
        }else if(txtFirstName.getVisibility() == View.VISIBLE){
            // The length test counts the untrimmed text, but the stored name is trimmed.
            if(txtFirstName.getText().toString().length() >= 2){
                firstname = txtFirstName.getText().toString().trim();
                searchStudentRecord();
            }else if(txtFirstName.getText().toString().length() < 2) {
                Utilities.showAlert(thisActivity, "Please enter minimum 2 characters");
                txtFirstName.requestFocus();
            }
        }else if(lblClass.getVisibility() == View.VISIBLE){
            searchStudentRecord();
        }else{
            Utilities.showAlert(thisActivity, "Please give anyone detail for search");

        }
    }

    private void searchStudentRecord() {
        // Navigation happens only when at least one filter is non-empty. Clearing both fields
        // fires the watchers with length 0, which makes all three inputs visible again.
        if(!mobile.equalsIgnoreCase("") || !firstname.equalsIgnoreCase("") ||!classname.equalsIgnoreCase("")) {
            txtMobile.setText("");
            txtFirstName.setText("");
            Bundle b = new Bundle();
            b.putString("mobile", mobile);
            b.putString("firstname", firstname);
            b.putString("class", classname);

            ViewAbsentReportList ls = new ViewAbsentReportList();
            ls.setArguments(b);
            FragmentTransaction trn = getFragmentManager().beginTransaction();
            Utilities.setAnimation(trn);
            // Added to the back stack so Back returns to this form.
            trn.replace(R.id.frmRoot, ls, "ViewAbsentReportList");
            trn.addToBackStack("ViewAbsentReportList");
            trn.commit();
        }else{
            Utilities.showAlert(thisActivity, "Please give anyone detail for search");
        }
    }


    private class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btnSearch:
                    // Both actions first check connectivity and show the same alert when offline.
                    // The keypad is hidden before searching.
                    if(Utilities.haveInternet(thisActivity)){
                        Utilities.hideKeypad(thisActivity, btnSearch);
                        searchAbsentReport();
                    }else{
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;
                case R.id.lblClass:
                    if(Utilities.haveInternet(thisActivity)){
                        // The class picker gets the fixed argument values "AbsentReport" for
                        // "click_from" and "absentreport" for "absent".
                        Bundle b = new Bundle();
                        b.putString("click_from", "AbsentReport");
                        b.putString("absent", "absentreport");
                        SelectClassSectionFragment frag = new SelectClassSectionFragment();
                        FragmentTransaction tran = getFragmentManager().beginTransaction();
                        frag.setArguments(b);
                        Utilities.setAnimation(tran);
                        tran.replace(R.id.frmRoot, frag, "SelectClassSectionFragment");
                        tran.addToBackStack("SelectClassSectionFragment");
                        tran.commit();
                    }else{
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                    break;
            }
        }
    }
}
