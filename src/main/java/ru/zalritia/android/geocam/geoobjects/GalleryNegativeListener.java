/*
 * Dialog button listener that passes the gallery's pendingIds to saveAndOpenCamera with false and
 * then cancels the dialog; the positive counterpart passes true.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class GalleryNegativeListener implements DialogInterface.OnClickListener {
	final GeoobjectTypeGallery gallery;
	
	GalleryNegativeListener(GeoobjectTypeGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		gallery.saveAndOpenCamera(gallery.pendingIds, false);
		dialog.cancel();
	}
}
