/*
 * Shrinks an image file to a quality-80 JPEG whose longer side is cut by powers of two until it is
 * at most 1280 pixels. Any failure falls back to the original path.
 */
package com.torveza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Writes source scaled down to at most MAX_SIDE pixels a side as dirPath/name.jpg and gives its
     * path; gives source's path if it can't be decoded or written.
     */
    public static String compress(Context context, String name, File source, String dirPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int sample = 1;
        // Doubles the sample until the longer side fits. A 4000x3000 image tries 4000, then 2000,
        // then 1000, stopping at sample 4 for about 1000x750. An unreadable file leaves both sizes
        // at -1, so the sample stays 1 and the real decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        File dir = new File(dirPath);
        File out = new File(dir, name + ".jpg");
        // The null bitmap is checked first, so no directory is made for a source that can't be
        // decoded.
        if (bitmap == null || !(dir.isDirectory() || dir.mkdirs())) {
            return source.getPath();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return source.getPath();
        }
    }
}
