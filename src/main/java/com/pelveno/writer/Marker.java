package com.pelveno.writer;

/**
 * A small square mark drawn around a centre point.
 */
public final class Marker {
    /**
     * The centre x position.
     */
    protected double x = 0.0;

    /**
     * The centre y position.
     */
    protected double y = 0.0;

    /**
     * Half the side of the square.
     */
    protected double size = 0.0;
}
