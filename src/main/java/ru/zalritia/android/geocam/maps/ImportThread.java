package ru.zalritia.android.geocam.maps;

import android.app.Dialog;

/**
 * Runs deleteImportedMap off the UI thread, deleting the copied source map once the user has
 * confirmed, with the progress dialog shown before it and the result delivered after it.
 */
final class ImportThread extends Thread {
    final ImportMapActivity activity;
    private final Dialog dialog;
    
    ImportThread(ImportMapActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        activity.runOnUiThread(new ShowImportDialogRunnable(this, dialog));
        
        // The show request is only posted, so the dialog may appear after the deletion has started.
        activity.deleteImportedMap();
        
        activity.runOnUiThread(new FinishResultRunnable(this));
    }
}
