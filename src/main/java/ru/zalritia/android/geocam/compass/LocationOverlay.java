/*
 * Shows the device's own position as one MarkerPoint, which setLocation, setOrientation,
 * setAccuracy and setRadius keep up to date. draw() renders it on every frame. After invalidate(),
 * draw() centers the map on it once, and the first such recenter also jumps to maximum zoom and
 * then backs out until the pointing direction fits. When setLocation asks for a heading, a small
 * green dot is drawn at the accuracy distance along the azimuth.
 */
package ru.zalritia.android.geocam.compass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.GeoUtils;

public final class LocationOverlay extends BaseOverlay {
    private MarkerPoint location = new MarkerPoint();
    private boolean showHeading;
    private float accuracy;

    public LocationOverlay(ResourceProxy c) {
        super(c);

        location.shown = true;
        // Whether the marker is flagged comes from the shared preference acc_marker, read once
        // here and true by default.
        location.flagged = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("acc_marker", true);
    }

    public final void setAccuracy(final float a) {
        accuracy = a;
    }

    /**
     * a becomes the marker azimuth in degrees, which also steers the zoom fit and the heading dot;
     * o is stored as the marker's orientation accuracy.
     */
    public final void setOrientation(final float a, final float o) {
        location.azimuth = a;
        location.orientationAccuracy = o;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || renderer == null) {
            return;
        }

        // Adjust map center - only if there has been an explicit
        // invalidate() request since the last draw() call.
        if (needsRecenter) {
            // The flag is cleared first, so each invalidate() gives one recenter; if there is no
            // point yet, the request is dropped rather than kept for later.
            needsRecenter = false;
            if (location.point != null) {
                MarkerPoint b = location;
                
                final org.osmdroid.views.MapController controller = mapView.getController();
                controller.setCenter(b.point);
                
                if (needsZoom) {
                    needsZoom = false;
                    
                    final int zoom = mapView.getMaxZoomLevel();
                    controller.setZoom(zoom);
                    
                    // A negative azimuth skips the fit and leaves the maximum zoom in place.
                    if (b.azimuth >= 0) {
                        // Center the angle we're pointing.
                        final float adjA = (float) (b.azimuth - 90);

                        // scaling correction factor - the projection gives us the scale for the equator, corrected for latitude here.
                        final double microDegsPerMeter = mapView.getProjection().metersToEquatorPixels(40076f) * (1 / Math.cos(Math.toRadians(b.point.getLatitudeE6() / 1e6))) / 40076.0;

                        // useful distance from center scaled to be close to the FOV circumference
                        final double len = renderer.getSegmentRadius() * microDegsPerMeter;
                        // Subtracting 90 degrees from the azimuth makes azimuth 0 point straight
                        // up on screen (negative dY). len is the renderer's segment radius scaled
                        // by pixels per meter at this latitude, which is the equator scale divided
                        // by cos(latitude).
                        final double rad = Math.toRadians(adjA);

                        final double dX = len * Math.cos(rad);
                        final double dY = len * Math.sin(rad);
                        
                        // Zoom out until the FOV fits
                        final double delta = 8 * Math.max(
                            (dX < 0 ? -dX : dX) / mapView.getWidth(),
                            (dY < 0 ? -dY : dY) / mapView.getHeight()) / 3;
                        // delta is 8/3 of the larger share of view width or height that the offset
                        // covers; above 1.25 the zoom drops by ceil(log2(delta)) levels, e.g. |dY|
                        // at 0.6 of the height gives delta 1.6 and one level below the maximum.
                        if (delta > 1.25) {
                            controller.setZoom(zoom - (int) Math.ceil((Math.log(delta) / Math.log(2))));
                        }
                    }
                }
            }
        }
        
        // Draw user marker
        renderer.drawMarker(canvas, mapView, location, 1);
        
        // The dot sits accuracy meters from the marker along the azimuth, using 111111 meters per
        // degree of latitude, and that times cos(latitude) per degree of longitude; e.g. azimuth 0
        // and accuracy 111.111 raise latitude by 1000 millionths of a degree and leave longitude
        // unchanged.
        if (showHeading && location.point != null) {
            final MapView.Projection projection = mapView.getProjection();
            final Point p = new Point();
            final int lat = (int) (location.point.getLatitudeE6() + 1e6 * (accuracy / 111111.0) * Math.sin((90 - location.azimuth)
                    * Math.PI / 180));
            final int lon = (int) (location.point.getLongitudeE6() + 1e6
                    * (accuracy / (111111.0 * Math.cos(1e-6 * location.point.getLatitudeE6() * Math.PI / 180)))
                    * Math.cos((90 - location.azimuth) * Math.PI / 180));
            projection.toMapPixels(new GeoPoint(lat, lon), p);
            // Draw the heading center
            canvas.save();
            final Paint linePaint = new Paint();
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.GREEN);
            canvas.drawCircle(p.x, p.y, 2 * renderer.density, linePaint);
            canvas.restore();
        }
    }

    /**
     * Sets or unsets the location.
     * @param loc the new location, or null to hide.
     */
    public final void setLocation(Location loc, float dirAccuracy, boolean jumpToCurrent) {
        // A null location only clears the point; the marker's accuracy, azimuth and radius keep
        // their last values.
        if (loc == null) {
            // clear location
            location.point = null;
        } else {
            location.point = GeoUtils.toOsmPoint(loc.getLatitude(), loc.getLongitude());
            location.accuracy = loc.getAccuracy();
        }

        // Both fields are set on every call, including a null location; the heading-dot distance
        // comes from dirAccuracy, while the fix's own accuracy goes to the marker.
        showHeading = jumpToCurrent;
        accuracy = dirAccuracy;
    }

    /**
     * Sets the marker radius.
     * @param newAccRadius the new radius.
     */
    public final void setRadius(final float newAccRadius) {
        location.radius = newAccRadius;
    }
}
