package ru.zalritia.android.geocam;

/**
 * A single string resource ID; it must match the generated resource table.
 */
public final class StringIds2 {
    public static final int stringId;

    static {
        stringId = 2131034113;
    }
}
