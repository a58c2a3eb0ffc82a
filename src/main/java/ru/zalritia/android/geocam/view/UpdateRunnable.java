package ru.zalritia.android.geocam.view;

import java.util.ArrayList;

/**
 * Applies an updated photo list and index to the viewer.
 */
final class UpdateRunnable implements Runnable {
	/** Parent view. */
	final GeoPhotoViewer viewer;
	/** Updated list of photos to process. */
	private final ArrayList items;
	/** Updated cursor index. */
	private final int index;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param window parent window
	 * @param photos updated photo list
	 * @param cursor new current index
	 */
	UpdateRunnable(final GeoPhotoViewer window, final ArrayList photos, final int cursor) {
		super();
		this.viewer = window;
		this.items = photos;
		this.index = cursor;
	}
	
	@Override
	public final void run() {
		// Swaps in the list and index together, then refreshes the buttons so they match the new
		// state.
		this.viewer.photoNames = this.items;
		this.viewer.currentIndex = this.index;
		this.viewer.updateNavButtons();
	}
}
