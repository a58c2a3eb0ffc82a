/*
 * Holds an optional grid area and an optional time range and tests maps, photos and geoobjects
 * against them. A criterion that is not set passes everything, so a fresh instance matches any
 * input. Each coordinate is first checked with GeoUtils.isValidLocation and then converted to
 * microdegrees, the unit GridBounds works in. An invalid location fails whenever a grid is set.
 */
package ru.zalritia.android.geocam.filter;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

public final class FilterCriteria {
    
    private GridBounds grid;
    private long[] timeRange;
    
    public final void setGrid(int[] center, int[] size) {
        // A null center or size leaves any earlier grid in place rather than clearing it.
        if (center != null && size != null) {
            grid = new GridBounds(center, size);
        }
    }
    
    /**
     * The range is stored as given. matchesPhoto reads index 0 as the earliest and index 1 as the
     * latest allowed time, both inclusive, and a null range disables the time test.
     */
    public final void setTimeRange(long[] range) {
        timeRange = range;
    }
    
    /**
     * Both corners must be valid and lie inside the grid, so a map with only one corner inside
     * fails.
     */
    public final boolean matchesLocation(org.maps.MapInfo info) {
        boolean near = true;
        if (grid != null) {
            near = GeoUtils.isValidLocation(info.topLeftLatitude, info.topLeftLongitude)
                && GeoUtils.isValidLocation(info.bottomRightLatitude, info.bottomRightLongitude);
            if (near) {
                int minLat = GeoUtils.toMicroDegrees(info.topLeftLatitude);
                int minLon = GeoUtils.toMicroDegrees(info.topLeftLongitude);
                int maxLat = GeoUtils.toMicroDegrees(info.bottomRightLatitude);
                int maxLon = GeoUtils.toMicroDegrees(info.bottomRightLongitude);
                return grid.contains(minLat, minLon) && grid.contains(maxLat, maxLon);
            }
        }
        return near;
    }
    
    public final boolean matchesPhoto(GeoPhoto photo) {
        boolean matching = true;
        // Photos outside the time range are rejected before any location work is done.
        if (timeRange != null && !(photo.time >= timeRange[0]
                && photo.time <= timeRange[1])) {
            matching = false;
        }
        if (matching && grid != null) {
            matching = GeoUtils.isValidLocation(photo.lat, photo.lon);
            if (matching) {
                int lat = GeoUtils.toMicroDegrees(photo.lat);
                int lon = GeoUtils.toMicroDegrees(photo.lon);
                return grid.contains(lat, lon);
            }
        }
        return matching;
    }
    
    public final boolean matchesObject(GeoobjectData object) {
        boolean near = true;
        if (grid != null) {
            // Indexes 0 and 2 of weights are taken as latitude and longitude.
            near = GeoUtils.isValidLocation(object.weights[0], object.weights[2]);
            if (near) {
                int lat = GeoUtils.toMicroDegrees(object.weights[0]);
                int lon = GeoUtils.toMicroDegrees(object.weights[2]);
                return grid.contains(lat, lon);
            }
        }
        return near;
    }
    
}
