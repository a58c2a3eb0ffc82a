/*
 * Runs on the UI thread to show an indeterminate progress dialog that cannot be cancelled, store
 * that dialog on the exporter, and then release the latch the export thread waits on.
 */
package ru.zalritia.android.geocam;

import android.app.ProgressDialog;

final class ProgressDialogRunnable implements Runnable {
  final CsvExportThread thread;
  
  ProgressDialogRunnable(final CsvExportThread thread) {
    this.thread = thread;
  }
  
  @Override
  public final void run() {
    final ProgressDialog dialog = new ProgressDialog(thread.exporter);
    dialog.setCancelable(false);
    dialog.setMessage(thread.exporter.getString(StringIds.exportProgress));
    dialog.setIndeterminate(true);
    dialog.show();
    thread.exporter.progressDialog = dialog;
    // Counted down only after progressDialog is assigned, so a thread that passes the latch sees
    // the dialog.
    thread.exporter.latch.countDown();
  }
}
