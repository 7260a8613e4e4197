package com.taobao.mobile.dipei.zipttid;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the dipei library's StringXOR, the text encoding of the local cache files: the
 * UTF-8 bytes of the text XORed with the UTF-8 bytes of the key (repeated), kept as Base64 text
 * (no line breaks). decode(encode(s, key), key) gives s back for any text. An empty key leaves the
 * bytes as they are; null gives null.
 */
public class StringXOR {

    public static String encode(String text, String key) {
        if (text == null) {
            return null;
        }
        byte[] bytes = xor(text.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** @throws IllegalArgumentException when the text is not Base64 */
    public static String decode(String encoded, String key) {
        if (encoded == null) {
            return null;
        }
        byte[] bytes = xor(Base64.decode(encoded, Base64.NO_WRAP), key);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] bytes, String key) {
        if (key == null || key.length() == 0) {
            return bytes;
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
