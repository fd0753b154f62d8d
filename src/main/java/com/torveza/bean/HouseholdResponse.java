package com.torveza.bean;

import java.io.Serializable;
import java.util.List;

public class HouseholdResponse extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String id;
        public String memberName;
        public String idCard;
        public String phone;
        /** 1 for the member asking. */
        public int mySelf;
        /** 1 when the member may manage the household. */
        public int premission;
        /** 1 owner, 10 tenant, 20 family, 30 visitor. */
        public int memberType;
    }
}
