/*
 * Dialog button handler that does nothing, for buttons that need a listener but take no action.
 */
package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	/** Parent viewer. */
	final GeoPhotoViewer viewer;
	
	/**
	 * @param owner parent window
	 */
	NoOpDialogListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// no-op
	}
}
