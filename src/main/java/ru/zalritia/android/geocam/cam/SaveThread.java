/*
 * Processes a file off the UI thread while a progress dialog is posted to appear, then waits on
 * loadLatch, which the dialog runnable counts down once the dialog is shown.
 */
package ru.zalritia.android.geocam.cam;

import java.io.File;

final class SaveThread extends Thread {
	final CameraActivity activity;
	private final File file;
	SaveThread(CameraActivity context, File file) {
		this.activity = context;
		this.file = file;
	}
	@Override
	public final void run() {
		activity.runOnUiThread(new ProgressDialogRunnable(this));
		activity.processFile(file);
		try {
			activity.loadLatch.await();
		} catch(InterruptedException ex) {}
	}
}
