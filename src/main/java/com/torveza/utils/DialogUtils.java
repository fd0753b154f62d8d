/*
 * Builds a NiceDialog from the dialog_loading layout with a message and shows it at once. It is
 * meant for callers that wait on work, and they must dismiss it themselves.
 */
package com.torveza.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.torveza.utils.dialog.BaseNiceDialog;
import com.torveza.utils.dialog.NiceDialog;
import com.torveza.utils.dialog.ViewConvertListener;
import com.torveza.utils.dialog.ViewHolder;
import com.ysxsoft.lock2.R;

public class DialogUtils {

    /**
     * Shows a loading dialog with message over activity; dismiss() it when done.
     */
    public static NiceDialog showLodingDialog(AppCompatActivity activity, final String message) {
        NiceDialog dialog = NiceDialog.init().setLayoutId(R.layout.dialog_loading).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                // The listener fills the view each time the view is created; a null message shows
                // as empty text.
                holder.setText(R.id.loading_msg, message == null ? "" : message);
            }
        });
        // Back presses and outside taps don't close it, so only the caller's dismiss() ends it.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }
}
