package ru.zalritia.android.geocam.project;

/**
 * Refreshes the file list of a grid that already shows photos; the work is the same as a load.
 */
final class FileListRefresher extends GeoPhotoLoadTask {
	/**
	 * Overrides nothing, so it behaves exactly like GeoPhotoLoadTask.
	 */
	FileListRefresher(GeoPhotoTab tab) {
		super(tab);
	}
}
