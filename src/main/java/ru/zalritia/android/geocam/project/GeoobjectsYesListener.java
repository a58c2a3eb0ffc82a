package ru.zalritia.android.geocam.project;

import android.content.DialogInterface;

/**
 * Hands the chosen photos to the camera as geoobjects, added to those chosen before.
 */
final class GeoobjectsYesListener implements DialogInterface.OnClickListener {
	final GeoPhotoTab tab;
	private final String[] names;

	GeoobjectsYesListener(GeoPhotoTab tab, String[] names) {
		this.tab = tab;
		this.names = names;
	}

	public void onClick(DialogInterface dialog, int which) {
		// true: the camera adds these names to the geoobjects it already holds.
		tab.startCamera(names, true);
	}
}
