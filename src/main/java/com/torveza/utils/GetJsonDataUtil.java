/*
 * Reads a whole file from the app's assets into a UTF-8 string, giving "" when opening or reading
 * fails.
 */
package com.torveza.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GetJsonDataUtil {

    /**
     * The text of asset fileName, or "" if it can't be read.
     */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, and copying 4096-byte chunks until then
            // handles files of any size.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps multi-byte characters intact when they are split
            // across chunk edges.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
