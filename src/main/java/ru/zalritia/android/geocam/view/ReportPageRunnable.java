/*
 * Loads one set of photos, with their 1-based indexes and a mode, into the map overlay on the UI
 * thread, then releases the worker waiting in ReportWorker.postAndWait.
 */
package ru.zalritia.android.geocam.view;

import java.util.ArrayList;

final class ReportPageRunnable implements Runnable {
    private final ArrayList names;
    private final ArrayList indexes;
    private final int mode;
    final ReportWorker worker;

    ReportPageRunnable(ReportWorker worker, ArrayList names, ArrayList indexes, int mode) {
        this.worker = worker;
        this.names = names;
        this.indexes = indexes;
        this.mode = mode;
    }

    @Override
    public final void run() {
        worker.viewer.mapOverlay.setPhotoList(worker.viewer.directory, this.names, this.indexes, this.mode);
        // Reads worker.latch when it runs, so postAndWait must assign a fresh latch before posting
        // this.
        worker.latch.countDown();
    }
}
