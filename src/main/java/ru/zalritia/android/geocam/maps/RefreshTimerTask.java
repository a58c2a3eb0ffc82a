/*
 * Runs on the Timer's thread and posts UpdateCounterRunnable to the UI thread, where the views can
 * be updated.
 */
package ru.zalritia.android.geocam.maps;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    final MapsViewerActivity activity;

    RefreshTimerTask(MapsViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new UpdateCounterRunnable(this));
    }
}
