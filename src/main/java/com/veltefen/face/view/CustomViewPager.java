/*
 * ViewPager that ignores touch swipes until setPagingEnabled(true) is called. Code can still
 * change pages while swiping is off. The two-argument constructor swaps the private mScroller
 * field, through reflection, for a FixedSpeedScroller with an accelerating interpolator, so page
 * changes run through that scroller. If the swap fails, the exception is printed and the default
 * scroller stays. The one-argument constructor never swaps it.
 */
package com.veltefen.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 默认无法滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
            mScroller.set(this, fixedSpeedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is disabled, super is never reached, so the pager neither intercepts nor
        // consumes the event and drag state never starts.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

}
