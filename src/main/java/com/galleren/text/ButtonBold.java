/*
 * A Button that, when inflated from XML outside the layout editor, swaps its typeface for the
 * cached lato_bold.ttf font.
 */
package com.galleren.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonBold extends Button {

	public ButtonBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyFont(context);
		}
	}

	private void applyFont(Context context) {
		Typeface font = Typefaces.get(context, "lato_bold.ttf");
		setTypeface(font);
	}
}
