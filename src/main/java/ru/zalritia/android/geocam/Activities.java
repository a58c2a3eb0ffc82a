package ru.zalritia.android.geocam;

/**
 * Plurals resource ids passed as the "int" extra.
 */
public final class Activities {
    /**
     * The value comes from the generated R class, so it follows the app's resources.
     */
    public static final int ACTIVITY_GEOOBJECTS = R.plurals.ACTIVITY_GEOOBJECTS;
}
