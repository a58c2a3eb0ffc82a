package ru.zalritia.android.geocam;

/**
 * hide the progress dialog at the end
 */
final class DeleteDoneRunnable implements Runnable {
	final ImportProjectThread thread;
	
	DeleteDoneRunnable(final ImportProjectThread t) {
		thread = t;
	}
	
	@Override
	public void run() {
		// Posted by ImportProjectThread to the UI thread once its update ends.
		thread.gallery.hideProgress();
	}
}
