package ru.zalritia.android.geocam;

/**
 * Layout resource ids.
 */
public final class LayoutIds2 {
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
    public static final int logoItem = R.layout.logo_item;
    public static final int mapInfoDialog = R.layout.map_info_dialog;
    public static final int maps_file_item = R.layout.maps_file_item;
    public static final int maps_level_item = R.layout.maps_level_item;
    public static final int maps_viewer = R.layout.maps_viewer;
    public static final int mapsGallery = R.layout.maps_gallery;
    public static final int message_text = R.layout.message_text;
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
    public static final int tab_indicator = R.layout.tab_indicator;
    public static final int tagGalleryItem = R.layout.tag_gallery_item;
    public static final int textEntryDialog = R.layout.text_entry_dialog;
    public static final int textLogoDialog = R.layout.text_logo_dialog;
    public static final int timePicker = R.layout.time_picker;
    public static final int valueDialog = R.layout.value_dialog;
    public static final int valuesTagGallery = R.layout.values_tag_gallery;
    public static final int Y = R.layout.y;
}
