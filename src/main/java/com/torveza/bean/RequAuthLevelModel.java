package com.torveza.bean;

public class RequAuthLevelModel extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String phone;
        public String realname;
        public String idCard;
        /** "4" when the member passed the face check. */
        public String userAuthLevel;
        /** "4" when the estate asks for the face check. */
        public String appAuthLevel;
        public boolean isApplyAuth;
    }
}
