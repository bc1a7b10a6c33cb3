/*
 * Builds a report-card grid: a vertical list whose row 0 shows subject headings and whose other
 * rows each show one student's marks. Each row holds its own horizontal RecyclerView of cells.
 * onBindViewHolder gives the header row a ReportCardPublishHeader over lstSubjectDetails, and
 * gives every other row a ReportCardPublishAdapter over the values of that row's MarkPublishBean
 * map. Both row kinds get the same computed width so the columns line up across rows. The action
 * string picks what is shown: "body" hides the header cells, and "header" hides the cells of every
 * row past position 0.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleren.R;
import com.galleren.bean.MarkPublishBean;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    Activity thisActivity;
    Resources res;

    //Bean
    MarkPublishBean bean;

    //Loading
    ProgressDialog loading;

    /**
     * getItemCount returns this list's size, and position 0 is drawn as the header, so the map of
     * the first entry is never turned into cells.
     */
    ArrayList<MarkPublishBean> lstSubjects_Marks = new ArrayList<>();
    /**
     * This is the subject list shared with the header cells, and its size also sets the width of
     * every row.
     */
    ArrayList<SubjectBean> lstSubjectDetails = new ArrayList<>();

    ReportCardPublishAdapter reportCardPublishAdapter;
    ReportCardPublishHeader reportCardPublishHeader;

    public String assigned_count = "0";

    String from = "";
    /**
     * Passed on unchanged to the ReportCardPublishAdapter of each row.
     */
    int numberOfColumns = 0;
    private LinkedHashMap<String, String> classMap = new LinkedHashMap<>();

    /**
     * Compared case-insensitively with "body" and "header" in onBindViewHolder. Any other value
     * shows the header cells and leaves the visibility of item rows as the layout sets it.
     */
    String action = "";

    ArrayList<String> list = new ArrayList<>();


    public HeaderAdapter(Activity thisActivity, ArrayList<SubjectBean> lstSubjectDetails,
                         ArrayList<MarkPublishBean> lstSubjects_Marks, int numberOfColumns,
                         String action) {
        this.thisActivity = thisActivity;
        res = thisActivity.getResources();
        this.lstSubjectDetails = lstSubjectDetails;
        this.lstSubjects_Marks = lstSubjects_Marks;
        this.from = from;
        this.action = action;
        this.numberOfColumns = numberOfColumns;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both view types inflate the same layout, so the holders differ only by class, which
        // onBindViewHolder tests with instanceof.
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_card_row_inflate, viewGroup, false);
            return new VHItem(itemView);
        } else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_card_row_inflate, viewGroup, false);
            return new VHHeader(itemView);
        }
        // Reached only for view types other than 0 and 1, which getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // -1 is RecyclerView.NO_POSITION, meaning the holder is not tied to an adapter row at the
        // moment, so binding is skipped.
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        //Header
        if (holder instanceof VHHeader) {

            // Width is the _50dp dimension times the subject count plus the _150dp dimension, in
            // pixels, and the product is truncated to int before the add. For example, with
            // dimensions of 100 and 300 pixels and 6 subjects, 100*6 = 600, plus 300 gives 900.
            int nTotalWidth = (int) (((int) ((res.getDimension(R.dimen._50dp)) * lstSubjectDetails.size())) + res.getDimension(R.dimen._150dp));

            ViewGroup.LayoutParams rel_lp = null;
            rel_lp = ((VHHeader) holder).rcvMarks_row.getLayoutParams();
            rel_lp.width = nTotalWidth;

            ((VHHeader) holder).rcvMarks_row.setLayoutParams(rel_lp);

            // A fresh horizontal layout manager and header adapter are set on each bind, so the
            // header cells are rebuilt from lstSubjectDetails every time.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false);
            ((VHHeader) holder).rcvMarks_row.setHasFixedSize(true);
            ((VHHeader) holder).rcvMarks_row.setLayoutManager(mLayoutManager);

            reportCardPublishHeader = new ReportCardPublishHeader(thisActivity, lstSubjectDetails);
            ((VHHeader) holder).rcvMarks_row.setAdapter(reportCardPublishHeader);

            // Both branches set visibility, so a recycled header view cannot keep the state left
            // by an earlier bind.
            if (action.equalsIgnoreCase("body")) {
                ((VHHeader) holder).rcvMarks_row.setVisibility(View.GONE);
            } else {
                ((VHHeader) holder).rcvMarks_row.setVisibility(View.VISIBLE);
            }
        }


        // This also runs for the header row, but bean is read only by the item branch below.
        bean = lstSubjects_Marks.get(position);

        Utilities.logV(" list size" + lstSubjects_Marks.size());

        //Items
        if (holder instanceof VHItem) {

            // The cast needs bean.map to be a LinkedHashMap at runtime, or it throws
            // ClassCastException. Its insertion order becomes the left-to-right order of the
            // cells.
            classMap = (LinkedHashMap<String, String>) bean.map;
            Iterator iterator = classMap.entrySet().iterator();

            // Each row gets its own list, so inner adapters made for earlier rows keep their data.
            list = new ArrayList<>();

            while (iterator.hasNext()) {
                Map.Entry me = (Map.Entry) iterator.next();
                // Entries with an empty key are dropped, and "student_id" is also left out of the
                // cells though still logged. A null value would throw at toString. For example,
                // {student_id: 7, name: A, maths: 80} gives [A, 80].
                if (!me.getKey().toString().equalsIgnoreCase("")) {
                    {
                        if (!me.getKey().toString().equalsIgnoreCase("student_id")) {
                            list.add(me.getValue().toString());
                        }

                        Utilities.logV("me.getValue()==>> " + me.getValue());
                    }
                }
            }


            // Uses the same width formula as the header so the mark cells sit under the subject
            // headings.
            int nTotalWidth = (int) (((int) ((res.getDimension(R.dimen._50dp)) * lstSubjectDetails.size())) + res.getDimension(R.dimen._150dp));

            ViewGroup.LayoutParams rel_lp = null;
            rel_lp = ((VHItem) holder).rcvMarks_row.getLayoutParams();
            rel_lp.width = nTotalWidth;

            ((VHItem) holder).rcvMarks_row.setLayoutParams(rel_lp);

            // The later setHasFixedSize(false) is the setting that stays in effect.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false);
            ((VHItem) holder).rcvMarks_row.setHasFixedSize(true);
            ((VHItem) holder).rcvMarks_row.setLayoutManager(mLayoutManager);
            ((VHItem) holder).rcvMarks_row.setHasFixedSize(false);

            // position becomes parentPosition, which that adapter uses only in its log output.
            reportCardPublishAdapter = new ReportCardPublishAdapter(thisActivity, list, numberOfColumns, position);
            ((VHItem) holder).rcvMarks_row.setAdapter(reportCardPublishAdapter);
            reportCardPublishAdapter.notifyDataSetChanged();

            // Position 0 is always the header type, so in "header" mode every item row takes the
            // GONE branch. Outside "header" mode, item visibility is not set here.
            if (action.equalsIgnoreCase("header")) {
                if (position != 0) {
                    ((VHItem) holder).rcvMarks_row.setVisibility(View.GONE);
                } else {
                    ((VHItem) holder).rcvMarks_row.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    @Override
    public int getItemCount() {
        return lstSubjects_Marks.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, decided by isPositionHeader.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * VHHeader and VHItem wrap the same inflated layout, and only the holder's class tells
     * onBindViewHolder which branch to run.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        public RecyclerView rcvMarks_row;

        public VHHeader(View itemView) {
            super(itemView);
            rcvMarks_row = (RecyclerView) itemView.findViewById(R.id.rcvRow_Marks);
        }
    }


    class VHItem extends RecyclerView.ViewHolder {
        public RecyclerView rcvMarks_row;

        public VHItem(View itemView) {
            super(itemView);
            rcvMarks_row = (RecyclerView) itemView.findViewById(R.id.rcvRow_Marks);
        }
    }


}
