package ru.zalritia.android.geocam;

import ru.zalritia.android.geocam.db.ProjectStore;

/**
 * updates the project links for the selected item off the ui thread
 */
final class ImportProjectThread extends Thread {
	final ProjectGallery gallery;
	private final long itemId;

	ImportProjectThread(final ProjectGallery gallery, final long id) {
		super();
		this.gallery = gallery;
		// The selected id is fixed at creation, unlike lastId, which is read when the thread runs.
		itemId = id;			
	}

	@Override
	public void run() {
		// lastId is read when the thread runs, not when it was created.
		ProjectStore.getInstance().setLinkedFilters(gallery.lastId, new long[] {itemId}, 1);
		// Progress is hidden only after the store call returns.
		gallery.runOnUiThread(new DeleteDoneRunnable(this));
	}
}
