/*
 * Sets the progress dialog message to the processing text followed by done/total, so 3 of 10 reads
 * "processing 3/10"; progressDialog must already be set.
 */
package ru.zalritia.android.geocam.cam;

import ru.zalritia.android.geocam.R;

final class ProgressUpdateRunnable implements Runnable {
	final CameraActivity activity;
	private final int total, done;
	
	ProgressUpdateRunnable(CameraActivity context, int num, int of) {
		activity = context;
		total = of;
		done = num;
	}
	
	public final void run() {
		StringBuilder builder = new StringBuilder();
		builder.append(activity.getResources().getString(R.string.processing)).append(" ").append(done).append("/").append(total);
		activity.progressDialog.setMessage(builder.toString());
	}
}
