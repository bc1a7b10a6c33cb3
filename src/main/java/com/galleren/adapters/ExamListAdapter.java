/*
 * Binds a list of exams into RecyclerView rows showing the exam name and its date range. Rows run
 * in one of two modes chosen by from. In the marks mode the whole row is tappable and shows a next
 * arrow. In the other mode the row shows edit and delete controls. Every tap becomes a Message
 * sent to the supplied Handler, with the row position in arg1 and a what code naming the action,
 * so the owner performs the actual work. OnTouchEvent only gives visual press feedback on the edit
 * label.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galleren.R;
import com.galleren.bean.ExamBean;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamViewHolder>
{

	ProgressDialog loading;
	ArrayList<ExamBean> lstExamDetails = new ArrayList<ExamBean>();
	ExamBean examBean;
	Activity thisActivity;
	Resources res;
	Handler handler;
	public String assigned_count = "0";
	/**
	 * A value of "Managemarks" (any case) selects the row-tap mode. Any other value, including the
	 * default empty string, shows edit and delete.
	 */
	String from="";

	public ExamListAdapter(Activity a, Handler h, ArrayList<ExamBean> _lstExamDetails)
	{
		thisActivity = a;
		lstExamDetails = _lstExamDetails;
		handler = h;
	}

	public ExamListAdapter(Activity a, Handler h, ArrayList<ExamBean> _lstExamDetails,String froms)
	{
		thisActivity = a;
		lstExamDetails = _lstExamDetails;
		from=froms;
		handler = h;
	}
	@Override
	public ExamViewHolder onCreateViewHolder(ViewGroup viewHolder, int i)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(viewHolder.getContext());
		// The parent is passed with attachToRoot false so its layout params are applied while
		// RecyclerView attaches the view itself.
		View listItem = layoutInflater.inflate(R.layout.exam_edit_list_inflate, viewHolder, false);
		ExamViewHolder myViewHolder = new ExamViewHolder(listItem);
		return myViewHolder;
	}

	@Override
	public void onBindViewHolder(ExamViewHolder holder, int position)
	{
		// This shared field is overwritten on every bind and only reflects the last row bound.
		examBean = lstExamDetails.get(position);
		Utilities.logD("lblExamName" + examBean.exam_name);
		holder.lblExamName.setText(examBean.exam_name);
		// Shows the range as "<from_date> to <to_date>"; for example, the values A and B give "A
		// to B".
		holder.lblExamDuration.setText(examBean.from_date + " to " + examBean.to_date);
		// The position is stored as a tag on every tappable view, and Onclick parses it back into
		// arg1.
		holder.imgExam_delete.setTag(position);
		holder.lblExamName.setTag(position);
		holder.lblExamDuration.setTag(position);
		holder.lnrExam.setTag(position);
		holder.lblExamEdit.setTag(position);
		// Visibility is set in both branches because a recycled holder may come from the other
		// mode.
		if(from.equalsIgnoreCase("Managemarks"))
		{
			holder.lblExamEdit.setVisibility(View.GONE);
			holder.imgExam_delete.setVisibility(View.GONE);
			holder.imgExam_next.setVisibility(View.VISIBLE);
			holder.lnrExam.setOnClickListener(new Onclick());
		}
		else
		{
			holder.lblExamEdit.setVisibility(View.VISIBLE);
			holder.imgExam_delete.setVisibility(View.VISIBLE);
			holder.imgExam_next.setVisibility(View.GONE);
			holder.imgExam_delete.setOnClickListener(new Onclick());
			holder.lblExamEdit.setOnClickListener(new Onclick());
			// Swaps btn_edit for btn_edit_select while the label is pressed.
			holder.lblExamEdit.setOnTouchListener(new OnTouchEvent(R.drawable.btn_edit, R.drawable.btn_edit_select, holder.lblExamEdit));
		}
	}

	@Override
	public int getItemCount()
	{
		return lstExamDetails.size();
	}

	/**
	 * Identifies the control by its view id rather than by separate listener classes, so one
	 * instance type serves the delete, edit and row taps.
	 */
	public class Onclick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Sends what 515 for delete, 510 for edit and 520 for a row tap. The Handler's owner
			// must match these codes.
			switch (v.getId())
			{
				case R.id.imgExam_delete:

					Message deletemsg = new Message();
					// The tag is an Integer, so toString yields its digits and parseInt recovers
					// the position.
					deletemsg.arg1 = Integer.parseInt(v.getTag().toString());
					deletemsg.what = 515;
					handler.sendMessage(deletemsg);
					break;

				case R.id.lblExamEdit:

					Message editmessage = new Message();
					editmessage.arg1 = Integer.parseInt(v.getTag().toString());
					editmessage.what = 510;
					handler.sendMessage(editmessage);
					break;
				case R.id.lnrExamList:
					Message m = new Message();
					m.arg1 = Integer.parseInt(v.getTag().toString());
					m.what = 520;
					handler.sendMessage(m);
					break;

			}
		}
	}

	public class ExamViewHolder extends RecyclerView.ViewHolder
	{
		public TextView lblExamName;
		public TextView lblExamDuration;
		public ImageView imgExam_delete,imgExam_next;
		public TextView lblExamEdit;
		public LinearLayout lnrExam;

		public ExamViewHolder(View view)
		{
			super(view);
			lblExamName = (TextView) view.findViewById(R.id.lblExam_name);
			lblExamDuration = (TextView) view.findViewById(R.id.lblExam_duration);
			imgExam_delete = (ImageView) view.findViewById(R.id.imgExam_delete);
			imgExam_next = (ImageView) view.findViewById(R.id.imgExam_next);
			lblExamEdit = (TextView) view.findViewById(R.id.lblExamEdit);
			lnrExam = (LinearLayout) view.findViewById(R.id.lnrExamList);
		}
	}

	/**
	 * Gives press feedback by swapping the background drawable and the text colour of the given
	 * label.
	 */
	public class OnTouchEvent implements View.OnTouchListener
	{

		int select;
		int normal;
		TextView tc;

		public OnTouchEvent(int normal, int select, TextView textColo)
		{
			this.normal = normal;
			this.select = select;
			this.tc = textColo;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				// On press, the selected background is shown with white text. On release or
				// cancel, the normal background returns, with black text if the label reads "Edit"
				// and red otherwise.
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(select);
					tc.setTextColor(Color.WHITE);

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(normal);
					if (tc.getText().toString().equalsIgnoreCase("Edit"))
					{
						tc.setTextColor(Color.BLACK);
					}
					else
					{
						tc.setTextColor(Color.RED);
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the click listener on the same view
			// still fires.
			return false;
		}
	}
}
