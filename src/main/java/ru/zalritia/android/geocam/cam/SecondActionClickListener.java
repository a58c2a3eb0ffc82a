/*
 * Routes any click on its view to the activity's second action handler.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class SecondActionClickListener implements View.OnClickListener {
	final CameraActivity activity;
	
	SecondActionClickListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(View v) {
		activity.performSecondAction();
	}
}
