package com.pelveno.writer;

/**
 * This class represents a "text area", which comprises of a string that can have formatting
 * like underlining, different colours and fonts.
 */
public final class TextBlock {
    /**
     * The x position of the text.
     */
    protected double x = 0.0;

    /**
     * The y position of the text baseline.
     */
    protected double y = 0.0;

    /**
     * The font used to draw and measure the text.
     */
    protected FontMetrics font = null;

    /**
     * The text to draw.
     */
    protected String text = "";

    /**
     * The link target, or null if the text is not a link.
     */
    protected String link = null;

    /**
     * Indicates whether a line is drawn under the text.
     */
    protected boolean underline = false;

    /**
     * Indicates whether a line is drawn through the text.
     */
    protected boolean strikethrough = false;

    /**
     * The rotation of the text in degrees.
     */
    protected int rotation = 0;

    /**
     * The RGB colour of the text.
     */
    protected double[] color = { 0.0, 0.0, 0.0 };

    /**
     * Offset added to the x position when rendering.
     */
    private double deltaX = 0.0;

    /**
     * Offset added to the y position when rendering.
     */
    private double deltaY = 0.0;

    /**
     * Constructor for creating a line of text as a block.
     * @param fontMetrics
     */
    public TextBlock (final FontMetrics fontMetrics) {
        this.font = fontMetrics;
    }

    /**
     * Constructor for creating a line of text as a block.
     * @param fontMetrics
     * @param text
     */
    public TextBlock (final FontMetrics fontMetrics, final String text) {
        this.font = fontMetrics;
        this.text = text;
    }

    /**
     * Sets the position of the text.
     * @param x
     * @param y
     */
    public final void setPosition (final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets the rotation of the text.
     * @param degrees
     */
    public final void setRotation (final int degrees) {
        this.rotation = degrees;
    }

    /**
     * Draws the text block.
     * @param buffer
     */
    public final void render (final PdfContext buffer) {
        render(buffer, true);
    }

    /**
     * Draws the text block, including its link area and lines, if draw is set.
     * @param buffer
     * @param draw
     */
    public final void render (
        final PdfContext buffer,
        final boolean draw)
    {
        double swap = 0;
        double endY = 0;
        double drawX = 0;
        double drawY = 0;

        // With draw false nothing happens at all: no offset is applied, no link is recorded and
        // nothing is drawn.
        if (draw) {
            buffer.setRotation(rotation);
            // deltaX and deltaY are added to the stored position on every drawing render, so with
            // non-zero offsets each render shifts the text again.
            x += deltaX;
            y += deltaY;

            /* if there is a hyperlink, create the link node here */
            if (link != null) {
                // The link box is flipped against pageHeight using ascent for the top and descent
                // for the bottom. With pageHeight 842, y 100, ascent 9 and descent -3, it spans
                // 751 down to 739, and its width is the measured width of the text.
                final LinkAnnotation linkRecord =
                    new LinkAnnotation(link, x, buffer.pageHeight -
                        (y - font.ascent), x + font.measureWidth(text),
                        buffer.pageHeight - (y - font.descent));
                buffer.links.add(linkRecord);
            }

            if (text != null) {
                /* draw the actual text */
                buffer.setFillColor(color[0], color[1], color[2]);
                buffer.drawText(font, text, x, y);
            }

            if (underline) {
                /* if the underline flag is set, draw a line beneath it */
                buffer.setLineWidth(font.underlineThickness);
                buffer.setStrokeColor(color[0], color[1], color[2]);
                
                final double textWidth =
                    ((double)font.measureWidth(text));
                
                // Degrees are turned into radians for the line geometry. With rotation 90, cos is
                // 0 and sin is 1, so the line runs from (x, y) to (x, y - width).
                final double rotationInRadians =
                    (((double)Math.PI *
                    ((double)rotation)) / 180);
                
                // The underline offset is rotated with the text and added to both ends, so the
                // line stays parallel to the rotated baseline.
                drawX =
                    font.underlinePosition *
                    Math.sin(rotationInRadians);
                
                drawY =
                    font.underlinePosition *
                    Math.cos(rotationInRadians);                

                // swap and endY are the end of the rotated baseline. y decreases by width times
                // sin, so a positive rotation turns the line toward smaller y.
                swap = ((double)x) + (
                        Math.cos(rotationInRadians) * textWidth);
                    
                endY =
                    ((double)y) - (textWidth *
                        Math.sin(rotationInRadians));

                buffer.moveTo(
                    ((double)x) + drawX,
                    ((double)y) + drawY);

                buffer.lineTo(
                    ((double)swap) + drawX,
                    ((double)endY) + drawY);

                buffer.stroke();
            }
            
            if (strikethrough) {
                /* if the strikethrough flag is set, draw a line through it */
                buffer.setLineWidth(font.underlineThickness);
                buffer.setStrokeColor(color[0], color[1], color[2]);
            
                final double textWidth =
                    ((double)font.measureWidth(text));
                
                final double rotationInRadians =
                    (((double)Math.PI *
                    ((double)rotation)) / 180);
                
                // The strikethrough sits a quarter of lineHeight from the baseline. It is
                // subtracted below, on the opposite side from the underline offset.
                drawX =
                    (font.lineHeight / 4) *
                    Math.sin(rotationInRadians);
                
                drawY =
                    (font.lineHeight / 4) *
                    Math.cos(rotationInRadians);

                swap = ((double)x) + (
                    Math.cos(((double)rotationInRadians)) * textWidth);
                    
                endY =
                    ((double)y) - (textWidth *
                    Math.sin(((double)rotationInRadians)));

                buffer.moveTo(
                    ((double)x) - drawX,
                    ((double)y) - drawY);

                buffer.lineTo(
                    ((double)swap) - drawX,
                    ((double)endY) - drawY);

                buffer.stroke();
            }

            // The rotation set at the start is reset here so that later drawing on the shared
            // context is not rotated.
            buffer.setRotation(0);
        }
    }

    /**
     * Sets the text of the block.
     * @param text
     */
    public final void setText (final String text) {
        this.text = text;
    }

    /**
     * This method enables the drawing of a line under the string of text.
     * @param value
     */
    public final void setUnderline (final boolean value) {
        this.underline = value;
    }

    /**
     * Set the colour of the text in the block.
     * @param color
     */
    public final void setColor (final double[] color) {
        this.color = color;
    }

    /**
     * Sets the url for the link attribute for this text block.
     * @param string
     */
    public final void setLink (final String string) {
        this.link = string;
    }

    /**
     * This method enables the drawing of a line through the string of text.
     * @param value
     */
    public final void setStrikethrough (final boolean value) {
        this.strikethrough = value;
    }
}
