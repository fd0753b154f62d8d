package com.torveza.bean;

import java.util.List;

public class ListEquResponse extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String equNumber;
        public String equId;
        public String equType;
        public String equPosition;
        public String lastTime;
        /** Bluetooth address of the controller (getEquPositionByRequId). */
        public String address;
        /** Cards on its whitelist. */
        public int quantity;
    }
}
