package ru.zalritia.android.geocam;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * updates the project links with an empty id list off the ui thread
 */
final class GalleryTaskThread extends Thread {
	/**
	 * Shared with the UI thread: lastId is read and loading is written from this worker.
	 */
	final ProjectGallery gallery;

	GalleryTaskThread(final ProjectGallery gallery) {
		super();
		this.gallery = gallery;
	}

	@Override
	public void run() {
		// lastId is read when the thread runs.
		ProjectStore.getInstance().setLinkedFilters(gallery.lastId, new long[] {}, 1);
		// Cleared here on the worker thread, with no hand-off to the UI thread.
		gallery.loading = false;
	}
}
