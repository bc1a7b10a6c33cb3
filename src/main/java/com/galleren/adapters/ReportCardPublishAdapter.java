/*
 * Renders one row of report-card cells from a list of strings, shown in a horizontal list inside a
 * HeaderAdapter row. The first cell gets the wider _150dp dimension and each later cell the _50dp
 * dimension, which matches the widths ReportCardPublishHeader gives the subject headings.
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
import com.galleren.utilities.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ReportCardPublishAdapter extends RecyclerView.Adapter<ReportCardPublishAdapter.ViewHolder> {

    Resources res;
    Activity thisActivity;

    ProgressDialog loading;

    /**
     * Held by reference. HeaderAdapter builds a new list for each row, so rows do not share one
     * list.
     */
    ArrayList<String> lstSubjects_Marks = new ArrayList<>();
    String value = "";
    private LinkedHashMap<String, String> classMap = new LinkedHashMap<>();

    /**
     * subject_count is one more than numberOfColumns, so 5 gives 6. parentPosition is the outer
     * row index and is used only in logging.
     */
    int subject_count = 0, parentPosition = 0;


    public ReportCardPublishAdapter(Activity thisActivity,
                                    ArrayList<String> lstSubjects_Marks,
                                    int numberOfColumns,
                                    int parentPosition) {
        this.thisActivity = thisActivity;
        this.res = thisActivity.getResources();

        this.lstSubjects_Marks = lstSubjects_Marks;

        this.parentPosition = parentPosition;

        this.subject_count = numberOfColumns + 1;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_card_publish_white_inflate, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        //subjects_marks
        value = lstSubjects_Marks.get(position);

        holder.txtMarksUpdate.setText(value);

        Utilities.logE("C_position===>>" + position);

        ViewGroup.LayoutParams layoutParams = holder.txtMarksUpdate.getLayoutParams();

        // Width is set in both branches because cell views are recycled, so a view first bound at
        // position 0 is reset to the narrow width when reused later.
        if (position == 0) {

            layoutParams.width = (int) thisActivity.getResources().getDimension(R.dimen._150dp);
            holder.txtMarksUpdate.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = (int) thisActivity.getResources().getDimension(R.dimen._50dp);
            holder.txtMarksUpdate.setLayoutParams(layoutParams);
        }

        Utilities.logE("P_position===>>" + parentPosition);

    }


    @Override
    public int getItemCount() {
        return lstSubjects_Marks.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMarksUpdate;

        public ViewHolder(View view) {
            super(view);

            // The id txtMarksUpdate_row is separate from the header cell's txtMarksUpdate, since
            // the two adapters inflate different layouts.
            txtMarksUpdate = (TextView) view.findViewById(R.id.txtMarksUpdate_row);
        }
    }

}
