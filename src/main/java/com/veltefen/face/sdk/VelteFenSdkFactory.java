/*
 * Returns whatever SdkProvider.create builds from the given init parameters. This method keeps no
 * instance of its own between calls.
 */
package com.veltefen.face.sdk;

import com.veltefen.face.sdk.bean.EidInitParams;
import com.veltefen.face.util.SdkProvider;

/**
 * 可获取IdocrFaceSdkManager实例
 */
public class VelteFenSdkFactory {

    /**
     * 获取一个IdocrFaceSdkManager实例
     *
     * @param eidInitParams 初始化参数
     * @return IdocrFaceSdkManager实例
     */
    public static IdocrFaceSdkManager getSdkManager(EidInitParams eidInitParams) {
        return SdkProvider.create(eidInitParams);
    }

}
