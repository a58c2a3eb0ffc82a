package ru.zalritia.android.geocam.view;

/**
 * Reloads the viewer's photo list.
 */
final class RedrawRunnable implements Runnable {
	/** Parent view. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param window parent window
	 */
	RedrawRunnable(final GeoPhotoViewer window) {
		super();
		this.viewer = window;
	}
	
	@Override
	public final void run() {
		// Reloads the photo list when this runnable is run.
		this.viewer.loadPhotoList();
	}
}
