/*
 * When a dialog is cancelled, dismisses it as well; the stored activity is not used by this
 * handler.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final CameraActivity activity;
	
	DismissOnCancelListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
