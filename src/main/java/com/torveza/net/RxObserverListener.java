/*
 * Base listener that subclasses extend to supply only onSuccess; business error, error and
 * completion default to doing nothing, and the given view is stored.
 */
package com.torveza.net;

import com.torveza.bean.ErrorBean;
import com.torveza.mvp.BaseView;

public abstract class RxObserverListener implements BaseObserverListener {

    private BaseView baseView;

    protected RxObserverListener(BaseView baseView) {
        this.baseView = baseView;
    }


    @Override
    public void onBusinessError(ErrorBean errorBean) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {
    }
}
