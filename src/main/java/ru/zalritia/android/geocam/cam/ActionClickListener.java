/*
 * Turns any click on its view into a call to the activity's first action handler.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final CameraActivity activity;
	
	ActionClickListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(View v) {
		activity.performFirstAction();
	}
}
