package com.torveza.bean;

import java.util.List;

public class AdResponse extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        /** Path on the image host. */
        public String picturePath;
    }
}
