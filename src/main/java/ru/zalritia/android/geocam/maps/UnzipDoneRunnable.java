/*
 * Runs on the UI thread after UnzipThread has set mode and resultPath. It closes the progress
 * dialog and decides what happens next.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

final class UnzipDoneRunnable implements Runnable {
    final UnzipThread thread;
    private final Dialog dialog;

    UnzipDoneRunnable(UnzipThread thread, Dialog dialog) {
        this.thread = thread;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        // A null resultPath finishes with RESULT_OK and no path. Mode 2, the .smap type from
        // detectType, returns the path directly, and every other mode goes through startImport.
        if (thread.activity.resultPath != null) {
            if (thread.activity.mode != 2) {
                thread.activity.startImport(thread.activity.resultPath);
            } else {
                Intent intent = new Intent();
                intent.putExtra("string", thread.activity.resultPath);
                thread.activity.setResult(Activity.RESULT_OK, intent);
                thread.activity.finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("string", thread.activity.resultPath);
            thread.activity.setResult(Activity.RESULT_OK, intent);
            thread.activity.finish();
        }
    }
}
