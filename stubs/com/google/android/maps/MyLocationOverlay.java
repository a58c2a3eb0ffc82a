// Stand-in for the Google Maps v1 add-on: follows the device's location providers while enabled
// and draws the last fix as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager manager;
    private final MapView mapView;
    private Location fix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean enableMyLocation() {
        boolean any = false;
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                any = true;
            } catch (RuntimeException e) {
                // provider refused (no permission or gone)
            }
        }
        return any;
    }

    public void disableMyLocation() {
        manager.removeUpdates(this);
    }

    /**
     * This method is private in this stub, while the add-on's getMyLocation is public.
     */
    private GeoPoint getMyLocation() {
        return fix == null ? null
                : new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        GeoPoint p = getMyLocation();
        if (shadow || p == null) {
            return;
        }
        // This stub draws only a fixed 6-pixel dot, while the add-on's overlay also draws the
        // fix's accuracy circle.
        Point s = mapView.getProjection().toPixels(p, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff3070ff);
        canvas.drawCircle(s.x, s.y, 6, paint);
    }

    @Override
    public void onLocationChanged(Location location) {
        fix = location;
        mapView.postInvalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
