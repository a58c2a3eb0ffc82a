package ru.zalritia.android.geocam.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.google.android.maps.MapView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import ru.zalritia.android.geocam.coords.ImageUtils;
import ru.zalritia.android.geocam.report.ReportFile;

/**
 * Performs a single map-to-file snapshot operation.
 * <p/>
 * Captures the current map view bitmap, draws the scale bar, saves the result
 * in the cache directory and stores a {@link ReportFile} reference into the
 * shared results array. {@link #doneLatch} is counted down at the end of every run.
 */
final class MapSnapshotTask implements Runnable {

    final MapViewManager owner;

    private final int viewType;
    private final int batchIndex;
    private final int slotIndex;
    private final ReportFile[] results;
    private final CountDownLatch doneLatch;

    MapSnapshotTask(MapViewManager owner, int viewType, int batchIndex,
                    int slotIndex, ReportFile[] results, CountDownLatch doneLatch) {
        this.owner = owner;
        this.viewType = viewType;
        this.batchIndex = batchIndex;
        this.slotIndex = slotIndex;
        this.results = results;
        this.doneLatch = doneLatch;
    }

    /**
     * Renders the map snapshot with its scale bar, writes it to a file,
     * records the result, then counts down the latch.
     */
    @Override
    public final void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.photoViewer);

        if (viewType < 2) {
            // ---- Google Maps source (map type index 0 or 1) ----

            MapView gmv = owner.googleMapView;
            // E6 coordinates are integer microdegrees, so dividing by 1E6 gives degrees; for
            // example 55750000 becomes 55.75.
            double centerLat = gmv.getMapCenter().getLatitudeE6() / 1E6;
            // Pixels covering 40076 metres at the equator
            double groundResolution = gmv.getProjection().metersToEquatorPixels(40076.0F);
            // Adjust for the latitude of the map centre
            double latitudeScaleFactor = (1d / Math.cos(Math.toRadians(centerLat))) * groundResolution / 40076.0;

            gmv.buildDrawingCache();
            Bitmap rawCapture = gmv.getDrawingCache();

            int captureWidth = rawCapture.getWidth();
            int captureHeight = rawCapture.getHeight();
            // The bar band is 2% of the capture height; a 1000 px capture gives a 20 px bar and 40
            // px of extra rows.
            float barHeight = (float) (captureHeight * 0.02);

            // Create result bitmap taller than the capture to leave room for the scale bar
            Bitmap resultBitmap = Bitmap.createBitmap(captureWidth, captureHeight + (int) (2.0F * barHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            // The white fill shows through in the extra rows below the capture, which drawBitmap
            // does not cover.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(rawCapture, new Matrix(), new Paint());
            MapViewManager.drawScaleBar(owner, canvas, latitudeScaleFactor, viewType, barHeight);

            // Save the image to the cache directory
            File cacheDir = owner.photoViewer.getCacheDir();
            // The file name is batchIndex * 2 + slotIndex, so each batch owns two names; batch 3,
            // slot 1 writes the file "7". A slotIndex above 1 would collide with the next batch.
            File outputFile = new File(cacheDir, Integer.toString(batchIndex * 2 + slotIndex));
            if (ImageUtils.saveJpeg(resultBitmap, outputFile, 95)) {
                String mapTitle = MapViewManager.buildGoogleMapUrl(gmv);
                String projectName = prefs.getString("s_spc", null);
                // results[slotIndex] is set only when the JPEG was saved. On failure the slot
                // keeps its previous value and the partial file is deleted.
                results[slotIndex] = new ReportFile(mapTitle, outputFile, viewType,
                    owner.mapTypeNames[viewType], owner.savedZooms[slotIndex], projectName);
            } else {
                outputFile.delete();
            }
            // Release the drawing cache only after rawCapture has been copied into resultBitmap.
            gmv.destroyDrawingCache();

        } else {
            // ---- OpenStreetMap source (map type index 2 and above) ----

            org.osmdroid.views.MapView osm = owner.osmMapView;
            // Same formula as the Google branch; the centre and projection are used as returned, and the result
            // feeds the scale bar in the same way.
            double centerLat = osm.getMapCenter().getLatitudeE6() / 1E6;
            double groundResolution = osm.getProjection().metersToEquatorPixels(40076.0F);
            double latitudeScaleFactor = (1d / Math.cos(Math.toRadians(centerLat))) * groundResolution / 40076.0;

            osm.buildDrawingCache();
            Bitmap rawCapture = osm.getDrawingCache();

            int captureWidth = rawCapture.getWidth();
            int captureHeight = rawCapture.getHeight();
            float barHeight = (float) (captureHeight * 0.02);

            Bitmap resultBitmap = Bitmap.createBitmap(captureWidth, captureHeight + (int) (2.0F * barHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(rawCapture, new Matrix(), new Paint());
            MapViewManager.drawScaleBar(owner, canvas, latitudeScaleFactor, viewType, barHeight);

            // Save the image to the cache directory
            File cacheDir = owner.photoViewer.getCacheDir();
            File outputFile = new File(cacheDir, Integer.toString(batchIndex * 2 + slotIndex));
            if (ImageUtils.saveJpeg(resultBitmap, outputFile, 95)) {
                // View type 2 uses the single-argument label; higher OSM types pass viewType
                // through.
                String mapTitle = viewType == 2
                    ? MapViewManager.buildOsmMapUrl(osm)
                    : MapViewManager.buildOfflineMapUrl(osm, viewType);
                String projectName = prefs.getString("s_spc", null);
                results[slotIndex] = new ReportFile(mapTitle, outputFile, viewType,
                    owner.mapTypeNames[viewType], owner.savedZooms[slotIndex], projectName);
            } else {
                outputFile.delete();
            }
            osm.destroyDrawingCache();
        }

        // Counted down exactly once per run, whether or not the save succeeded. An exception
        // thrown earlier in run() skips it and leaves the waiter blocked.
        doneLatch.countDown();
    }
}
