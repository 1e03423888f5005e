/*
 * Byte helpers for a wrapping byte sum over a slice and for uppercase hex rendering of a byte
 * array.
 */
package com.dortano.utils;

public class HexUtil {

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * 求字节数组任意几个字节的和
     *
     * @param bytes  字节数组
     * @param offset 偏移量
     * @param lnth   求和字节数
     * @return 返回byte
     */
    public static byte sumBytes(byte[] bytes, int offset, int lnth) {
        // The sum wraps in a byte: 0x7F plus 0x01 gives -128; an offset+lnth past the array end
        // throws ArrayIndexOutOfBoundsException.
        byte temp = 0;
        for (int i = offset; i < offset + lnth; i++) {
            temp += bytes[i];
        }
        return temp;
    }

    /**
     * 字节转十六进制 字符串
     */
    public static String toHex(byte[] data) {
        // Null or empty input yields null, not an empty string.
        String ret = null;
        if (data != null && data.length != 0) {

            byte[] tmp = new byte[data.length * 2];
            int k = 0;
            for (byte b : data) {
                // Masking stops sign extension, so 0xAB becomes 171: high nibble 10 gives 'A' and
                // low nibble 11 gives 'B'.
                int i = b & 0xFF;
                tmp[k++] = (byte) HEX_DIGITS[i >> 4];
                tmp[k++] = (byte) HEX_DIGITS[i & 0xF];
            }
            ret = new String(tmp);
        }
        return ret;
    }
}
