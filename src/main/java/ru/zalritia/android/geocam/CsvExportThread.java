/*
 * Runs the CSV export off the UI thread after posting creation of the progress dialog, then waits
 * on the latch that the posted runnable releases.
 */
package ru.zalritia.android.geocam;

final class CsvExportThread extends Thread {
  final ExportProjectToCSV exporter;
  
  CsvExportThread(final ExportProjectToCSV exporter) {
    this.exporter = exporter;
  }
  
  @Override
  public final void run() {
    exporter.runOnUiThread(new ProgressDialogRunnable(this));
    exporter.exportPhotos();
    try {
      exporter.latch.await();
    } catch (InterruptedException e) { }
  }
}
