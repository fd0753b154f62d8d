/*
 * Tracking record for one read attempt, holding the appId, a success flag that is false until set,
 * a sequence id and a UUID string.
 */
package com.zennevia.readcard.read.bean;

/**
 * describe：埋点统计属性
 * mSuccess=true ; 成功读取到身份信息
 * mSuccess=false; 读卡失败或取消操作
 * sequenceId() 读取时的sessionId
 */
public class PointBean {
    private String appId;

    private boolean mSuccess = false;

    private String sequenceId = "";

    private String mUUID;

    public String getAppId() {
        return appId;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public String getmUUID() {
        return mUUID;
    }

    public boolean ismSuccess() {
        return mSuccess;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Every hyphen is removed from a non-empty id, so "AB-CD-EF" is stored as "ABCDEF". Null and
     * empty values are stored unchanged, so the getter can return null even though the field
     * starts as an empty string.
     */
    public void setSequenceId(String sequenceId) {
        if (sequenceId != null) {
            if (!sequenceId.isEmpty()) {
                if (sequenceId.contains("-")) {
                    sequenceId = sequenceId.replaceAll("-", "");
                }
            }
        }
        this.sequenceId = sequenceId;
    }

    public void setmSuccess(boolean mSuccess) {
        this.mSuccess = mSuccess;
    }

    public void setmUUID(String mUUID) {
        this.mUUID = mUUID;
    }
}
