/*
 * A dialog click handler that takes no action for any button; its stored activity is not used.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final CameraActivity activity;
	
	NoOpDialogListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
