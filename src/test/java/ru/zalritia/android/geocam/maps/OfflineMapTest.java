/*
 * Copies the Paris sample map from the test app's assets into a temporary folder, parses its .smap
 * description, and checks that an osmdroid map fed through SmapTileProvider draws the offline
 * tiles. copyAsset walks an asset path recursively and streams each file. installParis runs
 * copyAsset for the .smap file and for its tile folder, then parses the copy. render lays a view
 * out at 512 by 512 pixels and draws it into a bitmap, so the test can set map, zoom and centre,
 * render once and read one pixel per quadrant.
 */
package ru.zalritia.android.geocam.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import maps.location.LocationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.maps.MapInfo;
import org.maps.SmapTileProvider;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A path with a non-empty listing is taken as a folder, and each entry is copied under its
     * full relative path. Any other path is opened as a file and written to the same relative path
     * under dir.
     */
    static void copyAsset(AssetManager assets, String path, File dir) throws Exception {
        String[] entries = assets.list(path);
        if (entries != null && entries.length > 0) {
            for (String e : entries) {
                copyAsset(assets, path + "/" + e, dir);
            }
            return;
        }
        File out = new File(dir, path);
        // Assets nested in a folder, such as files inside Paris/, need their parent folders under
        // dir before the output stream can be opened.
        out.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0;) {
                os.write(buf, 0, n);
            }
        }
    }

    /** The sample map as the app installs it: Paris.smap beside its tile folder Paris/. */
    public static MapInfo installParis(File smapDir) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        copyAsset(context.getAssets(), "Paris.smap", smapDir);
        copyAsset(context.getAssets(), "Paris", smapDir);
        return MapXmlParser.parse(new File(smapDir, "Paris.smap").getPath());
    }

    static Bitmap render(View view) {
        // Exact 512-pixel specs and a layout at the origin give the view a real size before it is
        // drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 512, 512);
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // as a parent draws a child: the view's scroll (osmdroid keeps the map position there) shifts the canvas
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    @Test
    public void osmMapShowsTheParisTilesOffline() throws Exception {
        MapInfo info = installParis(tmp.getRoot());
        assertNotNull(info);
        assertEquals("Paris", info.title);
        assertEquals(0, info.levelOffset);

        MapView map = new MapView(RuntimeEnvironment.getApplication(), 256);
        SmapTileProvider.setMap(map, true, info);
        // Besides feeding the tiles, setMap makes the parsed map the current one of
        // LocationProvider.
        assertSame(info, LocationProvider.getCurrent());
        map.getController().setZoom(16);
        // north-west corner of the zoom-15 tile 16597/11273, where four zoom-16 tiles meet
        map.getController().setCenter(new GeoPoint(48857487, 2340088));
        Bitmap shot = render(map);

        // ORing in 0xff000000 forces full alpha, so only the colour is compared. The view centre
        // 256,256 is the tile corner, so the quadrant centres at 128 and 384 each fall in a
        // different zoom-16 tile.
        assertEquals(Color.rgb(230, 200, 160), shot.getPixel(128, 128) | 0xff000000);
        assertEquals(Color.rgb(170, 200, 230), shot.getPixel(384, 128) | 0xff000000);
        assertEquals(Color.rgb(200, 170, 220), shot.getPixel(128, 384) | 0xff000000);
        assertEquals(Color.rgb(240, 230, 150), shot.getPixel(384, 384) | 0xff000000);
    }
}
