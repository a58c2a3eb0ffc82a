/*
 * Runs on the UI thread after pruning; it only hides the gallery's progress display and does not
 * refresh the list.
 */
package ru.zalritia.android.geocam.filter;

final class PruneFinishedRunnable implements Runnable {
    final PruneFiltersThread thread;
    
    PruneFinishedRunnable(PruneFiltersThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
        thread.gallery.hideProgress();
    }
    
}
