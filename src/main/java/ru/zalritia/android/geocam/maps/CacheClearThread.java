/*
 * Background thread that calls ProjectStore.linkProjectFilter with the fixed project id
 * 9223372036854775806L and the given mapId, then runs the activity's refreshTask on the UI thread
 * after that call returns.
 */
package ru.zalritia.android.geocam.maps;

import ru.zalritia.android.geocam.db.ProjectStore;

final class CacheClearThread extends Thread {

    final MapsGalleryActivity activity;
    private final long mapId;

    CacheClearThread(MapsGalleryActivity activity, long mapId) {
        this.activity = activity;
        this.mapId = mapId;
    }

    @Override
    public final void run() {
        ProjectStore.getInstance()
                .linkProjectFilter(9223372036854775806L, mapId);
        activity.runOnUiThread(activity.refreshTask);
    }
}
