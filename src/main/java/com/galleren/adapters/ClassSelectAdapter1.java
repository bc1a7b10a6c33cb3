/*
 * Shows classes as selectable tile rows, drawn and selected exactly as in the sibling class-select
 * adapter. Here, however, the next screen is chosen only from the static HomeActivity.strFrom. A
 * tap resets every bean's state, sets the tapped bean to 1 and redraws the list. If a connection
 * is available, it then replaces frmRoot with ViewRecordsContactList, SelectStudentFragment1 or
 * FeesRecordSearchStudentList on the back stack. If there is no connection, it shows an alert.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.bean.ClassListBean;
import com.galleren.fragments.FeesRecordSearchStudentList;
import com.galleren.fragments.SelectStudentFragment1;
import com.galleren.fragments.ViewRecordsContactList;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class ClassSelectAdapter1 extends BaseAdapter
{

	/**
	 * Assigned by reference from the constructor, so selection flags are written onto the caller's
	 * beans.
	 */
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	Activity thisActivity;
	LayoutInflater inflater;
	ClassListBean data;
	ViewHolder viewHolder = null;
	Resources res;

	String action_name = "";

	public ClassSelectAdapter1(Activity activity, ArrayList<ClassListBean> _classList)
	{
		classlist = _classList;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
	}

	public ClassSelectAdapter1(Activity activity, ArrayList<ClassListBean> _classList, String str_from)
	{
		classlist = _classList;
		thisActivity = activity;
		inflater = thisActivity.getLayoutInflater();
	}

	@Override
	public int getCount()
	{
		return classlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return classlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		data = classlist.get(position);
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_class_inflate, null);
			viewHolder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);
			viewHolder.frmClass = (FrameLayout) convertView
					.findViewById(R.id.frmClass);
			viewHolder.imgClass = (ImageView) convertView.findViewById(R.id.imgClass);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lblClass.setText(data.class_name);
		// The row position is stored on the frame each time a row is bound, so the click handler
		// reads the correct index even on recycled views.
		viewHolder.frmClass.setTag(position);
		viewHolder.frmClass.setOnClickListener(new OnClick(viewHolder.imgClass));
		// State 1 draws white text with the selected image; every other value draws black text
		// with the normal image.
		if (data.state == 1)
		{
			viewHolder.lblClass.setTextColor(Color.WHITE);
			viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
			
		}
		else
		{
			viewHolder.lblClass.setTextColor(Color.BLACK);
			viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
		}
		
		return convertView;
	}

	class ViewHolder
	{
		TextView lblClass;
		FrameLayout frmClass;
		ImageView imgClass;
	}

	public class OnClick implements View.OnClickListener
	{
		ImageView img;

		public OnClick(ImageView img)
		{
			this.img = img;
		}

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.frmClass)
			{
				// Clears every flag before setting the tapped one, so at most one class ends up
				// selected.
				for (int i = 0; i < classlist.size(); i++)
				{
					ClassListBean data = classlist.get(i);
					data.state = 0;
					classlist.set(i, data);
				}
				// Reads back the boxed Integer that getView stored on the frame.
				int pos = (Integer) v.getTag();
				ClassListBean data = classlist.get(pos);
				data.state = 1;
				// Refreshes the rows first so the highlight shows before the fragment is replaced.
				notifyDataSetChanged();
				
				if (Utilities.haveInternet(thisActivity))
				{
					// Routing depends only on HomeActivity.strFrom. An empty value opens the
					// contact list, "fees", "absent" or "general_student" open student selection,
					// and "feesRecord" or "feesReport" open the fee search. Any other value opens
					// nothing.
					if (HomeActivity.strFrom.equalsIgnoreCase(""))
					{
						
						// This bundle carries the class name under "class" and no class_id key.
						Bundle b = new Bundle();
						b.putString("mobile", "");
						b.putString("firstname", "");
						b.putString("class",data.class_name);						 
						ViewRecordsContactList allRecords = new ViewRecordsContactList();
						allRecords.setArguments(b);
						FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, allRecords, "ViewRecordsContactList");
						ft.addToBackStack("ViewRecordsContactList");
						ft.commit();
					}
					
					else if (HomeActivity.strFrom.equalsIgnoreCase("fees") || (HomeActivity.strFrom.equalsIgnoreCase("absent")) || (HomeActivity.strFrom.equalsIgnoreCase("general_student")))
					{
						// Receives only the class id and name, with no call_from or action_name.
						SelectStudentFragment1 feesrecord = new SelectStudentFragment1();
						Bundle b = new Bundle();
						b.putString("class_id", data.class_id);
						b.putString("class_name", data.class_name);
						feesrecord.setArguments(b);
						FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, feesrecord, "SelectStudentFragment1");
						ft.addToBackStack("SelectStudentFragment1");
						ft.commit();
					}
					else if (HomeActivity.strFrom.equalsIgnoreCase("feesRecord") || (HomeActivity.strFrom.equalsIgnoreCase("feesReport")))
					{
						// Here "class" holds the class id, with empty mobile, firstname and rollno
						// filters.
						Bundle b = new Bundle();
						b.putString("mobile", "");
						b.putString("firstname", "");
						b.putString("class", data.class_id);
						b.putString("rollno", "");

						FeesRecordSearchStudentList feesSearch = new FeesRecordSearchStudentList();
						feesSearch.setArguments(b);
						FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, feesSearch, "FeesRecordSearchStudentList");
						ft.addToBackStack("FeesRecordSearchStudentList");
						ft.commit();
					}
				}
				else
				{
				 // With no connection, a dialog with a do-nothing OK button is shown, and the new
				 // selection is kept.
				 new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).setMessage("Unable to connect server. Please try again later!").create().show();
				}

			}
		}
	}
}
