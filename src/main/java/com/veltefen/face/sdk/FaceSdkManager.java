/*
 * Runs the face photo capture flow through static state. init checks and stores the server
 * address, app id, app key and business type in the ErrorCodes fields. start checks its inputs,
 * the stored settings and camera permission, then chains ApiClient.authenticate,
 * LivenessManager.start and ApiClient.saveImage through nested callbacks. Every stage reports
 * through the one stored listener: a token on success, or a code via setFailedMessage, which also
 * closes the loading dialog. Because the listener and context are static, a second start
 * overwrites them for any flow still running.
 */
package com.veltefen.face.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.veltefen.face.sdk.bean.BaseBean;
import com.veltefen.face.sdk.bean.ImageBean;
import com.veltefen.face.util.ApiClient;
import com.veltefen.face.util.ErrorCodes;
import com.veltefen.face.util.ErrorMessages;
import com.veltefen.face.util.FaceCaptureCallback;
import com.veltefen.face.util.LivenessManager;
import com.veltefen.face.util.HttpCallback;
import com.veltefen.face.util.LoadingDialogManager;
import com.veltefen.face.util.ResultCodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 人脸采集功能类
 */
public class FaceSdkManager {

    /**
     * Set to true only when init passes every required check, and never reset here. start uses it
     * to decide whether the properties asset may fill in missing settings.
     */
    private static boolean isInit;
    /**
     * Replaced on each start call; every callback of the running flow reports to whichever
     * listener was stored last.
     */
    private static OnGetResultListener mListener;
    /**
     * The activity from the latest start call. It is used for the assets, the permission check,
     * the dialog and the capture page, and it stays referenced after the flow ends.
     */
    private static Context context;

    private static String tag_log = "face_sdk";

    /**
     * 标题背景颜色
     */
    public static String title_bg_Color;
    /**
     * 标题字体颜色
     */
    public static String title_text_Color;
    /**
     * 标题返回键图标
     */
    public static int title_back_source_id;

    /**
     * 初始化
     *
     * @param eidIp           ip地址，必填字段
     * @param eidPort         port地址，非必填字段
     * @param eidAppId        appId，必填字段
     * @param eidAppKey       appkey，必填字段
     * @param auth_biz_type   鉴权业务类型，必填字段
     */
    public static void init(String eidIp, String eidPort, String eidAppId, String eidAppKey, String auth_biz_type) {
        // Required fields are checked in order. The first empty one logs and returns before
        // anything is stored, so a failed init leaves isInit and the ErrorCodes fields unchanged.
        // The port is not checked and may be empty.
        if (TextUtils.isEmpty(eidIp)) {
            Log.e(tag_log, "初始化错误，ip不可为空");
            return;
        }
        if (TextUtils.isEmpty(eidAppId)) {
            Log.e(tag_log, "初始化错误，appid不可为空");
            return;
        }
        if (TextUtils.isEmpty(eidAppKey)) {
            Log.e(tag_log, "初始化错误，appkey不可为空");
            return;
        }
        if (TextUtils.isEmpty(auth_biz_type)) {
            Log.e(tag_log, "初始化错误，auth_biz_type不可为空");
            return;
        }
        // ApiAuthen copies quinaryCode when it is constructed, so these fields must be set before
        // authentication starts.
        isInit = true;
        ErrorCodes.primaryCode = eidAppId;
        ErrorCodes.secondaryCode = eidAppKey;
        ErrorCodes.tertiaryCode = eidIp;
        ErrorCodes.quaternaryCode = eidPort;
        ErrorCodes.quinaryCode = auth_biz_type;
    }

    /**
     * 设置人脸页面的检测时间
     *
     * @param seconds 检测时间
     */
    public static void setDetectionTime(int seconds) {
        LivenessManager.setTimeoutSeconds(seconds);
    }



    /**
     * 人脸页面的标题背景颜色
     *
     * @param color 颜色值
     */
    public static void setFaceTitleBgColor(String color) {
        title_bg_Color = color;
    }

    /**
     * 人脸页面的标题返回按钮资源
     *
     * @param resource 传入的是图片resource的id值
     */
    public static void setFaceTitleResource(int resource) {
        title_back_source_id = resource;
    }

    /**
     * 人脸页面的标题文字颜色
     *
     * @param color 颜色值
     */
    public static void setFaceTitleTextColor(String color) {
        title_text_Color = color;
    }

    /**
     * 失败回调
     *
     * @param code            错误码
     * @param biz_sequence_id 业务流水号
     */
    private static void setFailedMessage(String code, String biz_sequence_id) {
        // The dialog shown by start is dismissed before the listener is told. mListener is never
        // null here because start stores it before any failure can happen. biz_sequence_id is null
        // for failures that occur before a server reply.
        LoadingDialogManager.getInstance().dismiss();
        mListener.onFailed(code, biz_sequence_id, ErrorMessages.getMessage(code));
    }

    /**
     * 设置采集模式
     */
    public static void setModel(boolean showResult, boolean showTrack, boolean isMode2, boolean isExp, int version) {
        LivenessManager.setModel(showResult, showTrack, isMode2, isExp, version);
    }

    /**
     * 人脸照片采集
     */
    public static void start(Activity activity, OnGetResultListener listener) {

        // A null listener cannot be told about anything, so this case only logs and leaves all
        // state as it was.
        if (listener == null) {
            Log.e(tag_log, "方法参数不能为空");
            return;
        }
        // The listener is stored before the activity check so that a null activity can still be
        // reported as errorCode10.
        mListener = listener;

        if (activity == null) {
            setFailedMessage(ErrorCodes.errorCode10, null);
            return;
        }

        context = activity;
        // Only the port (quaternaryCode) may be empty, which matches the checks in init.
        if (TextUtils.isEmpty(ErrorCodes.primaryCode) ||
                TextUtils.isEmpty(ErrorCodes.secondaryCode) ||
                TextUtils.isEmpty(ErrorCodes.tertiaryCode) ||
                TextUtils.isEmpty(ErrorCodes.quinaryCode)) {
            // After a successful init, empty fields only log and return. In that case the listener
            // is never called and the asset is not read.
            if (isInit) {
                Log.e(tag_log, "appid不能为空");
                return;
            }
            // Fallback to the asset file. A missing key makes getProperty return null. An
            // IOException is only printed. In both cases the recheck below reports errorCode15.
            try (InputStream inputStream = context.getAssets().open("eid_auth.properties")) {
                Properties properties = new Properties();
                properties.load(inputStream);

                ErrorCodes.primaryCode = properties.getProperty("veltefen_id");
                ErrorCodes.secondaryCode = properties.getProperty("veltefen_key");
                ErrorCodes.tertiaryCode = properties.getProperty("veltefen_ip");
                ErrorCodes.quaternaryCode = properties.getProperty("veltefen_port");
                ErrorCodes.quinaryCode = properties.getProperty("eid_auth_biz_type");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(ErrorCodes.primaryCode) ||
                TextUtils.isEmpty(ErrorCodes.secondaryCode) ||
                TextUtils.isEmpty(ErrorCodes.tertiaryCode) ||
                TextUtils.isEmpty(ErrorCodes.quinaryCode)) {
            setFailedMessage(ErrorCodes.errorCode15, null);
            return;
        }
        // 检测摄像头权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // Permission is only checked, never requested. A denied camera permission ends the
            // flow with errorCode1.
            setFailedMessage(ErrorCodes.errorCode1, null);
            return;
        }
        // This dialog stays open until setFailedMessage or the token success branch dismisses it.
        LoadingDialogManager.getInstance().show(context, "", false, false);
        // Authentication must succeed before the capture page opens. A code from onFailed is
        // passed through unchanged, and a transport failure becomes errorCode3.
        ApiClient.authenticate(new HttpCallback<BaseBean>() {
            @Override
            public void onFailed(String code) {
                setFailedMessage(code, null);

            }

            @Override
            public void onHttpFailed() {
                setFailedMessage(ErrorCodes.errorCode3, null);
            }

            @Override
            public void onSuccess(BaseBean bean) {
                if (bean.getResult().equals(ResultCodes.SUCCESS)) {
                    // 打开照片采集页面
                    LivenessManager.start(context, new FaceCaptureCallback() {
                        @Override
                        public void onCancel() {
                            // When the user cancels the capture page, it is reported as
                            // errorCode0.
                            setFailedMessage(ErrorCodes.errorCode0, null);
                        }

                        @Override
                        public void onFailed(String code) {
                            setFailedMessage(code, null);
                        }

                        @Override
                        public void onSuccess(Bitmap result) {
                            // 上传照片获取token
                            ApiClient.saveImage(result, new HttpCallback<ImageBean>() {
                                @Override
                                public void onFailed(String code) {
                                    setFailedMessage(code, null);
                                }

                                @Override
                                public void onHttpFailed() {
                                    setFailedMessage(ErrorCodes.errorCode3, null);
                                }

                                @Override
                                public void onSuccess(ImageBean bean) {
                                    if (bean.getResult().equals(ResultCodes.SUCCESS)) {

                                        // A success result with an empty token still counts as a
                                        // failure (errorCode4), but it keeps the server's biz
                                        // sequence id.
                                        if (TextUtils.isEmpty(bean.getToken_id())) {
                                            setFailedMessage(ErrorCodes.errorCode4, bean.getBiz_sequence_id());
                                        } else {
                                            // The dialog is dismissed before onSuccess, matching
                                            // what setFailedMessage does on the failure path.
                                            LoadingDialogManager.getInstance().dismiss();

                                            mListener.onSuccess(bean.getToken_id());
                                        }
                                    } else {
                                        // On a non-success result, result_detail is used as the
                                        // error code, so ErrorMessages looks the message up by
                                        // that string.
                                        setFailedMessage(bean.getResult_detail(), bean.getBiz_sequence_id());
                                    }

                                }
                            });
                        }
                    });
                } else {
                    setFailedMessage(bean.getResult_detail(), bean.getBiz_sequence_id());
                }
            }
        });
    }

}
