package com.veltefen.face.sdk;

/**
 * 人脸照片采集结果回调接口
 */
public interface OnGetResultListener {

    /**
     * 成功。
     *
     * @param resulet token
     */
    public void onSuccess(String resulet);

    /**
     * 失败。
     *
     * @param code                错误码
     * @param biz_sequence_id     业务流水号
     * @param message             错误信息提示
     */
    public void onFailed(String code, String biz_sequence_id, String message);
}
