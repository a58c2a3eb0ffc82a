/*
 * Carries a projects cursor loaded by ProjectLoadThread and, when run on the UI thread, passes it
 * to the gallery's onCursorChanged.
 */
package ru.zalritia.android.geocam;

import android.database.Cursor;

/**
 * Handles result
 */
final class CursorLoadedRunnable implements Runnable {
	final ProjectLoadThread thread;
	private final Cursor cursor;

	CursorLoadedRunnable(final ProjectLoadThread thread,
			final Cursor cursor) {
		this.thread = thread;
		this.cursor = cursor;
	}
	
	@Override
	public void run() {
		thread.gallery.onCursorChanged(cursor);
	}
}
