package com.pelveno.writer;

/**
 * This class represents a single table cell.
 */
public final class TableCell {
    /**
     * The width of the cell's column.
     */
    protected double width = 70.0;

    /**
     * The spacing of the cell.
     */
    protected double spacing = 0.0;

    /**
     * The font used for the cell text.
     */
    protected FontMetrics document = null;
    
    /**
     * The text for the cell.
     */
    protected String text = " ";

    /**
     * Set the text alignment.
     */
    protected int alignment = 0;

    /**
     * Optional marker drawn at the right of the cell.
     */
    protected Marker highlight = null;

    /**
     * Set the borders to show/not show.
     */
    public BorderSides borders = null;

    /**
     * The style for the font.
     */
    protected int fontStyle = 1;

    /**
     * The color the cell background is filled with.
     */
    protected double[] fillColor = { 1, 1, 1 };

    /**
     * The stroke color used for the cell borders.
     */
    protected double[] offset = { 0, 0, 0 };

    /**
     * The color of the cell text.
     */
    protected double[] textColor = { 0, 0, 0 };

    /**
     * The line width used for the cell borders.
     */
    protected double verticalOffset = 0;

    /**
     * Constructor initialising a new table cell.
     * @param pFont
     */
    public TableCell (final FontMetrics pFont) {
        super();
        this.document = pFont;
        this.borders = new BorderSides();
    }

    /**
     * Gets the cell's text as a String.
     *
     * @return String
     */
    public final String getText () {
        return this.text;
    }

    /**
     * Set the text for this cell.
     * @param stringValue
     */
    public final void setText (final String stringValue) {
        this.text = stringValue;
    }

    /**
     * Controls alignment of text in cell.
     * @param intAlignment
     */
    public final void setAlignment (final int intAlignment) {
        this.alignment = intAlignment;
    }

    /**
     * Draws the cell, including the text within it.
     *
     * @param buffer The context to draw into
     * @param xPosition X position to draw to
     * @param yPosition Y position to draw to
     * @param cellWidth The width of the cell
     * @param cellHeight The height of the cell
     * @param padding The padding value
     */
    public final void draw (
        final PdfContext buffer,
        final double xPosition,
        final double yPosition,
        final double cellWidth,
        final double cellHeight,
        final double padding)
    {
        // rect.draw replaces this fill colour with the background colour, which is why the text
        // colour is set again before the text is drawn.
        buffer.setFillColor(
            this.textColor[0],
            this.textColor[1],
            this.textColor[2]);

        /* fill the cell background */
        final RectShape rect = new RectShape(
            xPosition,
            yPosition,
            cellWidth,
            cellHeight);

        /* create the rectangle */
        rect.setColor(this.fillColor);
        // The background is filled first so that the borders and text paint over it.
        rect.setFilled();
        rect.draw(buffer);

        /* border line width */
        buffer.setLineWidth(this.verticalOffset);

        buffer.setStrokeColor(
            this.offset[0],
            this.offset[1],
            this.offset[2]);

        // Each side is stroked on its own so that any subset of borders can be shown. borders is
        // public and must not be null here.
        if (this.borders.left) {
            buffer.moveTo(xPosition, yPosition);
            buffer.lineTo(xPosition, yPosition + cellHeight);
            buffer.stroke();
        }

        if (this.borders.right) {
            buffer.moveTo(xPosition + cellWidth, yPosition);
            buffer.lineTo(xPosition + cellWidth, yPosition + cellHeight);
            buffer.stroke();
        }

        if (this.borders.top) {
            buffer.moveTo(xPosition, yPosition);
            buffer.lineTo(xPosition + cellWidth, yPosition);
            buffer.stroke();
        }

        if (this.borders.bottom) {
            buffer.moveTo(xPosition, yPosition + cellHeight);
            buffer.lineTo(xPosition + cellWidth, yPosition + cellHeight);
            buffer.stroke();
        }

        // The baseline is one ascent plus padding below yPosition, so the tops of the letters sit
        // about one padding inside the top edge.
        final double textY = (
            this.document.ascent + yPosition) + padding;

        buffer.setStrokeColor(
            this.offset[0],
            this.offset[1],
            this.offset[2]);

        buffer.setFillColor(
            this.textColor[0],
            this.textColor[1],
            this.textColor[2]);

        // Alignment 2 means right, 1 means centre, and any other value means left.
        if (this.alignment == 2) { /* right align text */
            buffer.drawText(
                this.document,
                this.text,
                (xPosition + cellWidth) -
                    (padding + this.document.measureWidth(this.text)),
                textY);
        } else if (this.alignment == 1) { /* center */
            // Centring ignores padding, and text wider than the cell starts left of xPosition.
            buffer.drawText(
                this.document,
                this.text,
                xPosition + (
                    (cellWidth - this.document.measureWidth(this.text)) / 2),
                textY);
        } else { /* left align by default */
            buffer.drawText(
                this.document,
                this.text,
                xPosition + padding,
                textY);
        }

        // The marker goes near the top-right corner, ascent/2 + padding in from the right edge and
        // down from the top, with size ascent/3. For example, ascent 9 and padding 2 place it 6.5
        // in from each edge with size 3. The marker object itself is changed on every draw.
        if (this.highlight != null) {
            this.highlight.x = (xPosition + cellWidth) -
                ((this.document.ascent / 2) + padding);
            
            this.highlight.y = ((this.document.ascent / 2) + padding) + yPosition;
            this.highlight.size = this.document.ascent / 3;

            buffer.drawMarker(this.highlight);
        }
    }
    
    /**
     * 
     * @return The width of the cell.
     */
    public final double getWidth () {
        return this.width;
    }
    
    /**
     * Sets the font style to 3 (bold).
     */
    public final void setBold () {
        this.fontStyle = 3;
    }
}
