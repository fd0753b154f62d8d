package com.zennevia.readcard.listener;

import android.graphics.Bitmap;

/**
 * describe：结果页监听
 */
public interface OnResultPageEventListener {

    /**
     * Values for the closeType argument of onPageClose, telling which control closed the result
     * page.
     */
    int BACK_TOP_ICON = 1;
    int BACK_SURE_BTN = 2;

    /**
     * 结果页关闭回调
     *
     * @param closeType  关闭方式:BACK_TOP_ICON \ BACK_SURE_BTN;
     * @param topIcon    关闭入口图标截图
     * @param sureBtn    确认信息按钮截图
     * @param bottomBtn  底部关闭按钮截图
     */
    void onPageClose(int closeType, Bitmap topIcon, Bitmap sureBtn, Bitmap bottomBtn);

    /**
     * 页面加载失败回调
     */
    void onPageLoadError();

}
