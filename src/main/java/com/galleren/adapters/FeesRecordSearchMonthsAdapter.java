/*
 * Displays a list of months whose look and clickability come from each MonthBean's state: 0 is
 * unselected, 1 is selected and 2 is disabled. A tap on a month that is not disabled changes a run
 * of states, not just one month, and notifyDataSetChanged then redraws every row. Taps therefore
 * keep the selected months together as a range starting from the first month, skipping disabled
 * ones. Rows are recycled through a ViewHolder kept in the view's tag.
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

public class FeesRecordSearchMonthsAdapter extends BaseAdapter {
    ArrayList<MonthBean> classlist = new ArrayList<MonthBean>();
    Resources res;
    MonthBean data;
    ViewHolder viewHolder = null;
    String from;

    Activity thisActivity;
    LayoutInflater inflater;
    Handler handler;
    int view;

    public FeesRecordSearchMonthsAdapter(Activity context, ArrayList<MonthBean> classlist) {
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
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_class_inflate, null);
            viewHolder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);
            viewHolder.frmClass = (FrameLayout) convertView.findViewById(R.id.frmClass);
            viewHolder.imgClass = (ImageView) convertView.findViewById(R.id.imgClass);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lblClass.setText(data.monthname);
        // State 2 marks a disabled month that cannot be clicked
        if (data.state == 1 || data.state == 0) {
            // The position is stored in both branches, so the tag always matches the row currently
            // bound.
            viewHolder.frmClass.setTag(position);
            viewHolder.frmClass.setOnClickListener(new OnClick());
        } else {
            viewHolder.frmClass.setTag(position);
            // Clearing the listener stops a recycled row from keeping the click handler it had
            // when it showed a clickable month.
            viewHolder.frmClass.setOnClickListener(null);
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
                    MonthBean temp = classlist.get((int) v.getTag());
                    // Selecting a month selects all earlier ones; deselecting clears all later ones
                    if (temp.state == 0) {
                        // The upper bound is inclusive. For example, with states [0,0,0,0],
                        // tapping index 2 gives [1,1,1,0].
                        for (int i = 0; i <= (int) v.getTag(); i++) {
                            MonthBean cls = classlist.get(i);
                            // Disabled months are skipped in both loops and keep state 2.
                            if (cls.state != 2) {
                                cls.state = 1;
                                classlist.set(i, cls);
                            }
                        }
                    } else if (temp.state == 1) {
                        // From the tapped index to the end of the list. For example, with states
                        // [1,1,1,0], tapping index 1 gives [1,0,0,0].
                        for (int i = (int) v.getTag(); i < classlist.size(); i++) {
                            MonthBean cls = classlist.get(i);
                            if (cls.state != 2) {
                                cls.state = 0;
                                classlist.set(i, cls);
                            }
                        }
                    }
                    // Redraws all rows, because the loops may have changed months other than the
                    // one tapped.
                    notifyDataSetChanged();
                    break;

            }
        }
    }

    class ViewHolder {
        TextView lblClass;
        FrameLayout frmClass;
        ImageView imgClass;

    }

}
