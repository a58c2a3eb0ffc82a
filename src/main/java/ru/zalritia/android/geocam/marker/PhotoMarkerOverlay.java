/*
 * Shows one photo on a Google Maps view as a photo-position and a user-position MarkerInfo, both
 * filled by setPhoto. setMode picks which of them are shown, and draw renders them, recentering
 * once each time the inherited dirty flag is set. centerAndZoom centers on a marker, jumps to
 * maximum zoom while the inherited visible flag is set, then backs out and shifts the center
 * toward the pointing direction so more of the field of view shows.
 */
package ru.zalritia.android.geocam.marker;

import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.coords.GeoUtils;

public class PhotoMarkerOverlay extends AbstractGeoOverlay {
    /**
     * The value is -1 until setMode is called, and since all its bits test as set, draw uses the
     * bit-8 path until then.
     */
    protected int mode = -1;
    private MarkerInfo photoPos = new MarkerInfo();
    private MarkerInfo userPos = new MarkerInfo();
    private boolean highlighted;

    public void setMode(final int mode) {
        this.mode = mode;
        if ((mode & 8) > 0) {
            photoPos.visible = true;
            photoPos.highlighted = false;
            userPos.visible = true;
        } else {
            photoPos.visible = (mode & 2) > 0;
            userPos.visible = (mode & 4) > 0;
        }
        // This is set after both branches, so bit 1 decides highlighted in every mode.
        photoPos.highlighted = (mode & 1) > 0;
    }

    protected final void centerAndZoom(final MapView mapView, final MarkerInfo b) {
        final MapController controller = mapView.getController();
        controller.setCenter(b.point);

        int zoom = mapView.getZoomLevel();
        // visible acts as a one-shot flag here: the first call clears it and goes to maximum zoom,
        // and later calls keep the current level.
        if (visible) {
            visible = false;
            zoom = mapView.getMaxZoomLevel();
            controller.setZoom(zoom);
        }
        // A negative azimuth, which setPhoto stores when there is no orientation, skips the fit
        // and leaves the map centered on the marker.
        if (b.azimuth >= 0) {
            // Center the angle
            final float adjA = (float) (b.azimuth - 90);

            // Find the coordinates of the extreme point of the FOV
            final Projection p = mapView.getProjection();

            // scaling correction factor - metersToEquatorPixels gives us the scale for the equator, corrected for latitude here.
            final double microDegsPerMeter = p.metersToEquatorPixels(40076.0f) * (1 / Math.cos(Math.toRadians(b.point.getLatitudeE6()/1E6))) / 40076.0;

            final double radius = renderer.getBaseSize();
            // len scales the renderer's base size by pixels per meter at this latitude, which is
            // the equator scale divided by cos(latitude).
            final double len = radius * microDegsPerMeter;
            final double rad = Math.toRadians(adjA);
            final double dX = len * Math.cos(rad);
            final double dY = len * Math.sin(rad);
            final double centerX = len * Math.cos(rad);
            final double centerY = len * Math.sin(rad);

            // Try to show as much of the FOV as possible
            final int hMargin = mapView.getWidth();
            final int vMargin = mapView.getHeight();
            // The new center is the view center shifted by half the offset; e.g. width 480 and
            // centerX 100 give x = 290, which is 50 pixels right of 240. It is converted with the
            // projection taken before any zoom-out below.
            final int x = (int)(hMargin + centerX) / 2;
            final int y = (int)(vMargin + centerY) / 2;
            final GeoPoint c = p.fromPixels(x, y);

            // maxD is 4/3 of the larger share of the view that the offset covers; above 1.25 the
            // zoom drops by ceil(log2(maxD)) levels, e.g. maxD 3 gives two levels below the
            // starting zoom.
            final double maxD = Math.max((dX < 0 ? -dX : dX) / hMargin, (dY < 0 ? -dY : dY) / vMargin) * 4 / 3;
            
            // Zoom out until the FOV fits
            final double delta = 1.25;
            if (maxD > delta) {
                controller.setZoom(zoom - (int) Math.ceil((Math.log(maxD) / Math.log(2))));
            }
            // The center is set last, so the shifted center applies after any zoom change.
            controller.setCenter(c);
        }
    }

    public void setPhoto(GeoPhoto photo) {
        if (photo == null) {
            photoPos.point = null;
            userPos.point = null;
            // A null photo clears both points but keeps the other fields.
            return;
        }

        final MarkerInfo photoMarker = photoPos;
        final MarkerInfo userMarker = userPos;

        final float fov = GeoPhoto.getFieldOfView(photo);

        if (GeoUtils.isValidLocation(photo.lat, photo.lon)) {
            photoMarker.point = GeoUtils.toGeoPoint(photo.lat, photo.lon);
        } else {
            photoMarker.point = null;
        }
        photoMarker.azimuth = photo.or != null ? photo.or[0] : -1f;
        // heading holds the field of view, tilt holds the first orientation accuracy or -1 when
        // there is none, and accuracy is capped at 10000.
        photoMarker.heading = fov;
        photoMarker.accuracy = photo.acc;
        if (photoMarker.accuracy > 10000f) photoMarker.accuracy = 10000f;
        photoMarker.tilt = photo.orAcc != null ? photo.orAcc[0] : -1f;

        if (GeoUtils.isValidLocation(photo.uLat, photo.uLon)) {
            userMarker.point = GeoUtils.toGeoPoint(photo.uLat, photo.uLon);
        } else {
            userMarker.point = null;
        }
        userMarker.azimuth = photo.uAz;
        userMarker.heading = fov;
    }

    public void setEnabled(boolean enabled) {
    }

    public final int getMode() {
        return mode;
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, boolean shadow) {
        if (shadow || renderer == null) {
            return;
        }

        if ((mode & 8) > 0) {
            MarkerInfo activeMarker = null;
            // The user position wins; with neither point, nothing is drawn and dirty stays set.
            if (userPos.point != null) {
                activeMarker = userPos;
            } else if (photoPos.point != null) {
                activeMarker = photoPos;
            }
            if (activeMarker != null) {
                // Recenter and show FOV
                if (dirty) {
                    dirty = false;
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
            if (dirty) {
                dirty = false;
                if (userPos.point != null) {
                    if (userPos.visible) {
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
                // The photo marker uses style 2 alone and style 1 beside a user point, and the
                // user marker uses style 2.
                final int photoStyle = (userPos.point == null) ? 2 : 1;
                renderer.drawMarker(canvas, mapView, photoPos, photoStyle);
                renderer.drawMarker(canvas, mapView, userPos, 2);
            } else {
                Color.rgb(255, 0, 0); // Red
                if (userPos.point != null) {
                    if (userPos.visible) {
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
    
    public final int getStatus() {
        boolean userVisible;
        // The result is 4 when the user marker is the active one: with bit 8 it only needs a
        // point, and otherwise it must also be visible; in every other case the result is 2.
        if ((mode & 8) > 0) {
            userVisible = (userPos.point == null);
        } else {
            userVisible = (userPos.point == null || !userPos.visible);
        }
        if (userVisible) return 2;
        return 4;
    }

    public final MarkerInfo getPhotoPos() {
        return photoPos;
    }

    public final MarkerInfo getUserPos() {
        return userPos;
    }

    public final MarkerInfo getActivePos() {
        if ((getStatus() & 4) > 0) {
            return userPos;
        } else {
            return photoPos.point != null ? photoPos : null;
        }
    }
}
