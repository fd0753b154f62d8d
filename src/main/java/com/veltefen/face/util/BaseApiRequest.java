package com.veltefen.face.util;

import com.veltefen.face.sdk.bean.RequestParams;

/**
 * Fields every face-server request carries. ApiClient sends the object's fields as JSON.
 */
public class BaseApiRequest {
    private final String biz_code;
    private final String app_id = ErrorCodes.primaryCode;
    private final String biz_time = CodecUtil.currentTimestamp();
    private final String biz_sequence_id = CodecUtil.randomUuid();
    private final RequestParams request_params = ApiClient.requestParams;

    public BaseApiRequest(String bizCode) {
        biz_code = bizCode;
    }
}
