package com.galleren.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView 
{
	 /**
	  * False by default, so the grid scrolls normally until setExpanded(true) is called.
	  */
	 boolean expanded = false;
	 
	 public ExpandableHeightGridView(Context context)
	 {
	  super(context);
	 } 
	
	 public ExpandableHeightGridView(Context context, AttributeSet attrs)
	 {
	  super(context, attrs);
	 } 
	
	 public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
	 {
	  super(context, attrs, defStyle);
	 } 
	
	 public boolean isExpanded()
	 {
	  return expanded;
	 } 
	
	  @Override
	  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	  {
	   if (isExpanded())
	   {
	    // Calculate entire height by providing a very large height hint.
	    // View.MEASURED_SIZE_MASK represents the largest height possible.
	    int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	
	    ViewGroup.LayoutParams params = getLayoutParams();
	    // Uses the previous layout height, so the new height takes effect on a later layout pass.
	    params.height = getHeight();
	} 
	   else
	   {
		    // Any other height should be respected so do nothing.
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	   }
	
	  } 
	
	   public void setExpanded(boolean expanded)
	   {
	    this.expanded = expanded;
	   } 
}
