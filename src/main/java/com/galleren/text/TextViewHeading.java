/*
 * A TextView that, when inflated from XML outside the layout editor, swaps its typeface for the
 * cached lato_black.ttf font.
 */
package com.galleren.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHeading extends TextView {

	public TextViewHeading(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyFont(context);
		}
	}

	private void applyFont(Context context) {
		Typeface font = Typefaces.get(context, "lato_black.ttf");
		setTypeface(font);
	}
}
