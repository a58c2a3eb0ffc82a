/*
 * Loads map level data off the UI thread. It posts a loading dialog, lists the levels, computes
 * their sizes, then posts ShowInfoListRunnable to display both lists.
 */
package ru.zalritia.android.geocam.maps;

import java.util.ArrayList;

final class LoadInfoThread extends Thread {
    final InfoMapsActivity activity;

    LoadInfoThread(InfoMapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ShowLoadingDialogRunnable(this));
        ArrayList levelsList = InfoMapsActivity.listLevels(activity);
        ArrayList filesList = activity.computeSizes(levelsList);
        activity.runOnUiThread(new ShowInfoListRunnable(this, levelsList, filesList));

        // Blocks until ShowLoadingDialogRunnable has stored progressDialog and counted down the
        // activity's latch. An interrupt simply ends the wait.
        try {
            activity.latch.await();
        } catch (InterruptedException e) {
        }
    }
}
