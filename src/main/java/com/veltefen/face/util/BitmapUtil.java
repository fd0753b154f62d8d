/*
 * Decodes image bytes into a bitmap and re-encodes it as JPEG until it is under 50 KB. It also
 * turns a bitmap into a Base64 JPEG string and reads the status bar height through reflection.
 * decodeCompressedBitmap feeds compressBitmap, and FaceResultDispatcher uses that pair for the
 * captured best image.
 */
package com.veltefen.face.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * A null bestImage throws on the length read. Bytes that do not decode give a null bitmap,
     * which compressBitmap returns unchanged as null.
     */
    public static Bitmap decodeCompressedBitmap(byte[] bestImage) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bestImage, 0, bestImage.length);
        return compressBitmap(bitmap);
    }

    protected static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = null;
        Bitmap compressedBitmap = null;
        try {
            // Null input skips all encoding and the method returns null.
            if (bitmap != null) {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                int quality = 100;
                // Size is checked in whole kilobytes, so the loop stops once the JPEG is under
                // 51200 bytes. For example, a 120 KB result is re-encoded at 100, then 95, then
                // 90, and so on until it fits. The first pass repeats quality 100 because quality
                // is lowered only after each encode.
                while (outputStream.toByteArray().length / 1024 >= 50) {
                    outputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    quality -= 5;
                }
                outputStream.flush();
                outputStream.close();
                byte[] imageBytes = outputStream.toByteArray();
                // The returned bitmap is decoded from the final JPEG bytes, so it carries the
                // compression loss rather than the original pixels.
                compressedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        } catch (IOException e) {
            // If writing fails, the uncompressed input bitmap is returned instead.
            return bitmap;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return compressedBitmap;
    }

    /**
     * Encodes at JPEG quality 100 and writes the Base64 text with no line breaks. Returns null for
     * a null bitmap or if writing fails.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String base64 = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if (bitmap != null) {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                byte[] bytes = outputStream.toByteArray();
                base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Looks up the status_bar_height id by reflection on the platform's internal resource class,
     * then converts it to pixels. Any failure along the way is printed, and the fixed value 40 is
     * returned.
     */
    public static int getStatusBarHeightFromInternal(Context context) {
        int statusBarHeight = 40;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int statusBarDimenId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarDimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
