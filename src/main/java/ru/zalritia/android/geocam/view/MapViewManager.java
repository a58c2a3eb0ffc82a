/*
 * Drives the two map widgets of the photo viewer, a Google Maps view for map types 0 (roadmap) and
 * 1 (satellite) and an osmdroid view for type 2 (online OSM) and type 3 and up (offline maps
 * listed in the project file), showing only one of them at a time. Two slots, chosen by mapMode
 * and flipped by the toggle button, each keep their own map type, zoom and center in parallel
 * arrays. setupLayers must run first: it creates the photo marker layer on the Google view and the
 * geo-object layer on the OSM view, which later calls use without null checks. Every later step
 * passes through those two layers: showPhoto gives them the photo, switchMapType and applyMapType
 * change the visible map, refreshSettings re-reads preferences, and fetchTiles blocks a worker
 * thread while UI-thread tasks move the map and snapshot it.
 */
package ru.zalritia.android.geocam.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.GeoobjectOsmOverlay;
import ru.zalritia.android.geocam.geoobjects.GeoobjectGoogleOverlay;
import ru.zalritia.android.geocam.marker.DrawStyle;
import ru.zalritia.android.geocam.marker.MarkerPainter;
import ru.zalritia.android.geocam.marker.PhotoListMarkerOverlay;
import ru.zalritia.android.geocam.marker.PhotoMarkerOverlay;
import ru.zalritia.android.geocam.maps.MapXmlParser;
import org.maps.SmapTileProvider;
import ru.zalritia.android.geocam.compass.MarkerRenderer;
import ru.zalritia.android.geocam.compass.PhotoListOverlay;
import ru.zalritia.android.geocam.compass.PhotoOverlay;
import ru.zalritia.android.geocam.report.ReportFile;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.coords.MarkerXmlWriter;

public final class MapViewManager
        implements View.OnClickListener
{
    /**
     * Host activity, used for view lookup, strings, preferences, runOnUiThread and as the source
     * of the current photo.
     */
    GeoPhotoViewer photoViewer;
    /**
     * Visible only while the current slot's map type is below 2.
     */
    MapView googleMapView;
    /**
     * Visible only while the current slot's map type is 2 or higher.
     */
    org.osmdroid.views.MapView osmMapView;
    /**
     * One proxy instance, handed to every OSM overlay this class creates.
     */
    private org.osmdroid.ResourceProxy osmResourceProxy;
    /**
     * Lives on the Google view's overlay list; null until setupLayers runs.
     */
    private PhotoMarkerOverlay markerLayer;
    /**
     * Lives on the OSM view's overlay list; null until setupLayers runs.
     */
    private PhotoOverlay geoObjectLayer;
    /**
     * Map type names indexed by map type id, built lazily by switchMapType or showPhoto; length is
     * 3 plus the number of offline maps in the project.
     */
    String[] mapTypeNames;
    /**
     * While true, setupLayers hides the new layers and showPhoto keeps the saved centers instead
     * of clearing them.
     */
    private boolean firstLoad;
    /**
     * Position in an overlay list of the geo-object overlay added last; a single value shared by
     * both map views, starting at 1 because setupLayers leaves exactly one layer at index 0 of
     * each list.
     */
    private int overlayIndex = 1;
    /**
     * savedCenters, savedZooms and mapTypes are indexed by slot, 0 or 1, the same range as
     * mapMode.
     */
    private GeoPoint[] savedCenters = new GeoPoint[2];
    int[] savedZooms = new int[2];
    int[] mapTypes = new int[2];
    /**
     * Current slot, always 0 or 1; selects the entry of mapTypes, savedZooms and savedCenters in
     * use.
     */
    int mapMode;
    /**
     * Becomes true after the first showPhoto with a photo, so the forced switch to the slot's map
     * and zoom 15 happen only once.
     */
    private boolean mapZoomed = false;
    private String degreeLabel;
    private char meterSymbol;
    private ImageButton mapTypeButton;
    private ImageButton toggleButton;
    private TextView statusText;
    private TextView infoText;
    private TextView spacingText;
    /**
     * Cancelled in stopRefreshTimer; after that it cannot schedule again.
     */
    private Timer refreshTimer;

    /**
     * Wires both map views and the buttons from the viewer's layout, so it must run after the
     * viewer has set its content view.
     */
    public MapViewManager(GeoPhotoViewer viewer)
    {
        photoViewer = viewer;

        googleMapView = (MapView) photoViewer.findViewById(ViewIds.map_google);
        googleMapView.setBuiltInZoomControls(true);

        osmMapView = (org.osmdroid.views.MapView) photoViewer.findViewById(ViewIds.map_osm);
        googleMapView.setBuiltInZoomControls(true);
        osmMapView.setBuiltInZoomControls(true);

        statusText = (TextView) photoViewer.findViewById(ViewIds.osm_attribution);
        statusText.setVisibility(View.GONE);

        // The OSM view's minimum size is set to twice the screen size in each direction, e.g. a
        // 480x800 screen gives 960x1600.
        DisplayMetrics metrics = new DisplayMetrics();
        photoViewer.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        osmMapView.setMinimumHeight(metrics.heightPixels * 2);
        osmMapView.setMinimumWidth(metrics.widthPixels   * 2);

        osmResourceProxy = new org.osmdroid.DefaultResourceProxyImpl(App.getContext());

        // Slot defaults when no preference is stored: slot 0 shows Google roadmap (0), slot 1
        // Google satellite (1).
        mapTypes[0] = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("type_map_0", 0);
        mapTypes[1] = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("type_map_1", 1);

        mapTypeButton = (ImageButton) photoViewer.findViewById(ViewIds.map_type_button);
        mapTypeButton.setOnClickListener(this);

        toggleButton = (ImageButton) photoViewer.findViewById(ViewIds.map_toggle_button);
        toggleButton.setOnClickListener(this);

        infoText = (TextView) photoViewer.findViewById(ViewIds.photo_info);
        spacingText = (TextView) photoViewer.findViewById(ViewIds.map_title);

        // degreeLabel is put before the azimuth number in buildPhotoInfo.
        degreeLabel = photoViewer.getString(StringIds.azimuth);
        // Only the first character of the short metre string is kept, because buildPhotoInfo
        // prints it with %c.
        meterSymbol = photoViewer.getString(StringIds.meter_short).charAt(0);
        // The task first runs at once and then every 1000 ms on the Timer's own background thread.
        refreshTimer = new Timer();
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        refreshTimer.schedule(new ZoomTimerTask(this, handler), 0, 1000);
    }

    // Bits: 1 accuracy, 2 sensor, 4 user, 8 actual, 0x10 metric units
    private static int readMarkerFlags(SharedPreferences sharedPreferences)
    {
        // The actual-marker option excludes the sensor and user bits: actual plus accuracy in
        // metric gives 8|1|0x10 = 25, while sensor, user and accuracy give 2|4|1|0x10 = 23.
        int markerFlags;

        if(sharedPreferences.getBoolean("actual_marker", false))
            markerFlags = 8;
        else
        {
            markerFlags = sharedPreferences.getBoolean("sensor_marker", false) ? 2 : 0;
            if(sharedPreferences.getBoolean("user_marker", false))
                markerFlags |= 4;
        }
        // The accuracy bit is added whichever of the branches above was taken.
        if(sharedPreferences.getBoolean("acc_marker", false))
            markerFlags |= 1;
        // A missing meter_or_inch preference defaults to App.units, so the metric bit is set
        // unless another unit value is stored.
        if(sharedPreferences.getString("meter_or_inch", App.units).equals(App.units))
            markerFlags |= 0x10;
        return markerFlags;
    }

    /**
     * The numbers are stored as strings; returns -1 both when the key is absent and when the value
     * does not parse, e.g. "20" gives 20 and "abc" gives -1.
     */
    private static int readIntPref(SharedPreferences sharedPreferences, String key)
    {
        int result = -1;
        String value = sharedPreferences.getString(key, null);
        if(value != null)
            try
            {
                result = Integer.valueOf(value).intValue();
            }
            catch(NumberFormatException numberformatexception) { }
        return result;
    }

    // Binary search for the scale step whose on-screen length is just below the given pixel width
    static int findScaleIndex(int ai[], double d, int i)
    {
        // ai must be ascending; d converts an entry to pixels and i is the target width. The loop
        // returns j once ai[j]*d < i < ai[j+1]*d. With no such pair it converges on l, giving the
        // last index when every entry is shorter than i and 0 when none is. An empty array returns
        // -1.
        int j;
        int k;
        int l;
        l = ai.length - 1;
        k = 0;
        // Trace with d = 0.5 and i = 80 over the scale steps: j=8 gives 2500, not below 80, so
        // l=8; j=4 gives 100, so l=4; j=2 gives 25 and next 50 is not above 80, so k=3; j=3 gives
        // 50 and next 100 is above 80, returning 3 (100 m).
        while(k < l)
        {
            j = (k + l) / 2;
            if(!(ai[j] * d < i))
            {
                l = j;
                continue;
            }
            // An entry exactly equal to i is not accepted here, so the search moves right and can
            // end on the index whose length equals i.
            if(ai[j + 1] * d > i)
                return j;
            k = j + 1;
        }
        j = l;
        return j;
    }

    /**
     * Produces a static map URL for the Google view's current state; the view's zoom level is
     * lowered by one and its pixel size is sent as the image size.
     */
    static String buildGoogleMapUrl(MapView view)
    {
        GeoPoint center = view.getMapCenter();
        StringBuilder builder = new StringBuilder("http://maps.google.com/staticmap?");
        // Locale.US keeps a dot as decimal separator, and %f prints six decimals, so a center of
        // 12345678 E6 becomes 12.345678; with zoom 15 and a 480x800 view the tail is
        // &zoom=14&size=480x800&maptype=roadmap.
        builder.append(String.format(Locale.US, "center=%f,%f", Double.valueOf(center.getLatitudeE6() / 1E06),
                Double.valueOf(center.getLongitudeE6() / 1E06))).append("&zoom=").append(view.getZoomLevel() - 1)
                .append("&size=").append(view.getWidth()).append('x').append(view.getHeight()).append("&maptype=")
                .append(view.isSatellite() ? "satellite" : "roadmap");
        return builder.toString();
    }

    /**
     * Same layout as the Google URL, with maptype fixed at 2, the id switchMapType uses for online
     * OSM.
     */
    static String buildOsmMapUrl(org.osmdroid.views.MapView view)
    {
        org.osmdroid.api.IGeoPoint center = view.getMapCenter();
        // The osmdroid center is copied into a Google GeoPoint only to reuse its E6 getters.
        GeoPoint point = new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
        StringBuilder builder = new StringBuilder("http://tile.openstreetmap.org/staticmap?");
        builder.append(String.format(Locale.US, "center=%f,%f", Double.valueOf(point.getLatitudeE6() / 1E06),
                Double.valueOf(point.getLongitudeE6() / 1E06))).append("&zoom=").append(view.getZoomLevel() - 1).append("&size=")
                .append(view.getWidth()).append('x').append(view.getHeight()).append("&maptype=2");
        return builder.toString();
    }

    static String buildOfflineMapUrl(org.osmdroid.views.MapView view, int mapType)
    {
        org.osmdroid.api.IGeoPoint center = view.getMapCenter();
        GeoPoint point = new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6());
        StringBuilder builder = new StringBuilder("file://smap/");
        // The path segment comes from LocationProvider.getCurrent(), which is not null-checked here. If that returns
        // null, this throws.
        builder.append(maps.location.LocationProvider.getCurrent().title).append("/")
                .append(String.format(Locale.US, "center=%f,%f", Double.valueOf(point.getLatitudeE6() / 1E06),
                Double.valueOf(point.getLongitudeE6() / 1E06))).append("&zoom=").append(view.getZoomLevel() - 1).append("&size=")
                .append(view.getWidth()).append('x').append(view.getHeight()).append("&maptype=")
                .append(Integer.toString(mapType));
        return builder.toString();
    }

    /**
     * Builds the info line for a photo: a position label, coordinates with longitude text, an
     * accuracy figure and the azimuth with its accuracy. Values left at -1 are left out of the
     * line.
     */
    private String buildPhotoInfo(GeoPhoto photo, int status)
    {
        double lat, lon;
        float accuracy = -1f, azimuth = -1f, azimuthAccuracy = -1F;
        String text;
        // Bit 4 of the status picks the user-set position and azimuth; that branch has no accuracy
        // value, so no ± distance is printed for it.
        if((status & 4) > 0)
        {
            lat = photo.uLat;
            lon = photo.uLon;
            azimuth = photo.uAz;

            text = photoViewer.getString(StringIds.user_position);
        } else

        {
            // Otherwise the GPS fix is used, with the azimuth and its accuracy taken from element
            // 0 of the photo's orientation arrays when they exist.
            lat = photo.lat;
            lon = photo.lon;
            accuracy = photo.acc;
            if(photo.or != null)
            {
                azimuth = photo.or[0];
                if(photo.orAcc != null)
                    azimuthAccuracy = photo.orAcc[0];
            }
            text = photoViewer.getString(StringIds.gps_position);
        }
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(text).append(" : ");
        // A position of exactly 0,0 is treated as no position; the label is then followed only by
        // the azimuth part, if any.
        if(lat != 0.0D || lon != 0.0D)
        {
            stringbuilder.append(GeoUtils.formatCoordinates(lat, lon));
            stringbuilder.append(GeoUtils.formatLongitude(lon));
            if(accuracy >= 0.0F)
            {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(photoViewer);
                // Same unit rule as readMarkerFlags: a stored value equal to App.units, or none at
                // all, means metric.
                if(sharedPreferences.getString("meter_or_inch", App.units).equals(App.units))
                {
                    stringbuilder.append(String.format(" \u00b1%d%c ", new Object[] {
                            Integer.valueOf((int)photo.acc), Character.valueOf(meterSymbol)
                    }));
                } else
                {
                    // Imperial accuracy is converted to feet and truncated, e.g. 12.7 gives 12.7 *
                    // 3.28084 = 41.67, shown as ±41', while metric shows ±12 followed by
                    // meterSymbol.
                    char c = "'".charAt(0);
                    stringbuilder.append(String.format(" \u00b1%d%c ", new Object[] {
                        Integer.valueOf((int)((float)photo.acc * 3.28084F)), Character.valueOf(c)
                    }));
                }
            } else
            {
                stringbuilder.append(" ");
            }
        }
        // The azimuth is printed with no decimals, so 123.6 shows as 124.
        if(azimuth >= 0.0F)
        {
            stringbuilder.append(String.format("%s %.0f\u02da ", new Object[] {
                degreeLabel, Float.valueOf(azimuth)
            }));
            // Azimuth accuracy is rounded up, e.g. 4.2 shows as ±5, followed by a space instead of
            // a unit symbol.
            if(azimuthAccuracy >= 0.0F)
            {
                stringbuilder.append(String.format(" \u00b1%d%c ", new Object[] {
                        Integer.valueOf((int)Math.ceil(azimuthAccuracy)), Character.valueOf(' ')
                }));
            }
        }
        return stringbuilder.toString();
    }

    /**
     * Draws a scale bar in a strip barHeight pixels tall along the bottom of the canvas: a frame,
     * a tick every step width, a filled middle third in every other segment, and a distance label
     * under the first segment.
     */
    static void drawScaleBar(MapViewManager manager, Canvas canvas, double pixelsPerMeter, int mapType, float barHeight)
    {
        int steps[] = {
            10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000,
            2000000, 5000000
        };
        // Width and height minus one keep the right and bottom frame lines inside the canvas.
        float right = canvas.getWidth() - 1;
        float bottom = canvas.getHeight() - 1;
        float top = bottom - barHeight;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-16777216);
        canvas.drawRect(0.0F, top, right, bottom, paint);
        paint.setColor(-16777216);
        // The target segment is a sixth of the canvas width; at 480 px wide and 0.5 px per metre
        // that is 80 px, and findScaleIndex picks 100 m, drawn 50 px wide.
        int step = steps[findScaleIndex(steps, pixelsPerMeter, canvas.getWidth() / 6)];
        float stepWidth = (float)(step * pixelsPerMeter);
        // every other segment of the bar is filled
        boolean filled = true;
        // Ticks start one step in from the left edge and stop before the right frame line, so a
        // wide step on a narrow canvas can draw no ticks.
        for(float x = stepWidth; x < right; x += stepWidth)
        {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, bottom, x, top, paint);
            if(filled)
            {
                paint.setStyle(Paint.Style.FILL);
                // Each filled block spans one whole segment, starting at the tick.
                canvas.drawRect(x, top + barHeight / 3.0F, x + stepWidth, bottom - barHeight / 3.0F, paint);
            }
            filled = !filled;
        }
        String format;
        if(PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("meter_or_inch", App.units).equals(App.units))
        {
            // Metric labels switch to kilometres from 1000 m on, by integer division, so 2000
            // shows as 2 km.
            if(step >= 1000)
            {
                step /= 1000;
                format = "%d" + manager.photoViewer.getString(StringIds.kilometer_short);
            } else
            {
                format = "%d" + manager.photoViewer.getString(StringIds.meter_short);
            }
        } else
        {
            // Imperial labels convert metres to whole feet first, switching to miles from 5280 ft:
            // 500 m gives 1640 ft, 2000 m gives 6561 ft, shown as 1 mile after integer division.
            step = (int)(step * 3.28084F);
            if(step >= 5280)
            {
                step /= 5280;
                format = "%d" + manager.photoViewer.getString(StringIds.mile_short);
            } else
            {
                format = "%d" + manager.photoViewer.getString(StringIds.foot_short);
            }
        }
        String label = String.format(format, Integer.valueOf(step));
        // Centres the label under the first segment using the paint's text width.
        float labelX = (stepWidth - paint.measureText(label)) / 2.0F;
        float density = App.getContext().getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SERIF);
        // Text size is six density-independent pixels.
        paint.setTextSize(density * 6.0F);
        canvas.drawText(label, labelX, bottom - 1.0F, paint);
        if(mapType == 2)
            canvas.drawText(App.getContext().getResources().getString(StringIds.osm_copyright), 0.0F, 0.0F, paint);
    }

    /**
     * Rebuilds the geo-object overlay for a photo on whichever view the current slot's map type
     * uses. The previous overlay at overlayIndex is removed first, and the new one is added only
     * when the photo has geo objects. Nothing happens for a null photo.
     */
    private void addGeoObjectOverlays(GeoPhoto photo)
    {
        if(photo == null)
            return;
        // Google branch for map types 0 and 1; the else branch repeats the same steps with
        // osmdroid overlay and item classes.
        if(mapTypes[mapMode] < 2)
        {
            // Any geo-object selection held in GeoEditor is cleared, since the overlay it referred
            // to is replaced.
            GeoEditor.selectedGeoobject = -1;
            // Removal happens only when the list has more than overlayIndex entries.
            if(googleMapView.getOverlays().size() > overlayIndex)
                googleMapView.getOverlays().remove(overlayIndex);
            if(photo.countGeoobjects > 0)
            {
                List overlays = googleMapView.getOverlays();
                Drawable bg = App.getContext().getResources().getDrawable(DrawableIds.geoobject_marker);
                GeoobjectGoogleOverlay geoObjectOverlay = new GeoobjectGoogleOverlay(bg);
                geoObjectOverlay.setPhoto(photo);
                int countObj = photo.countGeoobjects;
                int objectIndex;
                int objectId;
                int typeIdx;
                int pointsCount = 0;
                int point = 0;
                ArrayList geoPoints = null;
                int countPointGeoobj[] = null;
                String nameObject[] = null;
                int propsObjs[] = null;
                countPointGeoobj = new int[countObj];
                nameObject = new String[countObj];
                geoPoints = new ArrayList<GeoPoint2>();
                propsObjs = new int [countObj * 4];
                // Geo-object arrays are read with fixed strides: four property ints per object
                // (slot 3 holds a point count for type 3) and six location doubles, of which
                // offsets 0 and 2 are used as latitude and longitude.
                for(int i = 0; i < photo.countGeoobjects; i++)
                {
                    objectId = photo.typeGeoobject[i];
                    objectIndex = App.markerIndex(i, photo.propertyGeoobject );
                    // The icon index combines the object type and the marker index in blocks of
                    // ten, e.g. type 2 with marker index 3 gives 13; a negative result or type 11
                    // skips the object and adds no item.
                    typeIdx = ( objectId - 1) * 10 + objectIndex;
                    if(typeIdx < 0 || objectId == 11)
                    {
                        continue;
                    }
                    // Type 3 objects take their point count from property slot 3 and read that
                    // many entries from pointsGeoobject. Each point becomes its own item.
                    if(objectId == 3)
                    {
                        int bitmap = 0;
                        // Extras are packed densely by pointsCount, not by i, so only the first
                        // pointsCount entries of nameObject, countPointGeoobj and propsObjs are
                        // filled and the rest stay null or 0.
                        bitmap = photo.propertyGeoobject[i * 4 + 3];
                        Drawable bgPoint = App.getContext().getResources().getDrawable(DrawableIds.geoobject_marker);
                        nameObject[pointsCount] = photo.nameGeoobject[i];
                        countPointGeoobj[pointsCount] = bitmap;
                        propsObjs[pointsCount * 4 ] = photo.propertyGeoobject[i * 4 ];
                        propsObjs[pointsCount * 4 + 1] = photo.propertyGeoobject[i * 4 + 1];
                        propsObjs[pointsCount * 4 + 2] = photo.propertyGeoobject[i * 4 + 2];
                        propsObjs[pointsCount * 4 + 3] = photo.propertyGeoobject[i * 4 + 3];
                        pointsCount++;
                        // point is a running cursor over pointsGeoobject shared by all type 3
                        // objects. With objects of types {1,3,2} and 4 points on the second, the
                        // overlay gets 6 items and points 0 to 3 are used.
                        for(int j = 0; j < bitmap; j++)
                        {
                          // All points of one object share the same Drawable, and its bounds are
                          // set to an empty rectangle, so the point items get no visible marker
                          // image.
                          bgPoint.setBounds(0,0,0,0);
                          GeoPoint2 geoPoint = (GeoPoint2) photo.pointsGeoobject.get(point);
                          geoPoints.add(geoPoint);
                          // Degrees become microdegrees by truncation toward zero, e.g. 12.3456789
                          // becomes 12345678.
                          OverlayItem overlayItem = new OverlayItem( new GeoPoint((int)(geoPoint.latitude * 1.E6),(int)( geoPoint.longitude * 1.E6)), geoPoint.name, photo.nameGeoobject[i]);
                          overlayItem.setMarker(bgPoint);
                          geoObjectOverlay.addItem(overlayItem);
                          point ++ ;
                        }
                    } else
                    {
                    Drawable drawable = null;
                    int bitmap = 0;
                    // Types 1 and 2 use an icon resource id looked up by the combined index; other
                    // types use the generic marker drawable.
                    if(objectId < 3)
                    {
                    bitmap = App.iconIdsSet1[typeIdx].intValue();
                    drawable = App.getContext().getResources().getDrawable(bitmap);
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                     // Type 1 icons are centred on the point; type 2 icons sit with their bottom
                     // centre on it.
                     if(objectId == 1)
                             drawable.setBounds(-width / 2, -height / 2, width / 2, height / 2);
                     else
                             drawable.setBounds(-width / 2, -height, width / 2, 0);
                     } else
                      {
                       drawable = App.getContext().getResources().getDrawable(DrawableIds.geoobject_marker);
                       int width = drawable.getIntrinsicWidth();
                       int height = drawable.getIntrinsicHeight();
                       drawable.setBounds(-width / 2, -height / 2, width / 2, height / 2);
                      }
                    // Non-point objects get one item at the object's own location, with an empty
                    // snippet.
                    OverlayItem overlayItem = new OverlayItem(new GeoPoint((int)(photo.locationGeoobject[i * 6 ] * 1E6), (int)(photo.locationGeoobject[i * 6 + 2]  * 1E6)), photo.nameGeoobject[i], "");
                       overlayItem.setMarker(drawable);
                       geoObjectOverlay.addItem(overlayItem);
                    }
                }
             // The packed point data goes to the overlay before it is added to the map.
             geoObjectOverlay.setExtras(nameObject, countPointGeoobj, geoPoints, propsObjs);
             overlays.add(geoObjectOverlay);
             // Records where the new overlay went, so the next rebuild or refreshSettings can
             // remove it.
             overlayIndex = googleMapView.getOverlays().size() - 1;
            }
        } else
        {
            GeoEditor.selectedGeoobject = -1;
            // Uses the same overlayIndex as the Google branch, against the OSM view's list.
            if(osmMapView.getOverlays().size() > overlayIndex)
                osmMapView.getOverlays().remove(overlayIndex);
            if(photo.countGeoobjects > 0)
            {
                List overlays = osmMapView.getOverlays();
                Drawable bg = App.getContext().getResources().getDrawable(DrawableIds.geoobject_marker);
                GeoobjectOsmOverlay osmOverlay = new GeoobjectOsmOverlay(bg, osmResourceProxy);
                osmOverlay.setPhoto(photo);
                int countObj = photo.countGeoobjects;
                int objectIndex;
                int objectId;
                int typeIdx;
                int pointsCount = 0;
                int point = 0;
                ArrayList geoPoints = null;
                int countPointGeoobj[] = null;
                String nameObject[] = null;
                int propsObjs[] = null;
                countPointGeoobj = new int[countObj];
                nameObject = new String[countObj];
                geoPoints = new ArrayList<GeoPoint2>();
                propsObjs = new int [countObj * 4];
                for(int i = 0; i < photo.countGeoobjects; i++)
                {
                    objectId = photo.typeGeoobject[i];
                    objectIndex = App.markerIndex(i, photo.propertyGeoobject);
                    typeIdx = ( objectId - 1) * 10 + objectIndex;
                    if(typeIdx < 0 || objectId == 11)
                        continue;
                     if(objectId == 3)
                     {
                      int bitmap = 0;
                      bitmap = photo.propertyGeoobject[i * 4 + 3];
                      Drawable bgPoint = App.getContext().getResources().getDrawable(DrawableIds.geoobject_marker);
                      nameObject[pointsCount] = photo.nameGeoobject[i];
                      countPointGeoobj[pointsCount] = bitmap;
                      propsObjs[pointsCount * 4 ] = photo.propertyGeoobject[i * 4 ];
                      propsObjs[pointsCount * 4 + 1] = photo.propertyGeoobject[i * 4 + 1];
                      propsObjs[pointsCount * 4 + 2] = photo.propertyGeoobject[i * 4 + 2];
                      propsObjs[pointsCount * 4 + 3] = photo.propertyGeoobject[i * 4 + 3];
                      pointsCount++;
                      for(int j = 0; j < bitmap; j++)
                      {
                       bgPoint.setBounds(0,0,0,0);
                       GeoPoint2 geoPoint = (GeoPoint2) photo.pointsGeoobject.get(point);
                       geoPoints.add(geoPoint);
                       // osmdroid items take the point from GeoUtils.toOsmPoint in degrees, with
                       // the title first and the position last.
                       org.osmdroid.views.overlay.OverlayItem overlayItem = new org.osmdroid.views.overlay.OverlayItem(geoPoint.name, photo.nameGeoobject[i], GeoUtils.toOsmPoint(geoPoint.latitude, geoPoint.longitude));
                       overlayItem.setMarker(bgPoint);
                       osmOverlay.addItem(overlayItem);
                       point ++ ;
                      }
                    } else
                    {
                     Drawable drawable = null;
                     int bitmap = 0;
                     if(objectId < 3)
                     {
                      bitmap = App.iconIdsSet1[typeIdx].intValue();
                      drawable = App.getContext().getResources().getDrawable(bitmap);
                      int width = drawable.getIntrinsicWidth();
                      int height = drawable.getIntrinsicHeight();
                      if(objectId == 1)
                              drawable.setBounds(-width / 2, -height / 2, width / 2, height / 2);
                      else
                              drawable.setBounds(-width / 2, -height, width / 2, 0);
                     } else
                     {
                      drawable = App.getContext().getResources().getDrawable(DrawableIds.geoobject_marker);
                      int width = drawable.getIntrinsicWidth();
                      int height = drawable.getIntrinsicHeight();
                      drawable.setBounds(-width / 2, -height / 2, width / 2, height / 2);
                     }
                     // Same location offsets 0 and 2 as the Google branch, passed in degrees.
                     org.osmdroid.views.overlay.OverlayItem overlayItem = new org.osmdroid.views.overlay.OverlayItem( photo.nameGeoobject[i], "", GeoUtils.toOsmPoint(photo.locationGeoobject[i * 6], photo.locationGeoobject[i * 6 + 2]));
                        overlayItem.setMarker(drawable);
                        osmOverlay.addItem(overlayItem);
                     }
               }
             osmOverlay.setExtras(nameObject, countPointGeoobj, geoPoints, propsObjs);
             overlays.add(osmOverlay);
             // Records where the new overlay went, so the next rebuild or refreshSettings can
             // remove it.
             overlayIndex = osmMapView.getOverlays().size() - 1;
          }
        }
    }


    /**
     * Shows the map for map type id mapId. It toggles visibility, switches Google satellite mode
     * or swaps the OSM tile source, refreshes the title line and rebuilds the geo-object overlay.
     */
    final void switchMapType(int mapId)
    {
        // Names are built once from the project's data file: three fixed entries, then the
        // project's offline map names, or none when the project or its list is null.
        if(mapTypeNames == null || mapTypeNames.length == 0)
        {
            File dir = ProjectFiles.getProjectDir(photoViewer.getProjectName());
            dir = ProjectFiles.getProjectDataFile(dir);

            ProjectInfo project = ru.zalritia.android.geocam.storage.ProjectFiles.loadProject(dir);
            String s = "Google Maps " + App.getContext().getResources().getString(StringIds.satellite);
            int length = 0;
            if(project != null && project.smapNames != null)
                length= project.smapNames.length;

            mapTypeNames = new String[3 + length];
            mapTypeNames[0] = "Google Maps";
            mapTypeNames[1] = s;
            mapTypeNames[2] = "OSM";
            for(int i = 0; i < length; i++)
                mapTypeNames[i + 3] = project.smapNames[i];

        }
        // An id beyond the known names falls back to Google roadmap; with two offline maps the
        // list has 5 names, so id 6 shows type 0.
        if(mapId >= mapTypeNames.length)
            mapId = 0;
        // Cases run in the order 0, 2, 1; every id of 3 or more goes to the offline branch.
        switch(mapId)
        {
        case 0:
            googleMapView.setVisibility(View.VISIBLE);
            osmMapView.setVisibility(View.GONE);
            googleMapView.setSatellite(false);
            googleMapView.setBuiltInZoomControls(true);
            statusText.setVisibility(View.GONE);
            updateScaleText(googleMapView.getZoomLevel(), mapId);
            addGeoObjectOverlays(photoViewer.getPhoto());

            break;

        // Online OSM: the tile source is reset through SmapTileProvider and the zoom is forced to
        // 15.
        case 2:
            googleMapView.setVisibility(View.GONE);
            osmMapView.setVisibility(View.VISIBLE);
            osmMapView.setMultiTouchControls(true);
            // The current overlays are copied before setMap and appended again after it, so the
            // layers stay on the view across the tile source change.
            List overlays = new ArrayList(osmMapView.getOverlays());
            SmapTileProvider.setMap(osmMapView, false, null);
            osmMapView.getOverlays().addAll(overlays);
            osmMapView.getController().setZoom(15);
            if(geoObjectLayer != null)
                geoObjectLayer.invalidate();
            statusText.setVisibility(View.VISIBLE);
            updateScaleText(osmMapView.getZoomLevel(), mapId);

            addGeoObjectOverlays(photoViewer.getPhoto());
            break;

        case 1:
            googleMapView.setSatellite(true);
            googleMapView.setBuiltInZoomControls(true);
            googleMapView.setVisibility(View.VISIBLE);
            osmMapView.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            updateScaleText(googleMapView.getZoomLevel(), mapId);
            addGeoObjectOverlays(photoViewer.getPhoto());
            break;

        default:
            // offline map from a local file
            googleMapView.setVisibility(View.GONE);
            osmMapView.setVisibility(View.VISIBLE);
            osmMapView.setMultiTouchControls(true);

            // The offline map's zoom is the current zoom plus the location provider's levelOffset,
            // or plus 0 when there is no provider; e.g. zoom 14 and offset -2 gives 12.
            int declination = 0;
            if(maps.location.LocationProvider.getCurrent() != null)
                 declination = maps.location.LocationProvider.getCurrent().levelOffset;
            int zoom = osmMapView.getZoomLevel() + declination;
            List overlays2 = new ArrayList(osmMapView.getOverlays());
            // The chosen name is a file inside the offline map directory; MapXmlParser reads its
            // description before SmapTileProvider switches to it.
            File fsmap = new File(App.getSmapDir(), mapTypeNames[mapId]);
            org.maps.MapInfo info = MapXmlParser.parse(fsmap.getPath());
            SmapTileProvider.setMap(osmMapView, true, info);
            osmMapView.getOverlays().addAll(overlays2);
            osmMapView.getController().setZoom(zoom);
            if(geoObjectLayer != null)
                geoObjectLayer.invalidate();
            // The attribution text is shown only for online OSM.
            statusText.setVisibility(View.GONE);
            updateScaleText(osmMapView.getZoomLevel(), mapId);

            addGeoObjectOverlays(photoViewer.getPhoto());
            break;
        }
    }

    /**
     * Restores a slot, 0 or 1, to its map type, then moves the matching view to that slot's saved
     * zoom and center.
     */
    final void applyMapType(int position)
    {
        switchMapType(mapTypes[position]);
        // The Google view is never left below zoom 4, which also covers a slot whose saved zoom is
        // still 0.
        if(mapTypes[position] < 2)
        {
            MapController controller = googleMapView.getController();
            controller.setZoom(savedZooms[position]);
            if(savedCenters[position] != null)
                controller.setCenter(savedCenters[position]);
            if(googleMapView.getZoomLevel() < 4)
                controller.setZoom(4);
            googleMapView.invalidate();
        } else
        {
            org.osmdroid.views.MapController controller = osmMapView.getController();
            if(savedCenters[position] != null)
                controller.setCenter(new org.osmdroid.util.GeoPoint(savedCenters[position].getLatitudeE6(), savedCenters[position].getLongitudeE6()));
            // Online OSM with a saved zoom below 4, including an unsaved 0, jumps to zoom 16.
            // Offline maps take the saved zoom as is.
            if(savedZooms[position] < 4 && mapTypes[position] == 2)
                controller.setZoom(16);
            else
                controller.setZoom(savedZooms[position]);
            if(geoObjectLayer != null)
                geoObjectLayer.invalidate();
            osmMapView.invalidate();
        }
    }

    /**
     * Stores the visible view's center and zoom in the current slot, then fills unset values of
     * the other slot so later restores and getMapState have something to use.
     */
    private void saveMapState()
    {
        int id = mapMode;
        GeoPoint point;
        int zl;
        // Which view is read depends on the slot's map type, matching the visibility switchMapType
        // set.
        if(mapTypes[mapMode] < 2)
        {
            MapView mapView = googleMapView;
            point = mapView.getMapCenter();
            zl = mapView.getZoomLevel();
        } else
        {
            org.osmdroid.views.MapView mapView = osmMapView;
            org.osmdroid.api.IGeoPoint pointOsm = mapView.getMapCenter();
            point = new GeoPoint(pointOsm.getLatitudeE6(), pointOsm.getLongitudeE6());
            zl = mapView.getZoomLevel();
        }
        savedZooms[id] = zl;
        savedCenters[id] = point;
        // An unset slot 1 zoom becomes the larger of 16 and slot 0's zoom minus 3, e.g. 12 gives
        // 16 and 20 gives 17.
        if(savedZooms[1] == 0)
            savedZooms[1] = Math.max(16, savedZooms[0] - 3);
        // Missing centers are copied from the point just saved, so after this call both slots have
        // a center.
        if(savedCenters[0] == null)
            savedCenters[0] = point;
        if(savedCenters[1] == null)
            savedCenters[1] = point;
    }

    public final int getMapMode()
    {
        return mapMode;
    }

    /**
     * Replaces both views' overlays with a fresh marker layer and geo-object layer; i == 1 picks
     * the photo-list variants needed by setPhotoList, any other value the single-photo ones.
     */
    public final void setupLayers(int i)
    {
        PhotoMarkerOverlay markerOverlay; PhotoOverlay geoObjOverlay;

        // Clearing also drops any geo-object overlay that addGeoObjectOverlays added.
        googleMapView.getOverlays().clear();
        osmMapView.getOverlays().clear();
        if(i == 1)
        {
            markerOverlay = new PhotoListMarkerOverlay();
            geoObjOverlay = new PhotoListOverlay(osmResourceProxy);
        } else
        {
            markerOverlay = new PhotoMarkerOverlay();
            geoObjOverlay = new PhotoOverlay(osmResourceProxy);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(photoViewer);
        // Both layers start with the same marker flags.
        int markViewMode = readMarkerFlags(sharedPreferences);
        markerOverlay.setMode(markViewMode);
        geoObjOverlay.setMode(markViewMode);
        // Either value is -1 when its preference is missing or not a number.
        int spacingInPixel = readIntPref(sharedPreferences, "s_spc"), visibleObjectcnt = readIntPref(sharedPreferences, "s_cnt");
        // When a renderer cannot be loaded it is simply not attached, and later calls that ask the
        // layer for its renderer get null.
        MarkerPainter painter = MarkerPainter.load(photoViewer);
        if(painter != null)
        {
            painter.setSizes(spacingInPixel, visibleObjectcnt);
            markerOverlay.setRenderer(painter);
        }
        MarkerRenderer renderer = MarkerRenderer.getInstance(photoViewer);
        if(renderer != null)
        {
            renderer.updateSegmentSizes(spacingInPixel, visibleObjectcnt);
            geoObjOverlay.setRenderer(renderer);
        }
        markerLayer = markerOverlay;
        geoObjectLayer = geoObjOverlay;
        // When firstLoad is set, both layers start hidden.
        if(firstLoad)
        {
            markerLayer.hide();
            geoObjectLayer.hide();
        }
        // Each view gets exactly one layer here, at index 0, which is why overlayIndex starts at
        // 1.
        googleMapView.getOverlays().add(markerOverlay);
        osmMapView.getOverlays().add(geoObjOverlay);
    }

    /**
     * Fills the title line for map type id mapMode, which shadows the field and indexes
     * mapTypeNames, so the names must already be built. The line holds the map name, the zoom i,
     * the spacing preference with the short metre unit and an online or offline word.
     */
    public final void updateScaleText(int i, int mapMode)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // The spacing defaults to "20" when unset; unlike readIntPref, a stored non-number throws
        // NumberFormatException here.
        int j = Integer.parseInt(sharedPreferences.getString("s_spc", "20"));
        // Ids above 2 count as offline, so 0, 1 and 2 are shown as online.
        spacingText.setText(String.format("%s (%s %d/%s %d%s) %s", new Object[] {
            mapTypeNames[mapMode], App.getContext().getString(StringIds.zoom), Integer.valueOf(i), App.getContext().getString(StringIds.spacing), Integer.valueOf(j), App.getContext()
            .getString(StringIds.meter_short), mapMode > 2? App.getContext().getString(StringIds.offline) :App.getContext().getString(StringIds.online)
        }));
    }

    /**
     * Sets draw style i in both renderers, saves the list, then redraws both views.
     */
    public final void setDrawStyle(int i, DrawStyle drawStyle)
    {
        DrawStyle list2[] = null;
        MarkerPainter renderer = markerLayer.getRenderer();
        if(renderer != null)
        {
            renderer.setMarker(i, drawStyle);
            list2 = renderer.getMarkers();
        }
        MarkerRenderer renderer2 = geoObjectLayer.getRenderer();
        if(renderer2 != null)
        {
            renderer2.setSegment(i, drawStyle);
            // The saved list is the marker painter's when it exists, otherwise the geo-object
            // renderer's, and null when neither renderer is attached.
            if(list2 == null)
                list2 = renderer2.getSegments();
        }
        MarkerXmlWriter.saveMarkers(list2);
        googleMapView.invalidate();
        osmMapView.invalidate();
    }

    /**
     * The casts require that setupLayers(1) created the list layers; with the single-photo layers
     * they throw ClassCastException.
     */
    public final void setPhotoList(File file, ArrayList list)
    {
        ((PhotoListMarkerOverlay) markerLayer).setPhotos(file, list);
        ((PhotoListOverlay) geoObjectLayer).setPhotos(file, list);
        googleMapView.invalidate();
        osmMapView.invalidate();
    }

    /**
     * Same precondition as the two-argument overload; the extra list and index go unchanged to
     * both layers.
     */
    public final void setPhotoList(File file, ArrayList list, ArrayList list1, int i)
    {
        ((PhotoListMarkerOverlay) markerLayer).setPhotos(file, list, list1, i);
        ((PhotoListOverlay) geoObjectLayer).setPhotos(file, list, list1, i);
        googleMapView.invalidate();
        osmMapView.invalidate();
    }

    /**
     * Shows a photo on both layers and updates the info line. It builds the map type names the
     * same way switchMapType does, and on the first photo it switches to the slot's map type.
     */
    public final void showPhoto(GeoPhoto geoPhoto)
    {
        if(mapTypeNames == null || mapTypeNames.length == 0)
        {
            File dir = ProjectFiles.getProjectDir(photoViewer.getProjectName());
            dir = ProjectFiles.getProjectDataFile(dir);
            ProjectInfo project = ru.zalritia.android.geocam.storage.ProjectFiles.loadProject(dir);
            String s = "Google Maps " + App.getContext().getResources().getString(StringIds.satellite);
            int length = 0;
            if(project != null && project.smapNames != null)
                length = project.smapNames.length;
            mapTypeNames = new String[3 + length];
            mapTypeNames[0] = "Google Maps";
            mapTypeNames[1] = s;
            mapTypeNames[2] = "OSM";
            for(int l = 0; l < length; l++)
                mapTypeNames[l + 3] = project.smapNames[l];

        }
        // Except on the first load, saved centers are cleared, so the next saveMapState fills both
        // from the current center.
        if(!firstLoad)
        {
            savedCenters[0] = null;
            savedCenters[1] = null;
        }
        // With a null photo only the names and the center reset above take effect.
        if(geoPhoto != null)
        {
            markerLayer.setPhoto(geoPhoto);

            String infoString = null;
            geoObjectLayer.setPhoto(geoPhoto);
            // On the first load the layers are not invalidated; later loads invalidate them so
            // they redraw for the new photo.
            if(firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                    markerLayer.invalidate();
                    geoObjectLayer.invalidate();
            }
            int markerStatus = markerLayer.getMode();
            int geoStatus = geoObjectLayer.getMode();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            // Geo objects are drawn unless the view_geoobjects_map preference is turned off; it
            // defaults to on.
            if(sharedPreferences.getBoolean("view_geoobjects_map", true))
                    addGeoObjectOverlays(geoPhoto);
            // The info line comes from the layer on the visible view; a mode of -1 leaves
            // infoString null, which clears the text.
            if(mapTypes[mapMode] < 2)
            {
                if(markerStatus != -1)
                    infoString = buildPhotoInfo(geoPhoto, markerLayer.getStatus());
            } else
                if(geoStatus != -1)
                    infoString = buildPhotoInfo(geoPhoto, geoObjectLayer.getStatus());
            // Done once per instance: the first photo switches to the slot's map type and sets the
            // OSM zoom to 15 even when the Google view is the one showing.
            if(!mapZoomed)
            {
                switchMapType(mapTypes[mapMode]);
                osmMapView.getController().setZoom(15);
                mapZoomed = true;
            }
            infoText.setText(infoString);
            osmMapView.invalidate();
            googleMapView.invalidate();
        }
    }

    /**
     * Returns both slots as eight space-separated integers, type, zoom, latitude E6 and longitude
     * E6 per slot, e.g. "0 15 12345678 23456789 1 16 12345678 23456789".
     */
    public final String getMapState()
    {
        // Saving first makes sure both centers are set, so the getters below do not meet a null
        // center.
        saveMapState();
        int[] mapTypes2D = this.mapTypes;
        int[] zoomLevelsD = this.savedZooms;
        GeoPoint[] mapCentersD = this.savedCenters;
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < 2; i++)
        {
            builder.append(mapTypes2D[i]).append(' ').append(zoomLevelsD[i]).append(' ');
            GeoPoint geoPoint = mapCentersD[i];
            builder.append(geoPoint.getLatitudeE6()).append(' ').append(geoPoint.getLongitudeE6());
            if(i == 0)
                builder.append(' ');
        }
        return builder.toString();
    }

    /**
     * The marker painter's style wins; the geo-object renderer is asked only when there is no
     * painter, and null comes back when neither exists.
     */
    public final DrawStyle getDrawStyle(int pointIndex)
    {
        DrawStyle style = null;
        MarkerPainter renderer = markerLayer.getRenderer();
        if(renderer != null)
            style = renderer.getMarker(pointIndex);
        else
        {
            MarkerRenderer renderer2 = geoObjectLayer.getRenderer();
            if(renderer2 != null)
                style = renderer2.getSegment(pointIndex);
        }
        return style;
    }

    /**
     * Pushes the spacing and count to whichever renderers are attached, then redraws both views.
     */
    public final void setSpacing(int spacingInPixel, int visibleObjectcnt)
    {
        MarkerPainter renderer = markerLayer.getRenderer();
        if(renderer != null)
            renderer.setSizes(spacingInPixel, visibleObjectcnt);
        MarkerRenderer renderer2 = geoObjectLayer.getRenderer();
        if(renderer2 != null)
            renderer2.updateSegmentSizes(spacingInPixel, visibleObjectcnt);
        googleMapView.invalidate();
        osmMapView.invalidate();
    }

    /**
     * cancel stops future runs of the task, and purge drops it from the timer's queue.
     */
    public final void stopRefreshTimer()
    {
        refreshTimer.cancel();
        refreshTimer.purge();
    }

    /**
     * Blocks the calling thread while, for each of tileCount slots, it posts a step task to the UI
     * thread and waits for it. It then waits for tiles to load and posts a snapshot task that
     * fills the result array. tileCount may be at most 2, the length of mapTypes.
     */
    public final ReportFile[] fetchTiles(int tileScaleId, int tileCount)
    {
        ReportFile overlays[] = new ReportFile[tileCount];
        // Entries of the returned array start as null.
        for(int i = 0; i < tileCount; i++)
        {
            int k = mapTypes[i];
            CountDownLatch latch = new CountDownLatch(1);
            photoViewer.runOnUiThread(new MapStepRunnable(this, i, latch));
            try
            {
                // This wait has no timeout, so the loop cannot go on until the step task counts
                // the latch down; an interrupt ends the wait early and is swallowed.
                latch.await();
            }
            catch(InterruptedException interruptedexception) { }
            Context context = App.getContext();
            ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            boolean flag;
            if(networkinfo != null && networkinfo.isConnected())
                flag = true;
            else
                flag = false;
            // Tile wait times apply only with an active connection; offline, the snapshot is
            // posted without any wait.
            if(flag)
            {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(photoViewer);
                // connections other than Wi-Fi and mobile get no extra wait
                int l = 0;
                // Type 1 is Wi-Fi and waits wifi_map_upload_time seconds (default 3); type 0 is
                // mobile and waits mobile_map_upload_time seconds (default 8). A stored non-number
                // throws NumberFormatException.
                if(networkinfo != null && networkinfo.isConnected() && networkinfo.getType() == 1)
                    flag = true;
                else
                    flag = false;
                if(flag)
                {
                    l = Integer.valueOf(sharedpreferences.getString("wifi_map_upload_time", "3")).intValue() * 1000;
                } else
                {
                    if(networkinfo != null && networkinfo.isConnected() && networkinfo.getType() == 0)
                        flag = true;
                    else
                        flag = false;
                    if(flag)
                        l = Integer.valueOf(sharedpreferences.getString("mobile_map_upload_time", "8")).intValue() * 1000;
                }
                // Google and online OSM types wait the network-based time; offline map types wait
                // a fixed 2 s.
                if(k < 2)
                {
                    try
                    {
                        Thread.sleep(l);
                    }
                    catch(InterruptedException interruptedexception1) { }
                } else
                if(k == 2)
                {
                    try
                    {
                        Thread.sleep(l);
                    }
                    catch(InterruptedException interruptedexception2) { }
                } else
                {
                    try
                    {
                        Thread.sleep(2000L);
                    }
                    catch(InterruptedException interruptedexception3) { }
                }
            }
            // The snapshot gets the map type, the tile scale id, the slot index and the result
            // array to fill.
            CountDownLatch latch1 = new CountDownLatch(1);
            photoViewer.runOnUiThread(new MapSnapshotTask(this, k, tileScaleId, i, overlays, latch1));
            try
            {
                // This wait is capped at 2 seconds, and an interrupt is swallowed.
                latch1.await(2L, TimeUnit.SECONDS);
            }
            catch(InterruptedException interruptedexception4) { }
        }

        return overlays;
    }

    /**
     * Re-reads marker preferences and pushes them to both layers. It reloads missing renderers,
     * adds or removes the geo-object overlay to match view_geoobjects_map, and finally rewrites
     * the info line for the visible view.
     */
    public final void refreshSettings()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(photoViewer);
        int markerState = MapViewManager.readMarkerFlags(sharedPreferences);
        int mode = markerLayer.getMode();

        // Each layer is compared with the new flags on its own, since their modes can differ.
        if(markerState != mode)
        {
            markerLayer.setMode(markerState);
            // Only a change in the user (4) or sensor (2) bit redraws the layer: 0x11 to 0x13
            // differs by 0x02 and redraws, 0x11 to 0x10 differs by 0x01 and does not.
            if((0x4 & (mode ^ markerState)) > 0 || (0x2 & (mode ^ markerState)) > 0)
                markerLayer.invalidate();
            if(photoViewer != null)
            {
                GeoPhoto photo = photoViewer.getPhoto();
                if(photo != null)
                {
                    String s = buildPhotoInfo(photo, markerLayer.getStatus());
                    infoText.setText(s);
                }
            }
        }
        int markerSpacing = readIntPref(sharedPreferences, "s_spc");
        int visibleMarkers = readIntPref(sharedPreferences, "s_cnt");
        MarkerPainter markerpainter = markerLayer.getRenderer();
        // A renderer that failed to load at setup is tried again here; if it is still null, sizes
        // and overlay changes for this layer are skipped.
        if(markerpainter == null)
        {
            markerpainter = MarkerPainter.load(photoViewer);
            markerLayer.setRenderer(markerpainter);
        }
        if(markerpainter != null)
        {
            markerpainter.setSizes(markerSpacing, visibleMarkers);
            // Visibility 0 is View.VISIBLE, so only the shown map is invalidated.
            if(googleMapView.getVisibility() == 0)
                googleMapView.invalidate();
            // With geo objects turned off, the overlay at overlayIndex is removed when the list is
            // long enough; it is not re-added for the Google view in this method.
            if(!sharedPreferences.getBoolean("view_geoobjects_map", true))
            {
                if(googleMapView.getOverlays().size() > overlayIndex)
                    googleMapView.getOverlays().remove(overlayIndex);
            }
        }
        // The geo-object layer's mode is read after the marker layer was updated, but the two are
        // compared separately.
        int geoState = geoObjectLayer.getMode();
        if(markerState != geoState)
        {
            geoObjectLayer.setMode(markerState);
            if((0x4 & (geoState ^ markerState)) > 0 || (0x2 & (geoState ^ markerState)) > 0)
                geoObjectLayer.invalidate();
            if(photoViewer != null)
            {
                GeoPhoto photo = photoViewer.getPhoto();
                if(photo != null)
                {
                    String s2 = buildPhotoInfo(photo, geoObjectLayer.getStatus());
                    infoText.setText(s2);
                }
            }
        }
        int geoSpacing = readIntPref(sharedPreferences, "s_spc");
        int geoCount = readIntPref(sharedPreferences, "s_cnt");
        MarkerRenderer markerrenderer = geoObjectLayer.getRenderer();
        if(markerrenderer == null)
        {
            markerrenderer = MarkerRenderer.getInstance(photoViewer);
            geoObjectLayer.setRenderer(markerrenderer);
        }
        if(markerrenderer != null)
        {
            markerrenderer.updateSegmentSizes(geoSpacing, geoCount);
            if(osmMapView.getVisibility() == 0)
                osmMapView.invalidate();
            // With geo objects on, addGeoObjectOverlays rebuilds them on whichever view the
            // current map type uses.
            if(sharedPreferences.getBoolean("view_geoobjects_map", true))
            {
                if(photoViewer != null)
                {
                    GeoPhoto photo = photoViewer.getPhoto();
                    if(photo != null)
                        addGeoObjectOverlays(photo);
                }
            } else
            {
                if(osmMapView.getOverlays().size() > overlayIndex)
                    osmMapView.getOverlays().remove(overlayIndex);
            }
        }
        // The final info line always uses the layer of the visible view, overwriting the text set
        // in either branch above.
        GeoPhoto photo = photoViewer.getPhoto();
        if(photo != null)
        {
            String s1;
            if(mapTypes[mapMode] < 2)
                s1 = buildPhotoInfo(photo, markerLayer.getStatus());
            else
                s1 = buildPhotoInfo(photo, geoObjectLayer.getStatus());
            infoText.setText(s1);
        }
    }

    /**
     * Saves the slot's view state before both layers are disabled.
     */
    public final void pauseMap()
    {
        saveMapState();
        markerLayer.setEnabled(false);
        geoObjectLayer.setEnabled(false);
    }

    /**
     * Enables both layers, then restores the current slot's map type, zoom and center.
     */
    public final void resumeMap()
    {
        markerLayer.setEnabled(true);
        geoObjectLayer.setEnabled(true);
        applyMapType(mapMode);
    }

    /**
     * Handles the two buttons registered in the constructor: the map-type button opens a chooser,
     * and any other view is treated as the toggle button.
     */
    @Override
    public final void onClick(View view)
    {
        // mapTypeNames must already be built, by switchMapType or showPhoto, before the type
        // button is pressed.
        if(view.getId() == ViewIds.map_type_button)
        {
            String items[] = new String[mapTypeNames.length];
            for (int i = 0, j = mapTypeNames.length; i < j; i++)
            {
                items[i] = FileUtils.stripExtension(mapTypeNames[i]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(photoViewer);
            // Names are listed without file extensions, and the slot's current map type is
            // preselected. The dialog cannot be cancelled, so the user must make a choice, which
            // goes to MapTypeClickListener.
            builder.setSingleChoiceItems(items, mapTypes[mapMode], new MapTypeClickListener(this));
            builder.setCancelable(false);
            builder.create();
            builder.show();
        } else
        {
            saveMapState();
            // The outgoing slot is saved first, then 0 and 1 swap and the other slot's map is
            // restored, with the button icon marking which slot is active.
            int p = (mapMode + 1) % 2;
            mapMode = p;
            applyMapType(p);
            toggleButton.setImageResource(p != 0 ? DrawableIds.map_secondary : DrawableIds.map_primary);
        }
    }


}
