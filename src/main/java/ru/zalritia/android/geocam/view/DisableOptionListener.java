package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

final class DisableOptionListener implements DialogInterface.OnClickListener {
	/** Parent viewer. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner parent window
	 */
	DisableOptionListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Records the disabled choice, then closes the dialog.
		viewer.recordAndOpenCamera(false);
		dialog.cancel();
	}
}
