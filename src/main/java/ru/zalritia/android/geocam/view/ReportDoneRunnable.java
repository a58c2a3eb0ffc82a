/*
 * Final UI-thread step of a report build: it closes the progress dialog and passes the result to
 * the viewer's onReportCreated.
 */
package ru.zalritia.android.geocam.view;

import java.io.File;

import ru.zalritia.android.geocam.report.ReportData;

final class ReportDoneRunnable implements Runnable {
    /**
     * Holds the saved report file, or null when nothing was saved.
     */
    private final File reportDir;
    private final ReportData report;
    /**
     * ReportWorker passes the viewer's title here, which saveReport sets to "pdf" or "jpeg" when a
     * build reaches saving.
     */
    private final String extension;
    final ReportWorker worker;

    ReportDoneRunnable(ReportWorker worker, File reportFile, ReportData report, String extension) {
        this.worker = worker;
        this.reportDir = reportFile;
        this.report = report;
        this.extension = extension;
    }

    @Override
    public final void run() {
        // no dialog was shown when the reports folder was unavailable
        if (worker.progressDialog != null) {
            worker.progressDialog.dismiss();
        }
        worker.viewer.onReportCreated(this.reportDir, this.report, this.extension);
    }
}
