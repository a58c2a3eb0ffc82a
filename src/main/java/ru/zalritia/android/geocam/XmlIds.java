package ru.zalritia.android.geocam;

/**
 * The settings screen's XML resource ID; it must match the generated resource table.
 */
public final class XmlIds {
    /**
     * Equal to R.xml.preferences. It holds an id; the XML itself is read only through Resources.
     */
    public static final int preferences = R.xml.preferences;
}
