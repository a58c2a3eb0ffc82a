/*
 * Names the string resource id of the polygon label.
 */
package ru.zalritia.android.geocam;

/**
 * String resource ids.
 */
public final class StringResources {
    public static final int polygonLabel = R.string.polygonLabel;
}
