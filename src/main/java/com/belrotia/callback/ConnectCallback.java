package com.belrotia.callback;

/**
 * 连接设备结果回调接口
 */
public interface ConnectCallback {
    /**
     * 连接成功
     */
    void onConnSuccess();

    /**
     * 链接失败
     */
    void onConnFailed();

}
