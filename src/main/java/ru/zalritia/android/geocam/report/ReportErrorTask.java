/*
 * Runnable that showMessageAndWait posts to the UI thread. It shows an alert with the report error
 * message whose only button, OK, counts down the latch through LatchReleaseListener.
 */
package ru.zalritia.android.geocam.report;

import android.app.AlertDialog;

import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.StringIds;

final class ReportErrorTask implements Runnable {

    private final CountDownLatch latch;

    final PdfReportBase owner;

    ReportErrorTask(PdfReportBase owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    public final void run() {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(owner.context);
        errorDialogBuilder.setMessage(StringIds.report_error_message);
        // Not cancelable, so back or an outside touch cannot dismiss it without releasing the
        // latch.
        errorDialogBuilder.setCancelable(false);
        errorDialogBuilder.setPositiveButton(android.R.string.ok, new LatchReleaseListener(this, latch));
        AlertDialog errorDialog = errorDialogBuilder.create();
        errorDialog.show();
    }
}
