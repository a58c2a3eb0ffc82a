// Stand-in for the Google Maps v1 add-on: moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint point) {
        view.centerLatE6 = point.getLatitudeE6();
        view.centerLonE6 = point.getLongitudeE6();
        view.invalidate();
    }

    /**
     * Jumps at once, unlike Google Maps, which animates the move.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        view.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
        view.invalidate();
        return view.zoom;
    }

    /** Takes the largest zoom at which both spans (microdegrees) around the centre fit the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int z = MapView.MAX_ZOOM;
        for (; z > 1; z--) {
            double w = MapView.worldSize(z) * lonSpanE6 / 360e6;
            double h = Math.abs(MapView.worldY(view.centerLatE6 + latSpanE6 / 2, z)
                    - MapView.worldY(view.centerLatE6 - latSpanE6 / 2, z));
            if (w <= view.getWidth() && h <= view.getHeight()) {
                break;
            }
        }
        setZoom(z);
    }
}
