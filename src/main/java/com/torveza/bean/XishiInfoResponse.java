/*
 * A reply whose data holds one serial string.
 */
package com.torveza.bean;

public class XishiInfoResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String serial;
    }
}
