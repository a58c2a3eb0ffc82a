package ru.zalritia.android.geocam;

import android.database.Cursor;

/**
 * Handles result
 */
final class CursorLoadedRunnable implements Runnable {
	final LoadCursorThread thread;
	private final Cursor cursor;

	CursorLoadedRunnable(final LoadCursorThread thread,
			final Cursor cursor) {
		this.thread = thread;
		this.cursor = cursor;
	}
	
	@Override
	public void run() {
		// The cursor passes to the gallery; this runnable never closes it.
		thread.gallery.onCursorChanged(cursor);
	}
}
