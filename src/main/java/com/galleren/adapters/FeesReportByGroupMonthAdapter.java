/*
 * Displays months with their amounts as rows the user can select one at a time, where each
 * MonthBean's state is 0 for unselected, 1 for selected and 2 for disabled. getView reuses
 * recycled rows through a ViewHolder and attaches a click listener only to months that are not
 * disabled. A click sets every selected month back to 0, marks the tapped month as 1 and calls
 * notifyDataSetChanged, so the whole list is redrawn with the new choice. The list passed to the
 * constructor is changed in place, so the caller's beans show the selection.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.MonthBean;

import java.util.ArrayList;

public class FeesReportByGroupMonthAdapter extends BaseAdapter {
    ArrayList<MonthBean> classlist = new ArrayList<MonthBean>();
    Resources res;
    MonthBean data;
    ViewHolder viewHolder = null;
    String from;

    Activity thisActivity;
    LayoutInflater inflater;
    Handler handler;
    int view;

    public FeesReportByGroupMonthAdapter(Activity context, ArrayList<MonthBean> classlist) {
        this.classlist = classlist;
        thisActivity = context;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        data = classlist.get(position);
        // Records the position of the last row bound. This class does not read it back.
        view = position;
        // Recycled rows get a new tag and listener when the month's state is 0 or 1, and have
        // them cleared otherwise.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fees_report_month_select_inflate
                    , null);
            viewHolder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);
            viewHolder.frmClass = (FrameLayout) convertView.findViewById(R.id.frmClass);
            viewHolder.imgClass = (ImageView) convertView.findViewById(R.id.imgClass);
            viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lblClass.setText(data.monthname);
        // monthAmount is shown next to the month name for every state, disabled months included.
        viewHolder.lblAmount.setText(data.monthAmount);
        // State 2 marks a disabled month that cannot be clicked
        if (data.state == 1 || data.state == 0) {
            viewHolder.frmClass.setTag(position);
            viewHolder.frmClass.setOnClickListener(new OnClick());
        } else {
            // Both the listener and the tag are cleared, so a disabled month cannot be clicked and
            // keeps no stale position.
            viewHolder.frmClass.setOnClickListener(null);
            viewHolder.frmClass.setTag(null);
        }

        // Each state sets both the text colour and the drawable, so a recycled row never keeps the
        // previous month's look.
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

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.frmClass:

                    // Single selection: clear the selected month, then select the clicked one
                    for (int i = 0; i < classlist.size(); i++) {
                        MonthBean cls = classlist.get(i);
                        // Only selected months are reset, so disabled months keep state 2.
                        if (cls.state == 1) {
                            cls.state = 0;
                        }
                        // Writes the same bean back into its own slot.
                        classlist.set(i, cls);
                    }
                    // For example, with states [1,0,2,0], tapping index 3 gives [0,0,2,1]. Tapping
                    // the month that is already selected clears it and then selects it again, so
                    // it stays selected.
                    MonthBean cls = classlist.get((int) v.getTag());
                    cls.state = 1;
                    classlist.set((int) v.getTag(), cls);

                    // Redraws all rows, so the month that was selected before shows as unselected.
                    notifyDataSetChanged();
                    break;

            }
        }
    }

    class ViewHolder {
        TextView lblClass, lblAmount;
        FrameLayout frmClass;
        ImageView imgClass;

    }

}
