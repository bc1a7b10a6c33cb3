/*
 * Lists the students assigned to a group, one checkbox per student, where a bean's state of 1
 * means checked and any other value means unchecked. Both the checkbox and the Remove label flip
 * that state in the bean itself, so the caller reads the selection from the list it passed in.
 * Each listener finds its student through the position stored in the view's tag.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.StudentBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class GroupDetailStudentAdapter extends BaseAdapter {

    ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();
    Activity thisActivity;
    Resources res;
    StudentBean data;
    LayoutInflater inflater;

    public GroupDetailStudentAdapter(Activity thisActivity, ArrayList<StudentBean> studentList) {
        this.studentList = studentList;
        this.thisActivity = thisActivity;
        inflater = thisActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters, the id is the position, so ids change whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // data is a shared field, so it only describes the row currently being bound.
        data = studentList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.group_assigned_students_inflate, null);

            holder.lblStudentName = (TextView) convertView.findViewById(R.id.lblStudentName);
            holder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);
            holder.lblRemove = (TextView) convertView.findViewById(R.id.lblRemove);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the serial number, a dot, then the first and last name, such as "3. First Last".
        holder.lblStudentName.setText(data.strStudentSNo + ". " + data.first_name + " " + data.last_name);
        holder.lblClass.setText(data.class_name);

        // detach the listener of a recycled row so binding does not toggle another student's state
        holder.checkBox.setOnCheckedChangeListener(null);
        // Only state 1 checks the box; the toggles below set state to 1 only from 0 and to 0 from
        // any other value.
        if (data.state == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.lblRemove.setTag(position);
        // Tapping remove toggles state like the checkbox, then refreshes the list so the checkbox
        // shows the new state.
        holder.lblRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove flips the same state the checkbox flips: 0 becomes 1, and anything else
                // becomes 0.
                int pos = (Integer) v.getTag();
                StudentBean bean = studentList.get(pos);

                if (bean.state == 0) {
                    bean.state = 1;
                } else {
                    bean.state = 0;
                }
                // Redraws the rows; because binding detaches the checkbox listener before calling
                // setChecked, this redraw does not flip the state a second time.
                notifyDataSetChanged();
            }
        });
        holder.checkBox.setTag(position);
        // Attached after setChecked so the programmatic check above does not trigger it. It flips
        // the bean instead of copying isChecked, so box and bean stay in step only while each user
        // change passes through here once.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Utilities.logD("oncheckeed " + isChecked);

                // Uses the tag set just above rather than the captured position, so a recycled
                // checkbox always acts on the row it currently shows.
                int pos = (Integer) buttonView.getTag();
                StudentBean bean = studentList.get(pos);

                if (bean.state == 0) {
                    bean.state = 1;
                } else {
                    bean.state = 0;
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView lblStudentName, lblClass, lblRemove;
        CheckBox checkBox;
    }
}
