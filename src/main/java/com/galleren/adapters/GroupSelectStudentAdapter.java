/*
 * Lists students as tappable rows, where each tap toggles that student's state between selected
 * and not and the row is redrawn from it. OnClick flips the bean found through the row's position
 * tag and calls notifyDataSetChanged. getView then paints state 1 as white text on list_select and
 * any other value as black text on login_edit.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.StudentBean;

import java.util.ArrayList;

public class GroupSelectStudentAdapter extends BaseAdapter {

	Activity thisActivity;
	ArrayList<StudentBean> studentList = new ArrayList<StudentBean>();
	LayoutInflater inflater;
	Resources res;
	StudentBean studentBean;
	String strFrom = "";

	public GroupSelectStudentAdapter(Activity activity,
			ArrayList<StudentBean> studList, String from) {
		studentList = studList;
		thisActivity = activity;
		strFrom = from;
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
		// Unlike the group and class adapters, the item id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is local here, either taken from the recycled row's tag or built when a row
		// is first inflated.
		ViewHolder holder = null;
		studentBean = studentList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_student_inflate,
					null);
			holder.lblStudentName = (TextView) convertView
					.findViewById(R.id.lblStudentName);
			holder.lnrStudent = (LinearLayout) convertView
					.findViewById(R.id.lnrStudent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is the serial number, a dot, then first and last name; for example, an
		// strStudentSNo of "3" gives "3. " followed by the two names.
		holder.lblStudentName.setText(studentBean.strStudentSNo + ". "
				+ studentBean.first_name + " " + studentBean.last_name);
		// A new listener is attached on each bind, and the tag is refreshed because recycled rows
		// move between positions.
		holder.lnrStudent.setTag(position);
		holder.lnrStudent.setOnClickListener(new OnClick());
		if (studentBean.state == 1) {
			holder.lblStudentName.setTextColor(Color.WHITE);
			holder.lnrStudent.setBackground(thisActivity.getResources()
					.getDrawable(R.drawable.list_select));
		} else {
			holder.lblStudentName.setTextColor(Color.BLACK);
			holder.lnrStudent.setBackground(thisActivity.getResources()
					.getDrawable(R.drawable.login_edit));
		}

		return convertView;
	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.lnrStudent:
				// toggle the selection of the tapped student
				StudentBean studentBean = studentList.get((Integer) view
						.getTag());
				// A state of 0 becomes 1, and any other state becomes 0.
				if (studentBean.state == 0) {
					studentBean.state = 1;
				} else {
					studentBean.state = 0;
				}
				studentList.set((Integer) view.getTag(), studentBean);
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	}

	class ViewHolder {
		TextView lblStudentName;
		LinearLayout lnrStudent;
	}

}
