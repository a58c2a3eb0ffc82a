/*
 * Routes every photo and geo-object template to one project: the active project from ProjectStore,
 * or the default project as a fallback. loadCache resolves that project and its photo and object
 * directories. forPhoto moves the photo file there and records it in the store. forObject moves
 * the .gobj template out of the "default" geoobjects directory unless the target is the "default"
 * project itself.
 */
package ru.zalritia.android.geocam.filter;

import java.io.File;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

final class SingleCacheFilter extends PhotoFilter
{
    /**
     * Null until loadCache runs; forPhoto and forObject load it once, while forPhotoArray reloads
     * it on each call.
     */
    private ProjectInfo cache;
    private File photoDir, objectDir;

    @Override
    public final ProjectInfo forPhoto( GeoPhoto photo )
    {
        if ( cache == null )
        {
            loadCache();
        }
        File targetFile = new File( photoDir, photo.name );
        File photoFile = new File( photo.path );
        ProjectInfo photoHost = null;
        if ( FileUtils.moveFile( photoFile, targetFile ) )
        {
            photoHost = cache;
            ProjectStore.getInstance().setProjectImage( cache.name, photo.name );
        }

        return photoHost;
    }

    @Override
    public final ProjectInfo forObject( GeoobjectData geoobject )
    {
        if ( cache == null )
        {
            loadCache();
        }

        ProjectInfo host;

        // Templates start in the "default" directory, so for that project there is nothing to
        // move.
        if ( !cache.name.equals( "default" ) )
        {
            String fileName = geoobject.description + ".gobj";
            File sourceTemplate = new File( ProjectFiles.getGeoobjectsDirByName( "default" ),
                    fileName );
            File targetTemplate = new File( objectDir, fileName );

            if ( FileUtils.moveFile( sourceTemplate, targetTemplate ) )
            {
                host = cache;
            }
            else
            {
                // A failed move returns a new ProjectInfo with id 0 named "default", since the
                // template stayed in that directory.
                host = new ProjectInfo( 0L, "default" );
            }
        }
        else
        {
            host = cache;
        }

        return host;
    }

    @Override
    public final ProjectInfo[] forPhotoArray( GeoPhoto photo )
    {
        loadCache();
        return new ProjectInfo[]{ cache };
    }


    private void loadCache()
    {
        ProjectStore store = ProjectStore.getInstance();
        ProjectInfo target = store.getActiveProject();
        // A project with an id other than 0 whose files are gone is treated as if no project were
        // active, and the stored active id is reset to 0.
        if ( target == null || ( target.id != 0 && !ProjectFiles.projectExists( target.name ) ) )
        {
            target = ProjectInfo.DEFAULT;
            store.setActiveProject( 0L );
        }
        cache = target;
        photoDir = ProjectFiles.getGeophotosDirByName( target.name );
        objectDir = ProjectFiles.getGeoobjectsDirByName( target.name );
    }
}
