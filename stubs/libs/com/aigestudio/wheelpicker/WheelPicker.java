// Stands in for WheelPicker (com.aigestudio.wheelpicker): a wheel of text items; dragging it, or tapping an item, selects one.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * The wheel is always five rows tall here, with no setter, unlike WheelPicker, which has
     * setVisibleItemCount.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final int touchSlop;
    private List<?> data = new ArrayList<>();
    private String maximumWidthText = "";
    private boolean indicator;
    private int indicatorColor = Color.GRAY, selected;
    private float downY, offset;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * Only the text size and alignment set here apply: the attrs go to View alone, so the wheel_*
     * XML attributes that WheelPicker itself reads are ignored in this stub.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaximumWidthText(String text) {
        maximumWidthText = text;
        requestLayout();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setData(List<?> data) {
        this.data = data;
        selected = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize((int) paint.measureText(maximumWidthText) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f, textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < data.size(); i++) {
            float y = centre + (i - selected) * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            paint.setColor(Color.BLACK);
            paint.setAlpha(i == selected ? 255 : 110);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - textOffset, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            canvas.drawRect(0, centre - itemHeight / 2 - 2, getWidth(), centre - itemHeight / 2, paint);
            canvas.drawRect(0, centre + itemHeight / 2, getWidth(), centre + itemHeight / 2 + 2, paint);
        }
    }

    /** A drag moves the wheel by whole items; a tap selects the item tapped (rows above or below the centre). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                offset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            // On release the wheel jumps straight to the chosen item with no fling or scroll
            // animation, unlike WheelPicker, which keeps scrolling with a Scroller after a quick
            // drag.
            case MotionEvent.ACTION_UP:
                int steps = Math.abs(offset) < touchSlop ? Math.round((event.getY() - getHeight() / 2f) / itemHeight)
                        : -Math.round((event.getY() - downY) / itemHeight);
                offset = 0;
                select(selected + steps);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int position) {
        position = Math.max(0, Math.min(data.size() - 1, position));
        if (position != selected && position >= 0) {
            selected = position;
            if (listener != null) listener.onItemSelected(this, data.get(position), position);
        }
        invalidate();
    }
}
