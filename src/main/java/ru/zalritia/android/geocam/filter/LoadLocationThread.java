/*
 * Fetches the editor's values off the UI thread for a LocationPicker and stores them on the
 * picker. It posts LoadLocationRunnable only when the values are not null.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;

final class LoadLocationThread extends Thread {
    final LocationPicker picker;
    private final Activity activity;
    
    LoadLocationThread(LocationPicker picker, Activity activity) {
        this.picker = picker;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // The activity must be an Editor, or this cast throws.
        picker.values = ((Editor) activity).awaitValues();
        if (picker.values != null) {
            picker.runOnUiThread(new LoadLocationRunnable(this));
        }
    }
    
}
