package com.zennevia.readcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "no network" tip of the read page; its text comes from the layout.
 */
public class NoNetTipView extends TextView {
    public NoNetTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
