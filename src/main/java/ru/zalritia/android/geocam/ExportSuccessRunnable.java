package ru.zalritia.android.geocam;

/**
 * The CSV file is written: the name is kept as the created file and the open/send/delete dialog
 * is shown.
 */
final class ExportSuccessRunnable implements Runnable {
  final ExportProjectToCSV exporter;
  
  ExportSuccessRunnable(final ExportProjectToCSV exporter) {
    this.exporter = exporter;
  }
  
  @Override
  public final void run() {
    exporter.progressDialog.dismiss();
    // commit writes synchronously, so created_csv holds csvName before dialog 2 is shown.
    exporter.prefs.edit().putString("created_csv", exporter.csvName).commit();
    exporter.showDialog(2);
  }
}
