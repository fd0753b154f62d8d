// Stand-in for the vendor eID NFC SDK's factory (com.veltefen.idocr.sdk).
package com.veltefen.idocr.sdk;

import com.veltefen.idocr.sdk.bean.VeltefenInitParams;

public class VelteFenSEFactory {
    public static VelteFenSE getVelteFenSE(VeltefenInitParams params, VelteFenSE.InitCallback callback) {
        VelteFenSE se = new VelteFenSE(params);
        if (params.context == null || params.appId == null || params.appId.isEmpty()) {
            callback.onFailed(VelteFenSE.ERR_PARAMS, "初始化参数错误");
        } else {
            callback.onSuccess();
        }
        return se;
    }
}
