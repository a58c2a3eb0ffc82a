/*
 * Runs on the UI thread at the start of a report build: it shows a horizontal, non-cancelable,
 * determinate progress dialog and pauses the map.
 */
package ru.zalritia.android.geocam.view;

import android.app.ProgressDialog;
import android.content.Context;

import ru.zalritia.android.geocam.StringIds;

final class ShowProgressRunnable implements Runnable {
    final ReportWorker worker;

    ShowProgressRunnable(ReportWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        Context context = worker.viewer;
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(1);
        pd.setCancelable(false);
        pd.setMessage(context.getString(StringIds.reportProgress));
        pd.setIndeterminate(false);
        pd.show();
        // Stored on the worker, which updates the dialog from its own thread once it is released.
        worker.progressDialog = pd;
        worker.viewer.mapOverlay.pauseMap();
        // Counted down last, so ReportWorker leaves its wait only after progressDialog is set and
        // the map is paused.
        worker.latch.countDown();
    }
}
