/*
 * Limits typed numeric input to a range, returning null to keep an edit or an empty string to drop
 * it.
 */
package com.galleren.utilities;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxFilter implements InputFilter {

    private int mIntMin, mIntMax;

    public MinMaxFilter(int minValue, int maxValue) {
        this.mIntMin = minValue;
        this.mIntMax = maxValue;
    }

    public MinMaxFilter(String minValue, String maxValue) {
        this.mIntMin = Integer.parseInt(minValue);
        this.mIntMax = Integer.parseInt(maxValue);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate is the old text with the new characters appended; with range 1 to 100,
            // typing 0 after 10 gives 100 and is kept.
            String newVal = dest.toString() + source.toString();
            int input = Integer.parseInt(newVal);
            if (isInRange(mIntMin, mIntMax, input)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        // Reject input that is not a number or lies outside the range
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order, so (1, 100) and (100, 1) give the same inclusive range.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
