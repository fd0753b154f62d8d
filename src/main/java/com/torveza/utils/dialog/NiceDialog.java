/*
 * A concrete dialog with a fluent setup: init() makes an instance and each setter returns it, so
 * layout and listener are chained before show().
 */
package com.torveza.utils.dialog;

import androidx.annotation.LayoutRes;

public class NiceDialog extends BaseNiceDialog {

    public static NiceDialog init() {
        return new NiceDialog();
    }

    public NiceDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }
}
