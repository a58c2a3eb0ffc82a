package ru.zalritia.android.geocam;

/**
 * hide the progress dialog at the end
 */
final class DeleteDoneRunnable implements Runnable {
	final DeleteItemThread thread;
	
	DeleteDoneRunnable(final DeleteItemThread t) {
		thread = t;
	}
	
	@Override
	public void run() {
		// Posted by DeleteItemThread to the UI thread once its update ends.
		thread.gallery.hideProgress();
	}
}
