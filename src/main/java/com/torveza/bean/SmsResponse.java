package com.torveza.bean;

public class SmsResponse extends BaseResponse {

    /** Key of the code sent, to hand back with it. */
    public String key;
}
