/*
 * Started by ProjectOptionsListener, it queries only the _id column of all stored filters, counts
 * the rows off the UI thread, and posts that count back as a ModelReader.
 */
package ru.zalritia.android.geocam;

import android.database.Cursor;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * counts stored filters on a background thread
 */
final class GeoobjectReader extends Thread {
	final ProjectOptionsListener owner;
	
	GeoobjectReader(final ProjectOptionsListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		int amount = 0;
		final Cursor cursor = ProjectStore.getInstance().queryFilters(new String[] { "_id" }, null);
		// A null cursor counts as zero filters.
		if (cursor != null) {
			amount = cursor.getCount();
			cursor.close();
		}
		owner.gallery.runOnUiThread(new ModelReader(this, amount));				
	}
}
