/*
 * Shows classes as tiles whose selection lives in each ClassListBean's state field, where 1 means
 * selected; getView draws selected rows as white text over class_select and the rest as black over
 * class_normal. A tap flips that state and redraws the list. If from is selectClass it then posts
 * a message with what 101 to the Handler; for any other from it asks the
 * SendMessagePreviewFragment1 to refresh its class count. The four-argument constructor leaves the
 * fragment null, so it only suits the selectClass mode.
 */
package com.galleren.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.R;
import com.galleren.bean.ClassListBean;
import com.galleren.fragments.SendMessagePreviewFragment1;

import java.util.ArrayList;

public class ClassListAdapter1 extends BaseAdapter {
	Resources res;
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	ViewHolder viewHolder = null;
	LayoutInflater inflater;
	ClassListBean data;
	Activity thisActivity;
	Handler handler;
	/**
	 * Overwritten on each getView call, so it holds the row bound last, not the tapped one.
	 */
	int position;
	String from;
	SendMessagePreviewFragment1 sendMessagePreviewFragment;
	
	
	 public ClassListAdapter1(Activity thisActivity,ArrayList<ClassListBean> classList,Handler handler, String from){
		 this.classlist = classList;
		 this.from = from;
		 this.thisActivity = thisActivity;
		 inflater = thisActivity.getLayoutInflater();
		 this.handler = handler;
	 }
	 
	 public ClassListAdapter1(Activity thisActivity,ArrayList<ClassListBean> classList,Handler handler, String from,SendMessagePreviewFragment1 sendMessagePreviewFragment){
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
		// Every row reports id 0, so ids cannot distinguish items.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		data = classlist.get(position);
		this.position=position;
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
		viewHolder.lblClass.setText(data.class_name);
		viewHolder.frmClass.setTag(position);
		viewHolder.frmClass.setOnClickListener(new OnClick());
		// Only state 1 counts as selected; any other value draws the normal look.
		if(data.state == 1)
		{
			viewHolder.lblClass.setTextColor(Color.WHITE);
			viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_select));
		}else{
			viewHolder.lblClass.setTextColor(Color.BLACK);
			viewHolder.imgClass.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.class_normal));
		}
		return convertView;
	}
	
	 public class OnClick implements OnClickListener
	    {  
			
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frmClass:
				
					Message message= new Message();
					// Tapping row 4 with state 0 sets that bean's state to 1; notifyDataSetChanged
					// then repaints it as selected.
					ClassListBean bean = classlist.get((Integer) v.getTag());
					if(bean.state == 0)
						bean.state = 1;
					else
						bean.state = 0;
					
					classlist.set((Integer) v.getTag(), bean);
					notifyDataSetChanged();
					if(from.equalsIgnoreCase("selectClass"))
					{
						// arg1 carries the tapped row from the tag, while arg2 carries the
						// position field from the latest getView call.
						message.arg1 = Integer.parseInt(v.getTag().toString());
						message.arg2=position;
						message.what = 101;
						handler.sendMessage(message);
					}
					else {
						// Reached for every from value other than selectClass; it needs the
						// five-argument constructor, or the fragment is null.
						sendMessagePreviewFragment.ClassCountRefresh();
					}
					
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
