/*
 * Confirms the CSV name dialog. It copies the typed name into the exporter, uses the project name
 * when the field is empty, then starts the export and closes the dialog.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;

final class CsvNameDialogListener implements DialogInterface.OnClickListener {
  final ExportProjectToCSV exporter;
  private final EditText input;
  
  CsvNameDialogListener(final ExportProjectToCSV exporter, 
                        final EditText input) {
    this.exporter = exporter;
    this.input = input;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, 
                            final int which) {
    exporter.csvName = input.getText().toString();
    // Only an empty field falls back; a name made of spaces is kept as typed.
    if (exporter.csvName.length() == 0) {
      exporter.csvName = exporter.projectName;
    }
    exporter.startExport();
    dialog.cancel();
  }
}
