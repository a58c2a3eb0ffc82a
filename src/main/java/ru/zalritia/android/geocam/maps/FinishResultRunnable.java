/*
 * ImportThread posts this to the UI thread once deleteImportedMap returns. It finishes
 * ImportMapActivity with RESULT_OK and resultPath as the "string" extra.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.content.Intent;

final class FinishResultRunnable implements Runnable {
    final ImportThread thread;

    FinishResultRunnable(ImportThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("string", thread.activity.resultPath);
        thread.activity.setResult(Activity.RESULT_OK, intent);
        thread.activity.finish();
    }
}
