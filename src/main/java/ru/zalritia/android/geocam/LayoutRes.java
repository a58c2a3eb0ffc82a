package ru.zalritia.android.geocam;

/**
 * Layout resource ids.
 */
public final class LayoutRes {
    /**
     * Compile-time copies of R.layout ids from this build's R.
     */
    public static final int nameInput = R.layout.name_input;
    public static final int typeListItem = R.layout.type_list_item;
}
