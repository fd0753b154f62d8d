/*
 * A reply listing devices as pairs of position name and equId.
 */
package com.torveza.bean;

import java.util.ArrayList;

public class GetOnlineDeviceResponse extends BaseResponse {

    public ArrayList<DataBean> data;

    public static class DataBean {
        public String positionName;
        public String equId;
    }
}
