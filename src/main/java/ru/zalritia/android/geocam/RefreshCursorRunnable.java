package ru.zalritia.android.geocam;

/**
 * reload projects cursor on the ui thread
 */
final class RefreshCursorRunnable implements Runnable {
	/**
	 * Keeps the gallery referenced until the posted run has executed.
	 */
	final ProjectGallery gallery;

	RefreshCursorRunnable(final ProjectGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		// Posted so the reload runs on the UI thread.
		gallery.reloadProjects(false);
	}
}
