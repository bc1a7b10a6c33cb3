/*
 * An EditText that applies the cached lato_regular.ttf font when inflated from XML; in the layout
 * editor's edit mode the font load is skipped and the default typeface stays.
 */
package com.galleren.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextLogin extends EditText {
    public EditTextLogin(Context context, AttributeSet attrs) {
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
