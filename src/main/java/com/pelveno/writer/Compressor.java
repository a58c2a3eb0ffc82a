package com.pelveno.writer;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Wrapper for compressing byte[] arrays using the Deflater.
 *
 * @see Deflater
 */
public final class Compressor
    extends Deflater
{
    /**
     * Indicates if compression is enabled.
     */
    public static boolean enabled = true;

    /**
     * The stream to write into.
     */
    ByteArrayOutputStream output = null;

    /**
     * Constructor that expects the uncompressed data.
     *
     * @param uncompressed
     */
    public Compressor (
        final byte[] uncompressed)
    {
        super();

        // finish() marks all input as supplied. Without it finished() never turns true and deflate
        // keeps returning 0.
        super.setInput(uncompressed);
        super.finish();

        // The capacity is only a starting size; the stream grows if the output is larger.
        output = new ByteArrayOutputStream(
            uncompressed.length);

        final byte[] buffer = new byte[2048];

        while (!super.finished()) {
            final int count = super.deflate(buffer);
            output.write(buffer, 0, count);
        }
    }

    /**
     * Get the deflate compressed data.
     * @return the compressed data
     */
    public final byte[] getCompressed () {
        return this.output.toByteArray();
    }
}
