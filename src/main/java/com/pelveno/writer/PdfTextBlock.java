package com.pelveno.writer;

import java.util.ArrayList;
import java.util.List;

/**
 * A text frame: paragraphs of lines placed one below the other from its top
 * left corner, each line one line height of the frame's font apart. With
 * wrapping on, a line wider than the frame is broken at spaces.
 */
public final class PdfTextBlock {
    /**
     * The x position of the frame.
     */
    protected double x = 0.0;

    /**
     * The y position of the top of the frame.
     */
    protected double y = 0.0;

    /**
     * The width of the frame.
     */
    protected double width = 0.0;

    /**
     * The height of the frame; lines below it are left out. 0 means no limit.
     */
    protected double height = 0.0;

    /**
     * The font that sets the line height.
     */
    protected FontMetrics font = null;

    /**
     * Indicates whether long lines are broken to the frame width.
     */
    protected boolean wrapping = true;

    /**
     * The paragraphs, in order.
     */
    protected List<PdfTextLines> paragraphs = new ArrayList<PdfTextLines>();

    /**
     * The space between the frame's top and the first line.
     */
    public double padding = 1.0;

    /**
     * The height of the lines laid out by the last measure or draw.
     */
    private double textHeight = 0.0;

    /**
     * Constructor.
     * @param fontMetrics
     */
    public PdfTextBlock (final FontMetrics fontMetrics) {
        super();
        this.font = fontMetrics;
    }

    /**
     * Switches the breaking of long lines on or off.
     * @param value
     */
    public final void setWrapping (final boolean value) {
        this.wrapping = value;
    }

    /**
     * Sets the top left corner of the frame.
     * @param pX
     * @param pY
     */
    public final void setPosition (final double pX, final double pY) {
        this.x = pX;
        this.y = pY;
    }

    /**
     * Sets the size of the frame.
     * @param pWidth
     * @param pHeight 0 for no height limit
     */
    public final void setSize (final double pWidth, final double pHeight) {
        this.width = pWidth;
        this.height = pHeight;
    }

    /**
     * Adds a paragraph below the ones added before.
     * @param lines
     */
    public final void addLines (final PdfTextLines lines) {
        this.paragraphs.add(lines);
    }

    /**
     * Lays the lines out without drawing them.
     * @param buffer
     * @return this block, whose height is then known.
     */
    public final PdfTextBlock measure (final PdfContext buffer) {
        layout(buffer, false);
        return this;
    }

    /**
     * Gets the height of the lines laid out by the last measure or draw.
     * @return the height
     */
    public final double getHeight () {
        return this.textHeight;
    }

    /**
     * Draws the lines.
     * @param buffer
     */
    public final void draw (final PdfContext buffer) {
        layout(buffer, true);
    }

    /**
     * Places each line, breaking long ones if wrapping is on, and draws them
     * if draw is set.
     * @param buffer
     * @param draw
     */
    private void layout (final PdfContext buffer, final boolean draw) {
        final double lineHeight = this.font.getLineHeight();
        double top = this.y + this.padding;
        // Each layout starts from zero, so the height reflects only the current lines, size and
        // wrapping.
        this.textHeight = 0.0;

        for (final PdfTextLines paragraph : this.paragraphs) {
            for (final TextBlock line : paragraph.lines) {
                for (final String part : split(line)) {
                    // A frame with a height keeps only the lines that fit into it; the small
                    // tolerance lets lines that fill it exactly stay.
                    if (this.height > 0 &&
                        (top + lineHeight) - (this.y + this.padding) > this.height + 0.01)
                    {
                        // This stops all remaining lines and paragraphs. With height 30 and line
                        // height 12, two lines fit, the third fails at 36 > 30.01, and textHeight
                        // is 24.
                        return;
                    }

                    if (draw) {
                        // Each part is drawn as a new TextBlock with the line's style, so the line
                        // itself is not changed.
                        final TextBlock piece = new TextBlock(line.font, part);
                        piece.setColor(line.color);
                        piece.setUnderline(line.underline);
                        piece.setStrikethrough(line.strikethrough);
                        piece.setLink(line.link);
                        // The offset uses the frame font's ascent, whatever font the line has.
                        piece.setPosition(this.x, top + this.font.ascent);
                        piece.render(buffer);
                    }

                    // Every line advances by the frame font's line height, not by its own font's.
                    top += lineHeight;
                    this.textHeight += lineHeight;
                }
            }
        }
    }

    /**
     * Breaks a line's text at spaces into parts that fit the frame width.
     * @param line
     * @return the parts
     */
    private List<String> split (final TextBlock line) {
        final List<String> parts = new ArrayList<String>();
        // Null text becomes one empty line, which still takes a line height.
        final String text = line.text == null ? "" : line.text;

        // With wrapping off or no width, a line is never broken.
        if (!this.wrapping || this.width <= 0 || line.font.measureWidth(text) <= this.width) {
            parts.add(text);
            return parts;
        }

        StringBuilder part = new StringBuilder();

        for (final String word : text.split(" ")) {
            final String longer = part.length() == 0 ? word : part + " " + word;

            // A single word wider than the frame stays unbroken on its own line. The length check
            // keeps the first word from producing an empty part.
            if (part.length() > 0 && line.font.measureWidth(longer) > this.width) {
                parts.add(part.toString());
                part = new StringBuilder(word);
            } else {
                part = new StringBuilder(longer);
            }
        }

        parts.add(part.toString());

        return parts;
    }
}
