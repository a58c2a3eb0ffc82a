/*
 * Applies one map-type step to a MapViewManager on the thread that runs it, then counts down the
 * latch so a thread waiting on it can continue.
 */
package ru.zalritia.android.geocam.view;

import java.util.concurrent.CountDownLatch;

final class MapStepRunnable implements Runnable {
    private final CountDownLatch latch;
    final MapViewManager owner;
    private final int step;

    MapStepRunnable(MapViewManager mapViewManager, int step, CountDownLatch latch) {
        this.owner = mapViewManager;
        this.step = step;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // The countdown comes after this call, so the waiting thread never resumes before
        // applyMapType returns.
        this.owner.applyMapType(this.step);
        this.latch.countDown();
    }
}
