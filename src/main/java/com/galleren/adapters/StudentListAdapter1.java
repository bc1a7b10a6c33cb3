/*
 * Shows students as tappable rows, with selected ones highlighted, over a list the caller passes
 * in. Tapping a row flips its bean's state between 0 and 1, redraws the list and calls
 * countRefresh on the fragment so it can update its count. Each row's position is kept in its tag
 * so that the click handler can find the right bean after the row view has been recycled.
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
import com.galleren.fragments.SendMessagePreviewFragment1;

import java.util.ArrayList;

public class StudentListAdapter1 extends BaseAdapter {

    StudentBean data;
    Resources res;

    /**
     * Replaced in the constructor by the caller's own list, so the state flips in OnClick change
     * the beans the caller holds.
     */
    ArrayList<StudentBean> studentlist = new ArrayList<>();

    int view;
    ViewHolder viewHolder = null;
    Activity thisActivity;

    Handler handler;
    SendMessagePreviewFragment1 sendMessagePreviewFragment;

    LayoutInflater inflater;
    public StudentListAdapter1(Activity thisActivity, ArrayList<StudentBean> studentlist,
                               Handler handler, SendMessagePreviewFragment1 sendMessagePreviewFragment) {
        this.studentlist = studentlist;
        this.thisActivity = thisActivity;
        this.sendMessagePreviewFragment = sendMessagePreviewFragment;
        inflater = thisActivity.getLayoutInflater();
        this.handler = handler;
    }


    @Override
    public int getCount() {
        return studentlist.size();
    }

    @Override
    public Object getItem(int position) {
        return studentlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // data and view are fields written on every getView call, so they only ever describe the
        // row drawn last.
        data = studentlist.get(position);
        this.view = position;



        // A view is inflated and its holder built only when there is no recycled view; a recycled
        // view brings its holder back through its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_student_inflate,
                    null);

            viewHolder.lblStudentName=(TextView)convertView.findViewById(R.id.lblStudentName);
            viewHolder.lnrStudent=(LinearLayout) convertView.findViewById(R.id.lnrStudent);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lblStudentName.setText(data.first_name);
        // The tag is set on every bind because a recycled row may now show a different position,
        // and OnClick reads it to pick the bean.
        viewHolder.lnrStudent.setTag(position);
        viewHolder.lnrStudent.setOnClickListener(new OnClick());

        // Selected students are highlighted
        if(data.state==1){
            viewHolder.lblStudentName.setTextColor(Color.WHITE);
            viewHolder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
        }
        else{
            viewHolder.lblStudentName.setTextColor(Color.BLACK);
            viewHolder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return convertView;
    }

    class ViewHolder {

        TextView lblStudentName;
        LinearLayout lnrStudent;

    }


    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lnrStudent:
                    // The tag was stored as an autoboxed int in getView, so the Integer cast
                    // holds; a tag from any other source would throw here.
                    StudentBean data = studentlist.get((Integer) v.getTag());

                    // Toggle the selection state
                    if(data.state==0){
                        data.state=1;
                    }else{
                        data.state=0;
                    }
                    // The same bean object is stored back, and it was already changed in place
                    // above.
                    studentlist.set((Integer) v.getTag(),data);
                    // The redraw comes first so the highlight matches the new state, and then the
                    // fragment recounts the selected students.
                    notifyDataSetChanged();

                    sendMessagePreviewFragment.countRefresh();
                    break;
                default:
                    break;
            }

        }
    }
}
