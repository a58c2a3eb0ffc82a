package com.pelveno.writer;

/**
 * This class holds the A3 page size as a constant to be used when starting a new
 * page.
 */
public final class A3PageSizes {
    /**
     * Landscape page size as width and height.
     */
    public static final double[] LANDSCAPE = new double[]{ 1190, 842 };
}
