package com.pelveno.writer;

/**
 * A link area on a page that opens a URI, in PDF coordinates.
 */
final class LinkAnnotation {
    /**
     * The link target.
     */
    protected String uri = null;

    /**
     * The corners of the link area.
     */
    protected double x1 = 0.0;
    protected double y1 = 0.0;
    protected double x2 = 0.0;
    protected double y2 = 0.0;

    /**
     * Constructor.
     * @param pUri
     * @param pX1
     * @param pY1
     * @param pX2
     * @param pY2
     */
    LinkAnnotation (
        final String pUri,
        final double pX1,
        final double pY1,
        final double pX2,
        final double pY2)
    {
        super();
        // The corners are stored as given and written unchanged as the /Rect. They must already be
        // in PDF coordinates, with y growing upwards.
        this.uri = pUri;
        this.x1 = pX1;
        this.y1 = pY1;
        this.x2 = pX2;
        this.y2 = pY2;
    }
}
