package ru.zalritia.android.geocam.filter;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

/**
 * Base for lookups that map a photo or geoobject to project info. create, synchronized on the
 * class, returns CacheFilter when backup is true and SingleCacheFilter otherwise. forPhotoArray
 * returns an array for a single photo.
 */
public abstract class PhotoFilter {
    
    public static synchronized PhotoFilter create(boolean backup) {
        if (backup) {
            return new CacheFilter();
        }
        return new SingleCacheFilter();
    }
    
    public abstract ProjectInfo forPhoto(GeoPhoto photo);
    
    public abstract ProjectInfo forObject(GeoobjectData object);
    
    public abstract ProjectInfo[] forPhotoArray(GeoPhoto photo);
    
}
