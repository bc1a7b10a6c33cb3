/*
 * Shows StudentBean rows as selectable tiles with each student's first name in a recycled
 * select_student_inflate row. A row with state 1 is drawn blue with white text and any other state
 * white with black text. Tapping a row flips its state in place, redraws the list and calls
 * countRefresh on the owning SendMessagePreviewFragment so it can recount the selection.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.StudentBean;
import com.galleren.fragments.SendMessagePreviewFragment;

import java.util.ArrayList;

public class StudentListAdapter extends BaseAdapter
{
    ArrayList<StudentBean> studentlist = new ArrayList<>();
    StudentBean data;
    Activity thisActivity;
    Handler handler;
    LayoutInflater inflater;
    Resources res;
    int position;
    ViewHolder viewHolder = null;
    SendMessagePreviewFragment sendMessagePreviewFragment;

    /**
     * Keeps the caller's list itself, so toggled states are visible to whoever else holds that
     * list.
     */
    public StudentListAdapter(Activity thisActivity, ArrayList<StudentBean> studentlist, Handler handler, SendMessagePreviewFragment sendMessagePreviewFragment)
    {
        this.studentlist = studentlist;
        this.thisActivity = thisActivity;
        this.sendMessagePreviewFragment = sendMessagePreviewFragment;
        inflater = thisActivity.getLayoutInflater();
        this.handler = handler;
    }

    @Override
    public int getCount()
    {
        return studentlist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return studentlist.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        data = studentlist.get(position);
        this.position = position;
        // Inflates and caches the views only when there is no recycled row to reuse.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_student_inflate, null);
            viewHolder.lblStudentName = (TextView) convertView.findViewById(R.id.lblStudentName);
            viewHolder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.lblStudentName.setText(data.first_name);
        // Tagging with the current position on every bind keeps a recycled view pointing at its
        // present row.
        viewHolder.lnrStudent.setTag(position);
        viewHolder.lnrStudent.setOnClickListener(new OnClick());

        // Only state 1 draws as selected; 0 or any other value draws as unselected.
        if (data.state == 1)
        {
            viewHolder.lblStudentName.setTextColor(Color.WHITE);
            viewHolder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
        }
        else
        {
            viewHolder.lblStudentName.setTextColor(Color.BLACK);
            viewHolder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }

    public class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.lnrStudent)
            {
                // The tag was set to the row's position in getView; example: tapping the fourth
                // row gives 3.
                int intValue = Integer.parseInt(view.getTag().toString());

                StudentBean bean = studentlist.get(intValue);

                // Toggle: 0 becomes 1, and any other value, including 1, becomes 0.
                if (bean.state == 0)
                {
                    bean.state = 1;
                }
                else
                {
                    bean.state = 0;
                }
                // bean is the same object already stored in the list, so the assignments above
                // made the change; set only writes it back at the same index.
                studentlist.set(intValue, bean);

                // notifyDataSetChanged makes getView run again so the new colors appear.
                notifyDataSetChanged();
                sendMessagePreviewFragment.countRefresh();
            }
        }
    }

    class ViewHolder
    {
        TextView lblStudentName;
        LinearLayout lnrStudent;
    }
}
