package ru.zalritia.android.geocam.project;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Links the one given photo filter to the tab's project, then lists its photos again.
 */
final class DeleteItemThread extends Thread {
	final GeoPhotoTab tab;
	private final long itemId;

	DeleteItemThread(GeoPhotoTab tab, long id) {
		this.tab = tab;
		itemId = id;
	}

	public void run() {
		ProjectStore.getInstance().setLinkedFilters(tab.project.id, new long[] {itemId}, 0);
		new GeoPhotoLoadTask(tab).run();
	}
}
