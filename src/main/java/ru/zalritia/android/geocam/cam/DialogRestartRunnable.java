/*
 * Cancels the progress dialog, then removes and reshows managed dialog 5 so the activity creates
 * it afresh.
 */
package ru.zalritia.android.geocam.cam;

final class DialogRestartRunnable implements Runnable {
	final CameraActivity activity;
	
	DialogRestartRunnable(CameraActivity context) {
		activity = context;
	}
	
	public final void run() {
		activity.progressDialog.cancel();
		activity.removeDialog(5);
		activity.showDialog(5);
	}
}
