/*
 * Runnable that hides the given no-network tip view by setting it GONE, so it also takes no layout
 * space.
 */
package app.readcard.ui;

import android.view.View;

import com.zennevia.readcard.widget.NoNetTipView;

public class HideNoNetTipTask implements Runnable {
    public final NoNetTipView view;

    public HideNoNetTipTask(NoNetTipView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
