/*
 * Base fragment offering touch listeners that give subclasses' buttons and images a pressed look.
 * Each listener swaps to its select value on ACTION_DOWN and back to the normal drawable on
 * ACTION_UP or ACTION_CANCEL, ignores moves, and returns false so the view's own click handling
 * still runs.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galleren.utilities.Utilities;

public class SchoolFragment extends Fragment {

	Context thisContext;
	Activity thisActivity;
	TextView lblChangePassword,lblLogout,lblShare;
	PopupWindow pw;
	// -------- Logs uncaught exceptions ----------//

	private Thread.UncaughtExceptionHandler handleAppCrash = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Logs the exception text and the line number from the top frame of its stack trace.
			Utilities.logI("exception fragment =======" + ex.toString());
			Utilities.logI("exception ======= line"
					+ ex.getStackTrace()[0].getLineNumber());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	}

	// ---In-order to change the color of layout when touch----//

	public class OnTouchEvent implements View.OnTouchListener {
		/**
		 * normal is a drawable resource id; select is a colour int, e.g.
		 * Color.parseColor("#23598f") as passed by Register.
		 */
		int normal, select;

		public OnTouchEvent(int normal, int select) {
			this.normal = normal;
			this.select = select;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				v.setBackgroundColor(select);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundResource(normal);
				break;
			}
			}
			// Returning false leaves the event unconsumed, so click listeners on the same view
			// still fire.
			return false;
		}

	}

	// ---In-order to change the color of layout when touch----//

	public class OnTouchEvent1 implements View.OnTouchListener {
		/**
		 * Unlike OnTouchEvent, both values here are drawable resource ids.
		 */
		int normal, select;

		public OnTouchEvent1(int normal, int select) {
			this.normal = normal;
			this.select = select;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			final int action = ev.getAction();
			switch (action) {

			case MotionEvent.ACTION_DOWN: {
				v.setBackgroundResource(select);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundResource(normal);
				break;
			}
			}
			return false;
		}
	}

	public class OnImageTouchEvent implements View.OnTouchListener {

		int normal, select;

		public OnImageTouchEvent(int normal, int select) {
			this.normal = normal;
			this.select = select;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {

			// The cast means this listener must only be attached to an ImageView.
			final ImageView view = (ImageView) v;
			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {

				// An OutOfMemoryError while loading the image is caught, so the view keeps its
				// current image and the touch handler does not crash.
				try {
					view.setImageResource(select);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {

				try {
					view.setImageResource(normal);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				break;
			}
			}
			return false;
		}

	}
	
	

}
