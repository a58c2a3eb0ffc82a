/*
 * Exposes drawable resource ids as public int constants under field names of their own, so other
 * code can name an icon or background without touching the generated R class. Each field is set
 * once from R.drawable and never changes. A field spelled with underscores keeps the resource's
 * own name, while a camelCase field converts it. Renaming a drawable file therefore means changing
 * the R reference here and also every use of the field elsewhere.
 */
package ru.zalritia.android.geocam;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    /**
     * Fields with short names hold their drawables exactly as named, with nothing more in this
     * class to tell them apart.
     */
    public static final int ab = R.drawable.ab;
    public static final int actionsIcon = R.drawable.actions_icon;
    public static final int bA = R.drawable.b_a;
    public static final int bc = R.drawable.bc;
    public static final int bd = R.drawable.bd;
    public static final int bh = R.drawable.bh;
    /**
     * The bold pair and the underline pair each give an off and an on drawable, two ids per
     * toggle, for showing a style state.
     */
    public static final int bold_off = R.drawable.bold_off;
    public static final int bold_on = R.drawable.bold_on;
    public static final int bz = R.drawable.bz;
    /**
     * Backgrounds and styles for rows, sections, toggles and buttons sit among the icons. Only the
     * name sets them apart.
     */
    public static final int cameraRowStyle = R.drawable.camera_row_style;
    /**
     * default_logo and defaultLogo both read R.drawable.default_logo, so the two fields always
     * hold the same id.
     */
    public static final int default_logo = R.drawable.default_logo;
    public static final int defaultAppIcon = R.drawable.default_app_icon;
    public static final int defaultIcon = R.drawable.default_icon;
    public static final int defaultItemIcon = R.drawable.default_item_icon;
    public static final int defaultLogo = R.drawable.default_logo;
    public static final int defaultTagIcon = R.drawable.default_tag_icon;
    public static final int defaultValueIcon = R.drawable.default_value_icon;
    /**
     * The ordinal item icons run from first to ninth, one field each. The category icons run from
     * first to third.
     */
    public static final int eighthItemIcon = R.drawable.eighth_item_icon;
    public static final int fifthItemIcon = R.drawable.fifth_item_icon;
    public static final int firstCategoryIcon = R.drawable.first_category_icon;
    public static final int firstItemIcon = R.drawable.first_item_icon;
    public static final int fourthItemIcon = R.drawable.fourth_item_icon;
    public static final int geoobject_marker = R.drawable.geoobject_marker;
    public static final int geoobjectDefaultIcon = R.drawable.geoobject_default_icon;
    /**
     * The ic_location_ group holds one drawable for each of five cases: default, gps, network,
     * none and user.
     */
    public static final int ic_location_default = R.drawable.ic_location_default;
    public static final int ic_location_gps = R.drawable.ic_location_gps;
    public static final int ic_location_network = R.drawable.ic_location_network;
    public static final int ic_location_none = R.drawable.ic_location_none;
    public static final int ic_location_user = R.drawable.ic_location_user;
    public static final int icCamera = R.drawable.ic_camera;
    public static final int icClipboard = R.drawable.ic_clipboard;
    public static final int icCreate = R.drawable.ic_create;
    /**
     * The icon-prefixed location and satellite fields are a separate set of resources from the
     * ic_location_ group above, each with its own R reference.
     */
    public static final int iconCoarseLocation = R.drawable.icon_coarse_location;
    public static final int iconDefault = R.drawable.icon_default;
    public static final int iconLocation = R.drawable.icon_location;
    public static final int iconNetwork = R.drawable.icon_network;
    public static final int iconNoLocation = R.drawable.icon_no_location;
    public static final int iconSatellite = R.drawable.icon_satellite;
    public static final int iconSatelliteLocation = R.drawable.icon_satellite_location;
    public static final int iconUserLocation = R.drawable.icon_user_location;
    public static final int iconUserMarker = R.drawable.icon_user_marker;
    public static final int icReport = R.drawable.ic_report;
    public static final int importIcon = R.drawable.import_icon;
    public static final int map_primary = R.drawable.map_primary;
    public static final int map_secondary = R.drawable.map_secondary;
    public static final int ninthItemIcon = R.drawable.ninth_item_icon;
    /**
     * panelOpen and panelClosed are an opened/closed pair of drawables, kept as two separate ids.
     */
    public static final int panelClosed = R.drawable.panel_closed;
    public static final int panelOpen = R.drawable.panel_open;
    public static final int project_icon = R.drawable.project_icon;
    public static final int report_placeholder = R.drawable.report_placeholder;
    public static final int secondCategoryIcon = R.drawable.second_category_icon;
    public static final int secondItemIcon = R.drawable.second_item_icon;
    public static final int sectionButtonBackground = R.drawable.section_button_background;
    public static final int sectionToggleIcon = R.drawable.section_toggle_icon;
    public static final int seventhItemIcon = R.drawable.seventh_item_icon;
    public static final int sixthItemIcon = R.drawable.sixth_item_icon;
    public static final int thirdCategoryIcon = R.drawable.third_category_icon;
    public static final int thirdItemIcon = R.drawable.third_item_icon;
    /**
     * The placeholder drawables for thumbnails and reports are ordinary resource ids like the
     * rest.
     */
    public static final int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
    public static final int toggleBackground = R.drawable.toggle_background;
    public static final int underline_off = R.drawable.underline_off;
    public static final int underline_on = R.drawable.underline_on;
}
