/*
 * Reports a failed report build on the UI thread: clears the viewer's busy flag, dismisses the
 * progress dialog if one was shown, and shows a long error toast.
 */
package ru.zalritia.android.geocam.view;

import android.widget.Toast;

import ru.zalritia.android.geocam.StringIds;

final class ErrorToastRunnable implements Runnable {
    final ReportWorker worker;

    ErrorToastRunnable(ReportWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.viewer.busy = false;
        if (worker.progressDialog != null) {
            worker.progressDialog.dismiss();
        }
        Toast toast = Toast.makeText(worker.viewer, StringIds.reportError, 1);
        toast.show();
    }
}
