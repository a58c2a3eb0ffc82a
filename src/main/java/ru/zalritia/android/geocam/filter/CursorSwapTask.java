/*
 * Runnable that carries a cursor from LoadCursorThread to the gallery. When run, it calls
 * loadCursor with that cursor and null as the second argument.
 */
package ru.zalritia.android.geocam.filter;

import android.database.Cursor;

final class CursorSwapTask implements Runnable {
    private final Cursor cursor;
    final LoadCursorThread owner;
    
    CursorSwapTask(LoadCursorThread owner, Cursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }
    
    @Override
    public final void run() {
        owner.gallery.loadCursor(cursor, null);
    }
    
}
