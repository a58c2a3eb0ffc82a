/*
 * Runs on the UI thread after a batch paste and ends the activity through finishWithResult.
 */
package ru.zalritia.android.geocam.project;

final class PasteBatchDone implements Runnable {
	final PasteBatchThread parent;
	PasteBatchDone(PasteBatchThread t) { this.parent = t; }

	@Override
	public void run() {
		parent.activity.finishWithResult();
	}
}
