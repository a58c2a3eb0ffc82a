package com.pelveno.writer;

/**
 * Determines which borders are visible on the block.
 */
public final class BorderSides {
    /**
     * Show top edge.
     */
    public boolean top = true;

    /**
     * Show bottom edge.
     */
    public boolean bottom = true;

    /**
     * Show left edge.
     */
    public boolean left = true;

    /**
     * Show right edge.
     */
    public boolean right = true;
}
