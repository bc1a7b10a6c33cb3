/*
 * Shows classes as selectable tiles and, when one is tapped, marks it as the only selected class
 * and opens the next screen for it. getView draws each row from the shared list and uses the
 * item's state flag to choose white text with the selected image or black text with the normal
 * image. The click listener resets every flag, sets the tapped one to 1 and redraws the rows. If a
 * connection is available, it then chooses a fragment from str_callFrom, from and
 * HomeActivity.strFrom and swaps it into frmRoot on the back stack. If there is no connection, it
 * shows an alert.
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
import com.galleren.fragments.FeesDueStudent;
import com.galleren.fragments.FeesRecordSearchStudentList;
import com.galleren.fragments.ManageHomeworkFragment;
import com.galleren.fragments.SelectStudentFragment;
import com.galleren.fragments.ViewRecordsContactList;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class ClassSelectAdapter extends BaseAdapter
{

	/**
	 * The constructor assigns the caller's list by reference, so the state flags set when a tile
	 * is tapped are written onto the caller's own beans.
	 */
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	/**
	 * Drives the routing in the click handler: an empty string opens ViewRecordsContactList,
	 * "homework" opens ManageHomeworkFragment and "fees" or "feesRecord" open the student screens.
	 * All of these are compared case-insensitively.
	 */
	String from = "";
	Activity thisActivity;
	LayoutInflater inflater;
	/**
	 * Shared scratch fields that every getView call overwrites, so they only ever describe the row
	 * bound most recently.
	 */
	ClassListBean data;
	ViewHolder viewHolder = null;
	Resources res;

	/**
	 * Only the five-argument constructor sets this field. Otherwise an empty string is forwarded
	 * to SelectStudentFragment.
	 */
	String action_name = "";
	/**
	 * A value of "feesdue" is checked before any value of from and overrides it. The value is also
	 * forwarded as call_from to SelectStudentFragment.
	 */
	String str_callFrom = "";

	public ClassSelectAdapter(Activity activity, ArrayList<ClassListBean> _classList, String str_from,String str_callFrom1)
	{
		classlist = _classList;
		thisActivity = activity;
		from = str_from;
		str_callFrom=str_callFrom1;
		inflater = thisActivity.getLayoutInflater();
	}

	public ClassSelectAdapter(Activity activity, ArrayList<ClassListBean> _classList, String str_from,String str_callFrom1, String action_name)
	{
		classlist = _classList;
		thisActivity = activity;
		from = str_from;
		str_callFrom=str_callFrom1;
		this.action_name=action_name;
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
			// A view is inflated only when there is no recycled view to reuse; a recycled view
			// already carries its holder in its tag.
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
		// The position is stored on the frame so the one click handler can find which bean was
		// tapped. It is reset on every bind because recycled views move between positions.
		viewHolder.frmClass.setTag(position);
		viewHolder.frmClass.setOnClickListener(new OnClick(viewHolder.imgClass));
		// A state of 1 means selected; any other value is drawn as unselected.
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

	/**
	 * Caches the three child views so that rebinding a recycled row skips the findViewById
	 * lookups.
	 */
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
				// Clearing every flag first keeps at most one class selected. For example, tapping
				// row 2 after row 0 leaves only row 2 with state 1.
				for (int i = 0; i < classlist.size(); i++)
				{
					ClassListBean data = classlist.get(i);
					data.state = 0;
					classlist.set(i, data);
				}
				// The tag is the boxed Integer that getView stored.
				int pos = (Integer) v.getTag();
				ClassListBean data = classlist.get(pos);
				data.state = 1;
				// Redraws the visible rows with the new colours before the screen is switched.
				notifyDataSetChanged();
				if (Utilities.haveInternet(thisActivity))
				{
				    // The branches are checked in order and only the first match runs. Later
				    // branches also test the static HomeActivity.strFrom, so from "xyz" with
				    // strFrom "absent" still opens SelectStudentFragment. If nothing matches, the
				    // selection changes but no screen opens.
				    if (str_callFrom.equalsIgnoreCase("feesdue"))
					{
						FeesDueStudent feesrecord = new FeesDueStudent();
						Bundle b1 = new Bundle();
						b1.putString("class_id", data.class_id);
						b1.putString("class_name", data.class_name);
						feesrecord.setArguments(b1);
						FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ft);
						// Uses replace together with addToBackStack so that pressing back returns
						// to this class list.
						ft.replace(R.id.frmRoot, feesrecord, "FeesDueStudent");
						ft.addToBackStack("FeesDueStudent");
						ft.commit();
					}
					else if (from.equalsIgnoreCase(""))
					{
						// Sends the class name under "class", along with its id and empty mobile
						// and firstname filters.
						Bundle b = new Bundle();
						b.putString("mobile", "");
						b.putString("firstname", "");
						b.putString("class", data.class_name);
						b.putString("class_id", data.class_id);
						ViewRecordsContactList allRecords = new ViewRecordsContactList();
						allRecords.setArguments(b);
						FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, allRecords, "ViewRecordsContactList");
						ft.addToBackStack("ViewRecordsContactList");
						ft.commit();
					}
					else if (from.equalsIgnoreCase("homework"))
					{
						if (Utilities.haveInternet(thisActivity))
						{
							ManageHomeworkFragment homework_frag = new ManageHomeworkFragment();
							Bundle b1 = new Bundle();
							b1.putString("class_id", data.class_id);
							// Sends "main" as the start value along with the class id.
							b1.putString("start", "main");
							homework_frag.setArguments(b1);

							FragmentTransaction ft24 = thisActivity.getFragmentManager().beginTransaction();
							Utilities.setAnimation(ft24);
							ft24.replace(R.id.frmRoot, homework_frag, "ManageHomeworkFragment");
							ft24.addToBackStack("ManageHomeworkFragment");
							ft24.commit();
						}
						else
						{
							new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).setMessage("Unable to connect server. Please try again later!").create().show();
						}

					}
					else if (from.equalsIgnoreCase("fees") || (HomeActivity.strFrom.equalsIgnoreCase("absent")) || (HomeActivity.strFrom.equalsIgnoreCase("general_student")))
					{
						// Reached when from is "fees" or HomeActivity.strFrom is "absent" or
						// "general_student". The current strFrom is forwarded as select1, together
						// with call_from and action_name.
						SelectStudentFragment feesrecord = new SelectStudentFragment();
						Bundle b = new Bundle();
						b.putString("class_id", data.class_id);
						b.putString("class_name", data.class_name);
						b.putString("call_from", str_callFrom);
						b.putString("action_name",action_name);
						b.putString("select1", HomeActivity.strFrom);
						feesrecord.setArguments(b);
						FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
						Utilities.setAnimation(ft);
						ft.replace(R.id.frmRoot, feesrecord, "SelectStudentFragment");
						ft.addToBackStack("SelectStudentFragment");
						ft.commit();
					}
					else if (from.equalsIgnoreCase("feesRecord") || (HomeActivity.strFrom.equalsIgnoreCase("feesReport")))
					{
						// Unlike the branch for an empty from, "class" here carries the class id
						// rather than the name.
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
					// With no connection, a dialog with a do-nothing OK button is shown. The
					// selection made above remains in place.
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
