/*
 * Displays classes as toggleable tiles and keeps the selection in each ClassListBean's state
 * field, where 1 means selected. A tap flips that state, redraws the list, then reports the change
 * in one of four ways chosen by the from string: a Handler message, a comma-joined id list written
 * into the hosting HomeActivity, an exam variant of that list, or a refresh call on the preview
 * fragment. The constructor used must match the mode, since each path relies on the handler, a
 * HomeActivity host or the fragment being present.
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

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.bean.ClassListBean;
import com.galleren.fragments.SendMessagePreviewFragment;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter {
	Resources res;
	ArrayList<ClassListBean> classlist = new ArrayList<ClassListBean>();
	ViewHolder viewHolder = null;
	LayoutInflater inflater;
	ClassListBean data;
	Activity thisActivity;
	Handler handler;
	/**
	 * Holds the row from the latest getView call, which is not necessarily the row that was
	 * tapped.
	 */
	int position;
	String from;
	SendMessagePreviewFragment sendMessagePreviewFragment;
	
	
	 public ClassListAdapter(Activity thisActivity,ArrayList<ClassListBean> classList,Handler handler, String from){
		 this.classlist = classList;
		 this.from = from;
		 this.thisActivity = thisActivity;
		 inflater = thisActivity.getLayoutInflater();
		 this.handler = handler;
	 }
	 
	 public ClassListAdapter(Activity thisActivity,ArrayList<ClassListBean> classList,Handler handler, String from,SendMessagePreviewFragment sendMessagePreviewFragment){
		 this.classlist = classList;
		 this.from = from;
		 this.thisActivity = thisActivity;
		 this.sendMessagePreviewFragment = sendMessagePreviewFragment;
		 inflater = thisActivity.getLayoutInflater();
		 this.handler = handler;
	 }
	 /**
	  * Leaves handler and fragment null, so only the subjectClass and ExamList modes, which write
	  * into HomeActivity, can handle a tap.
	  */
	 public ClassListAdapter(Activity thisActivity,ArrayList<ClassListBean> classList, String from){
		 this.classlist = classList;
		 this.from = from;
		 this.thisActivity = thisActivity;
		 inflater = thisActivity.getLayoutInflater();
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
		// Only state 1 draws the selected look; any other value draws the normal one.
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
	
	/**
	 * Unlike a bare reference swap, this also redraws the list.
	 */
	public void setNewList(ArrayList<ClassListBean> newList)
	{
		this.classlist = newList;
		notifyDataSetChanged();
	}
	
	 public class OnClick implements OnClickListener
	    {  
			
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frmClass:
				
					Message message= new Message();
					// The tag is the Integer row index set in getView; the state is flipped on the
					// bean itself, which is what later binds read.
					ClassListBean bean = classlist.get((Integer) v.getTag());
					// Any state other than 0 becomes 0, so repeated taps alternate between 0 and
					// 1.
					if(bean.state == 0)
						bean.state = 1;
					else
						bean.state = 0;
					
					classlist.set((Integer) v.getTag(), bean);
					notifyDataSetChanged();
					// Modes are matched case-insensitively; a null from would throw here.
					if(from.equalsIgnoreCase("selectClass"))
					{
						message.arg1 = Integer.parseInt(v.getTag().toString());
						// arg1 is the tapped row, while arg2 is the position field, the row most
						// recently bound by getView.
						message.arg2=position;
						message.what = 101;
						handler.sendMessage(message);
					}
					else if(from.equalsIgnoreCase("subjectClass")) {
					
					
					((HomeActivity)thisActivity).selectedClassId="";
					// The list is rebuilt from scratch on every tap: with classes 3 and 7 selected
					// it becomes "3,7," with a trailing comma, and it is empty when nothing is
					// selected.
					for(int i=0;i<classlist.size();i++){
					    ClassListBean bean1 = classlist.get(i);
					    if(bean1.state == 1) {
					       ((HomeActivity)thisActivity).selectedClassId = ((HomeActivity)thisActivity).selectedClassId +bean1.class_id+",";
					    }
					}
					Utilities.logD("RadioButton Manager==SelectedClass=="+((HomeActivity)thisActivity).selectedClassId);
					}
					else if(from.equalsIgnoreCase("ExamList")) {
						
						
						((HomeActivity)thisActivity).selectedExamClassId="";
						// Same rebuild as the subject branch, written to the exam selection field
						// instead.
						for(int i=0;i<classlist.size();i++){
						    ClassListBean bean1 = classlist.get(i);
						    if(bean1.state == 1) {
						       ((HomeActivity)thisActivity).selectedExamClassId = ((HomeActivity)thisActivity).selectedExamClassId +bean1.class_id+",";
						    }
						}
						Utilities.logD("RadioButton Exam==SelectedClass=="+((HomeActivity)thisActivity).selectedExamClassId);
						}
					
					else{
						// Any other from value lands here and needs the constructor that stored
						// the fragment.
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
