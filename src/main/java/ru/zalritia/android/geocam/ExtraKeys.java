/*
 * Names plurals resource ids that serve as the question picked by a dialog's "int" extra or are
 * passed straight to getQuantityString.
 */
package ru.zalritia.android.geocam;

/**
 * Plurals resource ids passed as the "int" extra or to getQuantityString.
 */
public final class ExtraKeys {
    /**
     * DeleteDialog formats such an id with its name count twice. For example, 3 names give
     * quantity 3 and the argument 3.
     */
    public static final int DELETE_PROJECT = R.plurals.DELETE_PROJECT;
    public static final int delete_report = R.plurals.delete_report;
    public static final int deleteGroupTags = R.plurals.deleteGroupTags;
    public static final int deleteMode = R.plurals.deleteMode;
    public static final int mapCount = R.plurals.mapCount;
    public static final int photoCount = R.plurals.photoCount;
    public static final int report_count = R.plurals.report_count;
    public static final int valuesItemType = R.plurals.valuesItemType;
}
