/*
 * On a long press, sets firstHoldActive and posts the activity's zoomTick; returning true consumes
 * the long click, so no click follows.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class PressHoldStartListener implements View.OnLongClickListener {
	final CameraActivity activity;
	
	PressHoldStartListener(CameraActivity context) {
		activity = context;
	}
	
	public final boolean onLongClick(View v) {
		activity.firstHoldActive = true;
		activity.uiDelayHandler.post(activity.zoomTick);
		return true;
	}
}
