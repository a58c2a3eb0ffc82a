/*
 * Answers any click on its view by asking the activity to show its object controls.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {
	final CameraActivity activity;
	
	CaptureClickListener(CameraActivity context) {
		activity = context;
	}
		
	public final void onClick(View v) {
		activity.showObjectControls();
	}
}
