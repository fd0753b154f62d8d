/*
 * Static helpers that build a 14-digit timestamp, a 32-character random id, and convert between
 * byte arrays and uppercase hex text.
 */
package com.veltefen.face.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class CodecUtil {
    public static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The zone is fixed to GMT+08, so the text is the same whatever zone the device uses.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date date = new Date();
        return sdf.format(date);
    }
    public static String randomUuid() {
        // Removing the four dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
    public static String bytesToHex(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 stops negative bytes from sign-extending, so -1 gives "ff" before
            // upper-casing. Single digits are zero-padded, so 10 gives "0A".
            String part = Integer.toHexString(bytes[i] & 255);
            if (part.length() == 1) {
                hex = hex + "0" + part.toUpperCase();
            } else {
                hex = hex + part.toUpperCase();
            }
        }
        return hex;
    }
    public static byte[] hexToBytes(String hex) {
        byte[] decoded = null;
        // Null or empty input returns null rather than an empty array.
        if (!(hex == null || hex.equals(""))) {
            if (hex.length() % 2 != 0) {
                // Odd-length input is padded on the right, so "ABC" becomes "ABC0" and decodes to
                // 0xAB, 0xC0.
                hex = hex + "0";
            }
            hex = hex.toUpperCase();
            decoded = new byte[(hex.length() / 2)];
            char[] chars = hex.toCharArray();
            for (int i = 0; i < decoded.length; i++) {
                decoded[i] = (byte) ((hexToByte(chars[i * 2]) << 4) | hexToByte(chars[(i * 2) + 1]));
            }
        }
        return decoded;
    }
    private static byte hexToByte(char c) {
        // Upper-casing in hexToBytes lets lowercase digits match this table.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
