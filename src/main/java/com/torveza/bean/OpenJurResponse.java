package com.torveza.bean;

public class OpenJurResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        /** 1 may open, 0 may not. */
        public int jur;
    }
}
