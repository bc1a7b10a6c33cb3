package com.galleren.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galleren.R;

import org.apache.http.entity.mime.MultipartEntity;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers shared by every screen: alerts and toasts, logging switched by
 * SchoolPreferences.getLog, network check, screen and back-stack changes, the blocking multipart
 * post, base64 text, keyboard and emoji helpers.
 */
public final class Utilities {

    private static final String TAG = "GalleRen";

    private Utilities() {
    }

    /**
     * A dialog titled with the app name, the message and an OK button that closes it.
     */
    public static void showAlert(final Activity activity, final String message) {
        // Posted to the UI thread, so it may be called from a background thread, such as after
        // callPostAPI.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage("" + message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        });
    }

    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Logs only while SchoolPreferences.getLog is on (SchoolApplication switches it off at start).
    private static boolean logOn() {
        Context c = SchoolApplication.getContext();
        // Logging is off while the application context is not yet set. The preference is read on
        // every call.
        return c != null && SchoolPreferences.getLog(c);
    }

    public static void logI(String msg) {
        // The concatenation turns a null message into "null", which Log would otherwise refuse.
        if (logOn()) Log.i(TAG, "" + msg);
    }

    public static void logV(String msg) {
        if (logOn()) Log.v(TAG, "" + msg);
    }

    public static void logE(String msg) {
        if (logOn()) Log.e(TAG, "" + msg);
    }

    public static void logD(String msg) {
        if (logOn()) Log.d(TAG, "" + msg);
    }

    public static void print(String msg) {
        if (logOn()) Log.d(TAG, "" + msg);
    }

    /**
     * True when the connectivity service reports a connected active network.
     */
    public static boolean haveInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts the target screen and finishes the calling one.
     */
    public static void showActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
        // Finishing the caller keeps Back from returning to it.
        activity.finish();
    }

    /**
     * Fade in the entering screen and fade out the leaving one, both ways.
     */
    public static void setAnimation(FragmentTransaction transaction) {
        // The arguments are enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);
    }

    /**
     * Pops the whole back stack, so the next screen starts from the root again.
     */
    public static void fragmentTrancationClear(Activity activity, String tag) {
        // A null name with INCLUSIVE pops every entry. The pop is asynchronous and runs on a later
        // pass.
        activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops back to the entry named tag, that entry included.
     */
    public static void fragmentSelectClear(Activity activity, String tag) {
        // If no entry carries that name, nothing is popped.
        activity.getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Blocking multipart POST to API_SERVER_URL + url through APIClient. Returns the body, or the
     * literal "error" when the call did not succeed.
     */
    public static String callPostAPI(Activity activity, String url, MultipartEntity entity) {
        // This does network I/O on the calling thread, so it must run off the main thread, where
        // Android rejects network calls.
        APIClient client = new APIClient(activity, url);
        int status = client.postValues(entity);
        if (APIClient.getSuccess(status) && client.getResponse() != null) {
            return client.getResponse();
        }
        // A success without a body also gives "error".
        return "error";
    }

    public static String base64Encode(String text) {
        // NO_WRAP keeps the output on one line. For example, "hi" encodes to "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64Decode(String text) {
        // DEFAULT also accepts line breaks in the input. Malformed base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static void hideKeypad(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token.
        hideKeypad(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Touching anything but a text field hides the keyboard; walks the whole view tree.
     */
    public static void setupUI(View view, final Activity activity) {
        if (view == null) {
            return;
        }
        // Text fields are skipped, so tapping one still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Not consuming the touch keeps clicks and scrolling working.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only the children present now get the listener. Views added later do not.
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * Adds a filter that drops emoji and other pictographs, keeping the field's other filters.
     */
    public static void filterSmileyFromEditBox(Activity activity, EditText editText) {
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                int i = start;
                while (i < end) {
                    // Stepping by code point keeps a surrogate pair together, and i advances by 2
                    // for one.
                    int cp = Character.codePointAt(source, i);
                    int type = Character.getType(cp);
                    // Drops every code point above U+FFFF, other symbols such as U+263A, lone
                    // surrogates, the emoji variation selector U+FE0F and the zero-width joiner
                    // U+200D.
                    if (Character.isSupplementaryCodePoint(cp) || type == Character.OTHER_SYMBOL
                            || type == Character.SURROGATE || cp == 0xFE0F || cp == 0x200D) {
                        changed = true;
                    } else {
                        kept.appendCodePoint(cp);
                    }
                    i += Character.charCount(cp);
                }
                // Returning null makes the field accept the input unchanged. A rebuilt string
                // drops any spans the source had.
                return changed ? kept.toString() : null;
            }
        };
        // Appending keeps the existing filters, such as a length limit. Each call adds one more
        // filter.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = emojiFilter;
        editText.setFilters(filters);
    }

    public static int getColor(Activity activity, int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }
}
