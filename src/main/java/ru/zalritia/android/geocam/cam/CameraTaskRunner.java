/*
 * Runs the activity's static posted-task handler for the activity it was built with.
 */
package ru.zalritia.android.geocam.cam;

final class CameraTaskRunner implements Runnable {
	final CameraActivity activity;
	
	CameraTaskRunner(CameraActivity context) {
		activity = context;
	}
	
	public final void run() {
		CameraActivity.handlePostedTask(activity);
	}
}
