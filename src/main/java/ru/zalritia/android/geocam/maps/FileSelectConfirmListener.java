/*
 * Picks the directory FileViewerActivity is currently showing. It cancels the dialog and finishes
 * with RESULT_OK and that directory's path in the "string" extra, so a folder rather than a file
 * is returned.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class FileSelectConfirmListener implements DialogInterface.OnClickListener {
    final FileViewerActivity activity;
    
    FileSelectConfirmListener(FileViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent();
        intent.putExtra("string", activity.directory.toString());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
