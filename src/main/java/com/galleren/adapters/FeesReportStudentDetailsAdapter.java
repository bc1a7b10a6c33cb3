/*
 * Shows FeesReportBean rows either as students, with name and class, or as dated entries,
 * depending on the from string. A tap on a row is forwarded to the caller's handler as message
 * 112, with the row position in arg1. The position reaches the listener through the tag of each
 * clickable view.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.FeesReportBean;

import java.util.ArrayList;

public class FeesReportStudentDetailsAdapter extends BaseAdapter {

    ArrayList<FeesReportBean> reportList = new ArrayList<FeesReportBean>();
    ViewHolder viewHolder = null;
    Activity thisActivity;
    Resources res;
    FeesReportBean data;
    LayoutInflater inflater;
    Handler handler;
    String from;

    public FeesReportStudentDetailsAdapter(Activity thisActivity, ArrayList<FeesReportBean> reportList, Handler feesReportByStudentDate, String from) {
        this.reportList = reportList;
        this.thisActivity = thisActivity;
        inflater = thisActivity.getLayoutInflater();
        handler = feesReportByStudentDate;
        this.from = from;
    }

    @Override
    public int getCount() {
        return reportList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        data = reportList.get(position);

        // A new row is inflated on every call and convertView is never reused, so the holder
        // stored as the tag is not read back.
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.fees_report_student_details, null);
        viewHolder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
        viewHolder.lblMonth = (TextView) convertView.findViewById(R.id.lblMonth);
        viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
        viewHolder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);

        convertView.setTag(viewHolder);

        // OnClick recovers the row by parsing these tags, so each tapped view needs its own tag.
        viewHolder.lnrStudent.setTag(position);
        viewHolder.lblMonth.setTag(position);
        viewHolder.lblAmount.setTag(position);
        viewHolder.lblClass.setTag(position);

        // The match ignores case. Any other value shows display_date and hides the class line,
        // which keeps rows the same height in date mode.
        if (from.equalsIgnoreCase("studentList")) {
            viewHolder.lblMonth.setText(data.student_name);
            viewHolder.lblClass.setText("Class - " + data.class_name);
            viewHolder.lblClass.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lblMonth.setText(data.display_date);
            viewHolder.lblClass.setVisibility(View.GONE);
        }

        viewHolder.lblAmount.setText(data.amount_received);

        // Separate listener instances are created for each view; lblClass has a tag and a case in
        // OnClick but gets no listener here.
        viewHolder.lnrStudent.setOnClickListener(new OnClick());
        viewHolder.lblMonth.setOnClickListener(new OnClick());
        viewHolder.lblAmount.setOnClickListener(new OnClick());

        return convertView;
    }

    public class OnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.lnrStudent:
                case R.id.lblMonth:
                case R.id.lblAmount:
                case R.id.lblClass:

                    // The handler must handle what 112 and index arg1 into the same list this
                    // adapter shows, or it will pick the wrong entry.
                    Message msg = new Message();
                    msg.arg1 = Integer.parseInt(v.getTag().toString());
                    msg.what = 112;
                    handler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Holds the row's views; it is rebuilt for every row because views are not recycled.
     */
    class ViewHolder {
        TextView lblMonth, lblAmount, lblClass;
        LinearLayout lnrStudent;
    }
}
