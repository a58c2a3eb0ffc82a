/*
 * Closes the clicked dialog, then posts FinishImportRunnable to the UI thread, which returns
 * resultPath to the caller and finishes the activity.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;

final class ImportDismissListener implements DialogInterface.OnClickListener {
    final ImportMapActivity activity;
    
    ImportDismissListener(ImportMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.runOnUiThread(new FinishImportRunnable(this));
    }
}
