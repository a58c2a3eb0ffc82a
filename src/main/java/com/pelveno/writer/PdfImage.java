package com.pelveno.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An image read from a JPEG, PNG or BMP stream. The stream is read fully and
 * the image written into the document in the constructor, so the stream and
 * its file may be reused right after; the image can then be drawn on pages.
 * Its size in points is its size in pixels times the scale.
 */
public final class PdfImage {
    /**
     * Stream type of JPEG data.
     */
    private static final int JPEG = 1;

    /**
     * Stream type of PNG data.
     */
    private static final int PNG = 2;

    /**
     * Stream type of BMP data.
     */
    private static final int BMP = 3;

    /**
     * The x position of the top left corner.
     */
    protected double x = 0.0;

    /**
     * The y position of the top left corner.
     */
    protected double y = 0.0;

    /**
     * The scale from pixels to points.
     */
    protected double scale = 1.0;

    /**
     * The width in pixels.
     */
    private int pixelWidth = 0;

    /**
     * The height in pixels.
     */
    private int pixelHeight = 0;

    /**
     * The number of colour components of the pixels.
     */
    private int components = 3;

    /**
     * The object number of the image in the document.
     */
    private int objectNumber = 0;

    /**
     * Constructor, reads the image and writes it into the document.
     *
     * @param pdfDocument
     * @param inStream
     * @param type JPEG, PNG or BMP
     * @throws IOException if the data cannot be read as that type.
     */
    public PdfImage (
        final PdfDocument pdfDocument,
        final InputStream inStream,
        final int type)
    throws IOException
    {
        super();

        // The whole stream is read into memory before any parsing, so the caller may close or
        // reuse it as soon as the constructor returns.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;

        while ((count = inStream.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }

        final byte[] data = bytes.toByteArray();

        if (type == JPEG) {
            // readJpeg sets the size and components that dictionary() reads, so it must run before
            // the stream is written.
            readJpeg(data);
            // The JPEG bytes go in unchanged; the DCTDecode filter makes the reader decode them.
            objectNumber = pdfDocument.writeStream(dictionary() + " /Filter /DCTDecode", data, false);
        } else if (type == PNG) {
            objectNumber = readPng(pdfDocument, data);
        } else if (type == BMP) {
            // readBmp sets the size and components that dictionary() reads, so it must run first.
            final byte[] rgb = readBmp(data);
            objectNumber = pdfDocument.writeStream(dictionary(), rgb, true);
        } else {
            throw new IOException("Unknown image type " + type);
        }
    }

    /**
     * Sets the scale from pixels to points.
     * @param pScale
     */
    public final void setScale (final double pScale) {
        this.scale = pScale;
    }

    /**
     * Gets the width in points.
     * @return width
     */
    public final double getWidth () {
        return this.pixelWidth * this.scale;
    }

    /**
     * Gets the height in points.
     * @return height
     */
    public final double getHeight () {
        return this.pixelHeight * this.scale;
    }

    /**
     * Sets the top left corner.
     * @param pX
     * @param pY
     */
    public final void setPosition (final double pX, final double pY) {
        this.x = pX;
        this.y = pY;
    }

    /**
     * Draws the image.
     * @param buffer
     */
    public final void draw (final PdfContext buffer) {
        buffer.drawImage(this.objectNumber, this.x, this.y, getWidth(), getHeight());
    }

    /**
     * The image dictionary entries for the current size and components.
     * @return the entries
     */
    private String dictionary () {
        // A component count of 1 gives /DeviceGray, 4 gives /DeviceCMYK, and any other value gives
        // /DeviceRGB. For example, 640 by 480 RGB gives "/Width 640 /Height 480 /ColorSpace
        // /DeviceRGB /BitsPerComponent 8".
        return "/Type /XObject /Subtype /Image /Width " + pixelWidth + " /Height " + pixelHeight
            + " /ColorSpace " + (components == 1 ? "/DeviceGray" : components == 4 ? "/DeviceCMYK" : "/DeviceRGB")
            + " /BitsPerComponent 8";
    }

    /**
     * Finds the size and components in the frame header of JPEG data.
     * @param data
     * @throws IOException if there is no frame header.
     */
    private void readJpeg (final byte[] data)
    throws IOException
    {
        // Skips the two-byte start-of-image marker.
        int pos = 2;

        // Ensures the frame header fields up to pos + 9 lie inside the data.
        while (pos + 9 < data.length) {
            // Bytes outside a marker are skipped one at a time.
            if ((data[pos] & 0xFF) != 0xFF) {
                pos++;
                continue;
            }

            final int marker = data[pos + 1] & 0xFF;

            // Fill bytes, TEM, RST0 to RST7 and SOI have no length field. A fill byte advances by
            // one so that the next 0xFF is read as a marker start.
            if (marker == 0xFF || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) {
                pos += (marker == 0xFF) ? 1 : 2;
                continue;
            }

            // These are the frame markers; C4, C8 and CC are not. The layout after FF Cn is length
            // (2), precision (1), height (2), width (2), components (1), hence the offsets 5, 7
            // and 9.
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                pixelHeight = u16(data, pos + 5);
                pixelWidth = u16(data, pos + 7);
                components = data[pos + 9] & 0xFF;
                return;
            }

            // The segment length counts its own two bytes. For example, length 16 at pos 20 gives
            // a next pos of 38.
            pos += 2 + u16(data, pos + 2);
        }

        throw new IOException("No JPEG frame header");
    }

    /**
     * Reads PNG data: its chunks are checked, the image data inflated and
     * unfiltered, and written as colour and, if there is transparency, as a
     * soft mask.
     *
     * @param pdfDocument
     * @param data
     * @return the object number of the image
     * @throws IOException if the data is not a PNG the writer reads.
     */
    private int readPng (final PdfDocument pdfDocument, final byte[] data)
    throws IOException
    {
        // Only the first two signature bytes are checked.
        if (data.length < 8 || (data[0] & 0xFF) != 0x89 || data[1] != 'P') {
            throw new IOException("Not a PNG image");
        }

        final ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] palette = new byte[0];
        byte[] paletteAlpha = new byte[0];
        int bitDepth = 8;
        int colorType = 2;
        // Skips the 8-byte signature.
        int pos = 8;

        // A chunk is 4 length bytes, 4 type bytes, the body and a 4-byte checksum, which is 12 +
        // length in all.
        while (pos + 12 <= data.length) {
            final int length = (int) u32(data, pos);
            final String type = new String(data, pos + 4, 4, "ISO-8859-1");

            // A length above 2^31 - 1 turns negative in the cast. That case, or a chunk running
            // past the end, stops reading, and the chunks read so far are used.
            if (length < 0 || pos + 12 + length > data.length) {
                break;
            }

            final ChecksumBlock chunk = new ChecksumBlock();
            chunk.setHeader(Arrays.copyOfRange(data, pos + 4, pos + 8));
            chunk.setBody(Arrays.copyOfRange(data, pos + 8, pos + 8 + length));
            chunk.setBodyLength(length);
            chunk.setChecksum(u32(data, pos + 8 + length));

            // A chunk that fails its checksum rejects the whole image rather than being skipped.
            if (!chunk.verifyChecksum()) {
                throw new IOException("PNG chunk " + type + " is damaged");
            }

            final byte[] body = chunk.getBody();

            if (type.equals("IHDR")) {
                // IHDR holds width at 0, height at 4, bit depth at 8, colour type at 9 and
                // interlace method at 12.
                pixelWidth = (int) u32(body, 0);
                pixelHeight = (int) u32(body, 4);
                bitDepth = body[8];
                colorType = body[9];

                if (body[12] != 0) {
                    throw new IOException("Interlaced PNG images are not supported");
                }
            } else if (type.equals("PLTE")) {
                palette = body;
            } else if (type.equals("tRNS")) {
                // tRNS is read only as palette alpha, so it applies only to colour type 3.
                paletteAlpha = body;
            } else if (type.equals("IDAT")) {
                // Image data may span several IDAT chunks, which are joined in order.
                compressed.write(body);
            } else if (type.equals("IEND")) {
                break;
            }

            pos += 12 + length;
        }

        // Colour type 2 is RGB, 4 is grey plus alpha, and 6 is RGBA. Types 0 and 3 have one sample
        // per pixel.
        final int channels = colorType == 2 ? 3 : colorType == 4 ? 2 : colorType == 6 ? 4 : 1;
        // For example, 16-bit RGBA gives 8 bytes. Depths below 8 round down to 0, so the result is
        // raised to 1, the byte distance the filters use.
        final int pixelBytes = Math.max(1, (channels * bitDepth) / 8);
        // For example, width 10, one channel and depth 4 give (40 + 7) / 8 = 5 bytes.
        final int stride = ((pixelWidth * channels * bitDepth) + 7) / 8;

        // Missing data (a truncated file) is left as zero bytes.
        final byte[] raw = Arrays.copyOf(
            new Decompressor(compressed.toByteArray()).getInflated(), pixelHeight * (stride + 1));
        // Rows are restored top to bottom in place, so each row predicts from the already restored
        // row above.
        unfilter(raw, stride, pixelBytes);

        final boolean gray = colorType == 0 || colorType == 4;
        // Alpha is written separately, so components is only 1 or 3 here.
        components = gray ? 1 : 3;

        final byte[] color = new byte[pixelWidth * pixelHeight * components];
        final byte[] alpha = new byte[pixelWidth * pixelHeight];
        boolean transparent = false;
        // 16-bit samples are read by their high byte, so max stays 255. At depth 2 the sample 1
        // becomes 1 * 255 / 3 = 85.
        final int max = (1 << Math.min(bitDepth, 8)) - 1;

        for (int row = 0; row < pixelHeight; row++) {
            final int start = (row * (stride + 1)) + 1;

            for (int col = 0; col < pixelWidth; col++) {
                final int pixel = (row * pixelWidth) + col;
                int a = 255;

                // Palette entries are 3 bytes each. An index past the palette gives black, and an
                // index past tRNS stays opaque.
                if (colorType == 3) {
                    final int index = sample(raw, start, col, bitDepth);

                    for (int c = 0; c < 3; c++) {
                        color[(pixel * 3) + c] = (3 * index) + c < palette.length ? palette[(3 * index) + c] : 0;
                    }

                    if (index < paletteAlpha.length) {
                        a = paletteAlpha[index] & 0xFF;
                    }
                } else {
                    // Alpha is the last channel, so only the first components samples are colour.
                    for (int c = 0; c < components; c++) {
                        color[(pixel * components) + c] =
                            (byte) ((sample(raw, start, (col * channels) + c, bitDepth) * 255) / max);
                    }

                    if (colorType == 4 || colorType == 6) {
                        a = (sample(raw, start, (col * channels) + channels - 1, bitDepth) * 255) / max;
                    }
                }

                alpha[pixel] = (byte) a;
                // The soft mask is written only if some pixel is not fully opaque.
                transparent |= a != 255;
            }
        }

        String mask = "";

        // The mask is a one-component image, so components is switched to 1 for its dictionary and
        // restored for the colour image, which refers to the mask as "N 0 R".
        if (transparent) {
            final int saved = components;
            components = 1;
            mask = " /SMask " + pdfDocument.writeStream(dictionary(), alpha, true) + " 0 R";
            components = saved;
        }

        return pdfDocument.writeStream(dictionary() + mask, color, true);
    }

    /**
     * Reverses the PNG row filters in place.
     * @param raw rows, each with its filter byte first
     * @param stride bytes of a row without the filter byte
     * @param pixelBytes bytes of a pixel, at least 1
     */
    private void unfilter (final byte[] raw, final int stride, final int pixelBytes) {
        for (int row = 0; row < pixelHeight; row++) {
            final int start = (row * (stride + 1)) + 1;
            // Types 1 to 4 are Sub, Up, Average and Paeth. Type 0 and any other value leave the
            // row as stored.
            final int filter = raw[start - 1];

            for (int i = 0; i < stride; i++) {
                final int left = i >= pixelBytes ? raw[(start + i) - pixelBytes] & 0xFF : 0;
                // The byte above lies stride + 1 bytes back, skipping the filter byte. The first
                // row, and bytes within the first pixel, use 0.
                final int up = row > 0 ? raw[(start + i) - stride - 1] & 0xFF : 0;
                final int upLeft = (row > 0 && i >= pixelBytes) ? raw[(start + i) - stride - 1 - pixelBytes] & 0xFF : 0;
                int predictor = 0;

                if (filter == 1) {
                    predictor = left;
                } else if (filter == 2) {
                    predictor = up;
                } else if (filter == 3) {
                    predictor = (left + up) / 2;
                } else if (filter == 4) {
                    final int p = (left + up) - upLeft;
                    final int pa = Math.abs(p - left);
                    final int pb = Math.abs(p - up);
                    final int pc = Math.abs(p - upLeft);
                    // Paeth breaks ties in favour of left, then up. For left 10, up 20 and upLeft
                    // 15, p is 15, so pc is 0 and upLeft wins.
                    predictor = (pa <= pb && pa <= pc) ? left : (pb <= pc) ? up : upLeft;
                }

                // The byte cast makes the addition wrap modulo 256.
                raw[start + i] = (byte) (raw[start + i] + predictor);
            }
        }
    }

    /**
     * Reads a sample of a row; 16-bit samples give their high byte.
     * @param raw
     * @param start the first byte of the row
     * @param index the sample index in the row
     * @param bitDepth
     * @return the sample value
     */
    private static int sample (final byte[] raw, final int start, final int index, final int bitDepth) {
        if (bitDepth == 8) {
            return raw[start + index] & 0xFF;
        } else if (bitDepth == 16) {
            // Sixteen-bit samples are two bytes, big-endian, so the high byte is at 2 * index.
            return raw[start + (2 * index)] & 0xFF;
        }

        // Samples are packed from the most significant bit. At depth 2, index 5 is bit 10: byte 1,
        // shifted right by 4, masked with 3.
        final int bit = index * bitDepth;
        final int value = (raw[start + (bit / 8)] & 0xFF) >> (8 - bitDepth - (bit % 8));

        return value & ((1 << bitDepth) - 1);
    }

    /**
     * Reads uncompressed BMP data with 1, 4, 8, 24 or 32 bits per pixel into RGB rows.
     * @param data
     * @return the RGB pixels, top row first
     * @throws IOException if the data is not such a BMP.
     */
    private byte[] readBmp (final byte[] data)
    throws IOException
    {
        // 54 bytes is the 14-byte file header plus the 40-byte info header.
        if (data.length < 54 || data[0] != 'B' || data[1] != 'M') {
            throw new IOException("Not a BMP image");
        }

        // All header fields are little-endian; bits per pixel is at 28 and compression at 30.
        final int offset = s32le(data, 10);
        final int headerSize = s32le(data, 14);
        pixelWidth = s32le(data, 18);
        final int height = s32le(data, 22);
        final int bits = data[28] & 0xFF;
        final int compression = s32le(data, 30);
        pixelHeight = Math.abs(height);
        components = 3;

        // With bitfields, the masks are not read; the bytes are taken in the same B, G, R order as
        // uncompressed data.
        if (compression != 0 && !(compression == 3 && bits == 32)) {
            throw new IOException("Compressed BMP images are not supported");
        }

        // Rows are padded to 4 bytes. For example, 5 pixels at 24 bits is 120 bits, which becomes
        // 16 bytes.
        final int stride = (((bits * pixelWidth) + 31) / 32) * 4;
        final byte[] rgb = new byte[pixelWidth * pixelHeight * 3];

        for (int row = 0; row < pixelHeight; row++) {
            // Rows are stored bottom-up unless the height is negative.
            final int start = offset + (stride * (height > 0 ? pixelHeight - 1 - row : row));

            for (int col = 0; col < pixelWidth; col++) {
                int source;

                if (bits <= 8) {
                    // The palette follows the file and info headers, with each entry being 4
                    // bytes: B, G, R and one unused byte.
                    source = 14 + headerSize + (4 * sample(data, start, col, bits));
                } else {
                    source = start + (col * (bits / 8));
                }

                // Pixels whose bytes would lie past the end stay black.
                if (source + 2 >= data.length) {
                    continue;
                }

                final int target = ((row * pixelWidth) + col) * 3;
                // BMP stores B, G, R, so the bytes are swapped into RGB order.
                rgb[target] = data[source + 2];
                rgb[target + 1] = data[source + 1];
                rgb[target + 2] = data[source];
            }
        }

        return rgb;
    }

    private static int u16 (final byte[] data, final int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    /**
     * A long keeps values of 2^31 and above positive.
     */
    private static long u32 (final byte[] data, final int pos) {
        return ((long) u16(data, pos) << 16) | u16(data, pos + 2);
    }

    private static int s32le (final byte[] data, final int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8)
            | ((data[pos + 2] & 0xFF) << 16) | ((data[pos + 3] & 0xFF) << 24);
    }
}
