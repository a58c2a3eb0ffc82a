/*
 * Caches loaded geo-objects in a static map keyed by file path. Each object is held through a
 * SoftReference, so the garbage collector may drop it and the next getGeoObject then reloads it
 * from disk. A loaded object whose version is above 3 gets its flags and count set from saved
 * projection points.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import ru.zalritia.android.geocam.storage.GeoObjectFiles;

public final class GeoObjectCache {

	private static HashMap cache = new HashMap();

	public static GeoobjectData getGeoObject(File objFile,
			boolean renderZPlane) {
		GeoobjectData obj = null;
		String path = objFile.getPath();

		SoftReference ref = (SoftReference) cache.get(path);
		if (ref != null)
			obj = (GeoobjectData) ref.get();

		// This runs on first use, after the reference was cleared, or after remove or clear. A
		// null load is never stored, so a missing file is checked again on the next call.
		if (obj == null) {
			if (objFile.exists()) {
				obj = GeoObjectFiles.load(objFile, renderZPlane);
				if (obj != null && obj.version > 3) {
					GeoObjectFiles.setModel(objFile, "", obj.version);

					ArrayList pointsWithFaces = GeoObjectLoader.readPoints(new File(obj.sourcePath).getName());
					// flags and count receive the integer extents of the model's vertices,
					// truncated: y from 0.4 to 7.9 gives flags 7.
					float[] bounds = GeoObjectLoader.computeFaceBounds(pointsWithFaces);
					obj.flags = (int)bounds[1];
					obj.count = (int)bounds[0];
				}
			}
			else {
				obj = null;
			}

			if (obj != null) {
				ref = new SoftReference(obj);
				cache.put(path, ref);
			}
		}
		
		return obj;
	}

	public static void clear() {
		cache.clear();
	}

	public static void remove(File objFile) {
		String path = objFile.getPath();
		cache.remove(path);
	}
}
