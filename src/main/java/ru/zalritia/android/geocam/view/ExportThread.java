package ru.zalritia.android.geocam.view;

import ru.zalritia.android.geocam.project.GeoPhotoTab;

final class ExportThread extends Thread {
	/** Parent view. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner parent window
	 */
	ExportThread(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void run() {
		// Runs the export off the UI thread.
		GeoPhotoTab.fixProjectImage(this.viewer.project);
	}
}
