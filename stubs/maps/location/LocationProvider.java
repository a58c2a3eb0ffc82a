// Stand-in for the offline-map part of the osmdroid fork the app was built on: holds the .smap map
// that the osmdroid MapView shows now (null while it shows the online map). SmapTileProvider sets it.
package maps.location;

import org.maps.MapInfo;

public final class LocationProvider {
    private static MapInfo current;

    public static MapInfo getCurrent() {
        return current;
    }

    public static void setCurrent(MapInfo info) {
        current = info;
    }
}
