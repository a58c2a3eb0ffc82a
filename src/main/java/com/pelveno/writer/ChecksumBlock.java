package com.pelveno.writer;

import java.util.zip.CRC32;

/**
 * A block of data with a CRC32 checksum over its header and body.
 */
public final class ChecksumBlock {
    /**
     * The header bytes; the first four are included in the checksum.
     */
    protected byte[] header;

    /**
     * The number of body bytes included in the checksum.
     */
    private long bodyLength;

    /**
     * The body bytes.
     */
    private byte[] body;

    /**
     * The expected checksum.
     */
    private long checksum;

    /**
     * Gets the bodyLength value.
     *
     * @return the bodyLength
     */
    public final long getBodyLength () {
        return this.bodyLength;
    }

    /**
     * Sets the bodyLength value.
     *
     * @param pBodyLength
     */
    public final void setBodyLength (final long pBodyLength) {
        this.bodyLength = pBodyLength;
    }

    /**
     * Sets the header value.
     *
     * @param bHeader the header to set
     */
    public final void setHeader (final byte[] bHeader) {
        this.header = bHeader;
    }

    /**
     * Sets the checksum value.
     *
     * @param pChecksum
     */
    public final void setChecksum (final long pChecksum) {
        this.checksum = pChecksum;
    }

    /**
     * Sets the body value.
     *
     * @param pBody
     */
    public final void setBody (final byte[] pBody) {
        this.body = pBody;
    }

    /**
     * Gets the body.
     *
     * @return byte[]
     */
    public final byte[] getBody () {
        return this.body;
    }

    /**
     * Verifies the CRC checksum for this block data.
     *
     * @return boolean Indicates whether the crc is valid or not.
     */
    public final boolean verifyChecksum () {
        final CRC32 crc32 = new CRC32();
        // Only the first four header bytes are covered, and header then body order matters. A
        // header shorter than four bytes, or a bodyLength beyond body, throws.
        crc32.update(header, 0, 4);
        crc32.update(body, 0, (int)bodyLength);

        // getValue is the unsigned 32-bit CRC held in a long, so the expected checksum must be
        // stored in 0..2^32-1 and not sign-extended from an int.
        return crc32.getValue() == this.checksum;
    }
}
