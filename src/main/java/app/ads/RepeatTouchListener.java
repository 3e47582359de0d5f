/*
 * Repeats a click while a view is held: one click fires on touch down, then after delay
 * milliseconds the repeater fires every interval milliseconds until release, cancel or the view
 * turns disabled.
 */
package app.ads;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
	/**
	 * Handler() binds to the constructing thread's Looper, so the listener must be built on a
	 * thread that has one.
	 */
	public Handler handler = new Handler();
	public View pressedView;
	public final int interval;
	public final View.OnClickListener clickListener;

	public RepeatTouchListener(int delay, int interval, View.OnClickListener clickListener) {
		if (delay < 0 || interval < 0) throw new IllegalArgumentException("negative interval");

		this.delay = delay;
		this.interval = interval;
		this.clickListener = clickListener;
	}
	
	public int delay;
	
	public boolean onTouch(View view, MotionEvent motion_event) {
		switch (motion_event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Removing first keeps a single repeat chain per press. With delay 400 and interval
			// 100, clicks occur at 0, 400, 500, 600 ms and onward.
			handler.removeCallbacks(repeater);
			handler.postDelayed(repeater, delay);
			pressedView = view;
			pressedView.setPressed(true);

			clickListener.onClick(view);
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeater);
			if (pressedView != null) {
				pressedView.setPressed(false);
			}
			pressedView = null;
			return true;
		}

		return false;
	}

	public Runnable repeater = new Runnable() {
		public void run() {
			if (pressedView.isEnabled()) {
				handler.postDelayed(this, interval);
				clickListener.onClick(pressedView);
			} else {
				handler.removeCallbacks(repeater);
				pressedView.setPressed(false);
				pressedView = null;
			}
		}
	};
}
