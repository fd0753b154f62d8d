/*
 * A non-cancellable dialog from dialog_wait_import whose title, message and progress bar the
 * caller updates while an import runs. It stays up until the caller dismisses it.
 */
package com.torveza.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ysxsoft.lock2.R;

/**
 * Progress of a whitelist import: title, message and a 0-100 bar. show() makes it, showDialog()
 * puts it on screen.
 */
public class WaitImportWhiteNameDialog extends Dialog {

    private final TextView title, content;
    private final ProgressBar progressBar;

    private WaitImportWhiteNameDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait_import);
        setCancelable(false);
        title = findViewById(R.id.wait_import_title);
        content = findViewById(R.id.wait_import_content);
        progressBar = findViewById(R.id.wait_import_progress);
    }

    public static WaitImportWhiteNameDialog show(Activity activity) {
        return new WaitImportWhiteNameDialog(activity);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void setTitle(CharSequence text) {
        // Overrides Dialog.setTitle to write into the layout's own title view, since the window
        // has no title bar.
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void showProgressBar(boolean show) {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
