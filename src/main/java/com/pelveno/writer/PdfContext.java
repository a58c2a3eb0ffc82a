package com.pelveno.writer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A page of the document and the drawing operations on it. Positions are
 * given from the top-left corner of the page with y growing downwards; they
 * are turned into PDF coordinates here. The page is added to the document when
 * it is created and stays open for drawing until the document is closed.
 */
public final class PdfContext {
    /**
     * The page width.
     */
    protected double pageWidth = 0.0;

    /**
     * The page height.
     */
    protected double pageHeight = 0.0;

    /**
     * The link annotations of the page.
     */
    protected List links = new ArrayList();

    /**
     * The object numbers of the images drawn on the page.
     */
    protected Set<Integer> images = new LinkedHashSet<Integer>();

    /**
     * The content stream.
     */
    protected StringBuilder content = new StringBuilder();

    /**
     * The document the page belongs to.
     */
    private PdfDocument document = null;

    /**
     * The rotation of the text drawn next, in degrees.
     */
    private int rotation = 0;

    /**
     * Constructor, adds a new page to the document.
     *
     * @param pdfDocument
     * @param pageSize width and height
     */
    public PdfContext (
        final PdfDocument pdfDocument,
        final double[] pageSize)
    {
        super();
        this.document = pdfDocument;
        this.pageWidth = pageSize[0];
        this.pageHeight = pageSize[1];
        // Creating a context is what adds the page. Pages appear in the order they were created.
        pdfDocument.pages.add(this);
    }

    /**
     * Sets the width of stroked lines.
     * @param width
     */
    public final void setLineWidth (final double width) {
        append(num(width) + " w");
    }

    /**
     * Sets the dash pattern of stroked lines, e.g. "[] 0" for solid lines.
     * @param pattern
     */
    public final void setDashPattern (final String pattern) {
        // The pattern is written as is, so it must already be valid PDF dash syntax.
        append(pattern + " d");
    }

    /**
     * Starts a new path.
     * @param x
     * @param y
     */
    public final void moveTo (final double x, final double y) {
        // The y value is flipped: on an A3 landscape page (height 842), y 100 becomes 742.
        append(num(x) + " " + num(pageHeight - y) + " m");
    }

    /**
     * Adds a straight line to the path.
     * @param x
     * @param y
     */
    public final void lineTo (final double x, final double y) {
        append(num(x) + " " + num(pageHeight - y) + " l");
    }

    /**
     * Closes the current subpath.
     */
    public final void closePath () {
        append("h");
    }

    /**
     * Fills the path with the fill colour.
     */
    public final void fill () {
        append("f");
    }

    /**
     * Strokes the path with the stroke colour.
     */
    public final void stroke () {
        append("S");
    }

    /**
     * Sets the fill colour, each component from 0 to 1.
     * @param r
     * @param g
     * @param b
     */
    public final void setFillColor (final double r, final double g, final double b) {
        append(num(r) + " " + num(g) + " " + num(b) + " rg");
    }

    /**
     * Sets the stroke colour, each component from 0 to 1.
     * @param r
     * @param g
     * @param b
     */
    public final void setStrokeColor (final double r, final double g, final double b) {
        append(num(r) + " " + num(g) + " " + num(b) + " RG");
    }

    /**
     * Sets the rotation of the text drawn next, counter-clockwise in degrees.
     * @param degrees
     */
    public final void setRotation (final int degrees) {
        // Only drawText uses this value. It stays in effect for all later text until it is set
        // back to 0.
        this.rotation = degrees;
    }

    /**
     * Draws text in the fill colour with its baseline starting at x, y.
     *
     * @param font
     * @param text
     * @param x
     * @param y
     */
    public final void drawText (
        final FontMetrics font,
        final String text,
        final double x,
        final double y)
    {
        // Null or empty text writes nothing, not even a font selection.
        if (text == null || text.length() == 0) {
            return;
        }

        // The font must have been read into this document first.
        final FontReader.Info info = document.getFontFile(font);
        final StringBuilder glyphs = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            // Characters the font lacks map to glyph 0. A surrogate pair is looked up as two
            // separate codes.
            final int glyph = info.glyphIndices[ch];

            if (glyph != 0) {
                // Recorded for the widths and the ToUnicode map. A later character with the same
                // glyph replaces the earlier one.
                info.usedGlyphs.put(glyph, (int) ch);
            }

            // Two bytes per glyph, as Identity-H expects; glyph 36 is written as 0024.
            glyphs.append(String.format("%04X", glyph));
        }

        final StringBuilder text2 = new StringBuilder("BT /F");
        // The resource name is the position in embeddedFonts, the same index that close() gives
        // /F.
        text2.append(document.embeddedFonts.indexOf(info)).append(' ')
            .append(num(font.getFontSize())).append(" Tf ");

        if (rotation == 0) {
            text2.append(num(x)).append(' ').append(num(pageHeight - y)).append(" Td ");
        } else {
            // The Tm matrix rotates about the text origin. With y growing upwards, 90 degrees
            // gives 0 1 -1 0.
            final double radians = (Math.PI * rotation) / 180;
            final double cos = Math.cos(radians);
            final double sin = Math.sin(radians);
            text2.append(num(cos)).append(' ').append(num(sin)).append(' ')
                .append(num(-sin)).append(' ').append(num(cos)).append(' ')
                .append(num(x)).append(' ').append(num(pageHeight - y)).append(" Tm ");
        }

        append(text2.append('<').append(glyphs).append("> Tj ET").toString());
    }

    /**
     * Draws a marker as a filled square around its centre, in the fill colour.
     * @param marker
     */
    public final void drawMarker (final Marker marker) {
        // The marker y grows downwards like every other position here.
        moveTo(marker.x - marker.size, marker.y - marker.size);
        lineTo(marker.x + marker.size, marker.y - marker.size);
        lineTo(marker.x + marker.size, marker.y + marker.size);
        lineTo(marker.x - marker.size, marker.y + marker.size);
        closePath();
        fill();
    }

    /**
     * Draws an image that the document holds.
     *
     * @param image the image object number
     * @param x left
     * @param y top
     * @param width
     * @param height
     */
    final void drawImage (
        final int image,
        final double x,
        final double y,
        final double width,
        final double height)
    {
        // A set, so each image is listed once in the page's XObject resources.
        images.add(image);
        // The cm operator scales the unit image square. The bottom edge is pageHeight - y -
        // height: 842 - 100 - 50 gives 692.
        append("q " + num(width) + " 0 0 " + num(height) + " " + num(x) + " "
            + num(pageHeight - y - height) + " cm /Im" + image + " Do Q");
    }

    private void append (final String operation) {
        content.append(operation).append('\n');
    }

    /**
     * Formats a number for PDF: at most three decimals, no exponent.
     *
     * @param value
     * @return the number as text.
     */
    static String num (final double value) {
        // PDF has no notation for NaN or infinity, so these are written as 0.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }

        // Rounds half up to three decimals and drops trailing zeros: 1.23456 gives 1.235.
        return BigDecimal.valueOf(Math.round(value * 1000), 3).stripTrailingZeros().toPlainString();
    }
}
