package app.system;

import android.content.Context;

public class ScreenUtils {
    /**
     * Height of the status bar in pixels, 0 if the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
