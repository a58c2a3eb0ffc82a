/*
 * Rectangle in microdegrees, built from a center and a full size, that FilterCriteria uses to test
 * points. Latitude is clamped at the poles. Longitude wraps, so a box that crosses the
 * antimeridian is stored as two ranges.
 */
package ru.zalritia.android.geocam.filter;

final class GridBounds {
    
    // Longitude ranges in microdegrees as pairs; split in two where the area crosses the antimeridian.
    private int[] lonRanges;
    private int minLat;
    private int maxLat;
    
    public GridBounds(int[] center, int[] size) {
    	int latRange = size[0] / 2;
        minLat = Math.max(-90000000, center[0] - latRange);
        maxLat = Math.min(90000000, center[0] + latRange);
        // A size of a full turn or more covers every longitude.
        if (size[1] >= 360000000) {
            lonRanges = new int[] {
                -180000000, 180000000
            };
        } else {
            int lon = center[1];
            int lonRange = size[1] / 2;
            // Example: center -170000000 and size 40000000 give -180000000 to -150000000 plus
            // 170000000 to 180000000.
            if ((lon - lonRange) < -180000000) {
                lonRanges = new int[] {
                    -180000000, lon + lonRange,
                    lon + 360000000 - lonRange,
                    180000000
                };
            } else if ((lon + lonRange) > 180000000) {
                lonRanges = new int[] {
                    -180000000, lon + lonRange - 360000000,
                    lon - lonRange, 180000000
                };
            } else {
                lonRanges = new int[] {
                    lon - lonRange, lon + lonRange
                };
            }
        }
    }
    
    /**
     * Bounds are inclusive, so a point on any range edge counts as inside.
     */
    public final boolean contains(int lat, int lon) {
        if (lat < minLat || lat > maxLat) {
            return false;
        }
        int size = lonRanges.length / 2;
        for (int i = 0; i < size; i++) {
            if (lon >= lonRanges[i * 2] && lon <= lonRanges[i * 2 + 1]) {
                return true;
            }
        }
        return false;
    }
    
}
