package ru.zalritia.android.geocam.marker;

import com.google.android.maps.GeoPoint;

/**
 * Структура, хранящая информацию о маркере
 * для оверлеев.
 */
public final class MarkerInfo {
    /**
     * Null when there is no position; the overlays skip or stop centering on it.
     */
    public GeoPoint point;
    /**
     * Degrees; negative means none is known.
     */
    public float azimuth;
    public float heading;
    public float accuracy;
    public float tilt;
    boolean visible = false;
    boolean highlighted = false;
}
