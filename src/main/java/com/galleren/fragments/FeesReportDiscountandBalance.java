/*
 * A menu screen with three buttons, each opening the same FeesReportDiscountBalanceList fragment.
 * The buttons differ only in the values they put into HomeActivity's static strFrom and
 * strFeeReport before the switch. Every tap first logs a Firebase event named for the button with
 * the teacher id. It then checks for internet and either commits the fragment transaction onto the
 * back stack or shows an alert. onResume sets the shared title bar, and onDestroy clears
 * strFeeReport.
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

public class FeesReportDiscountandBalance extends SchoolFragment {

    /**
     * Cached so that init, with its listener set-up, runs only when the view is first inflated.
     */
    View feesView;
    Button btnDiscount,btnBalance,btnMisc;
    Activity thisActivity;
    Resources res;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        thisActivity=getActivity();
        res=thisActivity.getResources();
        if(feesView==null) {
            feesView = inflater.inflate(R.layout.fees_report_receipt_balance, container, false);
            init();
        }
        return feesView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title with its letters spaced out and upper-cased
        StringBuilder str = new StringBuilder("DISCOUNT & BALANCE".replaceAll(".(?!$)", "$0 "));

        // Example: the regex puts a space after every character except the last, so "DISCOUNT &
        // BALANCE" becomes "D I S C O U N T   &   B A L A N C E", with three spaces on each side
        // of the ampersand. The loop then upper-cases any lower-case letters.
        for(int x=0; x< str.length(); x++){
            char temp = str.charAt(x);
            if(Character.isLowerCase(temp))
                str.setCharAt(x, Character.toUpperCase(temp));
        }

        // This screen shows back and next-back, hides next, and leaves frmProfile as it is.
        HomeActivity.lblTitle.setText(str);
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the report name that a button tap stored, once this menu fragment is destroyed.
        HomeActivity.strFeeReport = "";
    }

    private void init(){
        btnDiscount=(Button)feesView.findViewById(R.id.btnDiscount);
        btnBalance=(Button)feesView.findViewById(R.id.btnBalance);
        btnMisc=(Button)feesView.findViewById(R.id.btnMisc);

        // Each button gets its own OnClick instance; the listener tells the buttons apart by view
        // id.
        btnDiscount.setOnClickListener(new OnClick());
        btnBalance.setOnClickListener(new OnClick());
        btnMisc.setOnClickListener(new OnClick());

        // OnTouchEvent is given a drawable and a colour; only the discount and balance buttons get
        // one.
        btnDiscount.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));
        btnBalance.setOnTouchListener(new OnTouchEvent(R.drawable.button_blue,Color.parseColor("#23598f")));

    }

    /**
     * Each case builds the same event Bundle and logs it. It then replaces the screen in frmRoot
     * with a new list fragment, tagged and added to the back stack as
     * FeesReportDiscountBalanceList.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDiscount:
                {
                    Bundle params = new Bundle();
                    // Appending "" turns the teacher id into a String, whatever type the getter
                    // returns.
                    params.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
                    params.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("Discount", params);

                    // The event is logged even when offline; only the screen change needs a
                    // connection.
                    if(Utilities.haveInternet(thisActivity)) {
                        // The new fragment is given no arguments Bundle, so the report kind goes
                        // through these static HomeActivity fields, set before the fragment is
                        // created.
                        HomeActivity.strFrom = "discount";
                        HomeActivity.strFeeReport = "Discount Fee Report";
                        FeesReportDiscountBalanceList attendinfo = new FeesReportDiscountBalanceList();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(fragmentTransaction);
                        fragmentTransaction.replace(R.id.frmRoot, attendinfo, "FeesReportDiscountBalanceList");
                        fragmentTransaction.addToBackStack("FeesReportDiscountBalanceList");
                        fragmentTransaction.commit();
                    }else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                }
                break;
                case R.id.btnBalance:
                {
                    Bundle params = new Bundle();
                    params.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
                    params.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("Balance", params);

                    if(Utilities.haveInternet(thisActivity)) {
                        // The balance button stores "balance" and "Balance Fee Report".
                        HomeActivity.strFrom = "balance";
                        HomeActivity.strFeeReport = "Balance Fee Report";
                        FeesReportDiscountBalanceList attendinfo = new FeesReportDiscountBalanceList();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(fragmentTransaction);
                        fragmentTransaction.replace(R.id.frmRoot, attendinfo, "FeesReportDiscountBalanceList");
                        fragmentTransaction.addToBackStack("FeesReportDiscountBalanceList");
                        fragmentTransaction.commit();
                    }else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                }
                break;
                case R.id.btnMisc: {
                    Bundle params = new Bundle();
                    params.putString("user_id", SchoolPreferences.getTeacherId(thisActivity) + "");
                    params.putString("action_name", "button_click");
                    HomeActivity.getFireBaseObject().logEvent("MISC", params);

                    if(Utilities.haveInternet(thisActivity)) {
                        // The misc button stores "misc" and "Misc Fee Report", while its Firebase
                        // event is named "MISC".
                        HomeActivity.strFrom = "misc";
                        HomeActivity.strFeeReport = "Misc Fee Report";
                        FeesReportDiscountBalanceList attendinfo = new FeesReportDiscountBalanceList();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Utilities.setAnimation(fragmentTransaction);
                        fragmentTransaction.replace(R.id.frmRoot, attendinfo, "FeesReportDiscountBalanceList");
                        fragmentTransaction.addToBackStack("FeesReportDiscountBalanceList");
                        fragmentTransaction.commit();
                    }else {
                        Utilities.showAlert(thisActivity,"Unable to connect server. Please try again later!");
                    }
                }
                break;
            }
        }
    }
}
