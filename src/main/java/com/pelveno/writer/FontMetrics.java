package com.pelveno.writer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for a specific point size and ttf font file. It is used to
 * measure text and to place it when drawing.
 */
public final class FontMetrics {
    /**
     * The name of the font.
     */
    protected String fontName = null;

    protected int familyClass = 0;

    protected int defaultChar = -1;

    /**
     * The point size of the font.
     */
    protected double fontSize = 12.0;

    /**
     * The number of font units per em.
     */
    protected int unitsPerEm = 1000;

    /**
     * The ascent in points at the current font size.
     */
    protected double ascent = 0.0;

    /**
     * The descent in points at the current font size.
     */
    protected double descent = 0.0;

    /**
     * The 'vertical' size of a single line of text using this font.
     */
    protected double lineHeight = 0.0;

    /**
     * The array that holds the widths of characters in the font and their kerning pairs.
     */
    protected int[][] charWidths = null;

    /**
     * Indicates whether character widths are taken from the charWidths table.
     */
    protected boolean hasWidthTable = true;

    /**
     * Indicates whether kerning pairs are applied.
     */
    protected boolean kerning = false;

    /**
     * Indicates whether glyph widths are indexed directly by character code.
     */
    protected boolean isSimple = false;

    /**
     * The lowest character code allowed by the font.
     */
    protected int firstChar = 32;

    /**
     * The highest character code allowed by the font.
     */
    protected int lastChar = 255;

    /**
     * The document to which the font belongs.
     */
    private PdfDocument document = null;

    /**
     * Indicates whether or not the character widths are fixed throughout the font.
     */
    private boolean monospaced = false;

    /**
     * Used to hold the character encoding info for the font in use.
     */
    private int encodingType = 2;

    /**
     * The left edge of the bounding box for the font.
     */
    private double boundsLeft = 0.0;

    /**
     * The descent measured in font units.
     * 
     * @see #descent
     */
    private double descentUnits = 0.0;

    /**
     * The right edge of the bounding box for the font.
     */
    private double boundsRight = 0.0;

    /**
     * The ascent measured in font units.
     * 
     * @see #ascent
     */
    private double ascentUnits = 0.0;

    /**
     * Width values; the first is used for characters outside the font's range.
     */
    private int[] defaultWidths = null;

    /**
     * The glyph widths of the font.
     */
    private int[] glyphWidths = null;

    /**
     * The underline position in font units.
     */
    private int underlinePositionUnits = 0;

    /**
     * The underline thickness in font units.
     */
    private int underlineThicknessUnits = 0;

    /**
     * The underline position in points.
     */
    protected double underlinePosition = 0.0;

    /**
     * The underline thickness in points.
     */
    protected double underlineThickness = 0.0;

    /**
     * Constructor, reads the font from the given stream and adds it to
     * the document's fonts. The stream is closed afterwards.
     * 
     * @param pdfDocument
     * @param inStream
     * @throws IOException if the font data cannot be read.
     */
    public FontMetrics (
        final PdfDocument pdfDocument,
        final InputStream inStream)
    throws IOException
    {
        super();

        this.document = pdfDocument;

        // -1 matches no branch in charWidth. With isSimple set just below, the encoding type is
        // not consulted.
        encodingType = -1;

        final FontReader reader = new FontReader();
        reader.read(pdfDocument, this, inStream);

        isSimple = true;
        firstChar = reader.info.firstChar;
        lastChar = reader.info.lastChar;

        reader.info.fontName.startsWith("Droid");
        fontName = reader.info.fontName;

        /* we can work out the widths of the chars without a width
        table from the glyphs */
        hasWidthTable = false;

        unitsPerEm = reader.info.unitsPerEm;
        boundsLeft = reader.info.boundsLeft;
        descentUnits = reader.info.descent;
        boundsRight = reader.info.boundsRight;
        ascentUnits = reader.info.ascent;

        defaultWidths = reader.info.defaultWidths;
        glyphWidths = reader.info.glyphWidths;

        // Font units convert to points as units * size / unitsPerEm. For example, ascent 800 at
        // 12pt with 1000 units per em gives 9.6.
        ascent = (ascentUnits * fontSize) / unitsPerEm;
        descent = (descentUnits * fontSize) / unitsPerEm;
        // Descent is negative, so lineHeight is ascent plus the size of the descent.
        lineHeight = ascent - descent;

        /* get the underline thickness and position in font units */
        underlineThicknessUnits = reader.info.underlineThickness;
        underlinePositionUnits = reader.info.underlinePosition;

        /* give thickness and position in points for this fontSize */
        underlineThickness = (underlineThicknessUnits * fontSize) / unitsPerEm;
        // The position is negated so that below the baseline becomes positive, then moved half a
        // thickness to the line's centre. For example, -100 and 50 units at 12pt with 1000 units
        // per em give 1.2 + 0.3 = 1.5.
        underlinePosition =
            ((underlinePositionUnits * fontSize) / -unitsPerEm) +
                (underlineThickness / 2);

        /* add the newly loaded font to the collection */
        pdfDocument.fonts.add(this);
        inStream.close();
    }

    /**
     * Finds the width of a character (in font units) when there is no
     * width table for the font. Unless glyph widths are indexed directly,
     * characters from 127 up are converted to a glyph index through the
     * encoding table selected by the encoding type.
     *
     * @param letter character code
     * @return int representing the width of the specified char (in font units)
     */
    private int charWidth (final int letter) {
        int width = 0;

        // Direct indexing expects glyphWidths to cover every code passed in.
        if (this.isSimple) {
            width = this.glyphWidths[letter];
        } else if (letter < 127) {
            width = this.glyphWidths[letter];
        } else if (encodingType == 0) {
            // Codes from 127 up are offset by 127 into the chosen encoding table.
            width = this.glyphWidths[EncodingTable0.glyphIndices[letter - 127]];
        } else if (encodingType == 1) {
            width = this.glyphWidths[EncodingTable1.glyphIndices[letter - 127]];
        } else if (encodingType == 2) {
            width = this.glyphWidths[EncodingTable2.glyphIndices[letter - 127]];
        } else if (encodingType == 3) {
            width = this.glyphWidths[EncodingTable3.glyphIndices[letter - 127]];
        } else if (encodingType == 4) {
            width = this.glyphWidths[EncodingTable4.glyphIndices[letter - 127]];
        } else if (encodingType == 7) {
            width = this.glyphWidths[EncodingTable7.glyphIndices[letter - 127]];
        }

        // An encoding type with no table leaves the width at 0.
        return width;
    }

    /**
     * This method returns the font size in which the font is rendered. To obtain
     * the width of a string, please see {@link #measureWidth(String)}.
     * @see #measureWidth
     *
     * @return Point size
     */
    public final double getFontSize () {
        return this.fontSize;
    }

    /**
     * Determines the width of a fully-formed string of text in the current font,
     * with the current font size applied also.
     * 
     * @param string The text in question
     * @return The width of the line
     */
    public final double measureWidth (final String string) {
        double defaultBWidth = 0;
        int totalKerning = 0;
        int kerningIndex = 0;

        if (!this.monospaced) {
            for (int i = 0; i < string.length(); i++) {
                char ch = string.charAt(i);

                // Out-of-range characters are measured as a space. Rows start at code 0x20: entry
                // 1 is the advance, then from entry 2 come pairs of next character and adjustment.
                if (hasWidthTable) {
                    if (ch < this.firstChar || ch > this.lastChar) {
                        ch = 0x0020; /* space */
                    }

                    kerningIndex = ch - 0x0020;
                    totalKerning += this.charWidths[kerningIndex][1];

                    /* check the char after this char and compare to kerning pair array */
                    if (kerning &&
                        !(this.fontName.startsWith("C") ||
                        this.fontName.startsWith("S") || this.fontName.startsWith("Z")))
                    {
                        if (i != string.length() - 1) {
                            char nextChar = string.charAt(i + 1);

                            if (nextChar < this.firstChar ||
                                nextChar > this.lastChar)
                            {
                                nextChar = 0x0020; /* space */
                            }

                            for (int j = 2; j < this.charWidths[kerningIndex].length; j += 2) {
                                if (this.charWidths[kerningIndex][j] ==
                                    nextChar)
                                {
                                    totalKerning +=
                                        this.charWidths[kerningIndex][j + 1];
                                    break;
                                }
                            }
                        } else {
                            // On the last character the loop ends here, after its width has
                            // already been added.
                            break;
                        }
                    }
                } else {
                    // Without a width table, in-range characters use charWidth and others use
                    // defaultWidths[0].
                    if (ch >= this.firstChar && ch <= this.lastChar) {
                        totalKerning += charWidth(ch);
                    } else {
                        totalKerning += this.defaultWidths[0];
                    }
                }
            }

            /* multiply result by the font point size */
            defaultBWidth = (totalKerning *
                this.fontSize) / this.unitsPerEm;
        } else {
            /* if monospaced, each character is as wide as the ascent */
            defaultBWidth = string.length() * this.ascent;
        }

        return defaultBWidth;
    }

    /**
     * Returns the number of characters from the specified text that
     * fit within the desired area, taking into account whether
     * kerning is enabled or not. It returns the characters that fit
     * inclusively.
     * 
     * @param text The string
     * @param desiredBWidth The desired width
     * @return int Characters that fit
     */
    public final int fitLength (final String text, final double desiredBWidth)
    {
        // The available width is converted to font units once, so each character's width can be
        // subtracted without scaling. For example, 100pt at 12pt with 1000 units per em gives
        // 8333.3 units.
        double remainingSpace = (this.unitsPerEm * desiredBWidth) /
            this.fontSize;

        int stringIndex = 0;
        int fontIndex = 0;

        if (!this.monospaced) {
            /* calculate the width of the text using kerning */
            if (this.hasWidthTable) {
                for (stringIndex = 0; stringIndex < text.length(); stringIndex++)
                {
                    char ch = text.charAt(stringIndex);

                    /* find the required font char */
                    if (ch < this.firstChar || ch > this.lastChar) {
                        ch = 0x0020; /* by default, take ' ' */
                    }

                    /* get the index into the widths array  */
                    fontIndex = ch - 0x0020;

                    /* subtract the required text width from the desired field
                    width until it is < 0, the value of i will be the number
                    of characters that fit */
                    remainingSpace -= this.charWidths[fontIndex][1];

                    // The character that overflows is not counted, so stringIndex equals the
                    // number of characters that fit.
                    if (remainingSpace < 0.0) {
                        break;
                    }

                    /* check the char after this char and compare to kerning pair array  */
                    if (this.kerning &&
                        !(this.fontName.startsWith("C") ||
                        this.fontName.startsWith("S") || this.fontName.startsWith("Z")))
                    {
                        if (stringIndex != text.length() - 1) {
                            char nextChar = text.charAt(stringIndex + 1);

                            if (nextChar < this.firstChar ||
                                nextChar > this.lastChar)
                            {
                                nextChar = 0x0020; /* space */
                            }

                            /* find a pair that has the first element equal to the second char and get its
                            second element, which is the amount to add to the total string length */
                            for (int j = 2; j <
                                this.charWidths[fontIndex].length; j += 2)
                            {
                                if (this.charWidths[fontIndex][j] ==
                                    nextChar)
                                {
                                    remainingSpace -=
                                        this.charWidths[fontIndex][j + 1];

                                    if (remainingSpace < 0.0) {
                                        // A kerning adjustment that overflows also excludes the
                                        // current character.
                                        return stringIndex;
                                    }

                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            } else {
                for (stringIndex = 0; stringIndex < text.length();
                    stringIndex++) {
                    char charBeingTested = text.charAt(stringIndex);

                    if ((charBeingTested >= this.firstChar) &&
                        (charBeingTested <= this.lastChar))
                    {
                        remainingSpace -=
                            charWidth(charBeingTested);
                    } else {
                        remainingSpace -= this.defaultWidths[0];
                    }

                    /* subtract, and when this var. goes < 0, we know how many
                    chars have been taken. The character that goes under 0 is NOT
                    counted */
                    if (remainingSpace < 0.0) {
                        break;
                    }
                }
            }
        } else {
            /* it is a monospace font, so every character has the same width */
            stringIndex = (int) (remainingSpace / ascent);
        }

        return stringIndex;
    }

    /**
     * Set the fontSize for the current font. It will recalculate values such as ascent and descent.
     *
     * @param fontSize Point font size
     */
    public final void setFontSize (final double fontSize) {
        this.fontSize = fontSize;

        if (this.monospaced) {
            /*
             * if the font is monospace, then these values
             * are already in points and can be set as such
             */
            ascent = this.fontSize;
            // Only ascent and descent change here; lineHeight and the underline values keep their
            // earlier size.
            descent = -ascent / 4;
        } else {
            /* must be measured in font units */
            ascent = (ascentUnits * this.fontSize) / unitsPerEm;
            descent = (descentUnits * this.fontSize) / unitsPerEm;
            lineHeight = ascent - descent;

            /* underline thickness and position in points */
            underlineThickness = (underlineThicknessUnits * this.fontSize) /
                unitsPerEm;
            underlinePosition =
                ((underlinePositionUnits * this.fontSize) / -unitsPerEm) +
                (underlineThickness / 2);
        }
    }

    /**
     * Gets the descent of the font in the current size, as a positive value.
     *
     * @return the descent value
     */
    public final double getDescent () {
        // descent is stored as a negative value, so it is negated here to return a positive one.
        return -this.descent;
    }

    /**
     * Gets the actual height of the text in the current font size.
     * This can be used to fit the text into cells and tables.
     * @return the text height
     */
    public final double getTextHeight () {
        // For non-monospaced fonts this equals lineHeight.
        return this.ascent - this.descent;
    }

    /**
     * Gets the exact vertical height required for a single line of text in the
     * current font size and point size.
     * @return the recommended line height
     */
    public final double getLineHeight () {
        return this.lineHeight;
    }
}
