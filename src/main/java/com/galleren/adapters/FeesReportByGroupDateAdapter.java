/*
 * Lists one row per day for a fee head in a chosen month, each showing a date label and that day's
 * amount. The date label is built from the month name and year given to the constructor, plus the
 * MonthBean's monthNumber. A tap on the amount, the arrow or the row container sends a Message
 * with what 115 and the row position to the caller's Handler. Only the second constructor sets the
 * day list and the handler, which getView and the clicks need.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.MonthBean;

import java.util.ArrayList;

public class FeesReportByGroupDateAdapter extends BaseAdapter {

    MonthBean dates;
    Resources res;
    ViewHolder viewHolder = null;
    /**
     * The second constructor sets these values. The first sets only from.
     */
    String from = "", month_name = "", year_value = "", feeshead_name = "", fees_head_id = "";
    TextView lblAmount;

    Activity thisActivity;
    LayoutInflater inflater;
    Handler handler;
    ArrayList<MonthBean> days;
    ArrayList<String> lstCalHeaderNames;


    /**
     * Sets only the context, the header names and from. getCount reads days, which this
     * constructor does not set.
     */
    public FeesReportByGroupDateAdapter(Activity context, String dayView,
                                        ArrayList<String> lstCalHeaderNames) {
        thisActivity = context;
        this.lstCalHeaderNames = lstCalHeaderNames;
        inflater = thisActivity.getLayoutInflater();
        this.from = dayView;

    }

    /**
     * days and handler must not be null: getCount reads days, and every click posts to the
     * handler.
     */
    public FeesReportByGroupDateAdapter(Activity context, ArrayList<MonthBean> days, String dayView, TextView lblAmount,
                                        String month_name, String year_value, String fees_head_id, String feeshead_name,
                                        Handler handler) {
        thisActivity = context;
        this.days = days;
        inflater = thisActivity.getLayoutInflater();
        this.from = dayView;
        this.lblAmount = lblAmount;
        this.month_name = month_name;
        this.year_value = year_value;
        this.feeshead_name = feeshead_name;
        this.fees_head_id = fees_head_id;
        this.handler = handler;

    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot get a day's bean through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        dates = days.get(position);
        viewHolder = new ViewHolder();
        // A new row is inflated on every call and convertView is ignored, so the holder is not
        // reused.
        convertView = inflater.inflate(R.layout.fees_report_bygroup_date_inflate, null);
        viewHolder.lblMonth = (TextView) convertView.findViewById(R.id.lblMonth);
        viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
        viewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
        viewHolder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);

        // The label follows the pattern "<month_name> <monthNumber>, <year_value>", so monthNumber
        // here holds the day within the month.
        viewHolder.lblMonth.setText(month_name + " " + dates.monthNumber + ", " + year_value);
        viewHolder.lblAmount.setText(dates.monthAmount);

        // The three clickable views share the row position as their tag, so any of them can report
        // which row was tapped.
        viewHolder.lblAmount.setTag(position);
        viewHolder.lnrStudent.setTag(position);
        viewHolder.imgArrow.setTag(position);

        viewHolder.lblAmount.setOnClickListener(new FeesReportByGroupDateAdapter.onclick());
        viewHolder.imgArrow.setOnClickListener(new FeesReportByGroupDateAdapter.onclick());
        viewHolder.lnrStudent.setOnClickListener(new FeesReportByGroupDateAdapter.onclick());

        return convertView;
    }

    /**
     * A single listener class for the three views of each row, and every case leads to the same
     * message.
     */
    private class onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblAmount:
                case R.id.lnrStudent:
                case R.id.imgArrow:
                    Message msg = new Message();
                    // parseInt on the tag's text gets the row position back. For example, a tap on
                    // the fifth row sends arg1 = 4.
                    msg.arg1 = Integer.parseInt(v.getTag().toString());
                    msg.what = 115;
                    handler.sendMessage(msg);
                    break;


            }
        }
    }

    class ViewHolder {

        TextView date;
        TextView lblMonth;
        TextView lblAmount;
        TextView lblCalHeader;
        ImageView imgArrow;
        LinearLayout lnrStudent;

    }

}
