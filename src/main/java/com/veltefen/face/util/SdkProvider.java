/*
 * Adapts the static FaceSdkManager flow to the IdocrFaceSdkManager interface for the ID-card face
 * check. Each setter forwards to FaceSdkManager's static setters, so settings made through one
 * adapter apply to every adapter. start re-initialises FaceSdkManager from the EidInitParams
 * captured at create time. While the check runs, it keeps the RequestParams in the static
 * ApiClient.requestParams, and it clears that slot when either callback arrives.
 */
package com.veltefen.face.util;

import android.app.Activity;

import com.veltefen.face.sdk.FaceSdkManager;
import com.veltefen.face.sdk.IdocrFaceSdkManager;
import com.veltefen.face.sdk.OnGetResultListener;
import com.veltefen.face.sdk.OnIdocrGetResultListener;
import com.veltefen.face.sdk.bean.EidInitParams;
import com.veltefen.face.sdk.bean.RequestParams;

public class SdkProvider {
    /**
     * When set, LoadingDialogManager shows no dialog.
     */
    public static boolean loadingDisabled;

    /**
     * The ID-card face check: FaceSdkManager's flow on the given server and account, its requests carrying the
     * RequestParams (app id and the card read's reqid) that start is given.
     */
    public static IdocrFaceSdkManager create(final EidInitParams params) {
        // A new anonymous adapter is made per call, and its only per-instance state is the
        // captured params.
        return new IdocrFaceSdkManager() {
            @Override
            public void setDetectionTime(int seconds) {
                FaceSdkManager.setDetectionTime(seconds);
            }

            @Override
            public void setModel(boolean showResult, boolean showTrack, boolean isMode2, boolean isExp, int version) {
                FaceSdkManager.setModel(showResult, showTrack, isMode2, isExp, version);
            }

            @Override
            public void setFaceTitleResource(int resource) {
                FaceSdkManager.setFaceTitleResource(resource);
            }

            @Override
            public void setFaceTitleTextColor(String color) {
                FaceSdkManager.setFaceTitleTextColor(color);
            }

            @Override
            public void start(Activity mActivity, RequestParams mRequestParams, final OnIdocrGetResultListener listener) {
                // FaceSdkManager gets the server and account from params on every start, before
                // the flow begins.
                FaceSdkManager.init(params.getEidIp(), params.getEidPort(), params.getEidAppId(), params.getEidAppKey(), params.getAuthBizType());
                // This is one shared slot: a second start before the first ends overwrites it, and
                // the first's callback then clears the second's value.
                ApiClient.requestParams = mRequestParams;
                FaceSdkManager.start(mActivity, new OnGetResultListener() {
                    @Override
                    public void onSuccess(String token) {
                        ApiClient.requestParams = null;
                        listener.onSuccess(token);
                    }

                    @Override
                    public void onFailed(String code, String biz_sequence_id, String message) {
                        ApiClient.requestParams = null;
                        // Only code and biz_sequence_id go on to the listener; the message is
                        // dropped.
                        listener.onFailed(code, biz_sequence_id);
                    }
                });
            }
        };
    }
}
