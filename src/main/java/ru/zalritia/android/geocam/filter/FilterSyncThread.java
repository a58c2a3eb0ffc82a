/*
 * Keeps filter rows in ProjectStore and gdom files on disk in sync, on a background thread. It
 * first maps every stored name to its id, then walks the files. A file whose name matches removes
 * that entry from the map, and a file with no row is read and inserted when storage is writable.
 * Rows still left in the map have no file, and they are exported when storage is ready. cancel can
 * be called from another thread, and each loop checks the flag between items.
 */
package ru.zalritia.android.geocam.filter;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;

final class FilterSyncThread extends Thread {
    final FilterGallery gallery;
    /**
     * Read and written only through the synchronized methods, so the worker sees a cancel made
     * from another thread.
     */
    private boolean cancelled;
    
    FilterSyncThread(FilterGallery gallery) {
        this.gallery = gallery;
    }
    
    private synchronized boolean isCancelled() {
        return cancelled;
    }
    
    public synchronized final void cancel() {
        cancelled = true;
    }
    
    @Override
    public final void run() {
        // If the store holds duplicate names, the later row's id replaces the earlier one.
        Map filters = new HashMap();
        ProjectStore store = ProjectStore.getInstance();
        Cursor c = store.queryFilters(new String[] {"_id", "name"}, null);
        if (c != null) {
            while (c.moveToNext() && !isCancelled()) {
                filters.put(c.getString(1), c.getLong(0));
            }
            c.close();
        }
        File[] files = FilterFiles.listFilterFiles();
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            File file = files[i];
            Long id = (Long) filters.remove(FileUtils.stripExtension(file.getName()));
            if (id == null && gallery.isStorageWritable()) {
                ContentValues cv = FilterFiles.readValues(file);
                if (cv != null) {
                    store.insertFilter(cv);
                }
            }
        }
        if (filters.size() > 0) {
            Iterator it = filters.keySet().iterator();
            while (it.hasNext() && !isCancelled()) {
                Object key = it.next();
                ContentValues values = store.getFilterValues((Long) filters.get(key));
                if (values != null && gallery.isStorageReady()) {
                    FilterFiles.exportFilter(gallery, values);
                }
            }
        }
        // A cancelled run clears the gallery's storageWatcher reference.
        if (isCancelled()) {
            gallery.storageWatcher = null;
        }
    }
    
}
