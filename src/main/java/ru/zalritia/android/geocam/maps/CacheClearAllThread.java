/*
 * Background thread that calls ProjectStore.setLinkedFilters for the fixed project id
 * 9223372036854775806L with an empty id array and 0, then runs the activity's refreshTask on the
 * UI thread once that call returns.
 */
package ru.zalritia.android.geocam.maps;

import ru.zalritia.android.geocam.db.ProjectStore;

final class CacheClearAllThread extends Thread {

    final MapsGalleryActivity activity;

    CacheClearAllThread(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProjectStore.getInstance().setLinkedFilters(
                9223372036854775806L,
                new long[0], 0);
        activity.runOnUiThread(activity.refreshTask);
    }
}
