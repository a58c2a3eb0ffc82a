package ru.zalritia.android.geocam.project;

import android.content.DialogInterface;

/**
 * Hands the chosen photos to the camera as geoobjects, in place of those chosen before.
 */
final class GeoobjectsNoListener implements DialogInterface.OnClickListener {
	final GeoPhotoTab tab;
	private final String[] names;

	GeoobjectsNoListener(GeoPhotoTab tab, String[] names) {
		this.tab = tab;
		this.names = names;
	}

	public void onClick(DialogInterface dialog, int which) {
		// false: the camera replaces its earlier geoobjects with these names.
		tab.startCamera(names, false);
	}
}
