/*
 * Fires on a Timer thread and only posts a ZoomUpdateRunnable to the handler, so the scale text is
 * updated on the handler's thread rather than the timer's.
 */
package ru.zalritia.android.geocam.view;

import android.os.Handler;

import java.util.TimerTask;

final class ZoomTimerTask extends TimerTask {
    private final Handler handler;
    final MapViewManager owner;

    ZoomTimerTask(MapViewManager mapViewManager, Handler handler) {
        this.owner = mapViewManager;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.post(new ZoomUpdateRunnable(this));
    }
}
