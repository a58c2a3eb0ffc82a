/*
 * UI-thread task that sets the export progress dialog's message to the progress text followed by a
 * count, such as " 3/10" for current 3 and total 10. It needs exporter.progressDialog to be set
 * already.
 */
package ru.zalritia.android.geocam;

final class ProgressMessageUpdater implements Runnable {
  final ExportProjectToCSV exporter;
  private final int current;
  private final int total;
  
  ProgressMessageUpdater(final ExportProjectToCSV exporter, 
                         final int current, final int total) {
    this.exporter = exporter;
    this.current = current;
    this.total = total;
  }
  
  @Override
  public final void run() {
    exporter.progressDialog.setMessage(
            exporter.getString(StringIds.exportProgress) + " "
            + current + "/" 
            + total);
  }
}
