/*
 * Removes filters on a background thread. ids and names are parallel arrays. Each name's gdom file
 * is deleted, then only ids whose file is gone are deleted from ProjectStore, and
 * PruneFinishedRunnable is posted to the UI thread.
 */
package ru.zalritia.android.geocam.filter;

import ru.zalritia.android.geocam.db.ProjectStore;

final class PruneFiltersThread extends Thread {
    final FilterGallery gallery;
    long[] ids;
    String[] names;
    
    public PruneFiltersThread(FilterGallery gallery, long[] ids, String[] names) {
        super();
        this.gallery = gallery;
        this.ids = ids;
        this.names = names;
    }
    
    @Override
    public final void run() {
        int count = 0;
        long[] pruned = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // An id is kept when its file was deleted or never existed; when a file cannot be
            // removed, its row is kept too.
            if (FilterFiles.deleteFilter(names[i]) || !FilterFiles.filterExists(names[i])) {
                pruned[count++] = ids[i];
            }
        }
        // Example: with three ids where the second file stays, count is 2, so ids is shortened to
        // the first and third.
        if (ids.length != count) {
            ids = new long[count];
            System.arraycopy(pruned, 0, ids, 0, count);
        }
        ProjectStore.getInstance().deleteFilters(ids);
        gallery.runOnUiThread(new PruneFinishedRunnable(this));
    }
    
}
