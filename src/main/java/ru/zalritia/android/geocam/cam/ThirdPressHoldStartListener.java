/*
 * On a long press, sets thirdHoldActive and posts the activity's zoomTick; returning true consumes
 * the long click, so no click follows.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ThirdPressHoldStartListener implements View.OnLongClickListener {
	final CameraActivity activity;
	
	ThirdPressHoldStartListener(CameraActivity context) {
		activity = context;
	}
	
	public final boolean onLongClick(View v) {
		activity.thirdHoldActive = true;
		activity.uiDelayHandler.post(activity.zoomTick);
		return true;
	}
}
