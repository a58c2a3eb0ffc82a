/*
 * Caches parsed MapInfo objects in a static map keyed by file path. Entries are held through
 * SoftReference, so the garbage collector may drop them under memory pressure, and a dropped entry
 * is parsed again on the next request.
 */
package ru.zalritia.android.geocam.maps;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.maps.MapInfo;

public final class MapInfoCache {
    private static HashMap cache;
    
    static {
        cache = new HashMap();
    }
    
    public static MapInfo getInfo(File file) {
        MapInfo info = null;
        String absolutePath = file.getPath();
        SoftReference reference = (SoftReference) cache.get(absolutePath);
        
        if (reference != null) {
            info = (MapInfo) reference.get();
        }
        
        // A missing file or a failed parse returns null and caches nothing, so the next call tries
        // again.
        if (info == null) {
            if (file.exists()) {
                info = MapXmlParser.parse(file.getPath());
            }
            
            if (info != null) {
                cache.put(absolutePath, new SoftReference(info));
            }
        }
        
        return info;
    }
    
    public static void clearCache() {
        cache.clear();
    }
}
