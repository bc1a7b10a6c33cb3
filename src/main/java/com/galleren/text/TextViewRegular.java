/*
 * A TextView that, when inflated from XML outside the layout editor, swaps its typeface for the
 * cached lato_regular.ttf font.
 */
package com.galleren.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRegular extends TextView {

	public TextViewRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyFont(context);
		}
	}

	private void applyFont(Context context) {
		Typeface font = Typefaces.get(context, "lato_regular.ttf");
		setTypeface(font);
	}
}
