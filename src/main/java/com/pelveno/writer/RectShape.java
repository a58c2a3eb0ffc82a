package com.pelveno.writer;

/**
 * Draws a rectangle.
 */
public final class RectShape {
    /**
     * The corner x position.
     */
    protected double x = 0.0;

    /**
     * The corner y position.
     */
    protected double y = 0.0;

    /**
     * The width.
     */
    private double width = 0.0;

    /**
     * The height.
     */
    private double height = 0.0;

    /**
     * The fill color.
     */
    private double[] fillColor = { 0.0, 0.0, 0.0 };

    /**
     * The width of the stroke.
     */
    private double lineWidth = 0.3;

    /**
     * The draw style pattern, e.g. dotted.
     */
    private String dashPattern = "[] 0";

    /**
     * Indicates whether the rectangle should be filled or not.
     */
    private boolean filled = false;
    
    /**
     * Constructor initialising a new, empty rectangle.
     */
    public RectShape () {
        super();
    }
    
    /**
     * Overloaded constructor.
     * @param xPosition
     * @param yPosition
     * @param w
     * @param h
     */
    public RectShape (
        final double xPosition,
        final double yPosition,
        final double w,
        final double h)
    {
        super();
        
        this.x = xPosition;
        this.y = yPosition;
        this.width = w;
        this.height = h;
    }

    /**
     * Sets the stroke line width to 1.0 instead of the default 0.3.
     */
    public final void setThinLine () {
        this.lineWidth = 1.0;
    }

    /**
     * Set the position of the rect.
     * @param xPosition
     * @param yPosition
     */
    public final void setPosition (
        final double xPosition,
        final double yPosition)
    {
        this.x = xPosition;
        this.y = yPosition;
    }
    
    /**
     * Draws this rectangle shape.
     *
     * @param buffer
     */
    public final void draw (
        final PdfContext buffer)
    {
        // Line width and dash pattern are set even for filled shapes, because they stay on the
        // context for later strokes.
        buffer.setLineWidth(this.lineWidth);
        buffer.setDashPattern(dashPattern);
        // The path starts at the (x, y) corner. A negative width or height makes the rectangle
        // extend the other way.
        buffer.moveTo(this.x, this.y);
        buffer.lineTo(this.x + this.width, this.y);
        buffer.lineTo(this.x + this.width, this.y + this.height);
        buffer.lineTo(this.x, this.y + this.height);
        buffer.closePath();

        // fillColor serves both the fill and the outline, and a filled rectangle gets no outline.
        if (this.filled) {
            buffer.setFillColor(
                this.fillColor[0],
                this.fillColor[1],
                this.fillColor[2]);

            buffer.fill();
        } else {
            buffer.setStrokeColor(
                this.fillColor[0],
                this.fillColor[1],
                this.fillColor[2]);

            buffer.stroke();
        }
    }


    /**
     * Sets the color of the fill or stroke.
     *
     * @param color
     */
    public final void setColor (
        final double[] color)
    {
        // The array is stored as given, so later changes to the caller's array change this
        // rectangle's colour.
        this.fillColor = color;
    }

    /**
     * Sets the color of the fill or stroke.
     * @param color RGB
     */
    public final void setColorRgb (
        final int[] color)
    {
        // Components from 0 to 255 are scaled to 0..1, so 128 becomes about 0.502. Values are not
        // clamped.
        this.fillColor = new double[] {
            color[0] / (double) 255,
            color[1] / (double) 255,
            color[2] / (double) 255 };
    }

    /**
     * This method switches from a stroke outline to a filled shape.
     */
    public final void setFilled () {
        this.filled = true;
    }

    /**
     * Change the size of this rect.
     * @param pWidth
     * @param pHeight
     */
    public final void setSize (
        final double pWidth,
        final double pHeight)
    {
        this.width = pWidth;
        this.height = pHeight;
    }
}
