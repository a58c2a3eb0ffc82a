package com.pelveno.writer;

/**
 * A point on a page.
 */
public final class Point {
    /**
     * The x position.
     */
    protected double x = 0.0;

    /**
     * The y position.
     */
    protected double y = 0.0;

    /**
     * Constructor.
     * @param pX
     * @param pY
     */
    public Point (final double pX, final double pY) {
        // PolygonShape reads x and y directly; only y has a getter.
        super();
        this.x = pX;
        this.y = pY;
    }

    /**
     * Gets the y position.
     * @return y
     */
    public final double getY () {
        return this.y;
    }
}
