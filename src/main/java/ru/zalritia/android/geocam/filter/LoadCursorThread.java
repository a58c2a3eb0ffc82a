/*
 * Background thread that queries all filters with the gallery's column list off the UI thread,
 * then passes the new cursor, possibly null, to CursorSwapTask on the UI thread.
 */
package ru.zalritia.android.geocam.filter;

import android.database.Cursor;

import ru.zalritia.android.geocam.db.ProjectStore;

final class LoadCursorThread extends Thread
{
    final FilterGallery gallery;

    LoadCursorThread( FilterGallery gallery )
    {
        this.gallery = gallery;
    }


    @Override
    public final void run()
    {
        ProjectStore store = ProjectStore.getInstance();
        Cursor cur = store.queryFilters( FilterGallery.columns, null );
        gallery.runOnUiThread( new CursorSwapTask( this, cur ) );
    }
}
