/*
 * Names the plurals resource id used for the uploaded-files count message.
 */
package ru.zalritia.android.geocam;

/**
 * Plurals resource ids.
 */
public final class PluralIds {
    public static final int uploadedFiles = R.plurals.uploadedFiles;
}
