package com.galleren.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The ListView counterpart of ExpandableHeightGridView: once expanded it measures all its rows, so
 * it can sit inside a ScrollView without a scroll of its own.
 */
public class ExpandableHeightListView extends ListView
{
	 /**
	  * Off by default, so the list measures and scrolls like a plain ListView.
	  */
	 boolean expanded = false;

	 public ExpandableHeightListView(Context context)
	 {
	  super(context);
	 }

	 public ExpandableHeightListView(Context context, AttributeSet attrs)
	 {
	  super(context, attrs);
	 }

	 public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle)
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
	    // A very large AT_MOST height lets every row be measured.
	    int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);

	    ViewGroup.LayoutParams params = getLayoutParams();
	    // Keeping the full height in the layout params lets the parent lay out every row.
	    params.height = getMeasuredHeight();
	   }
	   else
	   {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	   }
	  }

	   public void setExpanded(boolean expanded)
	   {
	    // Takes effect at the next measure pass. No layout is requested here.
	    this.expanded = expanded;
	   }
}
