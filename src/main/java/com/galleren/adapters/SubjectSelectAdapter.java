/*
 * Shows the subjects in a RecyclerView, one row per SubjectBean, with the subject name and a mark
 * icon that appears only when marks_saved is "yes" in any letter case. A tap on the name label or
 * on its row layout sends a Message to the caller's Handler, with the row position in arg1 and
 * what set to 540. The adapter never acts on a selection itself; the handler decides what a tap
 * does.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.galleren.R;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class SubjectSelectAdapter extends RecyclerView.Adapter<SubjectSelectAdapter.SubjectViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so counts and bindings read
     * the caller's own ArrayList reference.
     */
    ArrayList<SubjectBean> lstSubjectdetails = new ArrayList<>();
    Activity thisActivity;
    /**
     * Overwritten on every bind, so it only ever holds the record of the row bound most recently.
     */
    SubjectBean subjectBean;
    Handler handler;
    public String assigned_count = "0", deleteID = "";
    Resources res;
    ProgressDialog loading;
    StringRequest stringRequest;


    /**
     * The name label and its enclosing layout share this listener, so a tap on either part of a
     * row produces the same message.
     */
    public class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblSubject_name:
                case R.id.lnrSubjectname:
                    // The tag is the Integer position set in onBindViewHolder; toString and
                    // parseInt turn it back into an int, so tag 3 gives "3" and then 3.
                    int n = Integer.parseInt(v.getTag().toString());
                    Message m = new Message();
                    m.arg1 = Integer.parseInt(v.getTag().toString());
                    m.what = 540;
                    // sendMessage queues the message on the handler's looper, so the handler runs
                    // after this click callback returns.
                    handler.sendMessage(m);
                    break;
            }
        }
    }

    public SubjectSelectAdapter(Activity thisActivity, Handler handler, ArrayList<SubjectBean> lstSubjectdetails) {
        this.thisActivity = thisActivity;
        this.lstSubjectdetails = lstSubjectdetails;
        this.handler = handler;
    }


    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_select_inflate, parent, false);

        SubjectViewHolder viewHolder = new SubjectViewHolder(view);


        return viewHolder;

    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {

        // RecyclerView only asks for positions below getItemCount, so this get stays in range
        // while the list is not shrunk without a notify call.
        subjectBean = lstSubjectdetails.get(position);


        Utilities.logD("lblSubjectName" + subjectBean.SubjectName);
        holder.lblSubjectName.setText(subjectBean.SubjectName);

        // Listeners and tags are set on every bind because holders are recycled; without this a
        // reused holder would report the position it was first bound to.
        holder.lblSubjectName.setOnClickListener(new Onclick());
        holder.lnrSubjectname.setOnClickListener(new Onclick());
        holder.lblSubjectName.setTag(position);
        holder.lnrSubjectname.setTag(position);

        // marks_saved must be non-null. Both branches set the visibility so that a recycled row
        // never keeps the icon state of an earlier subject, and GONE also removes the icon's
        // space.
        if (subjectBean.marks_saved.equalsIgnoreCase("yes")) {
            holder.imgsubject_mark.setVisibility(View.VISIBLE);

        } else {
            holder.imgsubject_mark.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {

        return lstSubjectdetails.size();
    }


    /**
     * Looks up the three row views once when a row is inflated, so binding only sets text, tags
     * and visibility.
     */
    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        public TextView lblSubjectName;
        public ImageView imgsubject_mark;
        public LinearLayout lnrSubjectname;


        public SubjectViewHolder(View itemView) {
            super(itemView);


            lblSubjectName = (TextView) itemView.findViewById(R.id.lblSubject_name);
            imgsubject_mark = (ImageView) itemView.findViewById(R.id.imgsubject_mark);
            lnrSubjectname = (LinearLayout) itemView.findViewById(R.id.lnrSubjectname);

        }

    }


}
