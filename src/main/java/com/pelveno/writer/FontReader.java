package com.pelveno.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a TrueType font file: the metrics that FontMetrics measures with, and the
 * character to glyph map and the file itself, which the document embeds.
 */
final class FontReader {
    /**
     * The values read from the font.
     */
    protected Info info = null;

    /**
     * The table directory of the font, by table name.
     */
    private Map<String, TableEntry> tables = new HashMap<String, TableEntry>();

    /**
     * The font file.
     */
    private byte[] data = null;

    /**
     * The metrics of a font and what is needed to embed it.
     */
    static final class Info {
        /**
         * The lowest and highest character codes that the font maps.
         */
        protected int firstChar = 0;
        /**
         * glyphWidths has lastChar + 1 entries. If no code is mapped, firstChar stays 0xFFFF and
         * lastChar stays 0.
         */
        protected int lastChar = 0;

        /**
         * The PostScript name of the font.
         */
        protected String fontName = null;

        /**
         * Replaced by the value in the head table. The writer scales by 1000 / unitsPerEm.
         */
        protected int unitsPerEm = 1000;

        /**
         * The bounding box of all glyphs, in font units.
         */
        protected int boundsLeft = 0;
        protected int boundsBottom = 0;
        protected int boundsRight = 0;
        protected int boundsTop = 0;

        /**
         * Ascent (positive) and descent (negative) in font units.
         */
        protected int ascent = 0;
        protected int descent = 0;

        /**
         * The first value is the width of characters outside the font's range.
         */
        protected int[] defaultWidths = null;

        /**
         * The advance width of each character code from 0 to lastChar, in font units.
         */
        protected int[] glyphWidths = null;

        /**
         * Read from the post table as signed font units.
         */
        protected int underlineThickness = 0;
        protected int underlinePosition = 0;

        /**
         * The glyph index of each character code from 0 to 0xFFFF.
         */
        protected char[] glyphIndices = null;

        /**
         * The advance width of each glyph index, in font units.
         */
        protected int[] advances = null;

        /**
         * The font file.
         */
        protected byte[] data = null;

        /**
         * The glyphs drawn so far, with the character each one shows.
         */
        protected TreeMap<Integer, Integer> usedGlyphs = new TreeMap<Integer, Integer>();
    }

    /**
     * Reads the whole font from the stream and registers it with the document
     * as the font of the given metrics.
     *
     * @param pdfDocument
     * @param metrics
     * @param inStream
     * @throws IOException if the data is not a TrueType font.
     */
    final void read (
        final PdfDocument pdfDocument,
        final FontMetrics metrics,
        final InputStream inStream)
    throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;

        // Reads until the stream reports its end, so the whole file is in memory before parsing.
        while ((count = inStream.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }

        data = bytes.toByteArray();

        // The same font bytes read again share one Info. The file is then embedded once, and
        // usedGlyphs collects the glyphs of every font drawn with it.
        final Info existing = pdfDocument.findFont(data);

        if (existing != null) {
            info = existing;
        } else {
            readTables();
        }

        pdfDocument.registerFont(metrics, info);
    }

    /**
     * Reads the table directory and the tables that hold the metrics.
     *
     * @throws IOException if a needed table is missing.
     */
    private void readTables ()
    throws IOException
    {
        // The first 12 bytes hold the version, numTables and three search fields. Table records
        // start at offset 12.
        if (data.length < 12) {
            throw new IOException("Not a TrueType font");
        }

        final int numTables = u16(4);

        for (int i = 0; i < numTables; i++) {
            // Each record is 16 bytes: tag, checksum, offset and length. For example, record 2
            // starts at 44.
            final int pos = 12 + (16 * i);
            final TableEntry entry = new TableEntry();
            entry.name = new String(data, pos, 4, "ISO-8859-1");
            entry.offset = u32(pos + 8);
            entry.length = (int) u32(pos + 12);
            tables.put(entry.name, entry);
        }

        info = new Info();
        info.data = data;

        final int head = table("head");
        // In the head table, unitsPerEm is at offset 18 and the box xMin, yMin, xMax, yMax is at
        // 36 to 42.
        info.unitsPerEm = u16(head + 18);
        info.boundsLeft = s16(head + 36);
        info.boundsBottom = s16(head + 38);
        info.boundsRight = s16(head + 40);
        info.boundsTop = s16(head + 42);

        final int hhea = table("hhea");
        // In the hhea table, the ascender is at 4, the descender at 6 and numberOfHMetrics at 34.
        info.ascent = s16(hhea + 4);
        info.descent = s16(hhea + 6);
        final int numberOfHMetrics = u16(hhea + 34);

        final int numGlyphs = u16(table("maxp") + 4);
        final int hmtx = table("hmtx");
        // Sized to the larger count, so every glyph index below numGlyphs has an advance.
        info.advances = new int[Math.max(numGlyphs, numberOfHMetrics)];

        // Glyphs after the last metric keep the last advance width.
        for (int i = 0; i < info.advances.length; i++) {
            // Each hmtx record is 4 bytes, advance then side bearing. With 3 metrics, glyph 5
            // reads the record at hmtx + 8.
            info.advances[i] = u16(hmtx + (4 * Math.min(i, numberOfHMetrics - 1)));
        }

        final int post = table("post");
        info.underlinePosition = s16(post + 8);
        info.underlineThickness = s16(post + 10);

        // readCharacterMap must come after the advances are read, because it drops glyph indices
        // beyond advances.length.
        info.fontName = readName();
        readCharacterMap();

        // Glyph 0 is the missing glyph. Its width is used for codes the font does not map.
        info.defaultWidths = new int[] { info.advances[0] };
        info.glyphWidths = new int[info.lastChar + 1];

        for (int c = 0; c <= info.lastChar; c++) {
            // Codes with no glyph hold index 0, so they get the width of glyph 0.
            info.glyphWidths[c] = info.advances[info.glyphIndices[c]];
        }
    }

    /**
     * Reads the format 4 (Unicode BMP) character map.
     *
     * @throws IOException if the font has none.
     */
    private void readCharacterMap ()
    throws IOException
    {
        final int cmap = table("cmap");
        final int count = u16(cmap + 2);
        int sub = -1;

        for (int i = 0; i < count; i++) {
            final int pos = cmap + 4 + (8 * i);
            final int platform = u16(pos);
            final int encoding = u16(pos + 2);
            // Subtable offsets are relative to the start of the cmap table.
            final int start = cmap + (int) u32(pos + 4);

            // Takes the first format 4 subtable that is Windows Unicode BMP (3, 1) or on the
            // Unicode platform (0).
            if (((platform == 3 && encoding == 1) || platform == 0) && u16(start) == 4) {
                sub = start;
                break;
            }
        }

        if (sub < 0) {
            throw new IOException("No Unicode character map in the font");
        }

        // One slot per BMP code. Unmapped codes stay 0.
        info.glyphIndices = new char[0x10000];
        info.firstChar = 0xFFFF;
        info.lastChar = 0;

        // The header stores segCount times 2 at offset 6.
        final int segCount = u16(sub + 6) / 2;
        final int ends = sub + 14;
        // The + 2 skips the reserved pad after the end codes. With 4 segments, ends start at sub +
        // 14 and starts at sub + 24.
        final int starts = ends + (2 * segCount) + 2;
        final int deltas = starts + (2 * segCount);
        final int rangeOffsets = deltas + (2 * segCount);

        for (int s = 0; s < segCount; s++) {
            final int end = u16(ends + (2 * s));
            final int start = u16(starts + (2 * s));
            // Read unsigned, but the 16-bit mask makes the addition wrap like a signed delta. For
            // example, delta 0xFFFD with code 0x41 gives glyph 0x3E.
            final int delta = u16(deltas + (2 * s));
            final int rangeOffset = u16(rangeOffsets + (2 * s));

            // Code 0xFFFF is left out; it is the end of the final terminating segment.
            for (int c = start; c <= end && c < 0xFFFF; c++) {
                int glyph;

                if (rangeOffset == 0) {
                    glyph = (c + delta) & 0xFFFF;
                } else {
                    // idRangeOffset counts bytes from its own slot in the array to the glyph id of
                    // this code.
                    glyph = u16(rangeOffsets + (2 * s) + rangeOffset + (2 * (c - start)));

                    if (glyph != 0) {
                        glyph = (glyph + delta) & 0xFFFF;
                    }
                }

                // Glyphs beyond the advances array are dropped, which leaves the code unmapped.
                if (glyph != 0 && glyph < info.advances.length) {
                    info.glyphIndices[c] = (char) glyph;
                    info.firstChar = Math.min(info.firstChar, c);
                    info.lastChar = Math.max(info.lastChar, c);
                }
            }
        }
    }

    /**
     * Reads the PostScript name (name id 6) of the font.
     *
     * @return the name, or "Font" when there is none.
     * @throws IOException
     */
    private String readName ()
    throws IOException
    {
        final int name = table("name");
        final int count = u16(name + 2);
        // The string storage offset is relative to the start of the name table.
        final int strings = name + u16(name + 4);

        for (int i = 0; i < count; i++) {
            // Name records are 12 bytes: platform, encoding, language, name id, length and offset.
            final int pos = name + 6 + (12 * i);

            if (u16(pos + 6) == 6) {
                final int platform = u16(pos);
                final int length = u16(pos + 8);
                final int offset = strings + u16(pos + 10);

                // The first record with id 6 wins. Platforms 0 and 3 store names as UTF-16BE.
                return new String(data, offset, length,
                    (platform == 3 || platform == 0) ? "UTF-16BE" : "ISO-8859-1");
            }
        }

        return "Font";
    }

    /**
     * Gets the offset of a table.
     *
     * @param name
     * @return the offset from the start of the file.
     * @throws IOException if the font has no such table.
     */
    private int table (final String name)
    throws IOException
    {
        final TableEntry entry = tables.get(name);

        if (entry == null) {
            throw new IOException("Font table missing: " + name);
        }

        return (int) entry.offset;
    }

    private int u16 (final int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    private int s16 (final int pos) {
        // The short cast restores the sign; for example, 0xFFFF gives -1.
        return (short) u16(pos);
    }

    private long u32 (final int pos) {
        // Returned as a long so that values of 2^31 and above stay positive.
        return ((long) u16(pos) << 16) | u16(pos + 2);
    }

    /**
     * Lists the characters of the codes 127 to 255 of a code page.
     *
     * @param charsetName
     * @return the character of each code, from code 127 on.
     */
    static int[] codePage (final String charsetName) {
        // Holds the codes 127 to 255, which is 129 bytes.
        final byte[] codes = new byte[129];

        for (int i = 0; i < codes.length; i++) {
            codes[i] = (byte) (127 + i);
        }

        final String text = new String(codes, Charset.forName(charsetName));
        final int[] chars = new int[codes.length];

        // Bytes that the code page leaves undefined decode to U+FFFD.
        for (int i = 0; i < chars.length && i < text.length(); i++) {
            chars[i] = text.charAt(i);
        }

        return chars;
    }
}
