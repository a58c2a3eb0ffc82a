/*
 * Closes the activity whenever any button of the dialog it listens to is pressed, whatever the
 * button.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
	final CameraActivity activity;
	
	FinishDialogListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
