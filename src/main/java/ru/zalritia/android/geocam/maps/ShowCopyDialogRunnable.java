/*
 * Shows CopyThread's progress dialog; the worker thread posts this so that show runs on the UI
 * thread.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

final class ShowCopyDialogRunnable implements Runnable {
    final CopyThread thread;
    private final Dialog dialog;
    
    ShowCopyDialogRunnable(CopyThread thread, Dialog dialog) {
        this.thread = thread;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        dialog.show();
    }
}
