/*
 * Dialog button handler that calls the gallery's applyFilter for whichever button is clicked,
 * ignoring the dialog and index.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class ReplaceProjectListener implements DialogInterface.OnClickListener {
	final ProjectGallery gallery;
	
	ReplaceProjectListener(final ProjectGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		gallery.applyFilter();
	}
}
