package ru.zalritia.android.geocam.project;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * Unlinks every photo filter from the tab's project, then lists its photos again.
 */
final class DeleteAllThread extends Thread {
	final GeoPhotoTab tab;

	DeleteAllThread(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void run() {
		ProjectStore.getInstance().setLinkedFilters(tab.project.id, new long[] {}, 0);
		new GeoPhotoLoadTask(tab).run();
	}
}
