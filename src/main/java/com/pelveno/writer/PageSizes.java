package com.pelveno.writer;

/**
 * This class holds the page sizes as constants to be used when starting a new
 * page.
 */
public final class PageSizes {
    /**
     * Portrait page size as width and height.
     */
    public static final double[] PORTRAIT = new double[]{ 595, 842 };

    /**
     * Landscape page size as width and height.
     */
    public static final double[] LANDSCAPE = new double[]{ 842, 595 };
}
