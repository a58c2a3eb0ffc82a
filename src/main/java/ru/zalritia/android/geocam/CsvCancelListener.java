/*
 * Runs when the export dialog is cancelled. Like the cancel button, it writes an empty string to
 * "created_csv" and then finishes the exporter.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class CsvCancelListener implements DialogInterface.OnCancelListener {
  final ExportProjectToCSV exporter;
  
  CsvCancelListener(final ExportProjectToCSV exporter) {
    this.exporter = exporter;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialog) {
    exporter.prefs.edit().putString("created_csv", "").commit();
    exporter.finish();
  }
}
