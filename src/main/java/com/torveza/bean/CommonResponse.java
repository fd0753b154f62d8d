package com.torveza.bean;

/**
 * An answer whose data is a plain value (a count, a URL...).
 */
public class CommonResponse extends BaseResponse {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
