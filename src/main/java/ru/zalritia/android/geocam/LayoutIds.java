package ru.zalritia.android.geocam;

/**
 * Layout resource IDs kept as fixed numbers; they must match the generated resource table.
 */
public final class LayoutIds {
    public static final int create_project = R.layout.create_project;

    public static final int csvNameDialog = R.layout.csv_name_dialog;

    public static final int dialog_title = R.layout.dialog_title;

    public static final int help = R.layout.help;

    public static final int icon_list_item = R.layout.icon_list_item;

    public static final int login = R.layout.login;

    public static final int login_dialog = R.layout.login_dialog;

    public static final int logo_hint = R.layout.logo_hint;

    public static final int logo_list_item = R.layout.logo_list_item;

    public static final int logoItem = R.layout.logo_item;

    public static final int logoPickDialog = R.layout.logo_pick_dialog;

    public static final int message_text = R.layout.message_text;

    public static final int notification = R.layout.notification;

    public static final int panelHide = R.anim.panel_hide;

    public static final int panelInAnimation = R.anim.panel_in_animation;

    public static final int panelShow = R.anim.panel_show;

    public static final int paste_conflict_dialog = R.layout.paste_conflict_dialog;

    public static final int photo_info = R.layout.photo_info;

    public static final int progress_notification = R.layout.progress_notification;

    public static final int progressNotification = R.layout.progress_notification;

    public static final int project_gallery = R.layout.project_gallery;

    public static final int project_viewer = R.layout.project_viewer;

    public static final int report_tab = R.layout.report_tab;

    public static final int report_tab_item = R.layout.report_tab_item;

    public static final int T = R.layout.t;

    public static final int tab_indicator = R.layout.tab_indicator;

    public static final int tag_list_item = R.layout.tag_list_item;

    public static final int tagDialog = R.layout.tag_dialog;

    public static final int tagGallery = R.layout.tag_gallery;

    public static final int listItemLayoutId;

    public static final int dialogLayoutId;

    static {
        listItemLayoutId = 2130968576;
        dialogLayoutId = 2130968577;
    }
}
