/*
 * Background thread that deletes named geoobject files of one type and drops each deleted file
 * from GeoObjectCache. It then has the gallery reload its list.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.io.File;

import ru.zalritia.android.geocam.ProjectFiles;

final class DeleteGeoobjectsThread extends Thread {
	final GeoobjectTypeGallery gallery;
	
	private final String[] names;
	private final String type;
	
	DeleteGeoobjectsThread(GeoobjectTypeGallery gallery, String[] names, String type) {
		this.gallery = gallery;
		this.names = names;
		this.type = type;
	}
	
	@Override
	public final void run() {
		for (int i = 0; i < names.length; i++) {
			File file = new File(ProjectFiles.getGeoobjectsDirByName(type).getPath(), names[i]);
			if (file.delete()) {
				GeoObjectCache.remove(file);
			}
		}
		// This runs once, after every name has been tried, and on this worker thread rather than
		// the UI thread, so the reloaded list reflects all deletions.
		gallery.loadList();
	}
}
