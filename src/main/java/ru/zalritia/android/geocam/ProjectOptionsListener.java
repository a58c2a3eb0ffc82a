/*
 * Routes the gallery's options dialog by row index. Row 0 counts filters in the background before
 * possibly opening the editor. Row 1 opens FilterGallery for request 8, row 2 opens it in pick
 * mode for the current project, and row 3 starts the gallery's background task; other indices do
 * nothing.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.content.Intent;

import ru.zalritia.android.geocam.filter.FilterGallery;

final class ProjectOptionsListener implements DialogInterface.OnClickListener {
	final ProjectGallery gallery;
	
	ProjectOptionsListener(final ProjectGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case 0:
			// check amount of stored entries first
			gallery.loading = true;
			new GeoobjectReader(this).start();
			break;
		case 1:
			final Intent filterIntent = new Intent(gallery, FilterGallery.class);
			gallery.startActivityForResult(filterIntent, 8);
			break;
		case 2:
			final Intent getIntent = new Intent(gallery, FilterGallery.class);
			getIntent.setAction(Intent.ACTION_PICK);
			getIntent.putExtra("project_id", gallery.lastId);
			getIntent.putExtra("int", 1);
			gallery.startActivity(getIntent);
			break;
		case 3:
			gallery.startBackgroundTask();
			break;
		default:
			break;
		}
	}
}
