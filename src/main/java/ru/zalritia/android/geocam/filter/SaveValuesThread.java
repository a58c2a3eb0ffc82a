/*
 * Background thread that builds the values the editor starts from and passes them to setValues:
 * defaults with a name from FilterFiles.findFilterName for a new filter, otherwise the stored row
 * for editor.rowId.
 */
package ru.zalritia.android.geocam.filter;

import android.content.ContentValues;

import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.db.ProjectStore;

public final class SaveValuesThread extends Thread
{
    final Editor editor;

    protected SaveValuesThread( Editor editor )
    {
        this.editor = editor;
    }

    @Override
    public final void run()
    {
        ContentValues values;
        if ( editor.isNew() )
        {
            values = new ContentValues();
            String filterName = FilterFiles.findFilterName( editor.getString( StringIds.newFilterName ) );
            values.put( "name", filterName );
            // A states value of 1 sets only the bit that FilterEntry reads as the area limit, so
            // the today time range is stored but not applied until bit value 2 is also set.
            values.put( "states", Integer.valueOf( 1 ) );
            LocationPicker.putDefaultBounds( values );
            TimePicker.putTodayRange( values );
        }
        else
        {
            values = ProjectStore.getInstance().getFilterValues( editor.rowId );
        }
        editor.setValues( values );
    }
}
