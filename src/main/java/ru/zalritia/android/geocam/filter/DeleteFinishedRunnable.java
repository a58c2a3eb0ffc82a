/*
 * Runs on the UI thread after DeleteItemsThread finishes: it hides the progress display, sets
 * RESULT_OK and closes the gallery.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;

final class DeleteFinishedRunnable implements Runnable {
    final DeleteItemsThread thread;
    
    DeleteFinishedRunnable(DeleteItemsThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
        thread.gallery.hideProgress();
        // The result is set before finish so the calling activity receives RESULT_OK.
        thread.gallery.setResult(Activity.RESULT_OK);
        thread.gallery.finish();
    }
    
}
