/*
 * Shows ImportThread's progress dialog; the worker thread posts this to the UI thread before
 * deleting the imported map.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

final class ShowImportDialogRunnable implements Runnable {
    final ImportThread thread;
    private final Dialog dialog;

    ShowImportDialogRunnable(ImportThread thread, Dialog dialog) {
        this.thread = thread;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
