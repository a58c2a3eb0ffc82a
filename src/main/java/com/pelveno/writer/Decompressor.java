package com.pelveno.writer;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import lombok.SneakyThrows;

/**
 * Class that provides decompression via the Inflater.
 *
 * @see Inflater
 */
public final class Decompressor
    extends Inflater
{
    /**
     * The inflated output.
     */
    private ByteArrayOutputStream output = null;

    /**
     * Constructor that inflates the given data.
     * @param compressed
     */
    @SneakyThrows
    public Decompressor (
        final byte[] compressed)
    {
        super();

        super.setInput(compressed);
        // The inflated data is usually larger than this starting capacity, and the stream grows as
        // needed.
        this.output = new ByteArrayOutputStream(compressed.length);
        final byte[] buffer = new byte[2048];

        // SneakyThrows lets the checked DataFormatException from inflate escape unchecked on
        // corrupt input.
        // Truncated data ends with the inflater wanting more input; the loop stops there and the
        // output holds what could be inflated.
        while (!super.finished()) {
            final int count = super.inflate(buffer);
            if (count == 0 && (super.needsInput() || super.needsDictionary())) {
                break;
            }
            this.output.write(buffer, 0, count);
        }
    }

    /**
     * Gets the inflated data.
     * @return byte[] of inflated data.
     */
    public final byte[] getInflated () {
        return this.output.toByteArray();
    }
}
