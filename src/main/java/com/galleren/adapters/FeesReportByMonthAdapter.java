/*
 * Shows a list of MonthBean rows as a single-choice month picker, where each row's state sets its
 * look and whether it can be tapped: 1 is selected, 0 is selectable, and any other value is
 * disabled. getView stores each tappable row's position in its frame's tag. OnClick reads that
 * tag, resets every selectable row to 0, marks the tapped row 1 and copies that month's number,
 * name and amount into adapter fields. It then opens one of two report fragments in R.id.frmRoot,
 * chosen by the mode string given to the constructor. The beans are changed in place, so the
 * caller's list keeps the selection.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.MonthBean;
import com.galleren.fragments.FeesReportByGroupDate;
import com.galleren.fragments.FeesReportByMonthDate;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class FeesReportByMonthAdapter extends BaseAdapter {

    /**
     * Replaced by the caller's list in the constructor, so state changes made in OnClick are seen
     * by whoever holds that list.
     */
    ArrayList<MonthBean> classlist = new ArrayList<MonthBean>();
    /**
     * The three selected-month fields are filled by OnClick from the row in state 1, and month
     * holds the mode string that decides which fragment a tap opens.
     */
    String from = "", selcetedMonth = "", selcetedMonthName = "", academic_yearfrom = "", academic_yearto = "", fees_head_id = "", feeshead_name, month = "";
    ViewHolder viewHolder = null;
    Activity thisActivity;
    Resources res;
    MonthBean data;
    LayoutInflater inflater;
    int view;
    String selectMonthAmount = "";
    Handler handler;

    /**
     * month is compared case-insensitively with "month" and "groupmonth". The academic years pick
     * the year sent with a month, and the fees head values are passed only to the group fragment.
     */
    public FeesReportByMonthAdapter(Activity thisActivity, ArrayList<MonthBean> list, String academic_yearfrom, String academic_yearto, String feeshead_id, String feeshead_name, String month) {
        this.classlist = list;
        this.thisActivity = thisActivity;
        this.academic_yearfrom = academic_yearfrom;
        this.academic_yearto = academic_yearto;
        this.fees_head_id = feeshead_id;
        this.feeshead_name = feeshead_name;
        this.month = month;
        inflater = thisActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return classlist.size();
    }

    @Override
    public Object getItem(int position) {
        return classlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // data and view are shared fields, so after a layout pass they hold only the last row
        // bound, not the row a later click refers to.
        data = classlist.get(position);
        view = position;

        // A recycled row reuses the ViewHolder stored in its tag, so every view must be reset
        // below, whatever the earlier row showed.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.fees_report_month_select_inflate, null);
            viewHolder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);
            viewHolder.frmClass = (FrameLayout) convertView.findViewById(R.id.frmClass);
            viewHolder.imgClass = (ImageView) convertView.findViewById(R.id.imgClass);
            viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lblClass.setText(data.monthname);
        viewHolder.lblAmount.setText(data.monthAmount);

        // Rows in any state other than 0 or 1 get no listener and show the disabled image. A
        // recycled view has any listener and tag from an earlier enabled row cleared.
        if (data.state == 1 || data.state == 0) {
            viewHolder.frmClass.setTag(position);
            viewHolder.frmClass.setOnClickListener(new OnClick());
        } else {
            viewHolder.frmClass.setTag(null);
            viewHolder.frmClass.setOnClickListener(null);
        }

        // The colour and image are set in every branch because a recycled row would otherwise keep
        // the look of the row it last showed.
        if (data.state == 1) {
            viewHolder.lblClass.setTextColor(Color.WHITE);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
        } else if (data.state == 0) {
            viewHolder.lblClass.setTextColor(Color.BLACK);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
        } else {
            viewHolder.lblClass.setTextColor(Color.BLACK);
            viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_disable));
        }

        return convertView;
    }

    public class OnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.frmClass:

                    // Only rows in state 0 or 1 are reset, so disabled rows stay disabled; set
                    // stores the same bean object back.
                    for (int i = 0; i < classlist.size(); i++) {
                        MonthBean bean = classlist.get(i);
                        if (bean.state == 1 || bean.state == 0) {
                            bean.state = 0;
                            classlist.set(i, bean);
                        }
                    }

                    // The tag is the boxed position set together with this listener in getView, so
                    // a tapped frame always carries one.
                    classlist.get((Integer) v.getTag()).state = 1;
                    // Redraws the list so the highlight moves to the tapped row before the
                    // fragment opens.
                    notifyDataSetChanged();
                    // After the reset, the tapped row is the only one in state 1, so the first
                    // match is always that row.
                    for (int k = 0; k < classlist.size(); k++) {
                        MonthBean bean = classlist.get(k);
                        if (bean.state == 1) {
                            selcetedMonth = bean.monthNumber;
                            selcetedMonthName = bean.monthname;
                            selectMonthAmount = bean.monthAmount;
                            Utilities.logI("selcetedMonth-----> " + bean.monthNumber);
                            break;
                        }
                    }
                    // Any mode other than these two still moves the highlight but opens no
                    // fragment.
                    if (month.equalsIgnoreCase("month")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("month_value", selcetedMonth);
                        // months after March belong to the starting year of the academic year
                        if (Integer.parseInt(selcetedMonth) > 3) {
                            bundle.putString("year", academic_yearfrom);
                        } else {
                            bundle.putString("year", academic_yearto);
                        }
                        // Drops the last character of the month name, so the name must not be
                        // empty; a 4-character name is sent as its first 3 characters.
                        bundle.putString("monthname", selcetedMonthName.substring(0, selcetedMonthName.length() - 1));
                        FeesReportByMonthDate feesReportByMonthDate = new FeesReportByMonthDate();
                        feesReportByMonthDate.setArguments(bundle);

                        // replace swaps out whatever is in frmRoot, and the back-stack entry lets
                        // back return to this picker.
                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, feesReportByMonthDate, "FeesReportByMonthDate");
                        ft.addToBackStack("FeesReportByMonthDate");
                        ft.commit();
                    } else if (month.equalsIgnoreCase("groupmonth")) {
                        Bundle bundle = new Bundle();
                        // monthNumber must parse as an integer: "11" picks academic_yearfrom and
                        // "2" picks academic_yearto, while a non-numeric value throws
                        // NumberFormatException.
                        if (Integer.parseInt(selcetedMonth) > 3) {
                            bundle.putString("year_value", academic_yearfrom);
                        } else {
                            bundle.putString("year_value", academic_yearto);
                        }
                        bundle.putString("month_value", selcetedMonth);
                        // Unlike the month branch, the group fragment gets the full, untrimmed
                        // name together with the amount and fees head.
                        bundle.putString("month_name", selcetedMonthName);
                        bundle.putString("month_amount", selectMonthAmount);
                        bundle.putString("feeshead_name", feeshead_name);
                        bundle.putString("fees_head_id", fees_head_id);

                        FeesReportByGroupDate feesReportByGroupDate = new FeesReportByGroupDate();
                        feesReportByGroupDate.setArguments(bundle);

                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                        Utilities.setAnimation(ft);
                        ft.replace(R.id.frmRoot, feesReportByGroupDate, "FeesReportByGroupDate");
                        ft.addToBackStack("FeesReportByGroupDate");
                        ft.commit();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView lblClass, lblAmount;
        FrameLayout frmClass;
        ImageView imgClass;
    }
}
