// Stand-in for the Google Maps v1 add-on (not served by any registry): a view that keeps a centre,
// a zoom level, the satellite flag and a list of overlays, places points with Web-Mercator math
// (256-pixel world at zoom 0), pans on drag, passes touches and taps to its overlays and draws
// them. It draws no map imagery.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    static final int MAX_ZOOM = 21;

    int centerLatE6;
    int centerLonE6;
    int zoom = 1;
    private boolean satellite;
    private boolean builtInZoomControls;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * This stub ignores the API key, while the Maps add-on needs it to load map tiles.
     */
    public MapView(Context context, String apiKey) {
        this(context, (AttributeSet) null);
    }

    public MapController getController() {
        return controller;
    }

    public final List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatE6, centerLonE6);
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public int getLatitudeSpan() {
        GeoPoint top = projection.fromPixels(0, 0);
        GeoPoint bottom = projection.fromPixels(0, getHeight());
        return Math.abs(top.getLatitudeE6() - bottom.getLatitudeE6());
    }

    public int getLongitudeSpan() {
        return (int) Math.min(360e6, 360e6 * getWidth() / worldSize(zoom));
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    /**
     * This stub only stores the flag and shows no zoom controls, unlike the add-on, which adds
     * them to the view.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    static double worldSize(int zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    /** World pixel x of a longitude in microdegrees. */
    static double worldX(int lonE6, int zoom) {
        return (lonE6 / 1e6 + 180.0) / 360.0 * worldSize(zoom);
    }

    /** World pixel y of a latitude in microdegrees (Web Mercator). */
    static double worldY(int latE6, int zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latE6 / 1e6))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static int lonE6(double worldX, int zoom) {
        return (int) Math.round((worldX / worldSize(zoom) * 360.0 - 180.0) * 1e6);
    }

    static int latE6(double worldY, int zoom) {
        double n = Math.PI - 2 * Math.PI * worldY / worldSize(zoom);
        return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(n))) * 1e6);
    }

    private final class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            out.x = (int) Math.round(worldX(in.getLongitudeE6(), zoom) - worldX(centerLonE6, zoom) + getWidth() / 2.0);
            out.y = (int) Math.round(worldY(in.getLatitudeE6(), zoom) - worldY(centerLatE6, zoom) + getHeight() / 2.0);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double wx = worldX(centerLonE6, zoom) + x - getWidth() / 2.0;
            double wy = worldY(centerLatE6, zoom) + y - getHeight() / 2.0;
            return new GeoPoint(latE6(wy, zoom), lonE6(wx, zoom));
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters * worldSize(zoom) / 40075016.686);
        }
    }

    /**
     * This stub lays out no child views, while the add-on places them by MapView.LayoutParams.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(e, this)) {
                return true;
            }
        }
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = e.getX();
            downY = lastY = e.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) {
                dragging = true;
            }
            if (dragging) {
                GeoPoint c = projection.fromPixels((int) (getWidth() / 2 + lastX - e.getX()),
                        (int) (getHeight() / 2 + lastY - e.getY()));
                centerLatE6 = c.getLatitudeE6();
                centerLonE6 = c.getLongitudeE6();
                lastX = e.getX();
                lastY = e.getY();
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
                invalidate();
            }
            return true;
        default:
            return super.onTouchEvent(e);
        }
    }
}
