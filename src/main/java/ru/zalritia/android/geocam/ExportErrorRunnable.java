package ru.zalritia.android.geocam;

/**
 * The export failed: no CSV is kept as created and the screen closes.
 */
final class ExportErrorRunnable implements Runnable {
  final ExportProjectToCSV exporter;
  
  ExportErrorRunnable(final ExportProjectToCSV exporter) {
    this.exporter = exporter;
  }
  
  @Override
  public final void run() {
    exporter.progressDialog.dismiss();
    // An empty created_csv records that no CSV exists; commit writes it before finish.
    exporter.prefs.edit().putString("created_csv", "").commit();
    exporter.finish();
  }
}
