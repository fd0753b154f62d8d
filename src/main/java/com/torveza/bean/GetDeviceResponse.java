package com.torveza.bean;

public class GetDeviceResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        /** The lock's key, in hex. */
        public String secretKey;
        public String equId;
    }
}
