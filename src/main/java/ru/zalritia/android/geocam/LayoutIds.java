/*
 * Gathers generated layout and animation resource ids into static final int constants under one
 * class. Most entries are R.layout ids; a few are R.anim ids for panel and list transitions. Names
 * either mirror the resource file in snake_case or are camelCase aliases of it. Each value is read
 * straight from R, so removing or renaming a resource under res makes this class fail to compile
 * until the matching constant is changed too.
 */
package ru.zalritia.android.geocam;

public final class LayoutIds {
    public static final int create_project = R.layout.create_project;

    public static final int csvNameDialog = R.layout.csv_name_dialog;

    public static final int dialog_title = R.layout.dialog_title;

    public static final int help = R.layout.help;

    public static final int icon_list_item = R.layout.icon_list_item;

    /**
     * login and login_dialog point to two separate layout files.
     */
    public static final int login = R.layout.login;

    public static final int login_dialog = R.layout.login_dialog;

    public static final int logo_hint = R.layout.logo_hint;

    public static final int logo_list_item = R.layout.logo_list_item;

    public static final int logoItem = R.layout.logo_item;

    public static final int logoPickDialog = R.layout.logo_pick_dialog;

    public static final int message_text = R.layout.message_text;

    /**
     * notification and notificationLayout refer to two different layout files, not one resource
     * under two names.
     */
    public static final int notification = R.layout.notification;

    /**
     * Unlike the entries around it, panelHide, panelInAnimation and panelShow hold R.anim ids.
     * They are meant for animation loading, not for inflating views.
     */
    public static final int panelHide = R.anim.panel_hide;

    public static final int panelInAnimation = R.anim.panel_in_animation;

    public static final int panelShow = R.anim.panel_show;

    public static final int paste_conflict_dialog = R.layout.paste_conflict_dialog;

    public static final int photo_info = R.layout.photo_info;

    /**
     * progress_notification and progressNotification hold the same layout id. Changing only one of
     * them leaves the other pointing at the old resource.
     */
    public static final int progress_notification = R.layout.progress_notification;

    public static final int progressNotification = R.layout.progress_notification;

    public static final int project_gallery = R.layout.project_gallery;

    public static final int project_viewer = R.layout.project_viewer;

    public static final int report_tab = R.layout.report_tab;

    public static final int report_tab_item = R.layout.report_tab_item;

    /**
     * T, C, P, S and Y each take the id of the layout file with the same lowercase name.
     */
    public static final int T = R.layout.t;

    public static final int tab_indicator = R.layout.tab_indicator;

    public static final int tag_list_item = R.layout.tag_list_item;

    public static final int tagDialog = R.layout.tag_dialog;

    public static final int tagGallery = R.layout.tag_gallery;

    /**
     * Entries from here on are mostly camelCase aliases, while earlier ones mostly keep the
     * resource file name.
     */
    public static final int appListItem = R.layout.app_list_item;

    public static final int C = R.layout.c;

    public static final int colorPickerDialog = R.layout.color_picker_dialog;

    public static final int dialog_report_extension = R.layout.dialog_report_extension;

    public static final int dialog_report_form = R.layout.dialog_report_form;

    public static final int filter_editor = R.layout.filter_editor;

    public static final int filterItem = R.layout.filter_item;

    public static final int font_list_item = R.layout.font_list_item;

    public static final int geoobjectCategoryItem = R.layout.geoobject_category_item;

    public static final int geoobjectItem = R.layout.geoobject_item;

    public static final int geoobjectsTab = R.layout.geoobjects_tab;

    public static final int geoPhotoTab = R.layout.geo_photo_tab;

    public static final int geoPhotoViewer = R.layout.geo_photo_viewer;

    public static final int grid_item = R.layout.grid_item;

    public static final int groupTagDialog = R.layout.group_tag_dialog;

    public static final int groupTagsGallery = R.layout.group_tags_gallery;

    public static final int helpDialog = R.layout.help_dialog;

    public static final int iconTextItem = R.layout.icon_text_item;

    public static final int importMap = R.layout.import_map;

    public static final int item_report_form = R.layout.item_report_form;

    public static final int logo_edit_activity = R.layout.logo_edit_activity;

    public static final int logo_name_dialog_view = R.layout.logo_name_dialog_view;

    public static final int mapInfoDialog = R.layout.map_info_dialog;

    public static final int maps_file_item = R.layout.maps_file_item;

    public static final int maps_level_item = R.layout.maps_level_item;

    public static final int maps_viewer = R.layout.maps_viewer;

    public static final int mapsGallery = R.layout.maps_gallery;

    public static final int nameDescriptionItem = R.layout.name_description_item;

    public static final int notificationLayout = R.layout.notification_layout;

    public static final int numberInputDialog = R.layout.number_input_dialog;

    public static final int numberPicker = R.layout.number_picker;

    public static final int P = R.layout.p;

    public static final int polygonListItem = R.layout.polygon_list_item;

    public static final int project_list_item = R.layout.project_list_item;

    public static final int report_item = R.layout.report_item;

    public static final int report_edit_dialog = R.layout.report_edit_dialog;

    public static final int S = R.layout.s;

    public static final int tagGalleryItem = R.layout.tag_gallery_item;

    public static final int textEntryDialog = R.layout.text_entry_dialog;

    public static final int textLogoDialog = R.layout.text_logo_dialog;

    public static final int timePicker = R.layout.time_picker;

    public static final int valueDialog = R.layout.value_dialog;

    public static final int valuesTagGallery = R.layout.values_tag_gallery;

    public static final int Y = R.layout.y;

    /**
     * listShow and listHide are R.anim ids, like the panel entries above.
     */
    public static final int listShow = R.anim.list_show;

    public static final int listHide = R.anim.list_hide;
}
