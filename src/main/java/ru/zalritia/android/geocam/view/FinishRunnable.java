/*
 * Posted to the UI thread at the end of report building to resume the map that
 * ShowProgressRunnable paused.
 */
package ru.zalritia.android.geocam.view;

final class FinishRunnable implements Runnable {
    final ReportWorker worker;

    FinishRunnable(ReportWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.viewer.mapOverlay.resumeMap();
    }
}
