/*
 * Restores the map overlay after a multi-page report is built. Each page replaced the overlay's
 * list, so this reloads it with a copy of the viewer's full photo list and shows the current photo
 * again.
 */
package ru.zalritia.android.geocam.view;

import java.util.ArrayList;

final class RefreshPhotosRunnable implements Runnable {
    final ReportWorker worker;

    RefreshPhotosRunnable(ReportWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        ArrayList<String> names = new ArrayList(worker.viewer.photoNames);
        worker.viewer.mapOverlay.setPhotoList(worker.viewer.directory, names);
        worker.viewer.mapOverlay.showPhoto(worker.viewer.photo);
    }
}
