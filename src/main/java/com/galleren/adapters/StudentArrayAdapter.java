/*
 * Backs an AdapterView of StudentArrayBean rows built from the select_student_inflate layout. Each
 * row shows the bean's class_id as white text on a blue background. Rows are recycled through a
 * ViewHolder kept in the view's tag. Tapping a row writes the same bean back, redraws the list and
 * calls countRefresh on the owning SendMessagePreviewFragment1.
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
import com.galleren.bean.StudentArrayBean;
import com.galleren.fragments.SendMessagePreviewFragment1;

import java.util.ArrayList;

public class StudentArrayAdapter extends BaseAdapter
{
    ArrayList<StudentArrayBean> studentlist = new ArrayList<>();
    StudentArrayBean data;
    Activity thisActivity;
    Handler handler;
    LayoutInflater inflater;
    Resources res;
    /**
     * Holds the last position passed to getView; each call overwrites it, as it does data and
     * viewHolder.
     */
    int position;
    ViewHolder viewHolder = null;
    SendMessagePreviewFragment1 sendMessagePreviewFragment;

    public StudentArrayAdapter(Activity thisActivity, ArrayList<StudentArrayBean> studentlist, Handler handler, SendMessagePreviewFragment1 sendMessagePreviewFragment)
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        data = studentlist.get(position);
        this.position = position;
        // A null convertView means there is no recycled row, so one is inflated and its holder
        // stored as the tag; otherwise the cached views are reused.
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
        // The label shows class_id rather than a name.
        viewHolder.lblStudentName.setText(data.class_id);
        // The position tag lets OnClick find the row; example: the third row is tagged 2.
        viewHolder.lnrStudent.setTag(position);
        viewHolder.lnrStudent.setOnClickListener(new OnClick());

        // Colors are set on every bind so a recycled row never keeps another style, and every row
        // gets the same look.
        viewHolder.lblStudentName.setTextColor(Color.WHITE);
        viewHolder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));

        return convertView;
    }

    public class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.lnrStudent)
            {
                int pos = Integer.parseInt(view.getTag().toString());

                // Writes the element back at its own index, leaving the list as it was, before the
                // redraw and the fragment's countRefresh.
                studentlist.set(pos, studentlist.get(pos));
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
