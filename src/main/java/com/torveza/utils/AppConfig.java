package com.torveza.utils;

import com.torveza.log.IPath;

public class AppConfig {

    /**
     * Lock brands of the default house as bits: 1 LLLW, 2 DH, 4 XS (APPUtils.parseCurrentBrandType).
     */
    public static int CURRENT_BRAND_TYPE = 0;
    /**
     * True while the first-run guide is on screen.
     */
    public static boolean guildShowing = false;
    /**
     * True when the phone has a default number; the log-in screen then offers its back button.
     */
    public static boolean defPhone = false;
    /**
     * Folder of taken and compressed photos.
     */
    public static String PHOTO_PATH = IPath.image;
}
