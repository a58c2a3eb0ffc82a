/*
 * Runnable that hands FilterLoadThread's results to the gallery: the filter cursor, possibly null,
 * and the ascending set of cursor positions linked to the project.
 */
package ru.zalritia.android.geocam.filter;

import android.database.Cursor;

import java.util.Set;

final class ShowResultsTask implements Runnable
{
    final FilterLoadThread loader;
    private final Cursor projectCursor;
    private final Set<Integer> selection;

    ShowResultsTask( FilterLoadThread loader, Cursor projectCursor, Set<Integer> selection )
    {
        this.loader = loader;
        this.projectCursor = projectCursor;
        this.selection = selection;
    }

    @Override
    public final void run()
    {
        loader.gallery.loadCursor( projectCursor, selection );
    }
}
