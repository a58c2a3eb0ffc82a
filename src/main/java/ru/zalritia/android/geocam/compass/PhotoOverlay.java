/*
 * Shows a single photo as up to two markers, filled by setPhoto: photoPos for where the photo was
 * taken and userPos for the user's position stored with it. Mode bits choose what is shown. Bit 8
 * shows one active marker, the user's when known; without bit 8, bits 2 and 4 show the photo and
 * user markers, and bit 1 flags the photo marker. After invalidate(), draw centers once on the
 * preferred marker through centerAndZoom, which on the first call also sets the zoom and backs out
 * to fit the pointing direction.
 */
package ru.zalritia.android.geocam.compass;

import android.graphics.Canvas;
import android.graphics.Color;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.coords.GeoUtils;

public class PhotoOverlay extends BaseOverlay {
    /**
     * The value is -1 until setMode is called, and since all its bits test as set, draw takes the
     * bit-8 path before any mode is chosen.
     */
    protected int mode = -1;
    private MarkerPoint photoPos = new MarkerPoint();
    private MarkerPoint userPos = new MarkerPoint();
    private boolean highlighted;

    public PhotoOverlay(ResourceProxy c) {
        super(c);
    }

    public void setMode(final int newMode) {
        mode = newMode;
        if ((newMode & 8) > 0) {
            photoPos.shown = true;
            photoPos.flagged = false;
            userPos.shown = true;
        } else {
            photoPos.shown = (newMode & 2) > 0;
            userPos.shown = (newMode & 4) > 0;
        }
        // This is applied after both branches, so bit 1 alone decides flagged, including when bit
        // 8 is set.
        photoPos.flagged = (newMode & 1) > 0;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || renderer == null) {
            return;
        }

        if ((mode & 8) > 0) {
            MarkerPoint activeMarker = null;
            // The user position wins over the photo position; with neither, nothing is drawn or
            // centered and needsRecenter stays set.
            if (userPos.point != null) {
                activeMarker = userPos;
            } else if (photoPos.point != null) {
                activeMarker = photoPos;
            }
            if (activeMarker != null) {
                // Recenter and show FOV
                if (needsRecenter) {
                    needsRecenter = false;
                    centerAndZoom(mapView, activeMarker);
                }
                if (!highlighted) {
                    renderer.drawMarker(canvas, mapView, activeMarker, 2);
                } else {
                    Color.rgb(255, 0, 0);
                    renderer.drawMarker(canvas, mapView, activeMarker, 0);
                }
            }
        } else {
            // Recenter on visible location (prefer the user's if shown)
            if (needsRecenter) {
                needsRecenter = false;
                // A user point that exists but is hidden falls back to the photo point.
                if (userPos.point != null) {
                    if (userPos.shown) {
                        centerAndZoom(mapView, userPos);
                    } else if (photoPos.point != null) {
                        centerAndZoom(mapView, photoPos);
                    }
                } else if (photoPos.point != null) {
                    centerAndZoom(mapView, photoPos);
                }
            }

            // Draw the photo pin, then the user pin
            if (!highlighted) {
                // The photo marker gets style 2 when there is no user point and style 1 beside
                // one, and the user marker is drawn with style 2.
                final int photoStyle = (userPos.point == null) ? 2 : 1;
                renderer.drawMarker(canvas, mapView, photoPos, photoStyle);
                renderer.drawMarker(canvas, mapView, userPos, 2);
            } else {
                Color.rgb(255, 0, 0); // Red
                if (userPos.point != null) {
                    if (userPos.shown) {
                        renderer.drawMarker(canvas, mapView, userPos, 0);
                    } else if (photoPos.point != null) {
                        renderer.drawMarker(canvas, mapView, photoPos, 0);
                    }
                } else if (photoPos.point != null) {
                    renderer.drawMarker(canvas, mapView, photoPos, 0);
                }
            }
        }
    }
    
    protected final void centerAndZoom(final MapView mapView, final MarkerPoint b) {
        final org.osmdroid.views.MapController controller = mapView.getController();
        // zoom holds the level that the FOV back-off starts from: the current level, or the
        // maximum on the first call.
        int zoom = mapView.getZoomLevel();
        
        controller.setCenter(b.point);
        if (needsZoom) {
            needsZoom = false;
            zoom = mapView.getMaxZoomLevel();
            
            // One level below the maximum zoom
            final int restoreZoom = zoom - 1;
            // The first call shows one level below the maximum, but the back-off below still
            // counts from the maximum; calling hide() beforehand clears needsZoom and keeps the
            // user's zoom.
            controller.setZoom(restoreZoom);
        }

        // A negative azimuth, which setPhoto stores when a photo has no orientation, skips the
        // fit.
        if (b.azimuth >= 0) {
            // Center the angle we're pointing
            final float adjA = (float) (b.azimuth - 90);

            // scaling correction factor - the projection gives us the scale for the equator, corrected for latitude here.
            final double microDegsPerMeter = mapView.getProjection().metersToEquatorPixels(40076f) * (1 / Math.cos(Math.toRadians(b.point.getLatitudeE6() / 1e6))) / 40076.0;

            // useful distance from center scaled to be close to the FOV circumference
            final double len = renderer.getSegmentRadius() * microDegsPerMeter;
            final double rad = Math.toRadians(adjA);

            final double dX = len * Math.cos(rad);
            final double dY = len * Math.sin(rad);
            
            // Zoom out until the FOV fits
            final double delta = 4 * Math.max(
                (dX < 0 ? -dX : dX) / mapView.getWidth(),
                (dY < 0 ? -dY : dY) / mapView.getHeight()) / 3;
            // delta is 4/3 of the larger share of view width or height that the offset covers;
            // e.g. 1.5 of the width gives delta 2.0, so the zoom becomes the starting level minus
            // ceil(log2 2), which is one level.
            if (delta > 1.25) {
                controller.setZoom(zoom - (int) Math.ceil((Math.log(delta) / Math.log(2))));
            }
        }
    }

    public void setPhoto(GeoPhoto photo) {
        if (photo == null) {
            photoPos.point = null;
            userPos.point = null;
        } else {
            final MarkerPoint photoMarker = photoPos;
            final MarkerPoint userMarker = userPos;

            final float fov = GeoPhoto.getFieldOfView(photo);

            if (GeoUtils.isValidLocation(photo.lat, photo.lon)) {
                photoMarker.point = GeoUtils.toOsmPoint(photo.lat, photo.lon);
            } else {
                photoMarker.point = null;
            }
            photoMarker.azimuth = photo.or != null ? photo.or[0] : -1f;
            photoMarker.radius = fov;
            photoMarker.accuracy = photo.acc;
            // Accuracy is capped, e.g. 25000 is stored as 10000.
            if (photoMarker.accuracy > 10000f) photoMarker.accuracy = 10000f;
            photoMarker.orientationAccuracy = photo.orAcc != null ? photo.orAcc[0] : -1f;

            if (GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
                userMarker.point = GeoUtils.toOsmPoint(photo.uLat, photo.uLon);
            } else {
                userMarker.point = null;
            }
            // The user marker keeps its earlier accuracy values, and only its point, azimuth and
            // radius change here.
            userMarker.azimuth = photo.uAz;
            userMarker.radius = fov;
        }
    }

    public void setEnabled(boolean enabled) {
    }

    public final int getMode() {
        return mode;
    }

    public final int getStatus() {
        boolean userShown;
        // The result is 4 when the user marker is the active one: with bit 8 it only needs a
        // point, and otherwise it must also be shown; in every other case the result is 2.
        if ((mode & 8) > 0) {
            userShown = (userPos.point == null);
        } else {
            userShown = (userPos.point == null || !userPos.shown);
        }
        if (userShown) {
            return 2;
        }
        return 4;
    }

    public final MarkerPoint getPhotoPos() {
        return photoPos;
    }

    public final MarkerPoint getUserPos() {
        return userPos;
    }

    public final MarkerPoint getActivePos() {
        // Returns the user marker when the status is 4, otherwise the photo marker if it has a
        // point, otherwise null.
        if ((getStatus() & 4) > 0) {
            return userPos;
        } else {
            return photoPos.point != null ? photoPos : null;
        }
    }
}
