/*
 * Shows UnzipThread's progress dialog; the worker thread posts this to the UI thread before it
 * opens and extracts the archive.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

final class ShowUnzipDialogRunnable implements Runnable {
    final UnzipThread thread;
    private final Dialog dialog;

    ShowUnzipDialogRunnable(UnzipThread thread, Dialog dialog) {
        this.thread = thread;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
