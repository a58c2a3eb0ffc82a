/*
 * Opens the viewer's color prompt for draw style 0, starting from the color of paints[2] with the
 * secondary flag on; ColorApplyListener sets paints[2] only when that flag is true.
 */
package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.marker.DrawStyle;

final class PrimarySecondColorListener implements View.OnClickListener {
	/** Related view. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner parent window
	 */
	PrimarySecondColorListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final View view) {
		final DrawStyle style = this.viewer.mapOverlay.getDrawStyle(0);
		this.viewer.showPromptDialog(style.paints[2].getColor(), 0, true);
	}
}
