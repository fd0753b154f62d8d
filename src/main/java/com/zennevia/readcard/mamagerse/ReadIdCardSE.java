package com.zennevia.readcard.mamagerse;

import android.content.Context;
import android.nfc.Tag;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.zennevia.readcard.read.listener.OnReadCardInitListerner;
import com.zennevia.readcard.read.listener.OnResultListener;

/**
 * describe：读卡识别接口
 */
public interface ReadIdCardSE {

    /**
     * 初始化读卡SDK
     *
     * @param context       上下文
     * @param appId         应用标识
     * @param appKey        应用密钥
     * @param initListerner 初始化结果回调
     */
    public void initSDK(Context context, String appId, String appKey, int overTimer, int overTimesNum, int mode, OnReadCardInitListerner initListerner);

    /**
     * 启动识别
     *
     * @param idReadListener 识别结果回调
     */
    public void startReadIdCard(Tag tag, OnResultListener idReadListener);

    /**
     * 获取EidLink SDK
     */
    public VelteFenSE getVelteFenSE();

    /**
     * 释放资源
     */
    void release();
}
