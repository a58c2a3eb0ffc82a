/*
 * Draws many photos at once, one MarkerPoint per name in photoNames, loaded from photoDir by
 * rebuildPoints whenever the list or the mode changes. In normal use the selected photo is drawn
 * by PhotoOverlay's logic and the rest get plain markers. In report mode each point is drawn
 * numbered or highlighted with its value from reportValues. On recenter the map is fitted around
 * all points or centered on the selection, and in report mode it is refitted on every draw.
 * indexByName links names to slots so that a photo passed to setPhoto can be found as the
 * selection.
 */
package ru.zalritia.android.geocam.compass;

import android.graphics.Canvas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.report.PdfReportBase;

public final class PhotoListOverlay extends PhotoOverlay {
    private ArrayList photoNames;
    private ArrayList reportValues;
    private MarkerPoint[] points;
    private HashMap indexByName = new HashMap();
    /**
     * Slot index of the photo set through setPhoto, or -1 after setPhoto finds no match.
     */
    private int selectedIndex;
    private boolean enabled = true;
    private boolean reportMode;      // Points represent report data
    private int reportType;
    
    private File photoDir;
    
    public PhotoListOverlay(ResourceProxy c) {
        super(c);
    }

    @Override
    public final void setMode(final int newMode) {
        super.setMode(newMode);
        // Points depend on the mode bits, so they are rebuilt here; before setPhotos there is no
        // list to rebuild.
        if (photoNames != null) rebuildPoints();
    }

    private void rebuildPoints() {
        final int mode = this.mode;
        indexByName.clear();
        
        final int size = photoNames.size();
        final MarkerPoint[] newPoints = new MarkerPoint[size];
        
        for (int i = 0; i < size; i++) {
            final String name = (String) photoNames.get(i);
            MarkerPoint b = null;
            // A null name or directory leaves that slot null; the name is still mapped so draw
            // skips that slot.
            if (photoDir != null && name != null) {
                final GeoPhoto photo = GeoPhotoManager.loadPhotoInDir(photoDir, name);
                final boolean photoLoc = GeoUtils.isValidLocation(photo.lat, photo.lon);
                final boolean userLoc = GeoUtils.isValidLocation(photo.uLat, photo.uLon);
                // With bit 8 the user position is shown whenever it is valid; otherwise bit 4 must
                // also be set. Failing that, the photo position is used if it is valid and bit 2
                // or 8 (mask 0xa) is set, so mode 2 with a valid user position still gives the
                // photo marker.
                final boolean showUser = ((mode & 8) > 0) ? userLoc : ((mode & 4) > 0)
                        && userLoc;

                if (showUser) {
                    // Just USER
                    b = new MarkerPoint();
                    b.point = GeoUtils.toOsmPoint(photo.uLat, photo.uLon);
                    b.azimuth = photo.uAz;
                } else {
                    // Just PHOTO
                    if (photoLoc && (mode & 0xa) > 0) {
                        b = new MarkerPoint();
                        b.point = GeoUtils.toOsmPoint(photo.lat, photo.lon);
                        b.azimuth = photo.or != null ? photo.or[0] : -1f;
                    }
                }

                if (b != null) {
                    b.radius = GeoPhoto.getFieldOfView(photo);
                    b.shown = true;
                    b.flagged = false;
                }

                newPoints[i] = b;
            }
            // Each name maps to its own slot, so a repeated name overwrites the earlier mapping
            // and every lookup for that name returns the last slot.
            indexByName.put(name, i);
        }
        points = newPoints;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || renderer == null || points == null) {
            return;
        }
        
        // Recenter when requested, and on every draw in report mode
        recenter:
        if (needsRecenter || reportMode) {
            needsRecenter = false;
            // Report mode rearms needsZoom on every frame, so the fit is redone on each draw.
            if (reportMode) needsZoom = true;
            
            final boolean zoomToFirst = reportMode;
            
            final org.osmdroid.views.MapController controller = mapView.getController();
            MarkerPoint b = null;
            if (selectedIndex >= 0) b = getActivePos();
            
            int minLat = Integer.MAX_VALUE;
            int minLon = Integer.MAX_VALUE;
            int maxLat = Integer.MIN_VALUE;
            int maxLon = Integer.MIN_VALUE;
            
            final int size = photoNames.size();
            if (size == 0) {
                // Nothing to center on
            } else if (size == 1 && !zoomToFirst) {
                // A single photo outside report mode is centered and zoomed like PhotoOverlay does
                // it, and this is skipped when nothing is selected or the selection has no
                // position.
                if (b != null) centerAndZoom(mapView, b);
            } else {
                if (needsZoom) {
                    needsZoom = false;
                    
                    // In report mode a lone photo is only centered, and the current zoom is kept.
                    if (zoomToFirst && size == 1) {
                        final Integer idx = (Integer) indexByName.get(photoNames.get(0));
                        final MarkerPoint first = points[idx.intValue()];
                        
                        if (first != null) controller.setCenter(first.point);
                    } else {
                        for (int i = 0; i < size; i++) {
                            final MarkerPoint marker = points[((Integer) indexByName.get(photoNames.get(i))).intValue()];
                            if (marker != null) {
                                final GeoPoint p = marker.point;
                                final int lat = p.getLatitudeE6();
                                final int lon = p.getLongitudeE6();
                                if (lat < minLat) minLat = lat;
                                if (lat > maxLat) maxLat = lat;
                                if (lon < minLon) minLon = lon;
                                if (lon > maxLon) maxLon = lon;
                            }
                        }

                        // minLat stays at MAX_VALUE only when every slot is null, and breaking the
                        // labelled block also skips the selected-marker centering below.
                        if (minLat == Integer.MAX_VALUE) {
                            // Nothing to show, skip recentering
                            break recenter;
                        }
                        // The bounding box is padded by a quarter of each span, e.g. latitudes
                        // 1,000,000 to 1,400,000 give a span of 500,000 around a center of
                        // 1,200,000.
                        final int spanLat = ((maxLat - minLat) * 5) / 4;
                        final int spanLon = ((maxLon - minLon) * 5) / 4;
                        final GeoPoint mapCenter = new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2);
                        
                        controller.setCenter(mapCenter);
                        controller.zoomToSpan(spanLat, spanLon);
                        
                        // Don't zoom too far
                        if (mapView.getZoomLevel() > 18) {
                            // The fitted zoom is kept within levels 4 to 18.
                            controller.setZoom(18);
                        }
                        if (mapView.getZoomLevel() < 4) {
                            controller.setZoom(4);
                        }
                    }
                }
                
                // If a marker is selected, center it after zooming
                if (b != null && !zoomToFirst) {
                    // The selected point is centered at two levels below the maximum (but not
                    // below 0), and then the zoom from the fit is put back.
                    final int restoreZoom = mapView.getZoomLevel();
                    int backoff = mapView.getMaxZoomLevel() - 2;
                    controller.setZoom((backoff < 0) ? 0 : backoff);
                    controller.setCenter(b.point);
                    controller.setZoom(restoreZoom);
                }
            }
        }

        final int size = photoNames.size();
        final int selected = selectedIndex;
        
        // Points are drawn in photoNames order; report values and colors are taken by the list
        // position i, while the marker comes from the slot that indexByName gives for that name.
        for (int i = 0; i < size; i++) {
            if (!reportMode) {
                // Whenever needsRecenter was set it has already been cleared above, so for the
                // selected index super.draw only draws PhotoOverlay's photo and user markers.
                if (i != selected) {
                    final Integer idx = (Integer) indexByName.get(photoNames.get(i));
                    final MarkerPoint b = points[idx.intValue()];
                    if (b != null) renderer.drawMarker(canvas, mapView, b, 0);
                } else {
                    // Let PhotoOverlay draw the selected photo
                    super.draw(canvas, mapView, shadow);
                }
            } else if (reportMode) {
                final Integer idx = (Integer) indexByName.get(photoNames.get(i));
                final MarkerPoint b = points[idx.intValue()];
                // Type 1 highlights each point with its report value, and type 0 draws a numbered
                // marker in the report color for its position; any other type draws nothing.
                if (reportType == 1) {
                    if (b != null) renderer.drawHighlight(canvas, mapView, b, ((Integer) reportValues.get(i)).intValue());
                } else if (reportType == 0) {
                    // Set color
                    final int color = PdfReportBase.colorForIndex(i);
                    if (b != null) {
                        renderer.drawNumberedMarker(canvas, mapView, b, color, ((Integer) reportValues.get(i)).intValue());
                    }
                }
            }
        }
    }
    
    public final void setPhotos(final File dir, final ArrayList names) {
        photoDir = dir;
        photoNames = names;
        reportMode = false;
        // While mode is still -1, the rebuild waits for the first setMode call.
        if (mode != -1) {
            rebuildPoints();
        }
    }

    public final void setPhotos(final File dir, final ArrayList names, ArrayList reportValues, int type) {
        photoDir = dir;
        photoNames = names;
        // This form also switches draw to report mode, which refits the map on every frame.
        reportMode = true;
        this.reportValues = reportValues;
        reportType = type;
        if (mode != -1) {
            rebuildPoints();
        }
    }

    @Override
    public final void setPhoto(final GeoPhoto photo) {
        super.setPhoto(photo);
        if (photo == null) {
            selectedIndex = -1;
        } else {
            // A photo whose name is not in the list sets the selection to -1, while PhotoOverlay
            // still holds its positions.
            final Integer index = (Integer) indexByName.get(photo.name);
            if (index != null) {
                selectedIndex = index.intValue();
            } else {
                selectedIndex = -1;
            }
        }
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
