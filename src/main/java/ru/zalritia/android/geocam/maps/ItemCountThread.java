/*
 * Counts the stored filter rows off the UI thread by querying only the _id column, then posts the
 * count to ItemCountResultRunnable.
 */
package ru.zalritia.android.geocam.maps;

import android.database.Cursor;

import ru.zalritia.android.geocam.db.ProjectStore;

final class ItemCountThread extends Thread {

    final GalleryMenuListener menu;

    ItemCountThread(GalleryMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        int count = 0;
        Cursor cursor = ProjectStore.getInstance()
                .queryFilters(new String[]{"_id"}, null);
        // A null cursor counts as zero filters; the cursor is closed right after its count is
        // read.
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        menu.activity.runOnUiThread(new ItemCountResultRunnable(this, count));
    }
}
