package ru.zalritia.android.geocam.project;

/**
 * Applies the project's filters again to its photos.
 */
final class GeoPhotoCounter extends Thread {
	GeoPhotoCounter(GeoPhotoTab tab) {
		// Runs the same load task on its own thread once started.
		super(new GeoPhotoLoadTask(tab));
	}
}
