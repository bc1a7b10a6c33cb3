/*
 * Backs a list of classes with one row per ClassListBean, showing the class name, an Active or
 * Inactive status and underlined Edit and Delete labels. getView binds each row through a recycled
 * ViewHolder and tags both labels with the row position. The OnClick listener reads that tag back
 * and posts a Message to the caller's Handler, so the owning screen decides what editing or
 * deleting does.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.ClassListBean;

import java.util.ArrayList;

public class AddOrEditClassAdapter extends BaseAdapter {
	Resources res;
	ArrayList<ClassListBean> classList = new ArrayList<ClassListBean>();
	ViewHolder viewHolder = null;
	LayoutInflater inflater;
	ClassListBean data;
	Activity thisActivity;
	Handler handler;
	
	
	
	 public AddOrEditClassAdapter(Activity thisActivity,ArrayList<ClassListBean> classList,Handler handler){
		 this.classList = classList;
		 this.thisActivity = thisActivity;
		 res = thisActivity.getResources();
		 inflater = thisActivity.getLayoutInflater();
		 this.handler = handler;
	 }
	
	 /**
	  * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, or rows
	  * keep drawing from stale data.
	  */
	 public void setNewlist( ArrayList<ClassListBean> classList )
	 {
		this.classList= classList;
	 }
	 
	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		data = classList.get(position);
		// A null convertView means nothing is recycled, so the layout is inflated once and its
		// views are cached in a ViewHolder kept as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addoreditclass_inflate,null);
			viewHolder.lblClassName = (TextView) convertView.findViewById(R.id.lblClassName);
			viewHolder.lblClassStatus = (TextView) convertView.findViewById(R.id.lblClassStatus);
			viewHolder.lblEdit = (TextView) convertView.findViewById(R.id.lblEdit);
			viewHolder.lblDelete = (TextView) convertView.findViewById(R.id.lblDelete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lblClassName.setText("Class: "+data.class_name);
		// Status "1" in any letter case shows Active; every other value shows Inactive, and a null
		// status would throw.
		if(data.class_status.equalsIgnoreCase("1"))
		{
			viewHolder.lblClassStatus.setText("Active");
		}
		else
		{
			viewHolder.lblClassStatus.setText("Inactive");
		}
		// OR-ing in the underline flag keeps existing paint flags, so rebinding a recycled row
		// repeatedly changes nothing.
		viewHolder.lblEdit.setPaintFlags(viewHolder.lblEdit.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.lblDelete.setPaintFlags(viewHolder.lblDelete.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.lblEdit.setTag(position);
		viewHolder.lblDelete.setTag(position);
		viewHolder.lblEdit.setOnClickListener(new OnClick());
		viewHolder.lblDelete.setOnClickListener(new OnClick());
		return convertView;
	}
	
	 public class OnClick implements OnClickListener
	    {

			@Override
			public void onClick(View v) {
				Message message=null;
				switch (v.getId())
				{
				case R.id.lblEdit:
					
					message = new Message();
					// The tag is the Integer set in getView: tapping Edit on row 2 sends what 107
					// with arg1 2, and Delete sends 108 instead.
					message.arg1=Integer.parseInt(v.getTag().toString());
					message.what = 107;
					handler.sendMessage(message);
					break;
					
				case R.id.lblDelete:
					
					message = new Message();
					message.arg1 = Integer.parseInt(v.getTag().toString());
					message.what = 108;
					handler.sendMessage(message);
					break;
				}
			}
	    	
	    }
	class ViewHolder {

		TextView lblClassName, lblClassStatus, lblEdit, lblDelete;
	}

}
