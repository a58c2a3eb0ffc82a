package com.pelveno.writer;

/**
 * Encoding type 7: the characters of the codes 127 to 255 of the Windows-1257 (Baltic)
 * code page. Types 5 and 6 (Hebrew, Arabic) are written right to left and have no table.
 */
final class EncodingTable7 {
    /**
     * Entry i is the character of byte 127 + i; 129 entries.
     */
    static int[] glyphIndices = FontReader.codePage("windows-1257");
}
