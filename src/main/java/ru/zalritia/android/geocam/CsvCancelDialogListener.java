/*
 * Handles the cancel button of the CSV export dialog. It cancels the dialog, writes an empty
 * string to "created_csv" and finishes the exporting activity.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class CsvCancelDialogListener implements DialogInterface.OnClickListener {
  final ExportProjectToCSV exporter;
  
  CsvCancelDialogListener(final ExportProjectToCSV exporter) {
    this.exporter = exporter;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, 
                      final int which) {
    dialog.cancel();
    exporter.prefs.edit().putString("created_csv", "").commit();
    exporter.finish();
  }
}
