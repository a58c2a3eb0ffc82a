package ru.zalritia.android.geocam;

/**
 * Layout resource IDs kept as fixed numbers; they must match the generated resource table.
 */
public final class LayoutIds {
    public static final int listItemLayoutId;

    public static final int dialogLayoutId;

    static {
        listItemLayoutId = 2130968576;
        dialogLayoutId = 2130968577;
    }
}
