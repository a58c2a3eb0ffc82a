/*
 * Dismisses the dialog before acting so that a new dialog or the import can take its place. A name
 * of one or more characters, spaces included, is passed to startImport.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

final class ImportOkListener implements DialogInterface.OnClickListener {
    final ImportMapActivity activity;

    ImportOkListener(ImportMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        dialog.dismiss();
        if (activity.nameInput.getText().toString().length() > 0) {
            activity.startImport(activity.nameInput.getText().toString());
        } else {
            // An empty name reopens the idle dialog instead of importing.
            activity.createDialog(activity.stateIdle).show();
        }
    }
}
