package com.torveza.ui.house;

import android.app.Activity;

import com.veltefen.face.sdk.FaceSdkManager;
import com.veltefen.face.sdk.OnGetResultListener;
import com.veltefen.face.sdk.OnIdocrGetResultListener;
import com.veltefen.face.sdk.VelteFenSdkFactory;
import com.veltefen.face.sdk.bean.EidInitParams;
import com.veltefen.face.sdk.bean.RequestParams;
import com.veltefen.face.util.ErrorMessages;

/**
 * The app's face checks over the face SDK. The face server is "host:port" from the system property
 * lock2.face.server (default 127.0.0.1:8085).
 */
public class FaceRecognitionManager {
    private static final String APP_ID = "lock2";
    private static final String APP_KEY = "lock2-face";
    private static final String AUTH_BIZ_TYPE = "1";

    public interface OnResultListener {
        void onSuccess(String result);

        void onFailed(String msg);
    }

    private static EidInitParams params() {
        String[] server = System.getProperty("lock2.face.server", "127.0.0.1:8085").split(":");
        return new EidInitParams(server[0], server.length > 1 ? server[1] : "", APP_ID, APP_KEY, AUTH_BIZ_TYPE);
    }

    public static void initTwoElementFaceSdk() {
        EidInitParams p = params();
        FaceSdkManager.init(p.getEidIp(), p.getEidPort(), p.getEidAppId(), p.getEidAppKey(), p.getAuthBizType());
    }

    /**
     * Live face to token; the caller checks the token with the name and ID number. The SDK reports failures without
     * a sequence id (null), handed on as "".
     */
    public static void twoElementFace(Activity activity, final OnGetResultListener listener) {
        FaceSdkManager.start(activity, new OnGetResultListener() {
            @Override
            public void onSuccess(String token) {
                listener.onSuccess(token);
            }

            @Override
            public void onFailed(String code, String biz_sequence_id, String message) {
                listener.onFailed(code, biz_sequence_id == null ? "" : biz_sequence_id, message);
            }
        });
    }

    /**
     * Live face checked against the ID card of an NFC read (its reqId); failures give the code's message.
     */
    public static void cloudReaderFace(Activity activity, String reqId, final OnResultListener listener) {
        VelteFenSdkFactory.getSdkManager(params()).start(activity, new RequestParams(APP_ID, reqId), new OnIdocrGetResultListener() {
            @Override
            public void onSuccess(String token) {
                listener.onSuccess(token);
            }

            @Override
            public void onFailed(String code, String biz_sequence_id) {
                listener.onFailed(ErrorMessages.getMessage(code));
            }
        });
    }
}
