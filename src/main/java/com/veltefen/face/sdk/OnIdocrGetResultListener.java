package com.veltefen.face.sdk;

/**
 * IdocrFaceSdkManager人脸照片采集结果回调接口
 */
public interface OnIdocrGetResultListener {

    /**
     * 成功。
     *
     * @param resulet token
     */
    public void onSuccess(String resulet);

    /**
     * 失败,业务流水号
     *
     * @param code                错误码
     * @param biz_sequence_id     业务流水号
     */
    public void onFailed(String code, String biz_sequence_id);
}
