/*
 * A plain Dialog built from dialog_sure_cancel. The constructor finds the title, content and two
 * buttons and wires the buttons, and the setters change their text. Subclasses reach the button
 * fields directly to hide them or rewire them.
 */
package com.torveza.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ysxsoft.lock2.R;

/**
 * A question with cancel and sure buttons; sure closes it and runs the listener.
 */
public class CheckLoginOutDialog extends Dialog {

    public interface OnSureListener {
        void sure();
    }

    protected final TextView title, content, cancel, sure;

    protected CheckLoginOutDialog(Context context, OnSureListener listener) {
        super(context);
        // Must run before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sure_cancel);
        title = findViewById(R.id.dialog_title);
        content = findViewById(R.id.dialog_content);
        cancel = findViewById(R.id.dialog_cancel);
        sure = findViewById(R.id.dialog_sure);
        cancel.setOnClickListener(v -> dismiss());
        // Dismisses before running the listener; with a null listener, sure only closes the
        // dialog.
        sure.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.sure();
            }
        });
    }

    public static CheckLoginOutDialog show(Context context, OnSureListener listener) {
        CheckLoginOutDialog dialog = new CheckLoginOutDialog(context, listener);
        dialog.show();
        return dialog;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        // Made visible here, so a title the layout hides appears once text is set through this
        // method.
        title.setVisibility(View.VISIBLE);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setSureTxt(String text) {
        sure.setText(text);
    }

    public void setCancelTxt(String text) {
        cancel.setText(text);
    }
}
