/*
 * Loads each font from the assets fonts folder once and caches it by file name, so every styled
 * view reuses one Typeface per file; the lock makes concurrent first loads create only one.
 */
package com.galleren.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Typeface t = Typeface.createFromAsset(c.getResources().getAssets(), String.format("fonts/%s", name));
                cache.put(name, t);
            }
            return cache.get(name);
        }
    }

}
