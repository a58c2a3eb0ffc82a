/*
 * Background thread that deletes the named files from the geoobjects directory of the given type.
 * It drops each file it deletes from GeoObjectCache.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.io.File;

import ru.zalritia.android.geocam.ProjectFiles;

final class DeleteFilesThread extends Thread {
	final GeoobjectsTab tab;
	
	private final String[] names;
	private final String type;
	
	DeleteFilesThread(GeoobjectsTab tab, String[] names, String type) {
		this.tab = tab;
		this.names = names;
		this.type = type;
	}
	
	@Override
	public final void run() {
		for (int i = 0; i < names.length; i++) {
			File file = new File(ProjectFiles.getGeoobjectsDirByName(type).getPath(), names[i]);
			// A name whose file is missing or cannot be deleted is skipped, and its cache entry
			// stays in place.
			if (file.delete()) {
				GeoObjectCache.remove(file);
			}
		}
	}
}
