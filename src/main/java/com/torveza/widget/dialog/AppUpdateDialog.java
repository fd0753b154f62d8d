package com.torveza.widget.dialog;

import android.content.Context;

/**
 * The new-version question: sure starts the update; the dialog stays up to show its progress.
 */
public class AppUpdateDialog extends CheckLoginOutDialog {

    public interface OnDialogClickListener extends OnSureListener {
    }

    private AppUpdateDialog(Context context, OnDialogClickListener listener) {
        super(context, listener);
        sure.setOnClickListener(v -> listener.sure());
    }

    public static AppUpdateDialog show(Context context, OnDialogClickListener listener) {
        AppUpdateDialog dialog = new AppUpdateDialog(context, listener);
        dialog.show();
        return dialog;
    }

    public void setCancelVisibility(int visibility) {
        cancel.setVisibility(visibility);
    }
}
