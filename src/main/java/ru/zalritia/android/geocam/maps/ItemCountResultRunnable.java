/*
 * Acts on the filter count on the UI thread: with three or more filters it shows the
 * too_many_filters toast, otherwise it opens the Editor with request code 7.
 */
package ru.zalritia.android.geocam.maps;

import android.content.Intent;
import android.widget.Toast;

import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.filter.Editor;

final class ItemCountResultRunnable implements Runnable {

    final ItemCountThread thread;
    private final int count;

    ItemCountResultRunnable(ItemCountThread thread, int count) {
        this.thread = thread;
        this.count = count;
    }

    @Override
    public final void run() {
        MapsGalleryActivity activity = thread.menu.activity;
        // Example: a count of 3 gives the toast, and a count of 2 opens the Editor.
        if (count >= 3) {
            Toast.makeText(activity,
                    StringIds.too_many_filters,
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(activity, Editor.class);
            thread.menu.activity.startActivityForResult(intent, 7);
        }

        // Cleared on both paths, so the menu can open again.
        thread.menu.activity.loading = false;
    }
}
