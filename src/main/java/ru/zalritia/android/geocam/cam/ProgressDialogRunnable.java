/*
 * Run on the UI thread for a save thread: shows a non-cancellable, indeterminate processing dialog
 * and stores it in the activity. Only then does it count down loadLatch, so the save thread
 * waiting on the latch finishes after the dialog exists.
 */
package ru.zalritia.android.geocam.cam;

import android.app.ProgressDialog;
import android.content.Context;

import ru.zalritia.android.geocam.R;

final class ProgressDialogRunnable implements Runnable {
	final SaveThread saveThread;
	
	ProgressDialogRunnable(SaveThread thread) {
		saveThread = thread;
	}
	
	public final void run() {
		Context context = saveThread.activity;
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.processing));
		dialog.setIndeterminate(true);
		dialog.show();
		saveThread.activity.progressDialog = dialog;
		saveThread.activity.loadLatch.countDown();
	}
}
