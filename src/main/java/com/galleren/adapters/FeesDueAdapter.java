/*
 * Displays students who owe fees as rows built by getView, each showing the student's serial
 * number and name, the due months rendered from HTML, and paid and unpaid amounts that appear only
 * when non-empty and non-zero. Each bean's state field chooses the row's colours: 1 gives a blue
 * background with white text, and any other value gives a white background. A tap on a row flips
 * that bean's state between 0 and 1 and calls notifyDataSetChanged, so the list redraws with the
 * new colours. OnClick holds a second handler that opens the student's fee details fragment.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.FeesDueBean;
import com.galleren.fragments.FeesRecordSearchStudentDetails;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class FeesDueAdapter extends BaseAdapter {
    /**
     * The constructor swaps this empty list for the caller's list, so state changes from taps are
     * made on the caller's own bean objects.
     */
    ArrayList<FeesDueBean> studentList = new ArrayList<FeesDueBean>();
    Resources res;
    /**
     * Shared by every getView call and overwritten on each one, so it only refers to the most
     * recently bound row.
     */
    FeesDueBean data;
    ViewHolder viewHolder = null;

    Activity thisActivity;
    LayoutInflater inflater;

    /**
     * searchList must not be null, because getCount and getView read it directly.
     */
    public FeesDueAdapter(Activity context, ArrayList<FeesDueBean> searchList) {
        this.studentList = searchList;
        thisActivity = context;
        inflater = thisActivity.getLayoutInflater();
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

        data = studentList.get(position);
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and convertView is ignored, so each bound row has
        // its own holder. The tag set below is never read back in this class.
        convertView = inflater.inflate(R.layout.fees_due_student_select_inflate, null);
        holder.lblStudentName = (TextView) convertView.findViewById(R.id.lblStudentName);
        holder.lblMonth = (TextView) convertView.findViewById(R.id.lblMonth);
        holder.lblPaidamount = (TextView) convertView.findViewById(R.id.lblPaidamount);
        holder.lblUnpaidamount = (TextView) convertView.findViewById(R.id.lblUnpaidamount);
        holder.lnrStudent = (LinearLayout) convertView.findViewById(R.id.lnrStudent);
        convertView.setTag(holder);
        // The serial number is put in front of the name, for example strStudentSNo "3" gives "3. "
        // followed by the name.
        holder.lblStudentName.setText(data.strStudentSNo + ". " + data.student_name);
        // feesdue_months is parsed as HTML, so any markup in it is shown as styled text and not as
        // literal tags.
        holder.lblMonth.setText(Html.fromHtml(data.feesdue_months));

        // The label shows only for a value that is non-null, not "0" and not empty. For example
        // "0" hides it and "500" shows "Paid : 500".
        if (data.Paidamount != null && !data.Paidamount.equalsIgnoreCase("0")
                && !data.Paidamount.equalsIgnoreCase("")) {
            holder.lblPaidamount.setVisibility(View.VISIBLE);
            holder.lblPaidamount.setText("Paid : " + data.Paidamount);
            // The OR keeps the view's existing paint flags and adds underlining.
            holder.lblPaidamount.setPaintFlags(holder.lblPaidamount.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            // The italic font is loaded from assets again on each bind that shows the label.
            Typeface type = Typeface.createFromAsset(thisActivity.getAssets(),
                    "fonts/lato_italic.ttf");
            holder.lblPaidamount.setTypeface(type);

        } else {
            holder.lblPaidamount.setVisibility(View.GONE);
        }

        // The same visibility rule as the paid amount applies, for example "1200" shows "Not Paid
        // : 1200".
        if (data.Unpaidamount != null && !data.Unpaidamount.equalsIgnoreCase("0")
                && !data.Unpaidamount.equalsIgnoreCase("")) {
            holder.lblUnpaidamount.setVisibility(View.VISIBLE);
            holder.lblUnpaidamount.setText("Not Paid : " + data.Unpaidamount);
            holder.lblUnpaidamount.setPaintFlags(holder.lblUnpaidamount.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            Typeface type = Typeface.createFromAsset(thisActivity.getAssets(),
                    "fonts/lato_italic.ttf");
            holder.lblUnpaidamount.setTypeface(type);

        } else {
            holder.lblUnpaidamount.setVisibility(View.GONE);
        }

        // The position is stored on the row so a click handler can look up its bean from the view
        // alone.
        holder.lnrStudent.setTag(position);
        holder.lnrStudent.setOnClickListener(new OnClick());

        // State 1 is drawn as selected. Any other state uses the unselected colours.
        if (data.state == 1) {
            holder.lnrStudent.setBackgroundColor(Color.parseColor("#00a2e8"));
            holder.lblStudentName.setTextColor(Color.parseColor("#ffffff"));
            holder.lblMonth.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.lnrStudent.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.lblStudentName.setTextColor(Color.parseColor("#00a2e8"));
            holder.lblMonth.setTextColor(Color.parseColor("#676767"));
        }

        holder.lnrStudent.setTag(position);
        // Replaces the listener above: a tap toggles the row's selection state
        holder.lnrStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the boxed position set during binding, and the cast unboxes it to
                // an index.
                FeesDueBean temp = studentList.get((int) v.getTag());
                if (temp.state == 0) {
                    temp.state = 1;
                } else {
                    temp.state = 0;

                }
                studentList.set((int) v.getTag(), temp);
                // Rebinding makes getView repaint the row with the colours for its new state.
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    /**
     * Builds a Bundle holding the tapped student's student_id and passes it to a new
     * FeesRecordSearchStudentDetails fragment. It puts that fragment in frmRoot and adds the
     * transaction to the back stack, so Back returns to this list.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Only a click from the lnrStudent row container is handled, and other view ids are
            // ignored.
            switch (v.getId()) {
                case R.id.lnrStudent:
                    FeesDueBean temp = studentList.get((int) v.getTag());
                    Bundle b = new Bundle();
                    b.putString("student_id", temp.student_id);
                    FeesRecordSearchStudentDetails details = new FeesRecordSearchStudentDetails();
                    details.setArguments(b);
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // The animations are set before replace so that the fragment swap uses them.
                    Utilities.setAnimation(fragmentTransaction);
                    fragmentTransaction.replace(R.id.frmRoot,
                            details, "FeesRecordSearchStudentDetails");
                    fragmentTransaction.addToBackStack("FeesRecordSearchStudentDetails");
                    fragmentTransaction.commit();
                    break;
            }
        }
    }

    class ViewHolder {

        TextView lblStudentName;
        TextView lblMonth;
        TextView lblPaidamount;
        TextView lblUnpaidamount;


        LinearLayout lnrStudent;
    }

}
