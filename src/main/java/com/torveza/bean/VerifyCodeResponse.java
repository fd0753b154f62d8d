package com.torveza.bean;

public class VerifyCodeResponse extends BaseResponse {

    /** 1 when the code is right. */
    public int data;
}
