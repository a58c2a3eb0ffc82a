/*
 * Dialog button listener that passes the gallery's pendingIds to saveAndOpenCamera with true and
 * then cancels the dialog; the negative counterpart passes false.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class GalleryPositiveListener implements DialogInterface.OnClickListener {
	final GeoobjectTypeGallery gallery;
	
	GalleryPositiveListener(GeoobjectTypeGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		gallery.saveAndOpenCamera(gallery.pendingIds, true);
		dialog.cancel();
	}
}
