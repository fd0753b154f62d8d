/*
 * An immutable holder of five strings: the face server's address and port, the app's id and key,
 * and the business type to authenticate. Each value is set once in the constructor and read back
 * by its getter. Nothing is checked, so null or empty values pass through.
 */
package com.veltefen.face.sdk.bean;

/**
 * The face server and the app's account on it, as FaceSdkManager.init takes them.
 */
public class EidInitParams {
    private final String eidIp;
    private final String eidPort;
    private final String eidAppId;
    private final String eidAppKey;
    private final String authBizType;

    public EidInitParams(String eidIp, String eidPort, String eidAppId, String eidAppKey, String authBizType) {
        this.eidIp = eidIp;
        this.eidPort = eidPort;
        this.eidAppId = eidAppId;
        this.eidAppKey = eidAppKey;
        this.authBizType = authBizType;
    }

    public String getEidIp() {
        return eidIp;
    }

    public String getEidPort() {
        return eidPort;
    }

    public String getEidAppId() {
        return eidAppId;
    }

    public String getEidAppKey() {
        return eidAppKey;
    }

    public String getAuthBizType() {
        return authBizType;
    }
}
