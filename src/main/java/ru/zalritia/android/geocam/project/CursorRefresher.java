package ru.zalritia.android.geocam.project;

import android.database.Cursor;

/**
 * Hands the loaded report cursor to the tab on the UI thread and updates the count line.
 */
final class CursorRefresher implements Runnable {
	final ReportLoaderThread thread;
	private final Cursor cursor;

	CursorRefresher(ReportLoaderThread thread, Cursor cursor) {
		this.thread = thread;
		this.cursor = cursor;
	}

	public void run() {
		ReportTab tab = thread.tab;
		// A null cursor leaves the previous count in place but is still handed to the tab.
		if (cursor != null)
			tab.reportCount = cursor.getCount();
		tab.setCursor(cursor);
		tab.updateCountText();
	}
}
