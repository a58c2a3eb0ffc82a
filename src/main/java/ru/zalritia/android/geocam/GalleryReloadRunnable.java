package ru.zalritia.android.geocam;

/**
 * reload projects cursor on the ui thread
 */
final class GalleryReloadRunnable implements Runnable {
	final ProjectGallery gallery;

	GalleryReloadRunnable(final ProjectGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		// Posted so the reload runs on the UI thread.
		gallery.reloadProjects(false);
	}
}
