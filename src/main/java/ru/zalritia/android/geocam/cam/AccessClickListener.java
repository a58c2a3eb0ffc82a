/*
 * Forwards any click on its view to the activity's access action handler.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class AccessClickListener implements View.OnClickListener {
	final CameraActivity activity;
	
	AccessClickListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(View v) {
		activity.performAccessAction();
	}
}
