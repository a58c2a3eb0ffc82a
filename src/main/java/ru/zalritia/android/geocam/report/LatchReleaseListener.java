/*
 * Button listener for the report error dialog: any click counts down the CountDownLatch it was
 * built with, releasing a thread that awaits that latch.
 */
package ru.zalritia.android.geocam.report;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

final class LatchReleaseListener implements DialogInterface.OnClickListener {

    private final CountDownLatch latch;

    final ReportErrorTask task;

    LatchReleaseListener(ReportErrorTask task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    public final void onClick(DialogInterface dialogInterface, int index) {
        latch.countDown();
    }
}
