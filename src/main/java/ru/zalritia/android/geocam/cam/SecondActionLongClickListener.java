/*
 * Runs the second action on a long press and returns false, leaving the long click unconsumed.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

final class SecondActionLongClickListener implements View.OnLongClickListener {
	final CameraActivity activity;
	
	SecondActionLongClickListener(CameraActivity context) {
		activity = context;
	}
	
	public final boolean onLongClick(View v) {
		activity.performSecondAction();
		return false;
	}
}
