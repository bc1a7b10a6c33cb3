/*
 * Shows fee master rows, each with a fee head name, an amount with its due type, and Edit and
 * Delete labels. Taps go to the handler passed in as messages: 109 for delete and 110 for edit,
 * with the row position in arg1. The handler therefore has to index the same list the adapter
 * shows. A touch listener swaps each label's background and text colour while it is pressed, and
 * returns false so the click listener still fires.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.FeesViewEditBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class FeesViewEditAdapter extends BaseAdapter {

    ArrayList<FeesViewEditBean> feeslist = new ArrayList<FeesViewEditBean>();
    ViewHolder viewHolder = null;
    Activity thisActivity;
    Resources res;
    FeesViewEditBean data;
    LayoutInflater inflater;
    Handler handler;
    int view;

    public FeesViewEditAdapter(Activity thisActivity, ArrayList<FeesViewEditBean> list, Handler admGrpHandler) {
        this.feeslist = list;
        this.thisActivity = thisActivity;
        inflater = thisActivity.getLayoutInflater();
        handler = admGrpHandler;
    }

    @Override
    public int getCount() {
        return feeslist.size();
    }

    @Override
    public Object getItem(int position) {
        return feeslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        data = feeslist.get(position);
        // view only records the last position bound and is not read by the listeners.
        view = position;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.fees_masters_edit_inflate, null);
            viewHolder.lblGroup = (TextView) convertView.findViewById(R.id.lblGroup);
            viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
            viewHolder.lblEdit = (TextView) convertView.findViewById(R.id.lblEdit);
            viewHolder.lblDelete = (TextView) convertView.findViewById(R.id.lblDelete);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lblGroup.setText(data.feeshead_name);
        // For example, amount "500" with due_type "Monthly" shows as "500 (Monthly)".
        viewHolder.lblAmount.setText(data.amount + " (" + data.due_type + ")");
        // Tags and listeners are set on every bind because a recycled row would otherwise report
        // the position of the row it showed before.
        viewHolder.lblEdit.setTag(position);
        viewHolder.lblEdit.setOnClickListener(new OnClick());
        viewHolder.lblDelete.setTag(position);
        viewHolder.lblDelete.setOnClickListener(new OnClick());

        // Each touch listener captures the label from this bind, so a recycled row gets fresh
        // listeners pointing at its own views.
        viewHolder.lblEdit.setOnTouchListener(new OnTouchEvent(R.drawable.btn_edit, R.drawable.btn_edit_select, viewHolder.lblEdit));
        viewHolder.lblDelete.setOnTouchListener(new OnTouchEvent(R.drawable.btn_delete, R.drawable.btn_delete_select, viewHolder.lblDelete));

        return convertView;
    }

    /**
     * normal and select are drawable resource ids, and tc is the label whose text colour follows
     * the pressed state.
     */
    public class OnTouchEvent implements OnTouchListener {

        int normal, select;
        TextView tc;

        public OnTouchEvent(int normal, int select, TextView tc) {
            this.normal = normal;
            this.select = select;
            this.tc = tc;

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Utilities.logI("textview touch " + tc.getText().toString());
            // On press the background turns to select with white text. On release or cancel it
            // returns to normal, with black text for the "Edit/Assign" label and red text for any
            // other label, so renaming the edit label changes its restored colour.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                v.setBackgroundResource(select);
                tc.setTextColor(Color.WHITE);

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                v.setBackgroundResource(normal);
                if (tc.getText().toString().equalsIgnoreCase("Edit/Assign"))
                    tc.setTextColor(Color.BLACK);
                else
                    tc.setTextColor(Color.RED);
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and OnClick fires.
            return false;
        }

    }

    public class OnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Delete sends 109 with the tagged position.
                case R.id.lblDelete:
                    Message deleteMsg = new Message();
                    deleteMsg.arg1 = Integer.parseInt(v.getTag().toString());
                    deleteMsg.what = 109;
                    handler.sendMessage(deleteMsg);
                    break;

                // Edit sends 110 with the tagged position.
                case R.id.lblEdit:
                    Message editMsg = new Message();
                    editMsg.arg1 = Integer.parseInt(v.getTag().toString());
                    editMsg.what = 110;
                    handler.sendMessage(editMsg);
                    break;

                default:
                    break;
            }
        }
    }

    class ViewHolder {
        TextView lblGroup, lblAmount, lblEdit, lblDelete;
    }
}
