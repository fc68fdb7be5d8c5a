/*
 * Encodes bytes to Base64 characters with '=' padding, using an alphabet table built once in the
 * static block. The static block also builds a reverse table from character to 6-bit index.
 */
package app.net;

public class Base64 {
    private static final char[] ALPHABET = new char[64];
    private static final byte[] DECODE_TABLE;

    public static char[] encode(byte[] data) {
        return encodeWithLength(data, data.length);
    }

    /**
     * Encodes the first length bytes of data, so length must not exceed data.length. The output is
     * always a multiple of 4 chars, and length 0 gives an empty array.
     */
    public static char[] encodeWithLength(byte[] data, int length) {
        // 不含填充符 '=' 的有效字符数
        int outputLength = (length * 4 + 2) / 3;
        char[] chars = new char[4 * ((length + 2) / 3)];
        int idx = 0;
        int charIdx = 0;

        while(true) {
            while(idx < length) {
                int idx1 = idx + 1;
                int b0 = data[idx] & 255;
                int b1 = 0;
                if (idx1 < length) {
                    idx = idx1 + 1;
                    b1 = data[idx1] & 255;
                } else {
                    idx = idx1;
                }

                int b2 = 0;
                if (idx < length) {
                    b2 = data[idx] & 255;
                    ++idx;
                }

                // Splits the 24-bit group b0 b1 b2 into four 6-bit indexes; bytes past length
                // count as zero.
                int ndx0 = b0 >>> 2;
                int ndx1 = (b0 & 3) << 4 | b1 >>> 4;
                int ndx2 = (b1 & 15) << 2 | b2 >>> 6;
                int ndx3 = b2 & 63;
                int nextIdx = charIdx + 1;
                chars[charIdx] = ALPHABET[ndx0];
                charIdx = nextIdx + 1;
                chars[nextIdx] = ALPHABET[ndx1];
                nextIdx = charIdx + 1;
                // Positions at or past outputLength become '='. For length 1, outputLength is 2
                // and the array holds 4, so the last two chars are padding. For length 2 it is 3,
                // giving one '='. For length 3 it is 4, giving none.
                chars[charIdx] = charIdx < outputLength ? ALPHABET[ndx2] : '=';
                chars[nextIdx] = ++charIdx < outputLength ? ALPHABET[ndx3] : '=';
                ++charIdx;
            }

            return chars;
        }
    }

    static {
        int value = 65;
        int pos = 0;

        int idx;
        while(value <= 90) {
            ALPHABET[pos++] = (char)value++;
        }

        for(idx = 97; idx <= 122; ++idx) {
            ALPHABET[pos++] = (char)idx;
        }

        for(idx = 48; idx <= 57; ++idx) {
            ALPHABET[pos++] = (char)idx;
        }

        ALPHABET[pos++] = '+';
        ALPHABET[pos] = '/';
        // Reverse map over codes 0-127: each alphabet char maps to its index, and every other
        // entry stays -1.
        DECODE_TABLE = new byte[128];

        for(value = 0; value < DECODE_TABLE.length; ++value) {
            DECODE_TABLE[value] = -1;
        }

        for(value = 0; value < 64; ++value) {
            DECODE_TABLE[ALPHABET[value]] = (byte)value;
        }

    }
}
