/*
 * Draws a heading indicator on an osmdroid map at the centre of the view: a small circle, a
 * vertical line and the two edges of a sector, all turned by the current rotation. The line
 * geometry is built lazily inside draw from the spread and cached in path. setSpread clears that
 * cache so the next draw rebuilds it, while setRotation only changes the angle applied at draw
 * time. Nothing is drawn until a positive spread has been set.
 */
package ru.zalritia.android.geocam.compass;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class HeadingOverlay extends Overlay {
    /**
     * Stroke paint for the circle and the lines; draw creates a fresh one on every pass.
     */
    private Paint paint;
    private Path path;
    /**
     * rotation is in degrees and goes to Canvas.rotate, where positive turns clockwise; spread is
     * the full sector width in degrees.
     */
    private float rotation, spread;

    public HeadingOverlay(final ResourceProxy resourceProxy) {
        super(resourceProxy);
    }

    public final void initPaint() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff0000ff);
        paint.setStrokeWidth(2);
        this.paint = paint;
    }

    public final void setRotation(final float r) {
        rotation = r;
    }

    @Override
    public final void draw(final Canvas c, final MapView map, boolean shadow) {
        if (shadow) return;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff0000ff);
        paint.setStrokeWidth(2);

        final MapView.Projection projection = map.getProjection();

        final Point center = new Point();
        projection.toMapPixels(map.getMapCenter(), center);

        final int halfW = map.getWidth() / 2;
        final int halfH = map.getHeight() / 2;

        c.save();
        // Moves the origin to the top-left of the visible area in map pixels, so the later
        // translate(halfW, halfH) lands exactly on the map centre.
        c.translate(center.x - halfW, center.y - halfH);

        // Rebuilds only after the cache was cleared; a spread of zero or less leaves path null,
        // and then not even the circle is drawn.
        if (path == null && spread > 0) {
            // Half-width plus half-height is never shorter than the half-diagonal, so the lines
            // always reach past the view edges; for example, a 480x800 view gives 640 against
            // about 466.
            final int length = halfW + halfH;

            final float halfSpread = spread / 2;
            // Canvas y grows downward, so -90 degrees points straight up; a spread of 60 puts the
            // edges at -120 and -60 degrees, 30 degrees either side of up.
            final float baseline = -90.0f;
            // Radius at which every line starts, equal to the marker circle's radius, so the lines
            // begin at the circle's rim.
            final float modulus = 4.0f;
            final Path path = new Path();

            // Centre line and the two edges of the sector, each starting at the marker's radius
            path.moveTo(0, -modulus);
            path.lineTo(0, -length);

            double angle, sin, cos;

            angle = Math.toRadians(baseline - halfSpread);
            cos = Math.cos(angle);
            sin = Math.sin(angle);
            path.moveTo((float) (modulus * cos), (float) (modulus * sin));
            path.lineTo((float) (length * cos), (float) (length * sin));

            angle = Math.toRadians(baseline + halfSpread);
            cos = Math.cos(angle);
            sin = Math.sin(angle);
            path.moveTo((float) (modulus * cos), (float) (modulus * sin));
            path.lineTo((float) (length * cos), (float) (length * sin));

            this.path = path;
        }

        if (path != null) {
            final float marker = 4;

            c.save();
            c.translate(halfW, halfH);
            c.drawCircle(0, 0, marker, paint);

            // The rotation is applied after the circle is drawn, so only the lines turn.
            c.rotate(rotation);
            c.drawPath(path, paint);
            c.restore();
        }
        // Matches the first save, undoing the view-origin translation.
        c.restore();
    }

    public final float getRotation() {
        return rotation;
    }

    public final void setSpread(final float spread) {
        // Dropping the cached path makes the next draw rebuild the sector at the new width.
        path = null;
        this.spread = spread;
    }
}
