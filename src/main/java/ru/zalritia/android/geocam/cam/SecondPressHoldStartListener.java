/*
 * On a long press, sets secondHoldActive and posts the activity's zoomTick; returning true
 * consumes the long click, so no click follows.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class SecondPressHoldStartListener implements View.OnLongClickListener {
	final CameraActivity activity;
	
	SecondPressHoldStartListener(CameraActivity context) {
		activity = context;
	}
	
	public final boolean onLongClick(View v) {
		activity.secondHoldActive = true;
		activity.uiDelayHandler.post(activity.zoomTick);
		return true;
	}
}
