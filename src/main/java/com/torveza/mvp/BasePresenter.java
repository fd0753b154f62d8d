package com.torveza.mvp;

import com.torveza.net.RxManager;

/**
 * A presenter's view and model, and the requests it has running (rxManager).
 */
public abstract class BasePresenter<V extends BaseView, M extends BaseModel> {

    protected V view;
    protected M model;
    protected RxManager rxManager = new RxManager();

    public void setVM(V view, M model) {
        this.view = view;
        this.model = model;
    }
}
