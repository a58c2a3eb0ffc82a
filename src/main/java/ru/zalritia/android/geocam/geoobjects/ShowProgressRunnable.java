/*
 * UI-thread step that shows an indeterminate wait dialog the user cannot cancel, stores it on the
 * tab and releases loadLatch.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.app.ProgressDialog;
import android.content.Context;

import ru.zalritia.android.geocam.StringIds;

final class ShowProgressRunnable implements Runnable {
	final TabLoadThread thread;
	
	ShowProgressRunnable(TabLoadThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void run() {
		Context context = thread.tab;
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getString(StringIds.pleaseWait));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		thread.tab.progressDialog = progressDialog;
		
		// Counting down only after progressDialog is stored means TabLoadThread's final await
		// cannot finish before the dialog exists.
		thread.tab.loadLatch.countDown();
	}
}
