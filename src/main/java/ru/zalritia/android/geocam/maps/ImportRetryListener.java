package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

/**
 * Closes the dialog and starts the thread that deletes the copied source map.
 */
final class ImportRetryListener implements DialogInterface.OnClickListener {
    final ImportMapActivity activity;
    
    ImportRetryListener(ImportMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.startImportThread();
    }
}
