package com.taobao.alijk.utils;

/**
 * Hex text of bytes.
 */
public class JKHexUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, e.g. the bytes of "12" give "3132".
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            hex[i * 2] = HEX_DIGITS[b >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
        }
        return new String(hex);
    }
}
