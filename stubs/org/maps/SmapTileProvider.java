// Stand-in for the offline-map part of the osmdroid fork the app was built on: the fork's
// MapView.a(boolean offline, MapInfo) switch, done on osmdroid 3.0.8 by giving the view a new tiles
// layer. Offline it reads the tiles of a .smap map from its tile folder: "<level>/<x>-<y><suffix>"
// for flat maps with indexed names, "<level>/<x>/<y><suffix>" for "osm" and "tms" maps (tms counts
// rows from the bottom); the level is the view's zoom plus the map's levelOffset, which is 0 for
// every map up to zoom 21 (the fork's rebased view of deeper maps is not made here). Online it shows
// osmdroid's own Mapnik tiles. Like the fork's switch it leaves the view with no overlays.
package org.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import maps.location.LocationProvider;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

public final class SmapTileProvider extends MapTileProviderBase {
    private final MapInfo info;
    private final File tileDir;

    public SmapTileProvider(MapInfo info) {
        super(new XYTileSource(info.title, ResourceProxy.string.offline_mode, 0, 22,
                info.scale != null ? info.scale[0] : 256, info.tileSuffix));
        this.info = info;
        tileDir = info.tileDir.contains("/") ? new File(info.tileDir) : new File(info.basePath, info.tileDir);
    }

    /** The tile's file, or null where the map's naming gives none. */
    public File fileOf(MapTile tile) {
        int level = tile.getZoomLevel() + info.levelOffset;
        File levelDir = new File(tileDir, Integer.toString(level));
        if (info.flat) {
            return info.indexedTileNames ? new File(levelDir, tile.getX() + "-" + tile.getY() + info.tileSuffix) : null;
        }
        int y = "tms".equals(info.tileScheme) ? (1 << level) - 1 - tile.getY() : tile.getY();
        return new File(new File(levelDir, Integer.toString(tile.getX())), y + info.tileSuffix);
    }

    @Override
    public Drawable getMapTile(MapTile tile) {
        Drawable drawable = mTileCache.getMapTile(tile);
        if (drawable == null) {
            File file = fileOf(tile);
            Bitmap bitmap = null;
            if (file != null && file.isFile()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // unreadable tile: left blank
                }
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
                mTileCache.putTile(tile, drawable);
            }
        }
        return drawable;
    }

    @Override
    public void detach() {
        mTileCache.clear();
    }

    @Override
    public int getMinimumZoomLevel() {
        return 0;
    }

    @Override
    public int getMaximumZoomLevel() {
        return info.levelCount;
    }

    /** Shows the .smap map of info (offline) or the online map, and makes it the current map. */
    public static void setMap(MapView view, boolean offline, MapInfo info) {
        MapTileProviderBase provider = offline ? new SmapTileProvider(info)
                : new MapTileProviderBasic(view.getContext(), TileSourceFactory.MAPNIK);
        provider.setTileRequestCompleteHandler(view.getTileRequestCompleteHandler());
        TilesOverlay old = view.getOverlayManager().getTilesOverlay();
        view.getOverlayManager().setTilesOverlay(new TilesOverlay(provider, view.getContext()));
        if (old != null) {
            old.onDetach(view);
        }
        view.getOverlays().clear();
        LocationProvider.setCurrent(offline ? info : null);
        view.invalidate();
    }
}
