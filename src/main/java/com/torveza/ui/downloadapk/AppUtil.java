package com.torveza.ui.downloadapk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class AppUtil {

    /** MD5 of the file as 32 lower-case hex digits, or null if it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                md5.update(buf, 0, n);
            }
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
