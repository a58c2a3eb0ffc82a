/*
 * Dialog button handler holding a ProjectGallery; any button click resets the gallery's shared
 * loading flag, whatever value arrives in which.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

/**
 * just clears the loading flag
 */
final class CreateProjectCancelListener implements DialogInterface.OnClickListener {
	
	final ProjectGallery gallery;
	
	CreateProjectCancelListener(final ProjectGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		gallery.loading = false;			
	}
}
