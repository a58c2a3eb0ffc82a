/*
 * Clears thirdHoldActive when a touch is lifted or cancelled; returning false leaves the event to
 * the view's own click and long-click handling.
 */
package ru.zalritia.android.geocam.cam;

import android.view.MotionEvent;
import android.view.View;

final class ThirdPressHoldEndListener implements View.OnTouchListener {
	final CameraActivity activity;

	ThirdPressHoldEndListener(CameraActivity context) {
		activity = context;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			activity.thirdHoldActive = false;
		}
		return false;
	}
}
