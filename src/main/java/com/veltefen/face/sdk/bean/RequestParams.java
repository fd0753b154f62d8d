/*
 * Serializable pair of app id and request id that is passed to IdocrFaceSdkManager.start. Both
 * values can be replaced after construction.
 */
package com.veltefen.face.sdk.bean;

import java.io.Serializable;

/**
 * 接口参数
 */
public class RequestParams implements Serializable {
    /**
     * 应用id
     */
    String appid;
    /**
     * 请求id
     */
    String reqid;

    public RequestParams(String appid, String reqid) {
        this.appid = appid;
        this.reqid = reqid;
    }

    public String getAppid() {
        return appid;
    }

    public String getReqid() {
        return reqid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null prints as appid='null' and an empty
        // string as appid=''.
        return "RequestParams{" +
                "appid='" + appid + '\'' +
                ", reqid='" + reqid + '\'' +
                '}';
    }
}
