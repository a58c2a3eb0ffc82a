package com.pelveno.writer;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows of cells. Each row is as high as the text of its largest
 * cell font plus the padding above and below; rows that would reach into the
 * bottom margin are left for the next page.
 */
public final class Table {
    /**
     * The font of the header row.
     */
    protected FontMetrics headerFont = null;

    /**
     * The font of the other rows.
     */
    protected FontMetrics bodyFont = null;

    /**
     * The rows of cells.
     */
    protected List<List<TableCell>> rows = new ArrayList<List<TableCell>>();

    /**
     * The space between a cell's edges and its text.
     */
    protected double padding = 1.0;

    /**
     * The space kept free at the bottom of the page.
     */
    protected double bottomMargin = 30.0;

    /**
     * The x position of the table.
     */
    protected double x = 0.0;

    /**
     * The y position of the top of the table.
     */
    protected double y = 0.0;

    /**
     * The number of rows drawn by the last draw.
     */
    private int rowsRendered = 0;

    /**
     * Constructor.
     * @param pHeaderFont
     * @param pBodyFont
     */
    public Table (final FontMetrics pHeaderFont, final FontMetrics pBodyFont) {
        super();
        this.headerFont = pHeaderFont;
        this.bodyFont = pBodyFont;
    }

    /**
     * Sets the rows of cells.
     * @param data
     */
    public final void setData (final List data) {
        // The given list itself is kept, and its elements must be lists of TableCell.
        this.rows = data;
    }

    /**
     * Sets the space between a cell's edges and its text.
     * @param pPadding
     */
    public final void setCellPadding (final double pPadding) {
        this.padding = pPadding;
    }

    /**
     * Sets the space kept free at the bottom of the page.
     * @param margin
     */
    public final void setBottomMargin (final double margin) {
        this.bottomMargin = margin;
    }

    /**
     * Sets the top left corner of the table.
     * @param pX
     * @param pY
     */
    public final void setPosition (final double pX, final double pY) {
        this.x = pX;
        this.y = pY;
    }

    /**
     * Sets the width of a column in every row that has it.
     * @param column
     * @param width
     */
    public final void setColumnWidth (final int column, final double width) {
        for (final List<TableCell> row : this.rows) {
            // Rows with fewer cells than the column index are skipped.
            if (column < row.size()) {
                row.get(column).width = width;
            }
        }
    }

    /**
     * Makes each column as wide as its widest text plus the padding.
     */
    public final void autoAdjustColumnWidths () {
        int columns = 0;

        for (final List<TableCell> row : this.rows) {
            columns = Math.max(columns, row.size());
        }

        for (int column = 0; column < columns; column++) {
            double width = 0.0;

            for (final List<TableCell> row : this.rows) {
                if (column < row.size()) {
                    final TableCell cell = row.get(column);
                    // For example, text 50 wide with padding 2 needs 54.
                    width = Math.max(width, cell.document.measureWidth(cell.text) + (2 * this.padding));
                }
            }

            setColumnWidth(column, width);
        }
    }

    /**
     * Gets a cell of the first row.
     * @param column
     * @return the cell
     */
    public final TableCell getHeaderCell (final int column) {
        // The header is simply the first row; an empty table throws IndexOutOfBoundsException.
        return this.rows.get(0).get(column);
    }

    /**
     * Gets a row.
     * @param row
     * @return the cells of the row
     */
    public final List<TableCell> getRow (final int row) {
        return this.rows.get(row);
    }

    /**
     * Draws the rows that fit above the bottom margin.
     * @param buffer
     * @return the bottom left corner of the drawn rows
     */
    public final Point draw (final PdfContext buffer) {
        double top = this.y;
        this.rowsRendered = 0;

        for (final List<TableCell> row : this.rows) {
            double height = 0.0;

            for (final TableCell cell : row) {
                // The row height comes from each cell's own font, not from headerFont or bodyFont.
                height = Math.max(height, cell.document.getTextHeight());
            }

            height += 2 * this.padding;

            // y grows down the page. The first row that does not fit stops the draw, and later
            // smaller rows are not tried. With page height 842 and margin 30, a row from 800 to
            // 814 is left out.
            if (top + height > buffer.pageHeight - this.bottomMargin) {
                break;
            }

            // Cells whose text is wider than the cell are drawn after the others, so that the text
            // running into the neighbouring cells is not covered by their backgrounds.
            for (int pass = 0; pass < 2; pass++) {
                double left = this.x;

                for (final TableCell cell : row) {
                    final boolean overflows = cell.text != null &&
                        cell.document.measureWidth(cell.text) + (2 * this.padding) > cell.width;

                    // Pass 0 draws the cells that fit and pass 1 draws the overflowing ones. Null
                    // text never counts as overflowing.
                    if (overflows == (pass == 1)) {
                        cell.draw(buffer, left, top, cell.width, height, this.padding);
                    }

                    // left advances in both passes, so the columns line up whichever cells are
                    // drawn.
                    left += cell.width;
                }
            }

            top += height;
            this.rowsRendered++;
        }

        // This is the bottom of the last drawn row, or the table's top if no row fit.
        return new Point(this.x, top);
    }

    /**
     * Tells whether the last draw left rows out.
     * @return true if rows are left
     */
    public final boolean hasMoreData () {
        // Before any draw this is 0, so any table with rows reports more data.
        return this.rowsRendered < this.rows.size();
    }

    /**
     * Gets the number of rows drawn by the last draw, which is the index of the
     * first row left out.
     * @return the number of rows
     */
    public final int getRowsRendered () {
        return this.rowsRendered;
    }
}
