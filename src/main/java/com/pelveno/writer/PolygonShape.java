package com.pelveno.writer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a polygon through a list of points.
 */
public final class PolygonShape {
    /**
     * The corners, in order.
     */
    private List<Point> points = new ArrayList<Point>();

    /**
     * The fill or stroke color.
     */
    private double[] color = { 0.0, 0.0, 0.0 };

    /**
     * Indicates whether the path is closed back to its first point.
     */
    private boolean closed = false;

    /**
     * Indicates whether the polygon should be filled or not.
     */
    private boolean filled = false;

    /**
     * Constructor initialising a new, empty polygon.
     */
    public PolygonShape () {
        super();
    }

    /**
     * Adds a corner.
     * @param point
     */
    public final void addPoint (final Point point) {
        this.points.add(point);
    }

    /**
     * Closes the path back to the first point.
     */
    public final void closePath () {
        this.closed = true;
    }

    /**
     * Sets the color of the fill or stroke.
     * @param rgb components from 0 to 255
     */
    public final void setColorRgb (final int[] rgb) {
        // rgb needs at least three entries, and values are not clamped. For example, 128 becomes
        // about 0.502.
        this.color = new double[] {
            rgb[0] / (double) 255,
            rgb[1] / (double) 255,
            rgb[2] / (double) 255 };
    }

    /**
     * This method switches from a stroke outline to a filled shape.
     */
    public final void setFilled () {
        this.filled = true;
    }

    /**
     * Draws this polygon.
     * @param buffer
     */
    public final void draw (final PdfContext buffer) {
        // An empty polygon emits nothing, not even a colour change.
        if (this.points.isEmpty()) {
            return;
        }

        // The first point only starts the path. One point gives a moveTo followed directly by the
        // paint.
        buffer.moveTo(this.points.get(0).x, this.points.get(0).y);

        for (int i = 1; i < this.points.size(); i++) {
            buffer.lineTo(this.points.get(i).x, this.points.get(i).y);
        }

        if (this.closed) {
            buffer.closePath();
        }

        // A polygon is either filled or stroked, never both, and the one colour goes to whichever
        // is used.
        if (this.filled) {
            buffer.setFillColor(this.color[0], this.color[1], this.color[2]);
            buffer.fill();
        } else {
            buffer.setStrokeColor(this.color[0], this.color[1], this.color[2]);
            buffer.stroke();
        }
    }
}
