/*
 * Background loader for the filter gallery. It looks up the project name and posts it as the
 * title, queries all filters, and marks the cursor positions of the filters linked to
 * gallery.projectId. Results return through runOnUiThread as SetTitleTask and ShowResultsTask, so
 * the gallery is only touched on the UI thread.
 */
package ru.zalritia.android.geocam.filter;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import ru.zalritia.android.geocam.db.ProjectStore;

final class FilterLoadThread extends Thread
{
    final FilterGallery gallery;

    FilterLoadThread( FilterGallery gallery )
    {
        this.gallery = gallery;
    }


    @Override
    public final void run()
    {
        ProjectStore store = ProjectStore.getInstance();

        String name = store.getProjectName( gallery.projectId );
        gallery.runOnUiThread( new SetTitleTask( this, name ) );

        Cursor projectCursor = store.queryFilters( FilterGallery.columns, null );
        // TreeSet keeps the selected cursor positions in ascending order.
        Set<Integer> selection = new TreeSet<Integer>();

        if ( projectCursor != null )
        {
            // Gives the filter ids linked to this project; column 0 is the id.
            Cursor cur = store.queryLinkedFilterIds( gallery.projectId, gallery.pickExtra );
            Set<Long> targetIds = null;

            if ( cur != null )
            {
                targetIds = new HashSet<Long>();

                while ( cur.moveToNext() )
                {
                    targetIds.add( cur.getLong( 0 ) );
                }
                cur.close();
            }

            if ( targetIds != null && !targetIds.isEmpty() )
            {
                while ( projectCursor.moveToNext() )
                {
                    if ( targetIds.contains( projectCursor.getLong( 0 ) ) )
                    {
                        selection.add( projectCursor.getPosition() );
                    }
                }
                // Reached only after a full scan and leaves the cursor on its first row; when
                // nothing is linked, the cursor is not moved at all.
                projectCursor.moveToFirst();
            }
        }
        // A null projectCursor is still passed on, with an empty selection.
        gallery.runOnUiThread( new ShowResultsTask( this, projectCursor, selection ) );
    }
}
