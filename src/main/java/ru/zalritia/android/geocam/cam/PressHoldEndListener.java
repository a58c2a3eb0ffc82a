/*
 * Clears firstHoldActive when a touch is lifted or cancelled; returning false leaves the event to
 * the view, so click and long-click detection still run.
 */
package ru.zalritia.android.geocam.cam;

import android.view.MotionEvent;
import android.view.View;

final class PressHoldEndListener implements View.OnTouchListener {
	final CameraActivity activity;

	PressHoldEndListener(CameraActivity context) {
		activity = context;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			activity.firstHoldActive = false;
		}
		return false;
	}
}
