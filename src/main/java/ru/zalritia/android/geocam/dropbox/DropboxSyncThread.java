package ru.zalritia.android.geocam.dropbox;

import android.content.Intent;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;

/**
 * Поток, передающий параметры загрузки в DropboxActivity
 * и запускающий авторизацию или загрузку.
 */
class DropboxSyncThread extends Thread {

    /**
     * Fields are written straight into the activity from this thread instead of through intent
     * extras.
     */
    final DropboxActivity activity;

    private final String filePath;
    private final String projectName;

    private final int reportType;

    DropboxSyncThread(DropboxActivity activity, String filePath, String projectName, int reportType) {
        this.activity = activity;
        this.filePath = filePath;
        this.projectName = projectName;
        this.reportType = reportType;
    }

    @Override
    public final void run() {
        // set params to DropboxActivity
        activity.filePath = filePath;
        activity.projectName = projectName;
        activity.uploadMode = true;
        activity.reportType = reportType;

        // Uses the application context because the activity may not have been created through
        // onCreate.
        activity.prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final com.dropbox.client2.android.a_2 androidAuthSession = activity.createApiSession();
        activity.session = new com.dropbox.client2.a_2(androidAuthSession);

        // Without a stored token the screen itself is started (the activity here was made with new
        // and has no context): it authenticates and runs the upload from onResume once linked.
        if (!activity.linked) {
            App.getContext().startActivity(new Intent(App.getContext(), DropboxActivity.class)
                    .putExtra("string", filePath).putExtra("project_name", projectName)
                    .putExtra("bool", true).putExtra("int", reportType)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            activity.startUpload();
        }
    }
}
