package ru.zalritia.android.geocam.geoobjects;

/**
 * One point of a geoobject's contour ("points data" of a .gobj, and the point records that
 * GeoPhoto writes into the photo): name, then seven floats in this order.
 */
public final class GeoPoint2
{
    /**
     * A stored record holds this name first, then the seven floats in declaration order.
     */
    public String name;
    public float height;
    public float latitude, latitudeAccuracy;
    public float longitude, longitudeAccuracy;
    public float altitude, altitudeAccuracy;
}
