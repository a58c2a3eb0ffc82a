/*
 * Ends FileViewerActivity with RESULT_CANCELED and an empty intent whenever its dialog is
 * cancelled.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class FileViewerCancelListener implements DialogInterface.OnCancelListener {
    final FileViewerActivity activity;

    FileViewerCancelListener(FileViewerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // A null dialog is tolerated, so the listener can also be called directly just to finish
        // the activity.
        if (dialog != null) {
            dialog.cancel();
        }
        
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
