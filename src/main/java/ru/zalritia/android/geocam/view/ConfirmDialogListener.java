/*
 * Dialog button handler that sets the viewer's busy field and then starts its report.
 */
package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	/** Related map viewer object. */
	final GeoPhotoViewer viewer;
	
	/**
	 * @param owner
	 *            parent window
	 */
	ConfirmDialogListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The busy field is set first, so it is already true while createReport runs.
		this.viewer.busy = true;
		this.viewer.createReport();
	}
}
