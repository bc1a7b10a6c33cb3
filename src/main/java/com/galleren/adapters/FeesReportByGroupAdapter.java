/*
 * Lists fee heads with their amounts, inflating a new row on every getView call. A tap on the row
 * container, the name label or the amount label sends a Message with what 112 and the row position
 * to the Handler passed in by the caller. The click only reports the position, and the handler
 * decides what to show next.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.FeesViewEditBean;

import java.util.ArrayList;

public class FeesReportByGroupAdapter extends BaseAdapter {
    ArrayList<FeesViewEditBean> reportList = new ArrayList<FeesViewEditBean>();
    Resources res;
    FeesViewEditBean data;
    ViewHolder viewHolder = null;

    Activity thisActivity;
    LayoutInflater inflater;

    Handler handler;

    /**
     * searchList and handler must not be null: getCount reads the list, and every click posts to
     * the handler.
     */
    public FeesReportByGroupAdapter(Activity context, ArrayList<FeesViewEditBean> searchList, Handler handler) {
        this.reportList = searchList;
        thisActivity = context;
        inflater = thisActivity.getLayoutInflater();
        this.handler=handler;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        data = reportList.get(position);
            viewHolder = new ViewHolder();
            // The passed convertView is replaced by a new inflated view on every call, so nothing
            // is recycled.
            convertView = inflater.inflate(R.layout.fees_report_student_details, null);

            viewHolder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
            viewHolder.lblMonth = (TextView) convertView.findViewById(R.id.lblMonth);
            viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);

            convertView.setTag(viewHolder);

        // All three views get the same position tag, so a click on any of them leads to the same
        // row.
        viewHolder.lnrStudent.setTag(position);
        viewHolder.lblMonth.setTag(position);
        viewHolder.lblAmount.setTag(position);

        // The fee head's name goes into the label with the id lblMonth.
        viewHolder.lblMonth.setText(data.feeshead_name);

        viewHolder.lblAmount.setText(data.amount);

        // Three listeners are attached so that a tap on any part of the row sends the message.
        viewHolder.lnrStudent.setOnClickListener(new OnClick());
        viewHolder.lblMonth.setOnClickListener(new OnClick());
        viewHolder.lblAmount.setOnClickListener(new OnClick());
        return convertView;
    }

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.lblMonth:
                case R.id.lnrStudent:
                case R.id.lblAmount:
                    Message msg = new Message();
                    // The boxed Integer tag is turned back into the row position. For example, a
                    // tap on the first row sends arg1 = 0.
                    msg.arg1 = Integer.parseInt(v.getTag().toString());
                    msg.what = 112;
                    handler.sendMessage(msg);
                    break;

            }
        }
    }

    class ViewHolder {
        LinearLayout lnrStudent;
        TextView lblMonth;
        TextView lblAmount;

    }

}
