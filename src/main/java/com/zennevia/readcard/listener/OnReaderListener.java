package com.zennevia.readcard.listener;

import com.zennevia.readcard.read.bean.HardwareInfo;

/**
 * describe：身份证识别回调监听
 */
public interface OnReaderListener {
    /**
     * Error codes passed as the code argument of onReadFailed.
     */
    int READ_OUT_TIME = 1;//读卡超时
    int READ_FAILED = 2;//读卡失败

    /**
     * 读卡成功
     */
    void onReadSuccess(String reqId, HardwareInfo hardwareInfo);

    /**
     * 识别失败
     *
     * @param code 错误码
     * @param msg  错误原因
     */
    void onReadFailed(int code, String msg);
}
