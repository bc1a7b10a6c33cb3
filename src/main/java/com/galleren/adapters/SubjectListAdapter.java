/*
 * Binds subject names into RecyclerView rows, each with Edit and Delete labels. Pressing a label
 * swaps its background drawable and text colour as touch feedback. A click sends a Message to the
 * Handler supplied by the owner, with the row position in arg1 and the what code telling edit from
 * delete. The adapter changes no data itself.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.galleren.R;
import com.galleren.bean.SubjectBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectViewHolder> {

    Resources res;
    StringRequest stringRequest;
    Activity thisActivity;
    ArrayList<SubjectBean> lstSubjectdetails = new ArrayList<SubjectBean>();
    SubjectBean subjectBean;
    String strStudentId = "", strName = "", strClassName = "";
    ProgressDialog loading;
    public String assigned_count = "0";
    public String deleteID = "";
    Handler handler;

    /**
     * The handler receives the edit and delete messages. The list is kept by reference, so changes
     * to it show only after a notify call on this adapter.
     */
    public SubjectListAdapter(Activity thisActivity,Handler handler,ArrayList<SubjectBean> lstSubjectdetails) {
        super();
        this.thisActivity = thisActivity;
        this.lstSubjectdetails = lstSubjectdetails;
        this.handler = handler;
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.subject_editlist_inflate, parent, false);
        return new SubjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, final int position) {
        // The subjectBean field holds the most recently bound subject and is overwritten on every
        // bind.
        subjectBean = lstSubjectdetails.get(position);

        Utilities.logD("lblSubjectName" + subjectBean.SubjectName);

        holder.lblSubjectName.setText(subjectBean.SubjectName);
        // Both labels carry the position from bind time, which Onclick parses back out.
        holder.lblEdit.setTag(position);
        holder.lblDelete.setTag(position);

        // New listeners are made on every bind, each tied to this row's label and its normal and
        // pressed drawables.
        holder.lblEdit.setOnTouchListener(new OnTouchEvent(R.drawable.btn_edit,R.drawable.btn_edit_select,holder.lblEdit));
        holder.lblDelete.setOnTouchListener(new OnTouchEvent(R.drawable.btn_delete,R.drawable.btn_delete_select,holder.lblDelete));
        holder.lblEdit.setOnClickListener(new Onclick());
        holder.lblDelete.setOnClickListener(new Onclick());
    }

    @Override
    public int getItemCount() {
        return lstSubjectdetails.size();
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        public TextView lblSubjectName,lblEdit,lblDelete;

        public SubjectViewHolder(View view) {
            super(view);
            lblSubjectName = (TextView) view.findViewById(R.id.lblSubject_name);
            lblEdit = (TextView) view.findViewById(R.id.lblSubjectEdit);
            lblDelete = (TextView) view.findViewById(R.id.lblSubjectDelete);
        }
    }

    public class OnTouchEvent implements View.OnTouchListener {

        int normal,select;
        TextView tc;

        public OnTouchEvent(int normal,int Selected,TextView tc){
            this.normal = normal;
            this.select = Selected;
            this.tc = tc;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Utilities.logI("textview touch "+tc.getText().toString());
            // Press shows the selected drawable with white text. Release or cancel restores the
            // normal drawable and chooses the text colour from the label text: black for Edit, red
            // for anything else.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(select);
                    tc.setTextColor(Color.WHITE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(normal);
                    if(tc.getText().toString().equalsIgnoreCase("Edit")){
                        tc.setTextColor(Color.BLACK);
                    }else{
                        tc.setTextColor(Color.RED);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and Onclick fires on release.
            return false;
        }
    }

    public class Onclick implements View.OnClickListener{

        // sends the row position to the handler: 510 = edit, 515 = delete
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.lblSubjectEdit:

                    Message msg = new Message();
                    // The tag is the Integer position set in onBindViewHolder; it is turned into
                    // text and parsed back into an int.
                    msg.arg1 = Integer.parseInt(view.getTag().toString());
                    msg.what = 510;
                    handler.sendMessage(msg);

                    break;

                case R.id.lblSubjectDelete:

                    Message msg1 = new Message();
                    msg1.arg1 = Integer.parseInt(view.getTag().toString());
                    msg1.what = 515;
                    handler.sendMessage(msg1);

                    break;
            }
        }
    }
}
