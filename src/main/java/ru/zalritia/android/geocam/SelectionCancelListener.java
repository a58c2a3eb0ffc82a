/*
 * View click handler that calls the gallery's clearSelection on each click, whichever view fired
 * it.
 */
package ru.zalritia.android.geocam;

import android.view.View;

final class SelectionCancelListener implements View.OnClickListener {

	final ProjectGallery gallery;
	
	SelectionCancelListener(final ProjectGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public void onClick(final View v) {
		gallery.clearSelection();
	}
}
