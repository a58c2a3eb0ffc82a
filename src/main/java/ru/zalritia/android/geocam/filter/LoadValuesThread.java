/*
 * Runs awaitValues off the UI thread for a TimePicker, stores the result on the picker, and posts
 * ApplyValuesRunnable only when the result is not null. TimePicker starts it only when its parent
 * is an Editor, which the cast needs.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;

final class LoadValuesThread extends Thread {
    final TimePicker picker;
    private final Activity activity;
    
    LoadValuesThread(TimePicker picker, Activity activity) {
        this.picker = picker;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        picker.values = ((Editor) activity).awaitValues();
        if (picker.values != null) {
            picker.runOnUiThread(new ApplyValuesRunnable(this));
        }
    }
    
}
