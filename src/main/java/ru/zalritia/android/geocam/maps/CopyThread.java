/*
 * Copies a file to storage on a worker thread. Before the copy it posts the progress dialog's show
 * call to the UI thread, and after it posts CopyDoneRunnable, which swaps in the confirm dialog.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

final class CopyThread extends Thread {
    final ImportMapActivity activity;
    private final String source;
    private final String destination;
    private final Dialog dialog;
    
    CopyThread(ImportMapActivity activity, String source, String destination, Dialog dialog) {
        this.activity = activity;
        this.source = source;
        this.destination = destination;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        activity.runOnUiThread(new ShowCopyDialogRunnable(this, dialog));
        
        activity.copyToStorage(source, destination);
        
        activity.runOnUiThread(new CopyDoneRunnable(this, dialog));
    }
}
