/*
 * Gives the screen height in pixels, read from the context's display metrics.
 */
package com.torveza.utils;

import android.content.Context;

public class DisplayUtils {

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
