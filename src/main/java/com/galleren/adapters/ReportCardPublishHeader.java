/*
 * Draws the subject heading cells for the header row of HeaderAdapter, one cell per SubjectBean,
 * each showing its short name. Widths follow the same rule as ReportCardPublishAdapter, 150dp for
 * position 0 and 50dp for the rest, so the headings sit above the mark cells.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galleren.R;
import com.galleren.bean.SubjectBean;

import java.util.ArrayList;

public class ReportCardPublishHeader extends RecyclerView.Adapter<ReportCardPublishHeader.ViewHolder> {

    Resources res;
    Activity thisActivity;
    SubjectBean bean;
    //Loading
    ProgressDialog loading;

    /**
     * This is the same list object HeaderAdapter uses to size its rows, so changes made by its
     * owner show on the next bind.
     */
    ArrayList<SubjectBean> lstSubjects = new ArrayList<>();

    public ReportCardPublishHeader(Activity thisActivity, ArrayList<SubjectBean> lstSubjects) {
        this.thisActivity = thisActivity;
        this.res = thisActivity.getResources();
        this.lstSubjects = lstSubjects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_card_publish_inflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // bean is a shared field overwritten on every bind.
        bean = lstSubjects.get(position);

        holder.txtMarksUpdate.setText(bean.subjectshortName);

        ViewGroup.LayoutParams layoutParams = holder.txtMarksUpdate.getLayoutParams();

        // Both branches set the width because holders are recycled. For example, a view bound at
        // position 0 with 150dp and later reused at position 3 is reset to 50dp.
        if (position == 0) {

            layoutParams.width = (int) thisActivity.getResources().getDimension(R.dimen._150dp);
            holder.txtMarksUpdate.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = (int) thisActivity.getResources().getDimension(R.dimen._50dp);
            holder.txtMarksUpdate.setLayoutParams(layoutParams);
        }

    }

    @Override
    public int getItemCount() {
        // One heading cell per subject.
        return lstSubjects.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMarksUpdate;

        public ViewHolder(View view) {
            super(view);

            txtMarksUpdate = (TextView) view.findViewById(R.id.txtMarksUpdate);
        }
    }

}
