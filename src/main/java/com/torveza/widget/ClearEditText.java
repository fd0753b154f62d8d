/*
 * A text field that puts a clear mark in its right compound-drawable slot. Focus changes and text
 * edits decide whether the mark shows, and a touch released over the right padding empties the
 * text. focused mirrors the last focus change, so edits toggle the mark only while the field is
 * being edited.
 */
package com.torveza.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.ysxsoft.lock2.R;

/**
 * An EditText that shows a clear mark at its right end while it has focus and text; a tap on the
 * mark empties it.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private final Drawable clear;
    private boolean focused;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = ContextCompat.getDrawable(context, R.drawable.ic_clear);
        int size = (int) getTextSize();
        // setCompoundDrawables uses the drawable's own bounds, so the mark is sized to a square of
        // the text size.
        clear.setBounds(0, 0, size, size);
        // The view is its own focus listener; a listener set later by a caller replaces this one.
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        showClear(hasFocus && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // focused starts false, so text set before the first focus, such as from XML during
        // construction, doesn't show the mark.
        if (focused) {
            showClear(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, and the tap counts only inside the right padding that
        // holds it. The event still goes to super, so focus and cursor handling go on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }
}
