package com.zennevia.readcard.listener;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.read.bean.HardwareInfo;

/**
 * describe：身份证身份识别结果回调接口
 */
public interface OnReadIdCardResultListener {
    /**
     * 开始识别
     */
    void onStart();

    /**
     * 识别成功
     *
     * @param result       识别结果
     * @param hardwareInfo 硬件信息
     */
    void onSuccess(VeltefenResult result, HardwareInfo hardwareInfo);

    /**
     * 识别失败
     *
     * @param code 错误码
     * @param msg  错误原因
     */
    void onFailed(int code, String msg);

    /**
     * apdu:加密链路建立成功
     */
    void onApdu();
}
