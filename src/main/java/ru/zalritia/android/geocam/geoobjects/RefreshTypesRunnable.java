/*
 * UI-thread step posted by RefreshTypesThread that calls the tab's shareFiles with the ids the
 * thread was given.
 */
package ru.zalritia.android.geocam.geoobjects;

final class RefreshTypesRunnable implements Runnable {
	final RefreshTypesThread thread;
	
	private final int[] ids;
	
	RefreshTypesRunnable(RefreshTypesThread thread, int[] ids) {
		this.thread = thread;
		this.ids = ids;
	}
	
	@Override
	public final void run() {
		thread.tab.shareFiles(ids);
	}
}
