package ru.zalritia.android.geocam.cam;

import android.view.View;

/**
 * Sets the activity's zoomOutHeld flag and posts zoomTick to its handler; returning true consumes
 * the long click.
 */
final class LongClickListener implements View.OnLongClickListener {
	final CameraActivity activity;

	LongClickListener(CameraActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public final boolean onLongClick(View v) {
		activity.zoomOutHeld = true;
		activity.uiDelayHandler.post(activity.zoomTick);
		return true;
	}
}
