package com.torveza.bean;

public class LoginResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String phone;
        /** The member has a password (else only SMS log-in). */
        public boolean alertPwd;
        /** The member is property staff of an estate. */
        public boolean showPropertyManager;
    }
}
