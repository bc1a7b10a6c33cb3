/*
 * Lists student search results, reusing recycled rows through a ViewHolder kept in each row's tag.
 * Each row shows the full name, the class and the roll number when there is one. A tap on either
 * the student area or the class-name area sends a Message with what 111 and the row position to
 * the Handler passed in by the caller, so the list itself only reports which row was chosen and
 * the caller decides what to do.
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
import com.galleren.bean.SearchListBean;

import java.util.ArrayList;

public class FeesRecordSearchAdapter extends BaseAdapter {
    ArrayList<SearchListBean> searchList = new ArrayList<SearchListBean>();
    Resources res;
    SearchListBean data;
    ViewHolder viewHolder = null;
    Handler handler;

    Activity thisActivity;
    LayoutInflater inflater;

    /**
     * searchList and handler must not be null: getCount reads the list, and every click posts to
     * the handler.
     */
    public FeesRecordSearchAdapter(Activity context, ArrayList<SearchListBean> searchList, Handler handler) {
        this.searchList = searchList;
        thisActivity = context;
        res = thisActivity.getResources();
        inflater = thisActivity.getLayoutInflater();
        this.handler = handler;
    }


    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        data = searchList.get(position);

        // A row is inflated only when there is nothing to recycle. Otherwise the holder stored in
        // the recycled view's tag is reused.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fee_record_search_inflate, null);

            viewHolder.lblStudentName = (TextView) convertView.findViewById(R.id.lblStudentName);
            viewHolder.lblClassName = (TextView) convertView.findViewById(R.id.lblClassName);
            viewHolder.lblRollNo = (TextView) convertView.findViewById(R.id.lblRollNo);
            viewHolder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
            viewHolder.lnrClassname = (LinearLayout) convertView.findViewById(R.id.lnrClassname);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lblStudentName.setText(data.first_name + " " + data.last_name);
        viewHolder.lblClassName.setText("Class: " + data.class_name);
        // roll_number must not be null, because equalsIgnoreCase is called on it. An empty value
        // clears the label, so a recycled row does not keep the previous student's roll number.
        if (!data.roll_number.equalsIgnoreCase(""))
            viewHolder.lblRollNo.setText("Roll No: " + data.roll_number);
        else
            viewHolder.lblRollNo.setText("");
        // Tags are reset on each bind, because a recycled view still carries the position of the
        // row it showed before.
        viewHolder.lnrStudent.setTag(position);
        viewHolder.lnrClassname.setTag(position);
        // New listeners are attached on every bind, which replaces any listener left on a recycled
        // view.
        viewHolder.lnrStudent.setOnClickListener(new OnClick());
        viewHolder.lnrClassname.setOnClickListener(new OnClick());
        return convertView;
    }

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Both areas fall through to the same message, so a tap on the class name counts
                // the same as a tap on the student.
                case R.id.lnrClassname:
                case R.id.lnrStudent:

                    Message msg = new Message();
                    // The tag is a boxed Integer, and toString followed by parseInt turns it back
                    // into the position. For example, a tap on the third row sends arg1 = 2.
                    msg.arg1 = Integer.parseInt(v.getTag().toString());
                    // The what value 111 tells the receiving handler what kind of message this is,
                    // and arg1 carries the row index.
                    msg.what = 111;
                    handler.sendMessage(msg);
                    break;

            }
        }
    }

    class ViewHolder {
        TextView lblStudentName;
        TextView lblClassName;
        TextView lblRollNo;
        LinearLayout lnrStudent, lnrClassname;

    }

}
