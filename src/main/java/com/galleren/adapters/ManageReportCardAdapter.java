/*
 * Lists exams from lstExamDetails, with each row showing the exam name and a "from to to" date
 * range. Tapping a row's lnrExam container does nothing locally. Instead it posts a Message to the
 * caller's handler with what set to 545 and arg1 set to the tapped row's position, so the caller
 * must look up the exam by that index.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galleren.R;
import com.galleren.bean.ExamBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class ManageReportCardAdapter extends RecyclerView.Adapter<ManageReportCardAdapter.ExamViewHolder> {
    Activity thisActivity;
    Resources res;

    //Bean
    ExamBean examBean;

    //Loading
    ProgressDialog loading;

    ArrayList<ExamBean> lstExamDetails = new ArrayList<>();

    public String assigned_count = "0";

    Handler handler;


    public ManageReportCardAdapter(Activity thisActivity, Handler handler, ArrayList<ExamBean> lstExamDetails) {
        this.thisActivity = thisActivity;
        this.lstExamDetails = lstExamDetails;
        this.handler = handler;
    }


    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_report_card_inflate, parent, false);
        return new ExamViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        // examBean is a shared field overwritten on every bind, and it holds the row being bound
        // only during this call.
        examBean = lstExamDetails.get(position);

        Utilities.logD("lblSubjectName" + examBean.exam_name);

        // The position stored as the tag is read back in Onclick, and it is the position at bind
        // time.
        holder.lnrExam.setTag(position);

        holder.lblExam_name.setText(examBean.exam_name);

        // Plain string concatenation, so from_date "1" and to_date "5" give "1 to 5", and a null
        // field shows as "null".
        holder.lblExam_date.setText(examBean.from_date + " to " + examBean.to_date);

        holder.lblExam_name.setTag(position);
        // A new listener is attached on every bind.
        holder.lnrExam.setOnClickListener(new Onclick());

    }


    @Override
    public int getItemCount() {
        return lstExamDetails.size();
    }

    //RecordViewHolder
    public class ExamViewHolder extends RecyclerView.ViewHolder {

        public TextView lblExam_name, lblExam_date;
        public LinearLayout lnrExam;


        public ExamViewHolder(View view) {
            super(view);

            lblExam_name = (TextView) view.findViewById(R.id.lblExam_name);
            lblExam_date = (TextView) view.findViewById(R.id.lblExam_date);

            lnrExam = (LinearLayout) view.findViewById(R.id.lnrExam);

        }
    }


    //OnClick
    public class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.lnrExam) {
                Message msgClick = new Message();
                // The tag round-trips through toString and parseInt, so it must hold the integer
                // set in onBindViewHolder or parseInt throws.
                msgClick.arg1 = Integer.parseInt(v.getTag().toString());
                msgClick.what = 545;
                handler.sendMessage(msgClick);
            }


        }

    }

}
