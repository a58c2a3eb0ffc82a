/*
 * Draws a compass wedge over the center of a Google Maps view: a small circle plus three rays, one
 * straight up and two at half the arc width on either side, all rotated by the bearing. The ray
 * path is built lazily on the first draw after setArcWidth and reused until the width changes.
 */
package ru.zalritia.android.geocam.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public final class CompassOverlay extends Overlay {
    private Paint paint;
    private Path path;
    private float bearing;
    private float arcWidth;
    
    public CompassOverlay() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  // Antialias
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(2f);
        this.paint = paint;
    }
    
    public final float getBearing() {
        return bearing;
    }

    public final void setBearing(final float o) {
        bearing = o;
    }

    public final void setArcWidth(final float arcWidth) {
        // Dropping the path makes the next draw rebuild it with the new width, and a width of 0 or
        // less draws nothing at all.
        path = null;
        this.arcWidth = arcWidth;
    }
    
    @Override
    public final void draw(Canvas c, MapView mapView, boolean shadow) {
        if (shadow) return;
        
        final int w2 = mapView.getWidth() / 2;
        final int h2 = mapView.getHeight() / 2;

        if (path == null && arcWidth > 0) {
            // The rays run from radius 4 out to w2 + h2, which is at least the distance to a view
            // corner, so they reach the screen edge at any rotation.
            final int arm = w2 + h2;
            final float ang = arcWidth / 2;
            
            // Center line pointing up, plus both edges of the arc
            final Path p = new Path();
            p.moveTo(0, -4);
            p.lineTo(0, -arm);
            double a = Math.toRadians(-90f - ang);
            double x = Math.cos(a), y = Math.sin(a);
            p.moveTo((float)(x * 4), (float)(y * 4));
            p.lineTo((float)(x * arm), (float)(y * arm));
            a = Math.toRadians( -90f + ang);
            x = Math.cos(a);
            y = Math.sin(a);
            p.moveTo((float)(x * 4), (float)(y * 4));
            p.lineTo((float)(x * arm), (float)(y * arm));
            path = p;
        }
        
        if (path != null) {
            c.save();
            c.translate(w2, h2);
            c.drawCircle(0, 0, 4, paint);
            c.rotate(bearing);
            c.drawPath(path, paint);
            c.restore();
        }
    }
}
