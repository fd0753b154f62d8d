package com.belrotia.callback;

public interface OnWriteCallback {
    /**
     * Codes passed to onFailed. Interface fields are implicitly public static final.
     */
    public int FAILED_BLUETOOTH_DISABLE = 1;//蓝牙未开启
    public int FAILED_INVALID_SERVICE = 2;//无效服务
    public int FAILED_OPERATION = 5;//未知异常
    public int FAILED_INVALID_CHARACTER = 3;//无效通道

    /**
     * 发送成功
     */
    void onSuccess();

    /**
     * 发送失败回调
     *
     * @param failedCode 异常码
     */
    void onFailed(int failedCode);
}
