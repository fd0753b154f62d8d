/*
 * Lets an activity's content draw under the status bar and sets the bar's color. It turns off the
 * root view's system-window padding, sets the window flags and color, then asks for the insets to
 * be applied again. getStatusBarHeight reads the platform dimension, returning 0 when it is
 * absent.
 */
package com.veltefen.face.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

public class StatusBarUtil {

    private static final int transparentColor = Color.parseColor("#00000000");
    public static void setTransparentStatusBar(Activity activity) {
        setStatusBarStyle(activity, false);
    }
    public static void setStatusBarStyle(Activity activity, boolean darkIcons) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // 1. 强制根布局不 fitsSystemWindows，从而不自动加 padding
        View rootView = contentView.getChildAt(0);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
        }
        int statusBarHeight = getStatusBarHeight(activity);
        // 2. 状态栏透明设置
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // In the dark-icons case the translucent flag is cleared again so the fully transparent
        // color set here is what shows.
        if(darkIcons){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(transparentColor);
        }
        else{
            // Every color channel of transparentColor is 0, so blending gives opaque black,
            // 0xFF000000.
            window.setStatusBarColor(blendColor(transparentColor, 0x70));
        }
        // 3. 关键：请求重新下发系统窗口 Insets，使之生效
        if (rootView != null) {
            ViewCompat.requestApplyInsets(rootView);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // getIdentifier returns 0 when no such resource exists, which leaves the height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return height;
    }

    /**
     * Scales each RGB channel toward black by 1 - alpha/255 with rounding, then forces full
     * opacity, dropping the input's alpha. For example, white with alpha 0x70 gives 255 × 0.561 ≈
     * 143, so 0xFF8F8F8F.
     */
    private static int blendColor(int color, int alpha) {
        float ratio = 1f - alpha / 255f;
        int r = (int) (((color >> 16) & 0xFF) * ratio + 0.5);
        int g = (int) (((color >> 8) & 0xFF) * ratio + 0.5);
        int b = (int) ((color & 0xFF) * ratio + 0.5);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
