/*
 * Binds a list of GroupArrayBean items into grouplist_inflate rows, showing each group's name and
 * its student count. Every row is drawn in the same highlighted style, white text on the
 * btn_edit_select background, and no per-item state is read. Rows are recycled through a
 * ViewHolder stored as the view's tag.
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
import com.galleren.bean.ClassArrayBean;
import com.galleren.bean.GroupArrayBean;

import java.util.ArrayList;

public class GroupSelectArrayClassAdapter extends BaseAdapter {

	/**
	 * Row source for getCount, getItem and getView in both modes; the class-list constructor
	 * leaves it as this empty list.
	 */
	ArrayList<GroupArrayBean> grouplist = new ArrayList<GroupArrayBean>();
	ArrayList<ClassArrayBean> classlist = new ArrayList<ClassArrayBean>();
	Activity thisActivity;
	Handler handler;
	LayoutInflater inflater;
	Resources res;
	String from;
	GroupArrayBean groupBean;
	ClassArrayBean classBean;

	public GroupSelectArrayClassAdapter(Activity activity, Handler handler,
			ArrayList<GroupArrayBean> grouplist, String strFrom) {

		this.grouplist = grouplist;
		this.from = strFrom;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
		this.handler = handler;
	}

	/**
	 * Stores only classlist, so grouplist stays empty and getCount returns zero for an adapter
	 * built this way.
	 */
	public GroupSelectArrayClassAdapter(Activity activity,
			ArrayList<ClassArrayBean> classlist, Handler handler, String strFrom) {

		this.classlist = classlist;
		this.from = strFrom;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
		this.handler = handler;
	}

	/**
	 * Shared across getView calls; each call reassigns it before use, either to a new holder or to
	 * the recycled view's tag.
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
			return grouplist.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return grouplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (from.equalsIgnoreCase("selectClass")) {
			groupBean = grouplist.get(position);
		} else {
			groupBean = grouplist.get(position);
		}
		// A recycled convertView already carries its holder as a tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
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
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lblGroupname.setText(groupBean.group_name);
		viewHolder.lblStudentcount.setText("Student Count : "
				+ groupBean.student_count);
		viewHolder.lblGroupname.setTextColor(Color.WHITE);
		viewHolder.lblStudentcount.setTextColor(Color.WHITE);
		viewHolder.lnrGroup.setBackground(thisActivity.getResources()
				.getDrawable(R.drawable.btn_edit_select));
		viewHolder.lnrGroup.setTag(position);
		return convertView;

	}

}
