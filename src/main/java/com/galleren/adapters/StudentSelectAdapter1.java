/*
 * Shows students as toggle rows. A tap flips the tapped bean's state between 0 and 1 and redraws
 * the list; in preview mode it then calls countRefresh on the message preview fragment. getView
 * styles each row from that state together with paid_status, and shows the CICO icon from
 * cico_install. The class makes no network calls.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.StudentBean;
import com.galleren.fragments.MessagePreviewFragment;

import java.util.ArrayList;

public class StudentSelectAdapter1 extends BaseAdapter
{
    Resources res;
    Activity thisActivity;
    LayoutInflater inflater;
    /**
     * The constructors store the caller's list reference, so the toggled state values are visible
     * to the caller.
     */
    ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();
    StudentBean data;
    String strFrom = "";
    MessagePreviewFragment messagePreviewFragment;

    /**
     * messagePreviewFragment stays null with this constructor, so it only suits callers whose
     * strFrom is not preview.
     */
    public StudentSelectAdapter1(Activity thisActivity, ArrayList<StudentBean> StudentList, String strFrom) {
        this.studentList = StudentList;
        this.thisActivity = thisActivity;
        this.strFrom = strFrom;
        this.inflater = thisActivity.getLayoutInflater();
    }


    public StudentSelectAdapter1(Activity thisActivity, ArrayList<StudentBean> StudentList, String strFrom, MessagePreviewFragment messagePreviewFragment) {
        this.studentList = StudentList;
        this.thisActivity = thisActivity;
        this.messagePreviewFragment = messagePreviewFragment;
        this.strFrom = strFrom;
        this.inflater = thisActivity.getLayoutInflater();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        data = studentList.get(position);

        // Only fresh rows look up their child views; recycled rows reuse the holder from the tag,
        // so every branch below resets what an earlier student set.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_student_inflate, null);
            holder.lblStudentName = (TextView) convertView.findViewById(R.id.lblStudentName);
            holder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
            holder.imgTick = (ImageView) convertView.findViewById(R.id.imgTick);
            holder.imgCross = (ImageView) convertView.findViewById(R.id.imgCross);
            holder.imgCico = (ImageView) convertView.findViewById(R.id.imgCico);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String strname = "";

        strname = data.strStudentSNo + ". " + data.first_name+ " " + data.last_name;

        holder.lblStudentName.setText(strname);
        // OnClick reads this position back. Attaching the listener makes the row clickable again,
        // which undoes a setClickable(false) left by a not-paid student the row showed before.
        holder.lnrStudent.setTag(position);
        holder.lnrStudent.setOnClickListener(new OnClick());

        // Values other than yes or no leave the icon as the recycled row had it.
        if(data.cico_install.equalsIgnoreCase("yes")) {
            holder.imgCico.setVisibility(View.VISIBLE);
        }
        else if(data.cico_install.equalsIgnoreCase("no")) {
            holder.imgCico.setVisibility(View.GONE);
        }

        // Selected rows get white text and the highlight background. A not-paid student is drawn
        // unselected with a cross and made unclickable even in state 1, and a status that is
        // neither paid nor not paid shows a tick.
        if(data.state == 1) {
            holder.lblStudentName.setTextColor(Color.WHITE);

            if(data.paid_status.equalsIgnoreCase("paid")){
                holder.imgTick.setVisibility(View.VISIBLE);
                holder.imgCross.setVisibility(View.GONE);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
            } else if (data.paid_status.equalsIgnoreCase("not paid")){
                holder.lnrStudent.setClickable(false);
                holder.imgCross.setVisibility(View.VISIBLE);
                holder.imgTick.setVisibility(View.GONE);
                holder.lblStudentName.setTextColor(Color.BLACK);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.imgTick.setVisibility(View.VISIBLE);
                holder.lblStudentName.setTextColor(Color.WHITE);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
            }
        } else {

            // Unselected rows keep a white background; paid and unknown statuses still show a
            // tick, so the tick shows payment and the background shows selection.
            if(data.paid_status.equalsIgnoreCase("not paid")) {
                holder.lnrStudent.setClickable(false);
                holder.lblStudentName.setTextColor(Color.BLACK);
                holder.imgCross.setVisibility(View.VISIBLE);
                holder.imgTick.setVisibility(View.GONE);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            else if (data.paid_status.equalsIgnoreCase("paid")){
                holder.imgTick.setVisibility(View.VISIBLE);
                holder.imgCross.setVisibility(View.GONE);
                holder.lblStudentName.setTextColor(Color.BLACK);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.imgTick.setVisibility(View.VISIBLE);
                holder.lblStudentName.setTextColor(Color.BLACK);
                holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView lblStudentName;
        LinearLayout lnrStudent;
        ImageView imgTick,imgCross,imgCico;
    }

    public class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.lnrStudent) {

                // The tag is the Integer position set in getView.
                StudentBean bean = studentList.get((int) v.getTag());

                // Flips 0 to 1; any other value becomes 0.
                if(bean.state == 0) {
                    bean.state = 1;
                }
                else {
                    bean.state = 0;
                }

                studentList.set((int) v.getTag(), bean);
                notifyDataSetChanged();

                // This runs after the toggle and the redraw, so the fragment sees the tapped
                // bean's new state.
                if(strFrom.equalsIgnoreCase("preview")) {
                    messagePreviewFragment.countRefresh();
                }
            }
        }
    }
}
