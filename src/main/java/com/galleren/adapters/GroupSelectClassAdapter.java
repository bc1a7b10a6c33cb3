/*
 * Drives a two-mode list: when from equals "selectClass" ignoring case, it shows groups from
 * grouplist as multi-select toggle rows, and otherwise classes from classlist as single-select
 * tiles. Each bound row keeps its position as a tag and gets an OnClick listener, which changes
 * the bean's state field (1 selected, 0 not) and calls notifyDataSetChanged so getView redraws the
 * colours from that state. Picking a class also packs the group id, group name and group_students
 * given to the constructor, plus the chosen class's name and id, into a Bundle and swaps a
 * GroupSelectStudent fragment into frmRoot on the back stack.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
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
import com.galleren.fragments.GroupSelectStudent;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class GroupSelectClassAdapter extends BaseAdapter {

	ArrayList<GroupListBean> grouplist = new ArrayList<GroupListBean>();
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	ArrayList<ClassListBean> selectedList = new ArrayList<ClassListBean>();
	/**
	 * Values forwarded unchanged into the GroupSelectStudent arguments; selectedClassesName is
	 * overwritten on each class click.
	 */
	String selectedClassesName = "", selectGroupName = "", group_students = "";
	Activity thisActivity;
	Handler handler;
	LayoutInflater inflater;
	Resources res;
	String selectGroupId = "";
	String from;
	GroupListBean groupBean;
	ClassListBean classBean;

	public GroupSelectClassAdapter(Activity activity, Handler handler,
			ArrayList<GroupListBean> grouplist, String strFrom) {
		this.grouplist = grouplist;
		this.from = strFrom;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
		this.handler = handler;
	}

	/**
	 * Class-mode constructor; grouplist stays empty here, so passing "selectClass" as strFrom
	 * gives zero rows.
	 */
	public GroupSelectClassAdapter(Activity activity,
			ArrayList<ClassListBean> classlist, Handler handler,
			String selectGroupId, String selectGroupName, String group_students, String strFrom) {
		this.classlist = classlist;
		this.selectGroupId = selectGroupId;
		this.selectGroupName = selectGroupName;
		this.group_students = group_students;
		this.from = strFrom;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
		this.handler = handler;
		Utilities.logD("selectGroupId" + selectGroupId);
		Utilities.logD("selectGroupName" + selectGroupName);
		Utilities.logD("group_students" + group_students);
	}

	/**
	 * Shared by every getView call and reassigned at the start of binding, either to a fresh
	 * holder or to the recycled row's tag.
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
		// The mode string is compared case-insensitively, so "SELECTCLASS" also selects group
		// mode.
		if (from.equalsIgnoreCase("selectClass")) {
			return grouplist.size();
		} else {
			return classlist.size();
		}

	}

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
		if (from.equalsIgnoreCase("selectClass")) {
			groupBean = grouplist.get(position);
		} else {
			classBean = classlist.get(position);
		}
		// from is assigned only in the constructors, so a recycled convertView was inflated for
		// the same mode and its holder has the fields this mode reads.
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
			// A state of 1 paints the row as selected; any other value, including 0, gives the
			// unselected grey-bordered style.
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
			// OnClick uses this position tag to find the bean, and it is rewritten on each bind
			// because recycled rows change position.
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
				// Class tiles switch between the class_select and class_normal images by the same
				// state rule as groups.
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
	 * Handles clicks for both row kinds and tells them apart by view id; the Integer cast on the
	 * tag relies on getView having set a position tag.
	 */
	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.frmClass:
				// only one class can be selected at a time
				ClassListBean classBean;
				// The loop clears every class so that the assignment below leaves exactly one
				// class with state 1.
				for (int intCount = 0; intCount < classlist.size(); intCount++) {
					classBean = classlist.get(intCount);
					classBean.state = 0;
					classlist.set(intCount, classBean);
				}
				classBean = classlist.get((Integer) view.getTag());
				selectedClassesName = classBean.class_name;
				String id_class = classBean.class_id;

				classBean.state = 1;
				// Redraws the rows from the updated state values.
				notifyDataSetChanged();
				Bundle b = new Bundle();
				b.putString("group_id", selectGroupId);
				b.putString("class_name", selectedClassesName);
				b.putString("group_name", selectGroupName);
				b.putString("group_students", group_students);
				b.putString("class_id", id_class);
				GroupSelectStudent groupSelectStudent = new GroupSelectStudent();
				groupSelectStudent.setArguments(b);
				// replace swaps out whatever fragment sits in frmRoot, and addToBackStack lets the
				// back button return to this class list.
				FragmentTransaction fragmentTransaction = thisActivity
						.getFragmentManager().beginTransaction();
				Utilities.setAnimation(fragmentTransaction);
				fragmentTransaction.replace(R.id.frmRoot, groupSelectStudent,
						"GroupSelectStudent");
				fragmentTransaction
						.addToBackStack("GroupSelectStudent");
				fragmentTransaction.commit();

				break;

			case R.id.lnrGroup:

				GroupListBean bean = grouplist.get((Integer) view.getTag());
				// Toggles the group: state 0 becomes 1 and any other value becomes 0, so several
				// groups can be selected at once.
				if (bean.state == 0) {
					bean.state = 1;

				} else {
					bean.state = 0;

				}
				grouplist.set((Integer) view.getTag(), bean);
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	}
}
