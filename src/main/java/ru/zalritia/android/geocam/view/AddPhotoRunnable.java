/*
 * Posted to the UI thread once a single-photo report page is built, to show the viewer's current
 * photo on the map overlay again.
 */
package ru.zalritia.android.geocam.view;

final class AddPhotoRunnable implements Runnable {
    final ReportWorker worker;

    AddPhotoRunnable(ReportWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.viewer.mapOverlay.showPhoto(worker.viewer.photo);
    }
}
