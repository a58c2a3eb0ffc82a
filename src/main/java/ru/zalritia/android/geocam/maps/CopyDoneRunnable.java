package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

/**
 * Closes the progress dialog and opens the confirm dialog once copying ends.
 */
final class CopyDoneRunnable implements Runnable {
    final CopyThread thread;
    private final Dialog dialog;
    
    CopyDoneRunnable(CopyThread thread, Dialog dialog) {
        this.thread = thread;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        thread.activity.createDialog(thread.activity.stateConfirm).show();
    }
}
