/*
 * Click handler shared by the navigation buttons; the clicked view's id decides whether the viewer
 * runs showPrevious or showNext.
 */
package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.ViewIds;

final class ViewClickListener implements View.OnClickListener {
	/** Owner component. */
	final GeoPhotoViewer viewer;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner parent window
	 */
	ViewClickListener(final GeoPhotoViewer owner) {
		super();
		this.viewer = owner;
	}
	
	@Override
	public final void onClick(final View view) {
		// A view with any other id is ignored.
		if (view.getId() == ViewIds.previousButton) {
			viewer.showPrevious();
		} else if (view.getId() == ViewIds.nextButton) {
			viewer.showNext();
		}
	}
}
