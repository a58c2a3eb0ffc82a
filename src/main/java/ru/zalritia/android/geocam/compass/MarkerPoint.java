/*
 * Mutable marker state that the overlays fill in and pass to MarkerRenderer for drawing.
 */
package ru.zalritia.android.geocam.compass;

import org.osmdroid.util.GeoPoint;

public final class MarkerPoint {
    public GeoPoint point;
    public float azimuth;
    public float radius;
    public float accuracy;
    public float orientationAccuracy;

    boolean shown = false;
    boolean flagged  = false;
}
