package com.zennevia.readcard.compound.util;

public class ByteUtils {
    /**
     * "0A1bff" to {0x0A, 0x1B, 0xFF}; white space is skipped.
     */
    public static byte[] hexStringToByteArr(String hex) {
        String s = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
