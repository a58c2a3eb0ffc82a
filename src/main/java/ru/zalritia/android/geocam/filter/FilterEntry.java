/*
 * Holds one stored filter's row id, its name and the criteria parsed from its row, and answers
 * whether a location, photo or geo-object passes them. fromCursor builds the array from a cursor
 * queried with columns() and reads values by position, so the two must keep the same order.
 */
package ru.zalritia.android.geocam.filter;

import android.database.Cursor;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

public final class FilterEntry
{

    public final long rowId;
    public final String name;
    /**
     * Null matches everything, but fromCursor always sets a FilterCriteria, even when neither bit
     * is set.
     */
    private FilterCriteria condition;

    private FilterEntry( long rowId, String name )
    {
        this.rowId = rowId;
        this.name = name;
    }

    public final boolean matchesLocation( org.maps.MapInfo mapsi )
    {
        return condition != null ? condition.matchesLocation( mapsi ) : true;
    }

    public final boolean matchesPhoto( GeoPhoto photo )
    {
        return condition != null ? condition.matchesPhoto( photo ) : true;
    }

    public final boolean matchesObject( GeoobjectData o )
    {
        return condition != null ? condition.matchesObject( o ) : true;
    }

    @Override
    public final String toString()
    {
        return rowId + ":" + name;
    }

    public static FilterEntry[] fromCursor( Cursor cur )
    {
        FilterEntry[] filters = null;
        if ( cur != null )
        {
            // Sized from getCount; rows are filled in cursor order, and the cursor is closed here
            // after reading.
            filters = new FilterEntry[cur.getCount()];
            for ( int i = 0; cur.moveToNext(); i++ )
            {
                FilterEntry ent = new FilterEntry( cur.getLong( 0 ), cur.getString( 1 ) );
                FilterCriteria cd = new FilterCriteria();
                int filterStates = cur.getInt( 2 );

                // бит 1 - ограничение по области, бит 2 - по времени
                if ( ( filterStates & 1 ) > 0 )
                {
                    // Columns 3 to 6 are read as lat, lon, lat_span and lon_span, in the order of
                    // columns().
                    cd.setGrid( new int[]{cur.getInt( 3 ), cur.getInt( 4 )},
                            new int[]{cur.getInt( 5 ), cur.getInt( 6 )} );
                }
                if ( ( filterStates & 2 ) > 0 )
                {
                    cd.setTimeRange( new long[]{cur.getLong( 7 ), cur.getLong( 8 )} );
                }
                ent.condition = cd;
                filters[i] = ent;
            }
            cur.close();
        }
        // A null cursor gives an empty array rather than null, so callers can read length
        // directly.
        return filters != null ? filters : new FilterEntry[0];
    }

    public static String[] columns()
    {
        return new String[]{"_id", "name", "states", "lat", "lon", "lat_span", "lon_span", "start", "end"};
    }

}
