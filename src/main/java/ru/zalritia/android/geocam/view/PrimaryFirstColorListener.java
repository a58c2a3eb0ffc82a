/*
 * Opens the viewer's color prompt for draw style 0, starting from the color of paints[0] with the
 * secondary flag off; ColorApplyListener sets paints[0] when that flag is false.
 */
package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.marker.DrawStyle;

final class PrimaryFirstColorListener implements View.OnClickListener {
	/** Related view. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner parent window
	 */
	PrimaryFirstColorListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final View view) {
		final DrawStyle style = this.viewer.mapOverlay.getDrawStyle(0);
		this.viewer.showPromptDialog(style.paints[0].getColor(), 0, false);
	}
}
