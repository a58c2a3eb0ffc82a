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
        while (!super.finished()) {
            this.output.write(buffer, 0, super.inflate(buffer));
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
