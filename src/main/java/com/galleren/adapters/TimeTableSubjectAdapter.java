/*
 * Renders a weekly timetable in a RecyclerView, one row per period, with a period number and six
 * day cells filled from the monday to saturday fields of a SubjectNameBean. A long press on a day
 * cell opens TimeTableSelectSubAlertDialog with the row position and a day index from 0 to 5, but
 * only when a class name has been given; otherwise it shows an alert. The adapter does not change
 * the list on a long press and only passes the indices on. setNewList swaps in a new row list and
 * redraws every row. GenericTextWatcher copies text typed into a day cell back into the matching
 * day field of its row.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galleren.R;
import com.galleren.bean.SubjectNameBean;
import com.galleren.dialogue.TimeTableSelectSubAlertDialog;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class TimeTableSubjectAdapter extends RecyclerView.Adapter<TimeTableSubjectAdapter.TimeTableViewHolder> {


    /**
     * One entry per period row. setNewList replaces the reference.
     */
    ArrayList<SubjectNameBean> subjectRowlist;
    Activity thisActivity;
    /**
     * Row index of the most recent long press. It lives on the adapter, so every listener instance
     * writes to the same field.
     */
    Integer row;
    /**
     * An empty name means no class is selected, and long presses then show an alert instead of the
     * dialog; the value must be non-null because it is compared with equalsIgnoreCase.
     */
    String className = "";
    public TimeTableSubjectAdapter(Activity thisActivity, ArrayList<SubjectNameBean> subjectRowlist, String className) {
        this.thisActivity = thisActivity;
        this.subjectRowlist = subjectRowlist;
        this.className = className;
    }

    /**
     * One listener type serves all seven cells; the cell id picks the day index, so lblDay1 gives
     * 0 (monday) and lblDay6 gives 5 (saturday).
     */
    public class Onclick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.lblDay1:
                    if (!className.equalsIgnoreCase("")) {
                        // The tag is the adapter position written in onBindViewHolder, so row
                        // matches the index into subjectRowlist.
                        row = Integer.valueOf(arg0.getTag().toString());
                        callSelectSubject(row, 0);
                    } else {
                        Utilities.showAlert(thisActivity, "Select a class to Add/Edit Period.");
                    }
                    break;
                case R.id.lblDay2:
                    if (!className.equalsIgnoreCase("")) {
                        row = Integer.valueOf(arg0.getTag().toString());
                        callSelectSubject(row, 1);
                    } else {
                        Utilities.showAlert(thisActivity, "Select a class to Add/Edit Period.");
                    }
                    break;
                case R.id.lblDay3:
                    if (!className.equalsIgnoreCase("")) {
                        row = Integer.valueOf(arg0.getTag().toString());
                        callSelectSubject(row, 2);
                    } else {
                        Utilities.showAlert(thisActivity, "Select a class to Add/Edit Period.");
                    }
                    break;
                case R.id.lblDay4:
                    if (!className.equalsIgnoreCase("")) {
                        row = Integer.valueOf(arg0.getTag().toString());
                        callSelectSubject(row, 3);
                    } else {
                        Utilities.showAlert(thisActivity, "Select a class to Add/Edit Period.");
                    }
                    break;
                case R.id.lblDay5:
                    if (!className.equalsIgnoreCase("")) {
                        row = Integer.valueOf(arg0.getTag().toString());
                        callSelectSubject(row, 4);
                    } else {
                        Utilities.showAlert(thisActivity, "Select a class to Add/Edit Period.");
                    }
                    break;
                case R.id.lblDay6:
                    if (!className.equalsIgnoreCase("")) {
                        row = Integer.valueOf(arg0.getTag().toString());
                        callSelectSubject(row, 5);
                    } else {
                        Utilities.showAlert(thisActivity, "Select a class to Add/Edit Period.");
                    }
                    break;
                // The period cell has a listener but no action, so a long press on it only
                // consumes the event.
                case R.id.lblPeriod:
                    break;
            }
            // Returning true marks the long press as consumed for every cell, including the period
            // cell and ids not listed.
            return true;
        }
    }


    @Override
    public TimeTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_inflate, parent, false);

        TimeTableViewHolder viewHolder = new TimeTableViewHolder(view);


        return viewHolder;

    }

    @Override
    public void onBindViewHolder(TimeTableViewHolder holder, int position) throws ArrayIndexOutOfBoundsException {
        SubjectNameBean subjectNameBean = subjectRowlist.get(position);
        // Rows alternate colours: positions 0, 2 and 4 get ashColor and positions 1 and 3 get
        // white. Both branches set a colour so that a recycled row takes the colour of its new
        // position.
        if (position % 2 == 0) {
            holder.lnrTimeinflate.setBackgroundColor(thisActivity.getResources().getColor(R.color.ashColor));
        } else {
            holder.lnrTimeinflate.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
        }

        // Java evaluates left to right, so with an int count the addition runs before the string
        // concatenation; a count of 0 shows as period 1.
        holder.lblPeriod.setText(subjectNameBean.count + 1 + "");
        holder.lblDay1.setText(subjectNameBean.monday);
        holder.lblDay2.setText(subjectNameBean.tuesday);
        holder.lblDay3.setText(subjectNameBean.wednesday);
        holder.lblDay4.setText(subjectNameBean.thursday);
        holder.lblDay5.setText(subjectNameBean.friday);
        holder.lblDay6.setText(subjectNameBean.saturday);

        // Each cell is tagged with the current position on every bind, so a recycled cell reports
        // its new row to the long-press listener.
        holder.lblDay1.setTag(position);
        holder.lblDay2.setTag(position);
        holder.lblDay3.setTag(position);
        holder.lblDay4.setTag(position);
        holder.lblDay5.setTag(position);
        holder.lblDay6.setTag(position);

        // New listeners are attached on every bind. They read only the tag and the adapter's
        // fields, so any instance behaves the same way.
        holder.lblDay1.setOnLongClickListener(new Onclick());
        holder.lblDay2.setOnLongClickListener(new Onclick());
        holder.lblDay3.setOnLongClickListener(new Onclick());
        holder.lblDay4.setOnLongClickListener(new Onclick());
        holder.lblDay5.setOnLongClickListener(new Onclick());
        holder.lblDay6.setOnLongClickListener(new Onclick());
        holder.lblPeriod.setOnLongClickListener(new Onclick());


    }

    @Override
    public int getItemCount() {

        return subjectRowlist.size();
    }

    public class TimeTableViewHolder extends RecyclerView.ViewHolder {


        public TextView lblPeriod, lblDay1, lblDay2, lblDay3, lblDay4, lblDay5, lblDay6;

        public LinearLayout lnrTimeinflate;

        public TimeTableViewHolder(View itemView) {
            super(itemView);

            lnrTimeinflate = (LinearLayout) itemView.findViewById(R.id.lnrTimeinflate);
            lblDay1 = (TextView) itemView.findViewById(R.id.lblDay1);
            lblDay2 = (TextView) itemView.findViewById(R.id.lblDay2);
            lblDay3 = (TextView) itemView.findViewById(R.id.lblDay3);
            lblDay4 = (TextView) itemView.findViewById(R.id.lblDay4);
            lblDay5 = (TextView) itemView.findViewById(R.id.lblDay5);
            lblDay6 = (TextView) itemView.findViewById(R.id.lblDay6);

            lblPeriod = (TextView) itemView.findViewById(R.id.lblPeriod);


        }
    }

    /**
     * Swaps the backing list and redraws all rows. Later long presses and getItemCount use the new
     * list.
     */
    public void setNewList(ArrayList<SubjectNameBean> subjectRowlist1) {
        this.subjectRowlist = subjectRowlist1;
        notifyDataSetChanged();
    }

    /**
     * Uses the platform fragment manager from android.app and passes only the two indices to the
     * dialog factory; the dialog is shown under the tag "TimeTableSubjectDialog".
     */
    public void callSelectSubject(int row, int day) {
        FragmentTransaction fm = thisActivity.getFragmentManager().beginTransaction();
        TimeTableSelectSubAlertDialog.newInstance(row, day).show(fm, "TimeTableSubjectDialog");
    }

    /**
     * Writes edited day-cell text back into the row model, using the cell id to choose which day
     * field to set.
     */
    private class GenericTextWatcher implements TextWatcher {

        /**
         * The cell this watcher is attached to. Its id selects the field and its keyed tag selects
         * the row.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Unused callback; updates happen in onTextChanged.
         */
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // s is the full current text of the cell, so each change replaces the stored value
            // rather than appending to it.
            String value = s.toString();

            int position;
            // Ids that match no case leave the model unchanged.
            switch (view.getId()) {


                case R.id.lblDay1:
                    // The row index is read from the tag stored under the cell's own id as key, so
                    // the view must carry an Integer tag set with setTag(R.id.lblDay1, position)
                    // before text changes.
                    position = (int) view.getTag(R.id.lblDay1);
                    subjectRowlist.get(position).monday = value;
                    break;

                case R.id.lblDay2:
                    position = (int) view.getTag(R.id.lblDay2);
                    subjectRowlist.get(position).tuesday = value;
                    break;

                case R.id.lblDay3:
                    position = (int) view.getTag(R.id.lblDay3);
                    subjectRowlist.get(position).wednesday = value;
                    break;

                case R.id.lblDay4:
                    position = (int) view.getTag(R.id.lblDay4);
                    subjectRowlist.get(position).thursday = value;
                    break;

                case R.id.lblDay5:
                    position = (int) view.getTag(R.id.lblDay5);
                    subjectRowlist.get(position).friday = value;
                    break;

                case R.id.lblDay6:
                    position = (int) view.getTag(R.id.lblDay6);
                    subjectRowlist.get(position).saturday = value;
                    break;

            }

        }
    }


}
