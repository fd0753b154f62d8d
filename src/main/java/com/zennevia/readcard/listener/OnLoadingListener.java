package com.zennevia.readcard.listener;

/**
 * describe：加载监听器
 */
public interface OnLoadingListener {
    /**
     * 显示进度用户提示
     */
    public void showLoading();

    /**
     * 隐藏进度用户提示
     */
    public void hideLoading();
}
