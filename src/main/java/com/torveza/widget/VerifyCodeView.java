/*
 * Lays a row of six digit boxes under a full-size transparent EditText, so the user types into the
 * EditText while the boxes show its characters. Each text change copies the text into the boxes
 * and then tells the listener whether all six digits are there. getEditContent reads the typed
 * code, and setEditText opens the keyboard for it.
 */
package com.torveza.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ysxsoft.lock2.R;

/**
 * Entry of a 6-digit SMS code: one box per digit over a hidden EditText (id verify_code_et).
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Called on every text change: inputComplete when exactly six characters are present,
     * invalidContent for any shorter text, including empty text after a deletion.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private static final int SIZE = 6;
    private final TextView[] boxes = new TextView[SIZE];
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < SIZE; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(22);
            boxes[i].setTextColor(Color.BLACK);
            boxes[i].setBackgroundResource(R.drawable.bg_code_box);
            // Width 0 with weight 1 splits the row into six equal boxes, and height -1 fills the
            // row. The margins are raw pixels, not dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1, 1);
            lp.setMargins(8, 0, 8, 0);
            row.addView(boxes[i], lp);
        }
        // The row is full width and 48dp high.
        addView(row, -1, (int) (48 * getResources().getDisplayMetrics().density));
        editText = new EditText(context);
        // The id lets the platform save and restore the EditText's text with the view hierarchy.
        editText.setId(R.id.verify_code_et);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Input stops at six characters, so afterTextChanged never sees more than SIZE.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SIZE)});
        editText.setCursorVisible(false);
        // Text, cursor and background are hidden so only the boxes show the code, while the
        // EditText still receives taps and keys.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Added after the row, so it sits on top and takes the touches.
        addView(editText, -1, -1);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < SIZE; i++) {
                    // All six boxes are rewritten each time, and those past the text's end are
                    // cleared. For example, text "12" fills boxes 0 and 1 and blanks boxes 2 to 5.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (inputCompleteListener != null) {
                    if (s.length() == SIZE) {
                        inputCompleteListener.inputComplete();
                    } else {
                        inputCompleteListener.invalidContent();
                    }
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    /**
     * Focuses the entry and brings up the keyboard.
     */
    public void setEditText() {
        // Focus comes first because showSoftInput acts on the focused view.
        editText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }
}
