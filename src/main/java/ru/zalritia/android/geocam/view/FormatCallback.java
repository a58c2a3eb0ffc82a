/*
 * Maps a chosen extension to a viewer dialog: "pdf" shows dialog 1 and "jpeg" shows dialog 2.
 */
package ru.zalritia.android.geocam.view;

import ru.zalritia.android.geocam.report.ExtensionListener;

final class FormatCallback implements ExtensionListener {
	/** Related map viewer object. */
	final GeoPhotoViewer viewer;
	
	/**
	 * @param owner
	 *            parent window
	 */
	FormatCallback(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onExtensionChosen(final String extension) {
		// The comparison is case-sensitive, any other string shows nothing, and a null extension
		// throws NullPointerException.
		if (extension.equals("pdf")) {
			this.viewer.showDialog(1);
		} else if (extension.equals("jpeg")) {
			this.viewer.showDialog(2);
		}
	}
}
