package com.pelveno.writer;

/**
 * This is an entry in the TrueType file table directory.
 */
final class TableEntry {
    /**
     * The name of the table.
     */
    protected String name = null;

    /**
     * Offset (from beginning of font file) to this table.
     */
    protected long offset = 0;

    /**
     * Length of the table in bytes.
     */
    protected int length = 0;

    /**
     * The table flags.
     */
    protected int flags = 0;
}
