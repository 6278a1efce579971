/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet with '='
 * padding. The static block fills ENCODE_TABLE with 'A'-'Z', 'a'-'z', '0'-'9', '+' and '/'. It
 * then builds DECODE_TABLE as the inverse over ASCII codes, with -1 for characters outside the
 * alphabet. The String and byte[] entry points all pass through encode(byte[], int) or
 * decode(char[]), which turn every three bytes into four characters and back. String conversions
 * use the platform default charset.
 */
package com.meizu.cloud.fileutil;

// Base64 encoder and decoder (standard alphabet, '=' padding)
public final class Base64Coder {
    private static char[] ENCODE_TABLE;
    private static byte[] DECODE_TABLE;

    static {
        ENCODE_TABLE = new char[64];
        char c = 'A';
        int i = 0;
        while (c <= 'Z') {
            ENCODE_TABLE[i] = c;
            c = (char) (c + 1);
            i++;
        }
        char c2 = 'a';
        while (c2 <= 'z') {
            ENCODE_TABLE[i] = c2;
            c2 = (char) (c2 + 1);
            i++;
        }
        char c3 = '0';
        while (c3 <= '9') {
            ENCODE_TABLE[i] = c3;
            c3 = (char) (c3 + 1);
            i++;
        }
        ENCODE_TABLE[i] = '+';
        ENCODE_TABLE[i + 1] = '/';
        // The table covers only codes 0-127, which is why decode rejects larger chars before
        // indexing it; -1 marks a char that is not in the alphabet.
        DECODE_TABLE = new byte[128];
        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (i = 0; i < 64; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    private Base64Coder() {
    }

    public static String encode(String s) {
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte[] in) {
        return encode(in, in.length);
    }

    public static String encodeToString(byte[] in) {
        return new String(encode(in, in.length));
    }

    public static char[] encode(byte[] in, int iLen) {
        // oDataLen counts the real, unpadded characters, ceil(iLen*4/3), while the array length
        // rounds up to a whole group of 4. For iLen=4 that gives oDataLen 6 and length 8, so the
        // last group ends in "==".
        int oDataLen = ((iLen * 4) + 2) / 3;
        char[] out = new char[(((iLen + 2) / 3) * 4)];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++] & 255;
            // Missing trailing bytes are read as zero so the final group still splits into four
            // 6-bit values; the oDataLen checks below replace the surplus characters with '='.
            int i1 = ip < iLen ? (in[ip++] & 255) : 0;
            int i2 = ip < iLen ? (in[ip++] & 255) : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 15) << 2) | (i2 >>> 6);
            int o3 = i2 & 63;
            out[op++] = ENCODE_TABLE[o0];
            out[op++] = ENCODE_TABLE[o1];
            // Any position at or past oDataLen becomes padding instead of a table character.
            out[op] = op < oDataLen ? ENCODE_TABLE[o2] : '=';
            op++;
            out[op] = op < oDataLen ? ENCODE_TABLE[o3] : '=';
            op++;
        }
        return out;
    }

    public static String decodeToString(String s) {
        return new String(decode(s));
    }

    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    public static byte[] decode(char[] in) {
        int iLen = in.length;
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // The length was checked before trailing '=' are stripped; after stripping, iLen counts
        // data characters only. oLen = iLen*3/4 drops the partial bits, so "QQ==" gives iLen 2 and
        // oLen 1.
        while (iLen > 0 && in[iLen - 1] == '=') {
            iLen--;
        }
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // A short final group is filled with 'A', which decodes to 0, so the shifts below add
            // no bits.
            int i2 = ip < iLen ? in[ip++] : 'A';
            int i3 = ip < iLen ? in[ip++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int b0 = DECODE_TABLE[i0];
            int b1 = DECODE_TABLE[i1];
            int b2 = DECODE_TABLE[i2];
            int b3 = DECODE_TABLE[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 15) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            // On the last group these guards stop writing past oLen, so the bytes taken from the
            // filled-in characters are dropped.
            if (op < oLen) {
                out[op++] = (byte) o1;
            }
            if (op < oLen) {
                out[op++] = (byte) o2;
            }
        }
        return out;
    }
}
