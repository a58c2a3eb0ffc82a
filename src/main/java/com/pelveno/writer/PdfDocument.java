package com.pelveno.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A PDF document written to a stream. Images are written as soon as they are
 * read; the pages stay open for drawing until the document is closed, which
 * writes the fonts, the pages and the cross-reference table.
 */
public final class PdfDocument {
    /**
     * The fonts created for this document.
     */
    protected List<FontMetrics> fonts = new ArrayList<FontMetrics>();

    /**
     * The pages, in order.
     */
    protected List<PdfContext> pages = new ArrayList<PdfContext>();

    /**
     * The font files to embed, each once.
     */
    protected List<FontReader.Info> embeddedFonts = new ArrayList<FontReader.Info>();

    /**
     * The font file of each font.
     */
    private Map<FontMetrics, FontReader.Info> fontFiles = new HashMap<FontMetrics, FontReader.Info>();

    /**
     * The stream to write into.
     */
    private OutputStream output = null;

    /**
     * The number of bytes written so far.
     */
    private int position = 0;

    /**
     * The offset of each object, by object number less one.
     */
    private List<Integer> offsets = new ArrayList<Integer>();

    /**
     * The document title, or null.
     */
    private String title = null;

    /**
     * Constructor, writes the file header. Objects 1 and 2 are kept for the
     * catalog and the page tree.
     *
     * @param outStream
     * @throws IOException
     */
    public PdfDocument (final OutputStream outStream)
    throws IOException
    {
        super();
        this.output = outStream;
        // The comment line holds bytes above 127 to mark the file as binary. Each char is written
        // as one byte.
        write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        // Reserved offsets for objects 1 and 2. close() writes these objects last and fills in the
        // offsets then.
        offsets.add(0);
        offsets.add(0);
    }

    /**
     * Sets the title shown by viewers.
     *
     * @param pTitle
     */
    public final void setTitle (final String pTitle) {
        this.title = pTitle;
    }

    /**
     * Writes the fonts, the pages, the catalog and the cross-reference table,
     * then flushes the stream. The stream itself is left open.
     *
     * @throws IOException
     */
    public final void close ()
    throws IOException
    {
        final StringBuilder fontResources = new StringBuilder();

        // Fonts are written before the pages so that each /F index matches the one drawText used.
        for (int i = 0; i < embeddedFonts.size(); i++) {
            fontResources.append("/F").append(i).append(' ')
                .append(writeFont(embeddedFonts.get(i))).append(" 0 R ");
        }

        final StringBuilder kids = new StringBuilder();

        for (final PdfContext page : pages) {
            // Content holds only operators and hex strings, so ISO-8859-1 keeps it byte for byte.
            final byte[] content = page.content.toString().getBytes("ISO-8859-1");
            final int contents = writeStream("", content, true);

            final StringBuilder images = new StringBuilder();

            for (final Integer image : page.images) {
                images.append("/Im").append(image).append(' ').append(image).append(" 0 R ");
            }

            final StringBuilder annots = new StringBuilder();

            for (final Object item : page.links) {
                // Every link item must be a LinkAnnotation; any other type fails the cast.
                final LinkAnnotation link = (LinkAnnotation) item;
                annots.append(writeObject("<< /Type /Annot /Subtype /Link /Rect ["
                    + PdfContext.num(link.x1) + " " + PdfContext.num(link.y1) + " "
                    + PdfContext.num(link.x2) + " " + PdfContext.num(link.y2)
                    + "] /Border [0 0 0] /A << /S /URI /URI " + literal(link.uri) + " >> >>"))
                    .append(" 0 R ");
            }

            // Every page lists all embedded fonts as resources. The /Parent 2 0 R points to the
            // page tree, which is written just below.
            kids.append(writeObject("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "
                + PdfContext.num(page.pageWidth) + " " + PdfContext.num(page.pageHeight)
                + "] /Resources << /ProcSet [/PDF /Text /ImageB /ImageC] /Font << "
                + fontResources + ">> /XObject << " + images + ">> >> /Contents "
                + contents + " 0 R"
                + (annots.length() > 0 ? " /Annots [" + annots + "]" : "") + " >>"))
                .append(" 0 R ");
        }

        // The page tree and catalog fill the numbers reserved in the constructor, after all the
        // pages they refer to.
        writeObject(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        writeObject(1, "<< /Type /Catalog /Pages 2 0 R >>");

        final int infoObject = writeObject("<< /Producer (com.pelveno.writer)"
            + (title != null ? " /Title " + unicode(title) : "") + " >>");

        // startxref must give the byte offset of the xref keyword.
        final int xref = position;
        final StringBuilder table = new StringBuilder();
        // The count includes the free object 0: 10 objects give "0 11".
        table.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");

        for (final Integer offset : offsets) {
            // Each entry is 20 bytes, ending in space and newline. Locale.US keeps the digits
            // ASCII.
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }

        table.append("trailer\n<< /Size ").append(offsets.size() + 1)
            .append(" /Root 1 0 R /Info ").append(infoObject).append(" 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        write(table.toString());
        output.flush();
    }

    /**
     * Finds a font file that is already registered.
     *
     * @param data the font file
     * @return its font info, or null.
     */
    final FontReader.Info findFont (final byte[] data) {
        // Matches by the whole file contents, not by font name.
        for (final FontReader.Info info : embeddedFonts) {
            if (Arrays.equals(info.data, data)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Registers the font file that the given font draws with.
     *
     * @param metrics
     * @param info
     */
    final void registerFont (final FontMetrics metrics, final FontReader.Info info) {
        // Several fonts may share one Info. It is listed once, so its /F index stays stable.
        if (!embeddedFonts.contains(info)) {
            embeddedFonts.add(info);
        }

        fontFiles.put(metrics, info);
    }

    /**
     * Gets the font file of a font.
     *
     * @param metrics
     * @return font info
     */
    final FontReader.Info getFontFile (final FontMetrics metrics) {
        return fontFiles.get(metrics);
    }

    /**
     * Writes an embedded TrueType font as a composite font with two-byte glyph
     * indices, so any character of the font can be shown.
     *
     * @param info
     * @return the object number of the font.
     * @throws IOException
     */
    private int writeFont (final FontReader.Info info)
    throws IOException
    {
        // Scales font units to 1000 per em. At 2048 units, an advance of 1229 becomes 600.
        final double unit = 1000.0 / info.unitsPerEm;
        // /Length1 is the uncompressed length of the font file.
        final int file = writeStream("/Length1 " + info.data.length, info.data, true);

        final int descriptor = writeObject("<< /Type /FontDescriptor /FontName /" + info.fontName
            + " /Flags 32 /FontBBox [" + PdfContext.num(info.boundsLeft * unit) + " "
            + PdfContext.num(info.boundsBottom * unit) + " "
            + PdfContext.num(info.boundsRight * unit) + " "
            + PdfContext.num(info.boundsTop * unit) + "] /ItalicAngle 0 /Ascent "
            + PdfContext.num(info.ascent * unit) + " /Descent " + PdfContext.num(info.descent * unit)
            + " /CapHeight " + PdfContext.num(info.ascent * unit) + " /StemV 80 /FontFile2 "
            + file + " 0 R >>");

        final StringBuilder widths = new StringBuilder();
        final StringBuilder unicodes = new StringBuilder();
        int entries = 0;

        // A TreeMap, so glyph ids are written in ascending order.
        for (final Map.Entry<Integer, Integer> glyph : info.usedGlyphs.entrySet()) {
            widths.append(glyph.getKey()).append(" [")
                .append(PdfContext.num(info.advances[glyph.getKey()] * unit)).append("] ");

            // A bfchar section holds at most 100 entries.
            if (entries % 100 == 0) {
                // Each section declares its own count: 250 glyphs give sections of 100, 100 and
                // 50.
                final int left = info.usedGlyphs.size() - entries;
                unicodes.append(entries > 0 ? "endbfchar\n" : "")
                    .append(Math.min(100, left)).append(" beginbfchar\n");
            }

            unicodes.append(String.format("<%04X> <%04X>\n", glyph.getKey(), glyph.getValue()));
            entries++;
        }

        // With no glyphs drawn, no bfchar section is written.
        if (entries > 0) {
            unicodes.append("endbfchar\n");
        }

        final String cmap = "/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
            + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
            + "/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n"
            + "1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n" + unicodes
            + "endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n";
        final int toUnicode = writeStream("", cmap.getBytes("ISO-8859-1"), true);

        // The Identity CIDToGIDMap makes the codes from drawText direct glyph indices. /DW is the
        // width of glyph 0.
        final int cidFont = writeObject("<< /Type /Font /Subtype /CIDFontType2 /BaseFont /"
            + info.fontName + " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) "
            + "/Supplement 0 >> /FontDescriptor " + descriptor + " 0 R /DW "
            + PdfContext.num(info.advances[0] * unit) + " /W [" + widths
            + "] /CIDToGIDMap /Identity >>");

        return writeObject("<< /Type /Font /Subtype /Type0 /BaseFont /" + info.fontName
            + " /Encoding /Identity-H /DescendantFonts [" + cidFont + " 0 R] /ToUnicode "
            + toUnicode + " 0 R >>");
    }

    /**
     * Writes a stream object, deflated with the Compressor when it is enabled.
     *
     * @param dictionary entries to add to the stream dictionary
     * @param data
     * @param compress
     * @return the object number.
     * @throws IOException
     */
    final int writeStream (
        final String dictionary,
        final byte[] data,
        final boolean compress)
    throws IOException
    {
        byte[] bytes = data;
        String entries = dictionary;

        // Compresses only when the caller asks for it and the Compressor is enabled.
        if (compress && Compressor.enabled) {
            bytes = new Compressor(data).getCompressed();
            entries = entries + " /Filter /FlateDecode";
        }

        final int number = beginObject(-1);
        // /Length is the byte count after compression.
        write("<< " + entries + " /Length " + bytes.length + " >>\nstream\n");
        output.write(bytes);
        // output.write bypasses write(), so the position is advanced here.
        position += bytes.length;
        write("\nendstream\nendobj\n");

        return number;
    }

    /**
     * Writes an object with a new number.
     *
     * @param body
     * @return the object number.
     * @throws IOException
     */
    final int writeObject (final String body)
    throws IOException
    {
        return writeObject(-1, body);
    }

    private int writeObject (final int number, final String body)
    throws IOException
    {
        final int written = beginObject(number);
        write(body + "\nendobj\n");

        return written;
    }

    /**
     * Records the offset of an object and writes its header.
     *
     * @param number the object number, or -1 for the next free one
     * @return the object number.
     * @throws IOException
     */
    private int beginObject (final int number)
    throws IOException
    {
        int written = number;

        if (written < 0) {
            offsets.add(position);
            // The number is the list size after adding, so new objects start at 3.
            written = offsets.size();
        } else {
            // Reserved numbers overwrite the offset slot that was set aside in the constructor.
            offsets.set(written - 1, position);
        }

        write(written + " 0 obj\n");

        return written;
    }

    private void write (final String text)
    throws IOException
    {
        // ISO-8859-1 gives one byte per char, which keeps position equal to the bytes written.
        final byte[] bytes = text.getBytes("ISO-8859-1");
        output.write(bytes);
        position += bytes.length;
    }

    /**
     * Makes a literal string of ASCII text.
     *
     * @param text
     * @return the string in parentheses.
     */
    private static String literal (final String text) {
        // The backslash is escaped first, so the backslashes added for the parentheses are not
        // doubled.
        return "(" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")";
    }

    /**
     * Makes a text string of any text, as UTF-16 in hex.
     *
     * @param text
     * @return the hex string.
     */
    private static String unicode (final String text) {
        final StringBuilder hex = new StringBuilder("<FEFF");

        for (int i = 0; i < text.length(); i++) {
            // The FEFF mark makes this UTF-16BE. Each char is four hex digits; supplementary
            // characters appear as their surrogate pair.
            hex.append(String.format("%04X", (int) text.charAt(i)));
        }

        return hex.append('>').toString();
    }
}
