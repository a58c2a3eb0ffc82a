/*
 * Runnable that LoadValuesThread posts through runOnUiThread, so the picker's loadValues sets up
 * its date widgets on the UI thread.
 */
package ru.zalritia.android.geocam.filter;

final class ApplyValuesRunnable implements Runnable {
    final LoadValuesThread thread;
    
    ApplyValuesRunnable(LoadValuesThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
        thread.picker.loadValues();
    }
    
}
