package app.readcard;

import app.system.Md5Util;

public class HardwareIdUtils {
    /**
     * Hardware id of one card read: upper-case MD5 of the app id and the card's UID in hex.
     */
    public static String generate(String appId, String cardNumberHex) {
        return Md5Util.md5(appId + ":" + cardNumberHex).toUpperCase();
    }
}
