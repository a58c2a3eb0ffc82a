/*
 * View click handler that calls the gallery's deleteSelected on each click, whichever view fired
 * it.
 */
package ru.zalritia.android.geocam;

import android.view.View;

final class SelectionActionListener implements View.OnClickListener {
	final ProjectGallery gallery;
	
	SelectionActionListener(final ProjectGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public void onClick(final View v) {
		gallery.deleteSelected();
	}
}
