/*
 * Array resource ids from R, exposed as constants.
 */
package ru.zalritia.android.geocam;

/**
 * Array resource ids.
 */
public final class ArrayIds {
    public static final int lineOptions = R.array.lineOptions;
    public static final int report_form_badges = R.array.report_form_badges;
    public static final int report_form_icons = R.array.report_form_icons;
    public static final int report_form_names = R.array.report_form_names;
    public static final int report_type_names = R.array.report_type_names;
    public static final int tag_types = R.array.tag_types;
    /**
     * Same id as tag_types, so either name refers to one array.
     */
    public static final int tagTypes = R.array.tag_types;
    public static final int tileSystems = R.array.tileSystems;
    public static final int valueTypes = R.array.valueTypes;
}
