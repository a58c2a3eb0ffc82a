package ru.zalritia.android.geocam.project;

import android.database.Cursor;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Unlinks the one given photo filter from the tab's project, keeping its other filters, then lists
 * its photos again.
 */
final class DeleteItemThread extends Thread {
	final GeoPhotoTab tab;
	private final long itemId;

	DeleteItemThread(GeoPhotoTab tab, long id) {
		this.tab = tab;
		itemId = id;
	}

	public void run() {
		Cursor c = ProjectStore.getInstance().queryLinkedFilterIds(tab.project.id, 0);
		long[] kept = new long[c.getCount()];
		int count = 0;
		while (c.moveToNext()) {
			if (c.getLong(0) != itemId) kept[count++] = c.getLong(0);
		}
		c.close();
		ProjectStore.getInstance().setLinkedFilters(tab.project.id, java.util.Arrays.copyOf(kept, count), 0);
		new GeoPhotoLoadTask(tab).run();
	}
}
