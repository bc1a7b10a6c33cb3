/*
 * Lists classes for assigning one fee, each row holding a class name, a selection icon and an
 * amount field shown only while the class is selected. Tapping a class whose paid_count is "0"
 * toggles class_state and updates that row's views directly; selecting a class with no assigned
 * fee fills in the default amount. Text typed into the amount field is parsed into the bean's
 * fees_amount. Beans in the caller's list are changed in place, so the host reads selections and
 * amounts back from that list.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class FeesAssignClassAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list object itself, whose beans are edited
     * here.
     */
    ArrayList<FeesViewEditBean> feeslist = new ArrayList<FeesViewEditBean>();
    LayoutInflater inflater;
    FeesViewEditBean data;
    Activity thisActivity;
    Resources res;
    String amount = "";
    Handler handler;

    /**
     * amount is the default fee put in for classes that have no assigned fee. It must parse as a
     * number when such a class is selected, and is truncated to a whole amount.
     */
    public FeesAssignClassAdapter(Activity thisActivity, ArrayList<FeesViewEditBean> arrayList, String amount) {
        this.feeslist = arrayList;
        this.thisActivity = thisActivity;
        inflater = thisActivity.getLayoutInflater();
        this.amount = amount;
    }


    @Override
    public int getCount() {
        return feeslist.size();
    }

    @Override
    public Object getItem(int index) {
        return feeslist.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup parent) {
        data = feeslist.get(position);
        // Each call inflates a new row with its own holder; the watcher and click listener below
        // capture that holder, so each touches only its own row's views and bean.
        ViewHolder viewHolder = new ViewHolder();
        arg1 = inflater.inflate(R.layout.fees_report_assign_month_inflate, null);
        viewHolder.lblClass = (TextView) arg1.findViewById(R.id.lblClass);
        viewHolder.frmClass = (FrameLayout) arg1.findViewById(R.id.frmClass);
        viewHolder.frmAmount = (FrameLayout) arg1.findViewById(R.id.frmAmount);
        viewHolder.imgClass = (ImageView) arg1.findViewById(R.id.imgClass);
        viewHolder.txtAmount = (EditText) arg1.findViewById(R.id.txtAmount);
        arg1.setTag(viewHolder);
        Utilities.logE("Class amount==>>>" + data.amount);
        viewHolder.lblClass.setText(data.class_name);

        // Classes with an assigned fee show their stored fees_amount, others the default text.
        // Both are set before the watcher is attached, so filling the field here leaves the bean
        // unchanged.
        if (data.assigned_count.equalsIgnoreCase("1")) {
            viewHolder.txtAmount.setText(data.fees_amount + "");
        } else {
            viewHolder.txtAmount.setText(amount);
            Utilities.logE("Class amount==>>>>" + amount);
        }
        // The watcher finds the bean by this position, since the data field changes with each row
        // drawn.
        viewHolder.txtAmount.setTag(position);
        viewHolder.frmClass.setTag(position);
        viewHolder.frmClass.setOnClickListener(new OnClick(viewHolder));

        viewHolder.txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field, non-numeric text or values beyond int range keep the last
                // amount.
                String amount = editable.toString();
                // Only whole numbers parse: "200" stores 200, while "200.5" fails and keeps the
                // earlier value.
                FeesViewEditBean feesListData = feeslist.get(((Integer) viewHolder.txtAmount.getTag()));
                if (!amount.equals("")) {
                    try {
                        feesListData.fees_amount = Integer.parseInt(amount);
                    } catch (NumberFormatException e) {
                        Utilities.logE("AmountTextWatcher invalid amount===>>>" + amount);
                    }
                }
                Utilities.logE("AmountTextWatcher===>>>" + feesListData.fees_amount);
                feeslist.set((int) (Integer) viewHolder.txtAmount.getTag(), feesListData);
                Utilities.logI("(Integer) viewHolder.txtAmount.getTag() " + (Integer) viewHolder.txtAmount.getTag());
            }
        });

        Utilities.logE("Class State ==>>>" + data.class_state);
        // class_state 1 shows the selected icon and the amount field; any other value hides the
        // field.
        if (data.class_state == 1) {
            viewHolder.lblClass.setTextColor(Color.WHITE);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
            viewHolder.frmAmount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lblClass.setTextColor(Color.BLACK);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
            viewHolder.frmAmount.setVisibility(View.GONE);
        }
        return arg1;
    }

    public class OnClick implements View.OnClickListener {

        ViewHolder viewHolder;

        public OnClick(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.frmClass:
                    FeesViewEditBean feesListData = feeslist.get(((Integer) view.getTag()));
                    // Classes whose paid_count is anything but "0" ignore taps, so their selection
                    // and amount cannot change here.
                    if (feesListData.paid_count.equalsIgnoreCase("0")) {
                        if (feesListData.class_state == 0) {
                            feesListData.class_state = 1;

                            if (!feesListData.assigned_count.equalsIgnoreCase("1")) {
                                // Putting in the default text fires the watcher. The next line
                                // stores the amount truncated to a whole number, so "150.00" gives
                                // 150.
                                viewHolder.txtAmount.setText(amount);
                                feesListData.fees_amount = Float.valueOf(amount).intValue();
                                Utilities.logE("feesAmount===>>>>" + feesListData.fees_amount);
                            } else {
                                Utilities.logE("feesAmount===>>>>" + feesListData.fees_amount);
                            }
                            // The row's views change directly through the captured holder; no list
                            // redraw is requested.
                            viewHolder.lblClass.setTextColor(Color.WHITE);
                            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
                            viewHolder.frmAmount.setVisibility(View.VISIBLE);

                        } else {
                            // Deselecting leaves fees_amount as it is; an assigned class gets its
                            // field text reset to that stored amount, which the watcher parses
                            // back unchanged.
                            feesListData.class_state = 0;
                            if (feesListData.assigned_count.equalsIgnoreCase("1")) {
                                viewHolder.txtAmount.setText(feesListData.fees_amount + "");
                            }
                            viewHolder.lblClass.setTextColor(Color.BLACK);
                            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
                            viewHolder.frmAmount.setVisibility(View.GONE);
                            // Closes the keyboard, which may have been open for the amount field
                            // just hidden.
                            hideSoftKeyboard(thisActivity);
                        }
                        // Stores the same bean back; the changes above were already made on it.
                        feeslist.set((int) (Integer) view.getTag(), feesListData);
                    }
                    break;
            }
        }
    }

    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // The window token comes from the focused view, so with nothing focused there is nothing
        // to hide.
        if (focusedView == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focusedView.getWindowToken(), 0);
    }

    class ViewHolder {
        TextView lblClass;
        EditText txtAmount;
        FrameLayout frmClass, frmAmount;
        ImageView imgClass;
    }
}
