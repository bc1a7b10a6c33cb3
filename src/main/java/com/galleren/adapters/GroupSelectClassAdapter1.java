/*
 * Renders a two-mode group-or-class picker: with from equal to "selectClass" ignoring case it
 * binds GroupListBean rows to grouplist_inflate, and otherwise ClassListBean rows to
 * select_class_inflate. Selection lives in each bean's state field, which OnClick changes and
 * getView reads after notifyDataSetChanged to pick colours and drawables. Groups toggle
 * independently while classes are single-select, and a class tap only updates the highlight.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.ClassListBean;
import com.galleren.bean.GroupListBean;

import java.util.ArrayList;

public class GroupSelectClassAdapter1 extends BaseAdapter {

	ArrayList<GroupListBean> grouplist = new ArrayList<GroupListBean>();
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	Activity thisActivity;
	Handler handler;
	LayoutInflater inflater;
	Resources res;
	String from;
	GroupListBean groupBean;
	ClassListBean classBean;

	public GroupSelectClassAdapter1(Activity activity, Handler handler,
			ArrayList<GroupListBean> grouplist, String strFrom) {

		this.grouplist = grouplist;
		this.from = strFrom;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
		this.handler = handler;
	}

	/**
	 * Class-mode constructor; grouplist keeps its empty initial list, so only a strFrom other than
	 * "selectClass" yields rows.
	 */
	public GroupSelectClassAdapter1(Activity activity,
			ArrayList<ClassListBean> classlist, Handler handler,
			String strFrom) {

		this.classlist = classlist;
		this.from = strFrom;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
		this.handler = handler;
	}

	/**
	 * One holder reference reused by all getView calls; it points at the holder of the row
	 * currently being bound.
	 */
	ViewHolder viewHolder = null;

	class ViewHolder {
		TextView lblClass, lblGroupname, lblStudentcount;
		FrameLayout frmClass;
		ImageView imgClass;
		LinearLayout lnrGroup;
	}

	@Override
	public int getCount() {
		if (from.equalsIgnoreCase("selectClass")) {
			return grouplist.size();
		} else {
			return classlist.size();
		}

	}

	/**
	 * Returns a GroupListBean in group mode and a ClassListBean otherwise, so callers must cast
	 * according to the same mode.
	 */
	@Override
	public Object getItem(int position) {
		if (from.equalsIgnoreCase("selectClass")) {
			return grouplist.get(position);
		} else {
			return classlist.get(position);
		}

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean for this position is cached in a field and read later in the same call, when
		// the row is filled.
		if (from.equalsIgnoreCase("selectClass")) {
			groupBean = grouplist.get(position);
		} else {
			classBean = classlist.get(position);
		}
		// Only fresh rows inflate and look up child views; the mode is fixed after construction,
		// so a recycled row already has the right layout and holder.
		if (convertView == null) {
			if (from.equalsIgnoreCase("selectClass")) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.grouplist_inflate, null);
				viewHolder.lblGroupname = (TextView) convertView
						.findViewById(R.id.lblGroupname);
				viewHolder.lnrGroup = (LinearLayout) convertView
						.findViewById(R.id.lnrGroup);
				viewHolder.lblStudentcount = (TextView) convertView
						.findViewById(R.id.lblStudentcount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_class_inflate,
						null);
				viewHolder.lblClass = (TextView) convertView
						.findViewById(R.id.lblClass);
				viewHolder.frmClass = (FrameLayout) convertView
						.findViewById(R.id.frmClass);
				viewHolder.imgClass = (ImageView) convertView
						.findViewById(R.id.imgClass);
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (from.equalsIgnoreCase("selectClass")) {
			viewHolder.lblGroupname.setText(groupBean.group_name);
			viewHolder.lblStudentcount.setText("Student Count : "
					+ groupBean.student_count);
			// A state of 1 marks the group selected with white text on btn_edit_select; other
			// values render black on the grey border.
			if (groupBean.state == 1) {
				viewHolder.lblGroupname.setTextColor(Color.WHITE);
				viewHolder.lblStudentcount.setTextColor(Color.WHITE);
				viewHolder.lnrGroup.setBackground(thisActivity.getResources()
						.getDrawable(R.drawable.btn_edit_select));
			} else {
				viewHolder.lblGroupname.setTextColor(Color.BLACK);
				viewHolder.lblStudentcount.setTextColor(Color.BLACK);
				viewHolder.lnrGroup.setBackground(thisActivity.getResources()
						.getDrawable(R.drawable.edittext_border_grey));
			}
			// OnClick reads this position tag back, and it is set on every bind because a recycled
			// row may now show a different item.
			viewHolder.lnrGroup.setTag(position);
			viewHolder.lnrGroup.setOnClickListener(new OnClick());
		} else {
			if (from.equalsIgnoreCase("selectClass")) {
				viewHolder.lblClass.setText(groupBean.group_name);
				if (groupBean.state == 1) {
					viewHolder.lblClass.setTextColor(Color.WHITE);
					viewHolder.imgClass.setImageDrawable(thisActivity
							.getResources().getDrawable(R.drawable.class_select));
				} else {
					viewHolder.lblClass.setTextColor(Color.BLACK);
					viewHolder.imgClass.setImageDrawable(thisActivity
							.getResources()
							.getDrawable(R.drawable.class_normal));
				}
			} else {
				viewHolder.lblClass.setText(classBean.class_name);
				if (classBean.state == 1) {
					viewHolder.lblClass.setTextColor(Color.WHITE);
					viewHolder.imgClass.setImageDrawable(thisActivity
							.getResources().getDrawable(R.drawable.class_select));
				} else {
					viewHolder.lblClass.setTextColor(Color.BLACK);
					viewHolder.imgClass.setImageDrawable(thisActivity
							.getResources()
							.getDrawable(R.drawable.class_normal));
				}
			}
			viewHolder.frmClass.setTag(position);
			viewHolder.frmClass.setOnClickListener(new OnClick());
		}
		return convertView;

	}

	/**
	 * A new handler is created for each bound row; it dispatches on view id and reads the position
	 * tag to find the bean.
	 */
	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.frmClass:
				// only one class can be selected at a time
				for (int intCount = 0; intCount < classlist.size(); intCount++) {
					ClassListBean bean = classlist.get(intCount);
					bean.state = 0;
					classlist.set(intCount, bean);
				}
				// Since the loop cleared every state, only the tapped class ends with state 1; for
				// example, tapping position 2 after position 0 clears 0 and marks 2.
				ClassListBean bean = classlist.get((Integer) view.getTag());
				bean.state = 1;
				notifyDataSetChanged();
				break;

			case R.id.lnrGroup:

				GroupListBean bean2 = grouplist.get((Integer) view.getTag());
				// Flips 0 to 1 and any other value to 0, leaving the other groups as they are.
				if (bean2.state == 0) {
					bean2.state = 1;

				} else {
					bean2.state = 0;

				}
				grouplist.set((Integer) view.getTag(), bean2);
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	}
}
