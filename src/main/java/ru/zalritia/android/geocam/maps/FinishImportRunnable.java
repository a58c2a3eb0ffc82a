/*
 * Runs on the UI thread after the import dialog has been dismissed. It finishes ImportMapActivity
 * with RESULT_OK and its resultPath, which may be null, in the "string" extra.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.content.Intent;

final class FinishImportRunnable implements Runnable {
    final ImportDismissListener listener;

    FinishImportRunnable(ImportDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("string", listener.activity.resultPath);
        listener.activity.setResult(Activity.RESULT_OK, intent);
        listener.activity.finish();
    }
}
