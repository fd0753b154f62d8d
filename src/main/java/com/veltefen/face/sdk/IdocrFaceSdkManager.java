package com.veltefen.face.sdk;

import android.app.Activity;

import com.veltefen.face.sdk.bean.RequestParams;

/**
 * 人脸采集相关方法
 */
public interface IdocrFaceSdkManager {


    /**
     * 设置人脸页面的检测时间
     *
     * @param seconds 检测时间
     */
    public void setDetectionTime(int seconds);

    /**
     * 设置采集模式
     */
    public void setModel(boolean showResult, boolean showTrack, boolean isMode2, boolean isExp, int version);

    /**
     * 人脸页面的标题返回按钮资源
     *
     * @param resource 传入的是图片resource的id值
     */
    public void setFaceTitleResource(int resource);

    /**
     * 人脸页面的标题文字颜色
     *
     * @param color 颜色值
     */
    public void setFaceTitleTextColor(String color);

    /**
     * 人脸照片采集
     *
     * @param mActivity           activity上下文
     * @param mRequestParams      接口参数
     * @param onGetResultListener 监听回调
     */
    void start(Activity mActivity, RequestParams mRequestParams, OnIdocrGetResultListener onGetResultListener);
}
