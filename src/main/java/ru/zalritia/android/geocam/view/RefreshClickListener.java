package ru.zalritia.android.geocam.view;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	/** Parent window. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner parent window
	 */
	RefreshClickListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final View view) {
		// Unlike ConfirmDialogListener, this does not set viewer.busy first.
		viewer.createReport();
	}
}
