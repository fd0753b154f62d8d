/*
 * A fixed success notice built on CheckLoginOutDialog with cancel hidden and back press disabled.
 * Only sure closes it, and it then runs the listener.
 */
package com.torveza.widget.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Tells that the application was submitted; its one button runs the listener.
 */
public class SureDialog extends CheckLoginOutDialog {

    private SureDialog(Activity activity, OnSureListener listener) {
        super(activity, listener);
        setCancelable(false);
        cancel.setVisibility(View.GONE);
        setContent("提交成功，请等待审核");
        setSureTxt("确定");
    }

    public static SureDialog show(Activity activity, OnSureListener listener) {
        SureDialog dialog = new SureDialog(activity, listener);
        dialog.show();
        return dialog;
    }
}
