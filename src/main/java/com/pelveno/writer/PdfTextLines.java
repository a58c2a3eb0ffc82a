package com.pelveno.writer;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph: text blocks laid out one below the other.
 */
public final class PdfTextLines {
    /**
     * The lines, in order.
     */
    protected List<TextBlock> lines = new ArrayList<TextBlock>();

    /**
     * Constructor initialising an empty paragraph.
     */
    public PdfTextLines () {
        super();
    }

    /**
     * Removes all lines.
     */
    public final void clear () {
        this.lines.clear();
    }

    /**
     * Adds a line.
     * @param line
     */
    public final void add (final TextBlock line) {
        // Lines are kept in the order added; PdfTextBlock reads this list directly.
        this.lines.add(line);
    }
}
