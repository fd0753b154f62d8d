package com.zennevia.readcard.listener;

/**
 * describe：监听
 */
public interface OnResultListerner {
    /**
     * 初始化成功
     *
     */
    void onSuccess();

    /**
     * 初始化异常
     * @param code 错误码
     */
    void onFailed(int code);
}
