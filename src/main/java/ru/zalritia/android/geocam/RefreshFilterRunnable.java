/*
 * UI-thread runnable that clears the gallery adapter's name cache, doing nothing while the adapter
 * is null.
 */
package ru.zalritia.android.geocam;

/**
 * reload cursor on the ui thread
 */
final class RefreshFilterRunnable implements Runnable {
	final ProjectGallery gallery;

	RefreshFilterRunnable(final ProjectGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		if (gallery.adapter != null) {
			gallery.adapter.clearNameCache();
		}
	}
}
