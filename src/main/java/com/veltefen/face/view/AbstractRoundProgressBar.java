/*
 * Base class for round progress bars. It holds one shared Paint plus the colors, stroke widths and
 * text size that subclasses draw with. Sizes are converted from dp or sp with the current display
 * metrics. Field initializers run after the superclass constructor, so getResources already works.
 * initAttributes then overrides them: circleStrokeWidth goes from 10dp to 2dp and arcStrokeWidth
 * becomes 2dp.
 */
package com.veltefen.face.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class AbstractRoundProgressBar extends ProgressBar {

    /**
     * 画笔
     */
    protected Paint paint = new Paint();

    /**
     * 圆弧宽度
     */
    protected int arcStrokeWidth;

    /**
     * 圆形进度条宽度
     */
    protected int circleStrokeWidth = dpToPx(10);

    /**
     * 圆形进度条背景色
     */
    protected int backgroundColor = 0xFFD3D6DA;

    /**
     * 圆弧颜色
     */
    protected int progressColor = 0xFF9AC79C;

    /**
     * 文本颜色
     */
    protected int textColor = 0xFFFFFFFF;

    /**
     * 中间进度百分比的字符串的大小
     */
    protected int textSize = spToPx(22);

    public AbstractRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractRoundProgressBar(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);

        // The Paint starts with the text size and color. Subclasses change its style, color and
        // stroke width on each draw.
        paint.setTextSize(textSize);
        paint.setColor(textColor);

    }

    private void initAttributes(AttributeSet attrs) {
        arcStrokeWidth = dpToPx(2);

        progressColor = 0xFF9AC79C;
        backgroundColor = 0xFFD3D6DA;

        circleStrokeWidth = dpToPx(2);
    }

    /**
     * The result is cast to int, which truncates: 2dp at density 2.75 gives 5.5, stored as 5 px.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }
}
