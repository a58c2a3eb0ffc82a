/*
 * Draws a photo marker and a measured square on both map implementations and compares where they
 * land against pixels computed by hand with Web-Mercator formulas. RecordingCanvas logs every
 * circle and text call in device pixels, and render draws a laid-out view into one. assertCircleAt
 * and assertAreaLabel then search those logs within small tolerances. The square is projected
 * inside an anonymous overlay and handed to AreaOverlay.drawArea, and a last test checks that a
 * photo list with no folder draws no circle.
 */
package ru.zalritia.android.geocam.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maps.SmapTileProvider;
import org.osmdroid.DefaultResourceProxyImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.compass.MarkerRenderer;
import ru.zalritia.android.geocam.compass.PhotoListOverlay;
import ru.zalritia.android.geocam.compass.PhotoOverlay;
import ru.zalritia.android.geocam.geoobjects.AreaOverlay;
import ru.zalritia.android.geocam.maps.OfflineMapTest;

/**
 * A photo's marker and a measured polygon with its "S =" label, drawn on the Google map and on the
 * osmdroid map at the pixels Web-Mercator gives for their coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MapOverlaysTest {
    static final int SIZE = 512, ZOOM = 17;
    static final double CENTER_LAT = 48.853, CENTER_LON = 2.349;
    /**
     * The photo sits 0.001 degree north and 0.002 degree east of the centre, well inside the
     * 512-pixel view at zoom 17.
     */
    static final double PHOTO_LAT = 48.854, PHOTO_LON = 2.351;

    /** Records where circles and texts land on the bitmap. */
    static final class RecordingCanvas extends Canvas {
        final List<float[]> circles = new ArrayList<float[]>();
        final List<Object[]> texts = new ArrayList<Object[]>();

        RecordingCanvas(Bitmap b) {
            super(b);
        }

        /**
         * Runs the point through the canvas's current matrix, so the recorded position includes
         * the scroll translation from render and any transform an overlay applies, giving bitmap
         * pixels.
         */
        private float[] map(float x, float y) {
            float[] p = {x, y};
            getMatrix().mapPoints(p);
            return p;
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(map(cx, cy));
            super.drawCircle(cx, cy, radius, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(new Object[] {text, map(x, y)});
            super.drawText(text, x, y, paint);
        }
    }

    /** Pixel of a point on a 512-px view centred on CENTER at ZOOM (256-px Web-Mercator world). */
    static float[] expectedPixel(double lat, double lon) {
        // Offsets the view centre by the difference in world pixels. The world is 256·2^17 =
        // 33,554,432 px wide, about 93,207 px per degree of longitude, so the photo's 0.002 degree
        // east gives x ≈ 256 + 186.4 = 442.4. Its 0.001 degree north gives y ≈ 256 − 141.7 ≈
        // 114.3.
        return new float[] {(float) (SIZE / 2 + mercX(lon) - mercX(CENTER_LON)),
                (float) (SIZE / 2 + mercY(lat) - mercY(CENTER_LAT))};
    }

    static double mercX(double lon) {
        // Longitude maps linearly: −180 gives 0 and +180 gives the full world width.
        return (lon + 180) / 360 * 256 * Math.pow(2, ZOOM);
    }

    static double mercY(double lat) {
        // ln((1+s)/(1−s))/(4π) is the Mercator y divided by 2π. Subtracting it from 0.5 puts the
        // equator mid-world and makes y grow southward, as screen y does.
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, ZOOM);
    }

    static RecordingCanvas render(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        // The canvas is shifted by the view's scroll the way a parent shifts a child's canvas,
        // because osmdroid keeps the map position in the scroll.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return canvas;
    }

    static void assertCircleAt(RecordingCanvas canvas, float[] expected) {
        // Passes on the first recorded circle within 1.5 px on both axes; any other circles the
        // marker draws are ignored.
        for (float[] c : canvas.circles) {
            if (Math.abs(c[0] - expected[0]) <= 1.5f && Math.abs(c[1] - expected[1]) <= 1.5f) {
                return;
            }
        }
        throw new AssertionError("no marker at " + expected[0] + "," + expected[1]);
    }

    /** A 100 m by 100 m square north-east of the centre: the label reads its area. */
    static final double SIDE_LAT = 100 / 111111.0, SIDE_LON = 100 / (111111.0 * Math.cos(Math.toRadians(CENTER_LAT)));
    /**
     * Corners as latitude/longitude pairs, in the order south-west, north-west, north-east,
     * south-east.
     */
    static final double[][] SQUARE = {{CENTER_LAT, CENTER_LON}, {CENTER_LAT + SIDE_LAT, CENTER_LON},
            {CENTER_LAT + SIDE_LAT, CENTER_LON + SIDE_LON}, {CENTER_LAT, CENTER_LON + SIDE_LON}};

    static void assertAreaLabel(RecordingCanvas canvas) {
        // the label sits under the name, at the average of the ring's corners (first one twice)
        double lat = 0, lon = 0;
        // Runs i from 0 to 4 inclusive, so i % 4 adds the first corner a second time and five
        // points are summed. Latitudes give 5·CENTER_LAT + 2·SIDE_LAT, so the average is
        // CENTER_LAT + 0.4·SIDE_LAT, and longitude works the same way.
        for (int i = 0; i <= SQUARE.length; i++) {
            lat += SQUARE[i % SQUARE.length][0];
            lon += SQUARE[i % SQUARE.length][1];
        }
        float[] at = expectedPixel(lat / 5, lon / 5);
        for (Object[] t : canvas.texts) {
            String text = (String) t[0];
            float[] p = (float[]) t[1];
            // Only the first text starting with "S = " is checked; the name and any other texts
            // are skipped.
            if (text.startsWith("S = ")) {
                assertEquals(at[0], p[0], 2f);
                // The area line is expected 15 px below the averaged point, within 2 px.
                assertEquals(at[1] + 15, p[1], 2f);
                // Keeps only digits, dots and commas (the superscript ² is dropped by the ASCII
                // range) and reads a comma as the decimal point.
                double area = Double.parseDouble(text.substring(4).replaceAll("[^0-9.,]", "").replace(',', '.'));
                // A 100 m by 100 m square is 10,000 m², accepted within 100 m², that is 1%.
                assertEquals(10000, area, 100);
                // The unit must appear exactly once, not followed by a second ².
                assertTrue(text, text.endsWith("m\u00b2") && !text.endsWith("\u00b2\u00b2"));
                return;
            }
        }
        throw new AssertionError("no area label");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    GeoPhoto photo;
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        photo = new GeoPhoto();
        photo.lat = PHOTO_LAT;
        photo.lon = PHOTO_LON;
        photo.or = new float[] {90f, 0f, 0f};
    }

    @Test
    public void googleMapDrawsPhotoMarkerAndPolygonArea() {
        // A Google MapView built with null attributes, since no layout XML is involved.
        final com.google.android.maps.MapView map = new com.google.android.maps.MapView(context, (AttributeSet) null);
        map.getController().setZoom(ZOOM);
        // GeoPoint takes integer microdegrees, hence the factor 1e6.
        map.getController().setCenter(new com.google.android.maps.GeoPoint((int) (CENTER_LAT * 1e6), (int) (CENTER_LON * 1e6)));

        PhotoMarkerOverlay markers = new PhotoMarkerOverlay();
        MarkerPainter painter = MarkerPainter.load(context);
        painter.setSizes(10, 5);
        markers.setRenderer(painter);
        markers.setMode(2);
        markers.setPhoto(photo);
        map.getOverlays().add(markers);
        // Projects each corner to pixels with the map's own projection and passes two flat lists
        // to drawArea: pixels as x, y pairs and coordinates as latitude, longitude floats, in the
        // order of SQUARE.
        map.getOverlays().add(new com.google.android.maps.Overlay() {
            @Override
            public void draw(Canvas canvas, com.google.android.maps.MapView mapView, boolean shadow) {
                ArrayList screen = new ArrayList(), coords = new ArrayList();
                for (double[] v : SQUARE) {
                    Point p = mapView.getProjection().toPixels(
                            new com.google.android.maps.GeoPoint((int) Math.round(v[0] * 1e6), (int) Math.round(v[1] * 1e6)), null);
                    screen.add(p.x);
                    screen.add(p.y);
                    coords.add((float) v[0]);
                    coords.add((float) v[1]);
                }
                AreaOverlay.drawArea("Polygon 1", new int[] {0, 0, 128, 0}, mapView, canvas, screen, coords);
            }
        });

        // Both overlays are drawn in the order they were added, during the single draw of the map
        // view.
        RecordingCanvas canvas = render(map);
        assertCircleAt(canvas, expectedPixel(PHOTO_LAT, PHOTO_LON));
        assertAreaLabel(canvas);
    }

    @Test
    public void osmMapDrawsPhotoMarkerAndPolygonArea() throws Exception {
        final org.osmdroid.views.MapView map = new org.osmdroid.views.MapView(context, 256);
        // The osmdroid map is given the offline Paris tiles installed in the temporary folder.
        SmapTileProvider.setMap(map, true, OfflineMapTest.installParis(tmp.getRoot()));
        map.getController().setZoom(ZOOM);
        map.getController().setCenter(new org.osmdroid.util.GeoPoint((int) (CENTER_LAT * 1e6), (int) (CENTER_LON * 1e6)));

        // One resource proxy serves both overlays.
        DefaultResourceProxyImpl proxy = new DefaultResourceProxyImpl(context);
        PhotoOverlay markers = new PhotoOverlay(proxy);
        MarkerRenderer renderer = MarkerRenderer.getInstance(context);
        renderer.updateSegmentSizes(10, 5);
        markers.setRenderer(renderer);
        markers.setMode(2);
        markers.setPhoto(photo);
        map.getOverlays().add(markers);
        map.getOverlays().add(new org.osmdroid.views.overlay.Overlay(proxy) {
            @Override
            protected void draw(Canvas canvas, org.osmdroid.views.MapView mapView, boolean shadow) {
                ArrayList screen = new ArrayList(), coords = new ArrayList();
                for (double[] v : SQUARE) {
                    // toMapPixels gives map-pixel positions; render shifts the canvas by the
                    // view's scroll, which turns them into screen pixels on the recorded canvas.
                    Point p = mapView.getProjection().toMapPixels(
                            new org.osmdroid.util.GeoPoint((int) Math.round(v[0] * 1e6), (int) Math.round(v[1] * 1e6)), null);
                    screen.add(p.x);
                    screen.add(p.y);
                    coords.add((float) v[0]);
                    coords.add((float) v[1]);
                }
                // Unlike the Google variant, this drawArea overload takes no map view.
                AreaOverlay.drawArea("Polygon 1", new int[] {0, 0, 128, 0}, canvas, screen, coords);
            }
        });

        RecordingCanvas canvas = render(map);
        assertCircleAt(canvas, expectedPixel(PHOTO_LAT, PHOTO_LON));
        assertAreaLabel(canvas);
    }

    @Test
    public void photoListWithoutFolderDrawsNoMarker() {
        PhotoListOverlay list = new PhotoListOverlay(new DefaultResourceProxyImpl(context));
        list.setRenderer(MarkerRenderer.getInstance(context));
        list.setMode(2);
        // The photos are given with a null folder and two names. draw is called directly on a
        // fresh, never laid-out MapView, and no circle may be recorded.
        list.setPhotos(null, new ArrayList(java.util.Arrays.asList("a.jpg", "b.jpg")));
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        list.draw(canvas, new org.osmdroid.views.MapView(context, 256), false);
        assertTrue(canvas.circles.isEmpty());
    }
}
