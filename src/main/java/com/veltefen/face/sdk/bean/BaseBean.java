/*
 * Holds the fields shared by server replies: sequence id, result code, detail and time.
 * biz_sequence_id has no setter in this class.
 */
package com.veltefen.face.sdk.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private String biz_sequence_id;
    /**
     * FaceSdkManager compares this with ResultCodes.SUCCESS. On any other value, result_detail
     * becomes the reported error code.
     */
    private String result;
    private String result_detail;
    private String result_time;

    public String getBiz_sequence_id() {
        return biz_sequence_id;
    }

    public String getResult() {
        return result;
    }

    public String getResult_detail() {
        return result_detail;
    }

    public String getResult_time() {
        return result_time;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResult_detail(String result_detail) {
        this.result_detail = result_detail;
    }

    public void setResult_time(String result_time) {
        this.result_time = result_time;
    }
}
