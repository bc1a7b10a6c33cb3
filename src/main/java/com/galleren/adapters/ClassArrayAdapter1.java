/*
 * Shows one tile per ClassArrayBean, labelled with its class_id, using the select_class_inflate
 * row layout. Every tile is drawn in the selected look, white text over the class_select drawable,
 * whatever the bean holds. Each tile's frame gets its position as a tag and a click listener. The
 * two constructors differ in which fragment type they accept and whether it is kept in
 * sendMessagePreviewFragment.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.ClassArrayBean;
import com.galleren.fragments.SendMessagePreviewFragment;
import com.galleren.fragments.SendMessagePreviewFragment1;

import java.util.ArrayList;

public class ClassArrayAdapter1 extends BaseAdapter {
	Resources res;
	ArrayList<ClassArrayBean> classlist = new ArrayList<ClassArrayBean>();
	ViewHolder viewHolder = null;
	LayoutInflater inflater;
	ClassArrayBean data;
	Activity thisActivity;
	Handler handler;
	/**
	 * Overwritten on each getView call, so it holds the row bound most recently rather than any
	 * selection.
	 */
	int position;
	String from;
	SendMessagePreviewFragment sendMessagePreviewFragment;
	
	
	 public ClassArrayAdapter1(Activity thisActivity,ArrayList<ClassArrayBean> classList,Handler handler, String from,SendMessagePreviewFragment1 sendMessagePreviewFragment){
		 this.classlist = classList;
		 this.from = from;
		 this.thisActivity = thisActivity;
		 inflater = thisActivity.getLayoutInflater();
		 this.handler = handler;
	 }
	 
	 public ClassArrayAdapter1(Activity thisActivity,ArrayList<ClassArrayBean> classList,Handler handler, String from,SendMessagePreviewFragment sendMessagePreviewFragment){
		 this.classlist = classList;
		 this.from = from;
		 this.thisActivity = thisActivity;
		 this.sendMessagePreviewFragment = sendMessagePreviewFragment;
		 inflater = thisActivity.getLayoutInflater();
		 this.handler = handler;
	 }
	 
	@Override
	public int getCount() {
		return classlist.size();
	}

	@Override
	public Object getItem(int position) {
		return classlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so items cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		data = classlist.get(position);
		this.position=position;
		// With no recycled view, the layout is inflated and its three views are cached in a
		// ViewHolder stored as the tag; recycled views reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_class_inflate,null);
			viewHolder.lblClass = (TextView) convertView.findViewById(R.id.lblClass);
			viewHolder.frmClass = (FrameLayout) convertView.findViewById(R.id.frmClass);
			viewHolder.imgClass = (ImageView) convertView.findViewById(R.id.imgClass);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tile shows the class id, not a name.
		viewHolder.lblClass.setText(data.class_id);
		viewHolder.frmClass.setTag(position);
		viewHolder.frmClass.setOnClickListener(new OnClick());
		
			// There is no selection branch here, so every row, new or recycled, gets the same
			// selected colours and drawable.
			viewHolder.lblClass.setTextColor(Color.WHITE);
			viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
		
		return convertView;
	}
	
	 public class OnClick implements OnClickListener
	    {  
			
		@Override
		public void onClick(View v) {
			// Clicks are ignored in this adapter
			switch (v.getId()) {
			case R.id.frmClass:
				break;

			}
			
		}
	    	
	    }
	class ViewHolder {
 
	TextView lblClass;
	FrameLayout frmClass;
	ImageView imgClass;
	}

}
