/*
 * Mutable holder for one loaded geoobject, filled field by field by its reader; lastModified
 * starts at -1 and version and count at 0.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.util.ArrayList;

public final class GeoobjectData
{
    public int version = 0;

    /**
     * drawSavedObjects takes indices[0] as the model rotation in degrees and draws vertices as
     * contours.
     */
    public int[] indices;
    public ArrayList normals;
    public ArrayList vertices;

    public int count = 0;
    public float[] weights;

    public int flags;
    public String tag;
    public String sourceUrl;
    public String sourcePath;

    public String name, description, notes;

    public String[] labels;

    public float scale;

    public long lastModified = -1;
}
