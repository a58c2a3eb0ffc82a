/*
 * Routes newly captured photos and geo-object templates into every project whose linked filter
 * matches them. loadFilters reads all filters from ProjectStore, and for each filter its linked
 * projects, then flattens them into filters, caches and cacheIndex. forPhotoArray and forObject
 * walk that index to collect the set of matching projects. forPhoto then copies the photo into
 * each matched project's photo directory but one and moves it into the last one, recording each
 * success in the store; with no match, the file is moved to the default project. forObject does
 * the same for a .gobj template taken from the "default" geoobjects directory.
 */
package ru.zalritia.android.geocam.filter;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

final class CacheFilter extends PhotoFilter
{
    /**
     * Filters in query order; filter i pairs with the i-th run in cacheIndex.
     */
    private FilterEntry[] filters;
    /**
     * Flattened runs, one per filter: a count n followed by n indexes into caches. Filters linking
     * A,B and B,C give [2,0,1,2,1,2] with caches [A,B,C].
     */
    private int[] cacheIndex;
    /**
     * Distinct projects linked to any filter, each listed once even when several filters share it;
     * null until loadFilters first runs.
     */
    private ProjectInfo[] caches;

    /**
     * Возвращает кеш, который должен получить указанное изображение.
     * При необходимости, кеши с аналогичным фильтром тоже могут получить это изображение,
     * и оно автоматически сохраняется в их директории.
     */
    @Override
    public final ProjectInfo forPhoto( GeoPhoto photo )
    {
        // forPhotoArray reloads the filters from the store on every call, so filter edits made
        // since the previous photo take effect here.
        ProjectInfo[] targets = forPhotoArray( photo );
        ProjectStore db = ProjectStore.getInstance();
        File photoFile = new File( photo.path );
        ProjectInfo photoHost = null;

        switch ( targets.length )
        {
            case 0:
            {
                // Без подходящих фильтров снимок уходит в проект по умолчанию
                File targetFile = new File( ProjectFiles.getGeophotosDirByName( ProjectInfo.DEFAULT.name ), photo.name );
                // The store is updated and the host set only when the move succeeds; a failed move
                // returns null.
                if ( FileUtils.moveFile( photoFile, targetFile ) )
                {
                    db.setProjectImage( ProjectInfo.DEFAULT.name, photo.name );
                    photoHost = ProjectInfo.DEFAULT;
                }
                break;
            }

            default:
                // Targets are handled from last to first so the copies are made while the source
                // still exists, and index 0 is moved last, which removes the source. The host ends
                // as the lowest-index target whose copy or move succeeded. Target order comes from
                // HashSet iteration, not from filter order.
                for ( int i = targets.length - 1; i >= 0; i-- )
                {
                    ProjectInfo cache = targets[i];
                    File targetFile = new File( ProjectFiles.getGeophotosDirByName( cache.name ), photo.name );

                    if ( i > 0 )
                    {
                        if ( FileUtils.copyFile( photoFile, targetFile ) )
                        {
                            db.setProjectImage( cache.name, photo.name );
                            photoHost = cache;
                        }
                    }
                    else
                    {
                        if ( FileUtils.moveFile( photoFile, targetFile ) )
                        {
                            photoHost = cache;
                            db.setProjectImage( cache.name, photo.name );
                        }
                    }
                }
                break;
        }
        return photoHost;
    }


    @Override
    public final ProjectInfo forObject( GeoobjectData geoobject )
    {
        // Filters load once per instance here, unlike forPhotoArray, which reloads on each call.
        if ( caches == null )
        {
            loadFilters();
        }

        ProjectInfo[] targets;

        if ( filters.length > 0 && caches.length > 0 )
        {
            FilterEntry[] fs = filters;
            int[] cachei = cacheIndex;

            Set<Integer> indexSet = new HashSet<Integer>();

            int i = 0, length = fs.length;

            // j reads the count at the start of filter i's run, steps past it, and after the match
            // test skips the n indexes. With [2,0,1,2,1,2], filter 0 reads n=2 at j=0 and indexes
            // at 1..2; filter 1 reads n=2 at j=3 and indexes at 4..5.
            for ( int j = 0; i < length; )
            {
                int j1 = cachei[j];
                j++;
                // A filter with no linked projects is skipped without testing the object; a filter
                // without criteria matches anything.
                if ( j1 > 0 && fs[i].matchesObject( geoobject ) )
                {
                    for ( int k = j; k < j + j1; k++ )
                    {
                        int l = cachei[k];
                        if ( !indexSet.contains( l ) )
                        {
                            indexSet.add( l );
                        }
                    }
                }

                i++;
                j += j1;
            }

            targets = new ProjectInfo[indexSet.size()];
            int k = 0;

            for ( Iterator<Integer> iterator = indexSet.iterator(); iterator.hasNext(); k++ )
            {
                Integer l = iterator.next();
                targets[k] = caches[l.intValue()];
            }
        }
        else
        {
            targets = new ProjectInfo[0];
        }

        ProjectStore.getInstance();
        String fileName = geoobject.description + ".gobj";
        // The template is always taken from the geoobjects directory named "default", whichever
        // project ends up hosting it.
        File sourceTemplate = new File( ProjectFiles.getGeoobjectsDirByName( "default" ), fileName );

        ProjectInfo host = null;
        switch ( targets.length )
        {
            case 0:
                // An unmatched template goes to the default project's directory; the host stays
                // null if that move fails.
                if ( FileUtils.moveFile( sourceTemplate,
                        new File( ProjectFiles.getGeoobjectsDirByName( ProjectInfo.DEFAULT.name ), fileName ) ) )
                {
                    host = ProjectInfo.DEFAULT;
                }
                break;

            default:
                // Copies come before the final move for the same reason as in forPhoto; templates
                // are not recorded in the store.
                for ( int j = targets.length - 1; j >= 0; j-- )
                {
                    ProjectInfo cache = targets[j];
                    File targetTemplate = new File(
                            ProjectFiles.getGeoobjectsDirByName( cache.name ), fileName );

                    if ( j > 0 )
                    {
                        if ( FileUtils.copyFile( sourceTemplate, targetTemplate ) )
                        {
                            host = cache;
                        }
                    }
                    else
                    {
                        if ( FileUtils.moveFile( sourceTemplate, targetTemplate ) )
                        {
                            host = cache;
                        }
                    }
                }
                break;
        }

        return host;
    }

    @Override
    public final ProjectInfo[] forPhotoArray( GeoPhoto photo )
    {
        // Unlike forObject, this reloads on every call.
        loadFilters();
        if ( filters.length > 0 && caches.length > 0 )
        {
            FilterEntry[] fs = filters;
            int[] cachei = cacheIndex;
            Set<Integer> indexSet = new HashSet<Integer>();

            int i = 0, length = fs.length;

            for ( int j = 0; i < length; )
            {
                int j1 = cachei[j];
                j++;
                if ( j1 > 0 && fs[i].matchesPhoto( photo ) )
                {
                    for ( int k = j; k < j + j1; k++ )
                    {
                        int l = cachei[k];
                        if ( !indexSet.contains( l ) )
                        {
                            indexSet.add( l );
                        }
                    }
                }

                i++;
                j += j1;
            }

            // Each project appears once even when several matching filters link it.
            ProjectInfo[] targets = new ProjectInfo[indexSet.size()];
            int k = 0;

            for ( Iterator<Integer> iterator = indexSet.iterator(); iterator.hasNext(); k++ )
            {
                Integer l = iterator.next();
                targets[k] = caches[l.intValue()];
            }

            return targets;
        }
        else
        {
            // No filters or no linked projects gives an empty array, which forPhoto sends to the
            // default project.
            return new ProjectInfo[0];
        }

    }

    /**
     * Rebuilds filters, caches and cacheIndex from the store. cacheMap maps a project row id to
     * its slot in cacheList, so a project linked by several filters gets one ProjectInfo and one
     * index.
     */
    private void loadFilters()
    {
        ProjectStore store = ProjectStore.getInstance();
        FilterEntry[] fs = filters = FilterEntry.fromCursor( store.queryFilters( FilterEntry.columns(), null ) );

        if ( fs.length > 0 )
        {
            int fcount = fs.length;
            List<Integer> indexes = new ArrayList<Integer>( fcount );
            List<ProjectInfo> cacheList = new ArrayList<ProjectInfo>();
            Map<Long, Integer> cacheMap = new HashMap<Long, Integer>();
            Cursor cacheCursor;
            int pos;
            String[] cacheColumns = new String[]{"_id", "name"};

            for ( int i = 0; i < fcount; i++ )
            {
                cacheCursor = store.queryProjectsForFilter( fs[i].rowId, cacheColumns );
                // The count is added before the indexes so the run layout holds; a null cursor
                // records a run of length 0.
                indexes.add( cacheCursor != null ? cacheCursor.getCount() : 0 );

                if ( cacheCursor != null )
                {
                    while ( cacheCursor.moveToNext() )
                    {
                        long _id = cacheCursor.getLong( 0 );
                        Integer target = cacheMap.get( _id );

                        if ( target == null )
                        {
                            // Column 0 is the project id and column 1 its name, in the order of
                            // cacheColumns.
                            cacheList.add( new ProjectInfo( _id, cacheCursor.getString( 1 ) ) );
                            target = cacheList.size() - 1;
                            cacheMap.put( _id, target );
                        }
                        indexes.add( target );
                    }
                    cacheCursor.close();
                }
            }

            // The boxed list is copied into a primitive array for the lookup loops.
            int[] caci = new int[indexes.size()];

            for ( pos = 0; pos < caci.length; pos++ )
            {
                caci[pos] = indexes.get( pos );
            }
            cacheIndex = caci;
            caches = new ProjectInfo[cacheList.size()];
            caches = cacheList.toArray( caches );
        }
        else
        {
            // With no filters, only caches is reset; filters is already empty, so both lookups
            // return no targets.
            caches = new ProjectInfo[0];
        }
    }
}
