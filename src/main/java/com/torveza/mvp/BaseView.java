package com.torveza.mvp;

import com.torveza.bean.ErrorBean;

public interface BaseView {

    /**
     * view层抽取 ：处理 异常 业务异常
     */
    void showException();

    /**
     * Receives a business-level error, as opposed to showException, which takes no details.
     */
    void showBusinessError(ErrorBean errorBean);

}
