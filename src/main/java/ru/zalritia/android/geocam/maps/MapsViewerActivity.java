/*
 * Opens one smap file, named by the intent's "string" extra, in an osmdroid MapView and picks a
 * starting position and zoom from the tiles on disk. onCreate reads the map through MapInfoCache
 * and hands it to SmapTileProvider.setMap. It then scans the tile folder in one of three layouts
 * to find the first level holding tiles and turn a tile name or path into latitude and longitude,
 * falling back on the stored center. Last it sets the title, zoom and center, and starts a
 * once-per-second RefreshTimerTask and a MyLocationOverlay. updateScale turns 80 screen pixels
 * into a rounded metric or imperial distance label.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;

import org.maps.MapInfo;
import org.maps.SmapTileProvider;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;

public class MapsViewerActivity extends Activity {

    /**
     * Package-private, like titleText, fileName and mapFile, so other classes in this package can
     * reach them.
     */
    MapView mapView;
    private View locateButton;
    private ImageView thumbnail;
    TextView titleText;
    private TextView scaleText;
    String fileName;
    MapInfo mapFile;
    private org.osmdroid.views.overlay.MyLocationOverlay locationOverlay;
    /**
     * Like locationOverlay, created only after the smap is read, so both stay null when onCreate
     * finishes early.
     */
    private Timer timer;

    /**
     * Measures the ground distance covered by 80 horizontal pixels at the view center. It shows
     * the distance rounded, in km or m, or in mi or ft, as the meter_or_inch preference says.
     */
    public final void updateScale() {
        final MapView.Projection mapProjection = mapView.getProjection();
        final org.osmdroid.api.IGeoPoint left = mapProjection.fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        Location locationL = new Location("1");
        // The E6 integers are turned back into degrees by multiplying by 1E-6.
        locationL.setLatitude(left.getLatitudeE6() * 1E-6);
        locationL.setLongitude(left.getLongitudeE6() * 1E-6);

        final org.osmdroid.api.IGeoPoint right = mapProjection.fromPixels(mapView.getWidth() / 2 + 80, mapView.getHeight() / 2);
        Location locationR = new Location("2");
        locationR.setLatitude(right.getLatitudeE6() * 1E-6);
        locationR.setLongitude(right.getLongitudeE6() * 1E-6);
        // Location.distanceTo returns metres.
        float dist = locationL.distanceTo(locationR);
        StringBuilder sb = new StringBuilder();
        // A missing preference falls back to App.units and so selects the metric branch.
        if (PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("meter_or_inch", App.units).equals(App.units)) {
            // Example: 1500 m becomes 1.5, and Math.round gives 2 km; 800 m stays "800" with the m
            // unit.
            if (dist > 1000) {
                dist = dist / 1000.0f;
                sb.append(Math.round(dist)).append(" ").append(App.getContext().getString(StringIds.unit_km));//км
            } else {
                sb.append(Math.round(dist)).append(" ").append(App.getContext().getString(StringIds.unit_m));//м
            }
        } else {
            // Metres are converted to feet, then to miles above 5280 ft; 500 m is about 1640.4 ft
            // and shows "1640".
            dist = dist * 3.28084F;
            if (dist > 5280) {

                dist = dist / 5280.0f;
                sb.append(Math.round(dist)).append(" ").append(App.getContext().getString(StringIds.unit_mi));//миль
            } else {
                sb.append(Math.round(dist)).append(" ").append(App.getContext().getString(StringIds.unit_ft));//фут
            }
        }
        scaleText.setText(sb.toString());
        scaleText.setTextColor(0xFF000000);
    }


    /**
     * The refresh timer and the location overlay are stopped here on back, and again in onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        timer.cancel();
        locationOverlay.disableMyLocation();
        finish();
    }

    @Override
    protected void onDestroy() {
        // These null checks are needed because onCreate finishes before creating the timer and
        // overlay when the file name or smap is missing.
        if (timer != null)
            timer.cancel();
        if (locationOverlay != null)
            locationOverlay.disableMyLocation();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.maps_viewer);
        mapView = (MapView) findViewById(ViewIds.map_view);
        mapView.setBackgroundColor(Color.GRAY);
        locateButton = findViewById(ViewIds.locate_button);
        thumbnail = (ImageView) findViewById(ViewIds.thumbnail);
        scaleText = (TextView) findViewById(ViewIds.scale_text);

        locateButton.setOnClickListener(new OpenInfoClickListener(this));
        titleText = (TextView) findViewById(ViewIds.title_text);
        // File name relative to App.getSmapDir(); null means there is nothing to show.
        fileName = this.getIntent().getStringExtra("string");

        if (fileName == null){
            Toast.makeText(this, "No maps", Toast.LENGTH_LONG).show();
            finish();
        } else {
            mapFile = MapInfoCache.getInfo(new File(App.getSmapDir(), fileName));
            // A null MapInfo from the cache is treated as an unreadable file.
            if (mapFile == null) {
                Toast.makeText(this, "Error read smap file", Toast.LENGTH_LONG).show();
                finish();
            } else {
                SmapTileProvider.setMap(mapView, true, mapFile);
                mapView.setMultiTouchControls(true);
                mapView.setBuiltInZoomControls(true);

                String tileSource = mapFile.tileDir;
                // A tileDir without '/' is taken as relative to basePath: tileDir "tiles" and
                // basePath "base" give "base/tiles".
                if (! tileSource.contains("/"))// to absolute path
                    tileSource = mapFile.basePath+"/"+mapFile.tileDir;
                else
                    tileSource = mapFile.tileDir;
                File mapFolder = new File(tileSource);

                // Smap locations come from file/folder information
                double locLat = 0.0;
                // These defaults are kept when no branch finds a position; best_level stays 1 when
                // no level folder holds tiles.
                double locLon = 0.0;
                int best_level=1;

                if (mapFile.flat) {

                    // Tiles named by their x-y index
                    if (mapFile.indexedTileNames) {

                        double tile_x = 0;
                        double tile_y = 0;
                        // Find the first level folder holding tiles
                        for (int i = 0; i < mapFile.levelCount; i++) {
                            File level_folder = new File(mapFolder, Integer.toString(i));
                            if (level_folder.exists()) {
                                String[] tiles = level_folder.list();
                                if (tiles != null&&tiles.length>0) {
                                    //files found on folder
                                    String tile0 = null;
                                    for (String t : tiles) {
                                        if (FileUtils.stripExtension(t).indexOf("-") >= 0) {
                                            tile0 = FileUtils.stripExtension(t);
                                            break;
                                        }
                                    }
                                    if (tile0 == null)
                                        continue;
                                    // Indexed names are "x-y" before the extension; names without
                                    // '-' are skipped.
                                    String strX = tile0.substring(0,tile0.indexOf("-"));
                                    // Both parts must be integers, or Integer.parseInt throws
                                    // NumberFormatException; "3-1.png" gives x 3 and y 1.
                                    String strY = tile0.substring(tile0.indexOf("-")+1);
                                    if(strX!=null)
                                        tile_x = Integer.parseInt(strX);
                                    if(strY!=null)
                                        tile_y = Integer.parseInt(strY);
                                    best_level=i;
                                    break;// files on this folder found - stop
                                }
                            }
                        }

                        // Calculate corner position of first tile
                        double map_size = Math.pow(2,best_level);
                        // North-west corner of tile x,y on a 2^level Web Mercator grid: level 1
                        // with tile 1-0 gives lon 0 and lat about 85.0511. With no tile found,
                        // tile 0-0 at level 1 gives lon -180.
                        double lon = 360.0 * tile_x / map_size - 180.0;
                        double lat_rad = Math.PI - 2 * Math.PI * tile_y / map_size;
                        double lat = Math.toDegrees(Math.atan(Math.sinh(lat_rad)));

                        locLat = lat;
                        locLon = lon;


                    }
                    // Tiles carry latitude and longitude in their names
                    else {
                        // Find the first level folder holding tiles
                        String tileName = null;
                        String zoom = "0";
                        String strX = null;
                        String strY = null;
                        for (int i = 0; i < mapFile.levelCount; i++) {
                            File level_folder = new File(mapFolder, Integer.toString(i));
                            if (level_folder.exists()) {
                                // Only files accepted by ExtensionFilter for jpg and png are
                                // listed.
                                String[] tiles = level_folder.list(ExtensionFilter.forExtensions("jpg", "png"));
                                if (tiles != null && tiles.length > 0) {
                                    // File.list has no guaranteed order, so tiles[0] is whichever
                                    // matching file the system lists first.
                                    tileName = FileUtils.stripExtension(tiles[0]);
                                    // The "-level-" marker locates the coordinates: at level 3 the
                                    // stem "m-3-N55.7-E37.6" yields "N55.7-E37.6", which is split
                                    // at its first '-'.
                                    zoom = "-" + i + "-";
                                    int zoomIndex = tileName.indexOf(zoom) + zoom.length();
                                    String coords = tileName.substring(zoomIndex);
                                    strX = coords.substring(0, coords.indexOf("-"));
                                    strY = coords.substring(coords.indexOf("-")+1);
                                    best_level=i;
                                    break;
                                }
                            }
                        }

                        // Convert strings into geographic positions
                        if (strX != null) {
                            // A leading 'S' makes the latitude negative and a leading 'W' makes
                            // the longitude negative. Any other first letter counts as positive
                            // and is dropped before parsing, so "N55.7" gives 55.7.
                            locLat = (strX.charAt(0) == 'S') ? -1 : 1;
                            locLat *= Double.parseDouble( strX.substring(1) );
                        }
                        if (strY != null) {
                            locLon = (strY.charAt(0) == 'W') ? -1 : 1;
                            locLon *= Double.parseDouble( strY.substring(1) );
                        }

                    }
                }
                // Tile cache laid out as level/column/row, read from path
                else {
                    // Scan tiles to find a file that has the recorded suffix in its name.

                    File sample_tile = null;
                    // Walks level, then column, then file, as in tiles/2/1/3.png. Columns are
                    // searched only until a sample is found, though every level is still listed.
                    for (int i = 0; i < mapFile.levelCount; i++) {
                        File level_folder = new File(mapFolder, Integer.toString(i));
                        String[] dirs = level_folder.list();
                        if (dirs != null) {
                            for (String item : dirs) {
                                File dir = new File(level_folder, item);
                                if (dir.isDirectory()) {
                                    if (sample_tile == null) {
                                        String[] tiles = dir.list();
                                        if (tiles != null) {
                                            for (String file : tiles) {
                                                File sample = new File(dir, file);
                                                if (sample.isFile()) {
                                                    // indexOf > 0 requires the suffix to come after the
                                                    // first character. Within the first column holding a
                                                    // match, the last matching file listed is kept.
                                                    if (sample.getName().indexOf(mapFile.tileSuffix) > 0) {
                                                        sample_tile = sample;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Found a sample file, parse its path to generate lat, lon
                    if (sample_tile != null) {
                        Uri path = Uri.fromFile(sample_tile);
                        int totalZoomLevel = 1;
                        int col = 0;
                        int row = 0;
                        // Read from the end of the path: the row file, then the column folder,
                        // then the level folder.
                        if (path.getPathSegments().size() > 0) {
                            col = Integer.parseInt( path.getPathSegments().get(path.getPathSegments().size()-2) );
                            // A row name with two extensions fails one stripExtension and parses
                            // after a second strip.
                            try {
                                row = Integer.parseInt( FileUtils.stripExtension(path.getPathSegments().get(path.getPathSegments().size()-1)) );
                            } catch (NumberFormatException err) {
                                row = Integer.parseInt(FileUtils.stripExtension(FileUtils.stripExtension(path.getPathSegments().get(path.getPathSegments().size()-1))));
                            }
                            totalZoomLevel = Integer.parseInt( FileUtils.stripExtension(path.getPathSegments().get(path.getPathSegments().size()-3)) );
                        }
                        best_level=totalZoomLevel;
                        double p = Math.pow(2.0,totalZoomLevel);
                        // TMS counts rows from the bottom, so the row is flipped as p - row: zoom
                        // 2 with row 1 gives 3.
                        if (mapFile.tileScheme.equals("tms"))
                            row = (int)(p-row);
                        // Same corner formula as the indexed branch: zoom 2, column 2 and row 1
                        // give lon 0 and lat about 66.51.
                        double lon = 360.0 * (double) col / p - 180.0;
                        double lat_rad = Math.PI - 2 * Math.PI * (double) row / p;
                        double lat = Math.toDegrees(Math.atan(Math.sinh(lat_rad)));
                        locLat = lat;
                        locLon = lon;
                    }
                    // Otherwise, fall back on the position stored in the smap file
                    else {
                        locLat = mapFile.centerLat;
                        locLon = mapFile.centerLon;
                    }


                }



                // Levels are shown 1-based plus levelOffset: best_level 1, levelOffset 0 and
                // levelCount 5 give "title 2/5".
                titleText.setText(mapFile.title+" "+(best_level+1+mapFile.levelOffset)+"/"+ (mapFile.levelCount+mapFile.levelOffset));


                // The zoom is the folder level plus one, matching the 1-based number in the title.
                mapView.getController().setZoom(best_level+1);

                timer = new Timer();
                // The refresh task runs immediately and then every 1000 ms until cancelled in
                // onBackPressed or onDestroy.
                timer.schedule(new RefreshTimerTask(this), 0, 1000);

                // Any nonzero levelOffset replaces the position worked out from the tiles with the
                // smap's stored center.
                if (mapFile.levelOffset != 0) {
                    locLat = mapFile.centerLat;
                    locLon = mapFile.centerLon;
                }

                locationOverlay = new org.osmdroid.views.overlay.MyLocationOverlay(this, mapView);
                locationOverlay.enableMyLocation();
                mapView.getOverlays().add(locationOverlay);


                // GeoPoint takes E6 integers, and the cast truncates toward zero: 37.5 becomes
                // 37500000.
                mapView.getController().setCenter(new GeoPoint((int)(locLat * 1E6), (int)(locLon * 1E6)));

            }
        }



    }

}
