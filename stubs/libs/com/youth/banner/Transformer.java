// Stands in for Banner 1.4's page animations (com.youth.banner.Transformer).
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

public final class Transformer {
    /** Pages slide in and out without any further effect. */
    public static final ViewPager.PageTransformer Default = (page, position) -> { };

    private Transformer() {
    }
}
