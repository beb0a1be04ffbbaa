/*
 * Turns a byte array into an uppercase hex string, two characters per byte, giving an empty string
 * for null or empty input.
 */
package com.jalrator.com.ble;

public class ByteOnString {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexString(byte[] data) {
        if (data == null || data.length == 0) return "";
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking stops sign extension: byte -1 becomes 255, giving F and F.
            int v = data[i] & 0xFF;
            hex[i * 2]     = HEX_CHARS[v >>> 4];
            hex[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hex);
    }

}
